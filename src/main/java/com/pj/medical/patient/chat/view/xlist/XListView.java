/*
 * Plain ListView subclass whose three constructors mirror ListView's, so it can be created in code
 * or inflated from XML with or without a default style.
 */
package com.pj.medical.patient.chat.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 聊天消息列表 */
public class XListView extends ListView {

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
