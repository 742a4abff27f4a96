/*
 * Builds a SpannableString where each face code that has a matching drawable is covered by an
 * ImageSpan sized 20 dp square; the underlying text is kept.
 */
package com.pj.medical.patient.chat.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * 表情文字转图片：消息中的表情代码（反斜杠加 ue 和三个字母数字，如 \ue056）换成同名
 * （去掉反斜杠）drawable 的图片；没有这个 drawable 的代码保持原文字。
 */
public class FaceTextUtils {
	/**
	 * Lower-case letters only, so a code written with capitals stays text.
	 */
	private static final Pattern FACE = Pattern.compile("\\\\ue[a-z0-9]{3}");

	public static SpannableString toSpannableString(Context context, String text) {
		SpannableString span = new SpannableString(text);
		Matcher m = FACE.matcher(text);
		while (m.find()) {
			int id = context.getResources().getIdentifier(m.group().substring(1), "drawable",
					context.getPackageName());
			if (id != 0) {
				Drawable d = context.getResources().getDrawable(id);
				int size = (int) (20 * context.getResources().getDisplayMetrics().density);
				d.setBounds(0, 0, size, size);
				span.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return span;
	}
}
