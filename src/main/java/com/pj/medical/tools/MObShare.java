/*
 * Opens the system share chooser for plain text. The invitation variant also starts ShareService
 * so the share is reported.
 */
package com.pj.medical.tools;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.pj.medical.patient.myservice.ShareService;

/** 分享文字：系统的分享选择框 */
public class MObShare {

	/** 分享邀请码；选定分享目标（分享发出）后由 ShareService 向服务器报告这次分享 */
	public static void showShare(Context context, String text) {
		Intent service = new Intent(context, ShareService.class);
		// PendingIntent.FLAG_IMMUTABLE exists only from API 23, so the chooser with a result
		// sender is used from there on. On that path ShareService starts only when a target is
		// picked.
		if (Build.VERSION.SDK_INT < 23) {
			// 旧系统的分享框不报告所选目标：打开即计为一次分享
			context.startActivity(Intent.createChooser(send(text), "分享到").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			context.startService(service);
			return;
		}
		PendingIntent sent = PendingIntent.getService(context, 0, service, PendingIntent.FLAG_IMMUTABLE);
		// NEW_TASK is needed because the context may not be an activity.
		context.startActivity(Intent.createChooser(send(text), "分享到", sent.getIntentSender())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** 分享文章或帖子 */
	public static void showShare1(FragmentActivity activity, String text) {
		activity.startActivity(Intent.createChooser(send(text), "分享到"));
	}

	private static Intent send(String text) {
		return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
	}
}
