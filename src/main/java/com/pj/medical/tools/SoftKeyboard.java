/*
 * Hides the soft keyboard whenever the given container is touched.
 */
package com.pj.medical.tools;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

/** 点击容器空白处时收起软键盘 */
public class SoftKeyboard {

	public static void onsoftKeyBoard(LinearLayout container, final Context context) {
		container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Returning false leaves the touch unconsumed. The keyboard is hidden on every
				// touch event, whether down, move or up.
				return false;
			}
		});
	}
}
