/*
 * Bottom menu with five entries that reports a tap to its MnuCallback with an entry number from 1
 * to 5. It then highlights the tapped entry with its "click" drawable and colour rgb(73, 203,
 * 241), and sets every other entry to its "unclick" drawable and black. At view creation the
 * starting highlight comes from the host activity's "which" intent extra. A broadcast receiver for
 * a push-message action is registered there and unregistered in onDestroy. setMnuCallback must be
 * called before any tap, because onClick uses the callback without a null check.
 */
package com.pj.medical.patient.medical.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pj.medical.R;

public class MenuFragment extends Fragment implements View.OnClickListener {

	private LinearLayout claim_menu;
	private LinearLayout interrogation_menu;
	private LinearLayout medical_record_menu;
	private LinearLayout mi_menu;
	private ImageView claim_menu_image;
	private ImageView interrogation_menu_image;
	private ImageView medical_record_image;
	private ImageView mi_image;
    private TextView claim_menu_str;
    private TextView interrogation_menu_str;
    private TextView medical_record_str;
    private TextView mi_str;
	/**
	 * Entry number 1 to 4 read from the activity's intent, or -1 when the extra is absent.
	 */
	private int which;
	/**
	 * Set only through setMnuCallback; a tap while it is null throws a NullPointerException in
	 * onClick.
	 */
	private MnuCallback mnuCallback;
	private LinearLayout community_menu;
	private ImageView community_image;
	private TextView community_str;
	/**
	 * Created and registered in onCreateView and unregistered in onDestroy. Its onReceive is
	 * empty, so messages arrive without any effect.
	 */
	private ChatReceiver chatReceiver;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 监听绑定
		View v = inflater.inflate(R.layout.fragment_menu, container, false);
		// Views must be looked up first, because setonlistener and setview dereference these
		// fields.
		findview(v);
		// When the extra is missing, this yields -1, which falls to setview's default branch and
		// leaves the icons as the layout draws them.
		which = getActivity().getIntent().getIntExtra("which", -1);
		setonlistener();
		setview();
		//创建了广播类
		chatReceiver = new ChatReceiver();
		//注册监听
		IntentFilter filter = new IntentFilter();
		//接收广播的类型
	        filter.addAction("cn.bmob.push.action.MESSAGE");
	        //注册广播接收者
	        getActivity().registerReceiver(chatReceiver, filter);
		return v;
	}

	/**
	 * Applies the starting highlight for which values 1 to 4; any other value changes nothing. The
	 * community entry is not touched here, so it keeps its layout look. Example: which = 3 puts
	 * medical_record_click and the blue text on medical record, and unclick with black on claim,
	 * interrogation and mi.
	 */
	private void setview() {
		switch (which) {
		case 1:
//			点换图
			claim_menu_image.setImageResource(R.drawable.claim_menu_click);
			interrogation_menu_image.setImageResource(R.drawable.interrogation_menu_unclick);
			medical_record_image.setImageResource(R.drawable.medical_record_unclick);
			mi_image.setImageResource(R.drawable.mi_unclick);
//			点换色
			claim_menu_str.setTextColor(Color.rgb(73, 203, 241));
			interrogation_menu_str.setTextColor(Color.BLACK);
			medical_record_str.setTextColor(Color.BLACK);
			mi_str.setTextColor(Color.BLACK);
			break;
		case 2:
			claim_menu_image.setImageResource(R.drawable.claim_menu_unclick);
			interrogation_menu_image.setImageResource(R.drawable.interrogation_menu_click);
			medical_record_image.setImageResource(R.drawable.medical_record_unclick);
			mi_image.setImageResource(R.drawable.mi_unclick);
			claim_menu_str.setTextColor(Color.BLACK);
			interrogation_menu_str.setTextColor(Color.rgb(73, 203, 241));
			medical_record_str.setTextColor(Color.BLACK);
			mi_str.setTextColor(Color.BLACK);
			break;
		case 3:
			claim_menu_image.setImageResource(R.drawable.claim_menu_unclick);
			interrogation_menu_image.setImageResource(R.drawable.interrogation_menu_unclick);
			medical_record_image.setImageResource(R.drawable.medical_record_click);
			mi_image.setImageResource(R.drawable.mi_unclick);
			claim_menu_str.setTextColor(Color.BLACK);
			interrogation_menu_str.setTextColor(Color.BLACK);
			medical_record_str.setTextColor(Color.rgb(73, 203, 241));
			mi_str.setTextColor(Color.BLACK);
			break;
		case 4:
			claim_menu_image.setImageResource(R.drawable.claim_menu_unclick);
			interrogation_menu_image.setImageResource(R.drawable.interrogation_menu_unclick);
			medical_record_image.setImageResource(R.drawable.medical_record_unclick);
			mi_image.setImageResource(R.drawable.mi_click);
			claim_menu_str.setTextColor(Color.BLACK);
			interrogation_menu_str.setTextColor(Color.BLACK);
			medical_record_str.setTextColor(Color.BLACK);
			mi_str.setTextColor(Color.rgb(73, 203, 241));
			break;

		default:
			break;
		}
	}

	private void findview(View v) {
		claim_menu = (LinearLayout) v.findViewById(R.id.claim_menu);
		interrogation_menu = (LinearLayout) v.findViewById(R.id.interrogation_menu);
		medical_record_menu = (LinearLayout) v.findViewById(R.id.medical_record_menu);
		// The mi and community containers use ids ending in 1, and onClick's switch matches on
		// those same ids.
		mi_menu = (LinearLayout) v.findViewById(R.id.mi_menu1);
		//图片
		claim_menu_image = (ImageView) v.findViewById(R.id.claim_menu_image);
		interrogation_menu_image = (ImageView) v.findViewById(R.id.interrogation_menu_image);
		medical_record_image = (ImageView) v.findViewById(R.id.medical_record_image);
		mi_image = (ImageView) v.findViewById(R.id.mi_image);
		//文字
		claim_menu_str=(TextView) v.findViewById(R.id.claim_menu_str);
		interrogation_menu_str=(TextView) v.findViewById(R.id.interrogation_menu_str);
		medical_record_str=(TextView) v.findViewById(R.id.medical_record_str);
		mi_str=(TextView) v.findViewById(R.id.mi_str);
		//社区
		community_menu=(LinearLayout) v.findViewById(R.id.community_menu1);
		community_image =(ImageView) v.findViewById(R.id.community_image);
		community_str =(TextView) v.findViewById(R.id.community_str);
	}

	/**
	 * All five containers share this fragment as their listener; onClick tells them apart by view
	 * id.
	 */
	private void setonlistener() {
		claim_menu.setOnClickListener(this);
		interrogation_menu.setOnClickListener(this);
		medical_record_menu.setOnClickListener(this);
		mi_menu.setOnClickListener(this);
		community_menu.setOnClickListener(this);
	}

	public void setMnuCallback(MnuCallback callback) {
		this.mnuCallback = callback;
	}

	/**
	 * Entry numbers passed to the host: 1 claim, 2 interrogation, 3 medical record, 4 mi, 5
	 * community.
	 */
	public interface MnuCallback {
		void onmenuclick(int fid);
	}

	@Override
	public void onClick(View v) {
		// Each case notifies the callback first, then redraws all five entries so exactly one is
		// highlighted. Unlike setview, these cases also reset the community entry. Example:
		// tapping community_menu1 sends 5, makes community blue with community_click, and turns
		// the other four to unclick and black.
		switch (v.getId()) {
		case R.id.claim_menu:
			mnuCallback.onmenuclick(1);
			claim_menu_image.setImageResource(R.drawable.claim_menu_click);
			interrogation_menu_image.setImageResource(R.drawable.interrogation_menu_unclick);
			medical_record_image.setImageResource(R.drawable.medical_record_unclick);
			mi_image.setImageResource(R.drawable.mi_unclick);
			claim_menu_str.setTextColor(Color.rgb(73, 203, 241));
			interrogation_menu_str.setTextColor(Color.BLACK);
			medical_record_str.setTextColor(Color.BLACK);
			mi_str.setTextColor(Color.BLACK);
			community_image.setImageResource(R.drawable.community_unclick);
			community_str.setTextColor(Color.BLACK);
			break;
		case R.id.interrogation_menu:
			mnuCallback.onmenuclick(2);
			claim_menu_image.setImageResource(R.drawable.claim_menu_unclick);
			interrogation_menu_image.setImageResource(R.drawable.interrogation_menu_click);
			medical_record_image.setImageResource(R.drawable.medical_record_unclick);
			mi_image.setImageResource(R.drawable.mi_unclick);
			claim_menu_str.setTextColor(Color.BLACK);
			interrogation_menu_str.setTextColor(Color.rgb(73, 203, 241));
			medical_record_str.setTextColor(Color.BLACK);
			mi_str.setTextColor(Color.BLACK);
			community_image.setImageResource(R.drawable.community_unclick);
			community_str.setTextColor(Color.BLACK);
			break;
		case R.id.medical_record_menu:
			mnuCallback.onmenuclick(3);
			claim_menu_image.setImageResource(R.drawable.claim_menu_unclick);
			interrogation_menu_image.setImageResource(R.drawable.interrogation_menu_unclick);
			medical_record_image.setImageResource(R.drawable.medical_record_click);
			mi_image.setImageResource(R.drawable.mi_unclick);
			claim_menu_str.setTextColor(Color.BLACK);
			interrogation_menu_str.setTextColor(Color.BLACK);
			medical_record_str.setTextColor(Color.rgb(73, 203, 241));
			mi_str.setTextColor(Color.BLACK);
			community_image.setImageResource(R.drawable.community_unclick);
			community_str.setTextColor(Color.BLACK);
			break;
		case R.id.mi_menu1:
			mnuCallback.onmenuclick(4);
			claim_menu_image.setImageResource(R.drawable.claim_menu_unclick);
			interrogation_menu_image.setImageResource(R.drawable.interrogation_menu_unclick);
			medical_record_image.setImageResource(R.drawable.medical_record_unclick);
			mi_image.setImageResource(R.drawable.mi_click);
			claim_menu_str.setTextColor(Color.BLACK);
			interrogation_menu_str.setTextColor(Color.BLACK);
			medical_record_str.setTextColor(Color.BLACK);
			mi_str.setTextColor(Color.rgb(73, 203, 241));
			community_image.setImageResource(R.drawable.community_unclick);
			community_str.setTextColor(Color.BLACK);
			break;
		case R.id.community_menu1:
			mnuCallback.onmenuclick(5);
			community_image.setImageResource(R.drawable.community_click);
			community_str.setTextColor(Color.rgb(73, 203, 241));
			claim_menu_image.setImageResource(R.drawable.claim_menu_unclick);
			interrogation_menu_image.setImageResource(R.drawable.interrogation_menu_unclick);
			medical_record_image.setImageResource(R.drawable.medical_record_unclick);
			mi_image.setImageResource(R.drawable.mi_unclick);
			claim_menu_str.setTextColor(Color.BLACK);
			interrogation_menu_str.setTextColor(Color.BLACK);
			medical_record_str.setTextColor(Color.BLACK);
			mi_str.setTextColor(Color.BLACK);
			break;

		// Any view id other than the five containers falls through here and does nothing.
		default:
			break;
		}
	}
	
	/**
	 * Pairs with the registerReceiver call in onCreateView, using the same activity and receiver
	 * instance.
	 */
	@Override
	public void onDestroy() {
	    //注销广播
	    getActivity().unregisterReceiver(chatReceiver);
	    super.onDestroy();
	}
	/**
	 * Bound only to the push-message action through the filter built in onCreateView.
	 */
	private class ChatReceiver extends BroadcastReceiver {
	    @Override
	    //这个onReceive()方法是运行在主线程里面
	    public void onReceive(Context context, Intent intent) {
	    }
	}
}
