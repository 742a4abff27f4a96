package com.pj.medical.tools;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.pj.medical.patient.myservice.ShareService;

/** 分享文字：系统的分享选择框 */
public class MObShare {

	/** 分享邀请码；打开分享框后由 ShareService 向服务器报告这次分享 */
	public static void showShare(Context context, String text) {
		context.startActivity(chooser(text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		context.startService(new Intent(context, ShareService.class));
	}

	/** 分享文章或帖子 */
	public static void showShare1(FragmentActivity activity, String text) {
		activity.startActivity(chooser(text));
	}

	private static Intent chooser(String text) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		return Intent.createChooser(send, "分享到");
	}
}
