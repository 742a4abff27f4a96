/*
 * AlertDialog whose buttons share one internal listener, which forwards to the success or cancel
 * listener depending on the button pressed. The listeners are read at click time, so they may be
 * set after construction; an unset one is simply skipped.
 */
package com.pj.medical.patient.chat.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框：标题、内容、确定按钮和可选的取消按钮。按钮回调 SetOnSuccessListener /
 * SetOnCancelListener 设置的监听器，之后对话框关闭。
 */
public class DialogTips extends AlertDialog {
	private DialogInterface.OnClickListener onSuccess;
	private DialogInterface.OnClickListener onCancel;
	private final DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Any button other than positive, here the negative one, routes to onCancel.
			DialogInterface.OnClickListener l = which == BUTTON_POSITIVE ? onSuccess : onCancel;
			if (l != null) {
				l.onClick(dialog, which);
			}
		}
	};

	/** 内容、确定文字、取消文字、标题；isCancel 为能否按返回键取消 */
	public DialogTips(Context context, String message, String buttonText, String negativeText, String title,
			boolean isCancel) {
		super(context);
		setTitle(title);
		setMessage(message);
		setButton(BUTTON_POSITIVE, buttonText, buttons);
		setButton(BUTTON_NEGATIVE, negativeText, buttons);
		// Only this constructor sets cancelability; the other keeps the AlertDialog default.
		setCancelable(isCancel);
	}

	/** 标题、内容、确定文字；hasNegative 时另有“取消”按钮，hasTitle 时显示标题 */
	public DialogTips(Context context, String title, String message, String buttonText, boolean hasNegative,
			boolean hasTitle) {
		super(context);
		if (hasTitle) {
			setTitle(title);
		}
		setMessage(message);
		setButton(BUTTON_POSITIVE, buttonText, buttons);
		if (hasNegative) {
			setButton(BUTTON_NEGATIVE, "取消", buttons);
		}
	}

	public void SetOnSuccessListener(DialogInterface.OnClickListener listener) {
		onSuccess = listener;
	}

	public void SetOnCancelListener(DialogInterface.OnClickListener listener) {
		onCancel = listener;
	}
}
