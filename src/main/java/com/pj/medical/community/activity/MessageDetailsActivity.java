/*
 * Hosts a message's main details fragment and a ToMessageCommentFragment bar, and opens or closes
 * a comment input overlay (view2 plus frag1) when string events arrive on the EventBus. A
 * "tocomment" event shows the overlay and loads a new MessageCommentFragment into it; either
 * create-comment result event hides it and toggles the soft keyboard. A layout listener on the
 * root view also hides the overlay when the root's bottom edge grows by more than a third of the
 * screen height, which is how a closing keyboard is detected.
 */
package com.pj.medical.community.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pj.medical.R;
import com.pj.medical.community.fragment.MessageCommentFragment;
import com.pj.medical.community.fragment.MessageDetailsMainFragment;
import com.pj.medical.community.fragment.ToMessageCommentFragment;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

/**
 * 消息详情界面
 */
@SuppressLint("NewApi")
public class MessageDetailsActivity extends FragmentActivity implements
		OnLayoutChangeListener {
	private FrameLayout frag1;
	private View activityRootView;
	private int screenHeight = 0;// 屏幕高度
	private int keyHeight = 0;// 软件盘弹起后所占高度阀值
	private View view2;
	private ImageView my_order_title_return_bt;
	private ImageView collection;// 收藏功能屏蔽
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_articledetails);
		// Registered here and unregistered in onDestroy, so onEvent receives posted String events
		// for the whole life of the activity.
		EventBus.getDefault().register(this);
		view2 = findViewById(R.id.view2);
		frag1 = (FrameLayout) findViewById(R.id.frag1);
		activityRootView = findViewById(R.id.root_layout);
		collection = (ImageView)findViewById(R.id.collection);
		collection.setVisibility(View.GONE);
		my_order_title_return_bt = (ImageView) findViewById(R.id.my_order_title_return_bt);
		my_order_title_return_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
		// Example: a 1920-pixel-high screen gives a threshold of 640, so only a jump of more than
		// 640 pixels in the root's bottom edge counts as the keyboard closing.
		keyHeight = screenHeight/3;//软件盘弹起后所占高度阀值
	     FragmentManager fragmentManager = getSupportFragmentManager();
	     FragmentTransaction localFragmentTransaction = fragmentManager.beginTransaction();
	     localFragmentTransaction.replace(R.id.main, new MessageDetailsMainFragment());
		localFragmentTransaction.replace(R.id.comment, new ToMessageCommentFragment());
		localFragmentTransaction.commit();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Added on each resume; onLayoutChange does the keyboard check against keyHeight.
		activityRootView.addOnLayoutChangeListener(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onEvent(String string) {

		if (string.equals("tocomment")) {
			view2.setVisibility(View.VISIBLE);
			frag1.setVisibility(View.VISIBLE);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction localFragmentTransaction = fragmentManager.beginTransaction();
			localFragmentTransaction.replace(R.id.frag1, new MessageCommentFragment());
			localFragmentTransaction.commit();
		}else if(string.equals("CreateMessagecommentOk")){
			view2.setVisibility(View.GONE);
			frag1.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard's current state rather than forcing it hidden, so
			// this branch expects the keyboard to be up when the event arrives.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}else if(string.equals("CreateMessagecommentNo")){
			view2.setVisibility(View.GONE);
			frag1.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// 软键盘收起时隐藏评论输入区域
		if (oldBottom != 0 && bottom != 0 &&(bottom - oldBottom > keyHeight)) {
			if(view2.getVisibility() == View.VISIBLE){
			view2.setVisibility(View.GONE);
			frag1.setVisibility(View.GONE);
			}
		}	}
}
