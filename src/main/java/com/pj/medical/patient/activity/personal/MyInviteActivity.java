/*
 * Shows the signed-in account's avatar and invite code, plus a QR code that encodes the code. Its
 * buttons share the code, open the invite-code input screen and open a web page. getData picks the
 * data source by the application type: type 0 reads the doctor object and type 1 reads the patient
 * user and profile. setview then draws from those values. onCreate must run getData before
 * setview, because setview uses customApplcation and the fields that getData sets.
 */
package com.pj.medical.patient.activity.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pj.medical.R;
import com.pj.medical.activity.ActivityWebView;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.CreatQR;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.MObShare;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的邀请
 */
@SuppressLint("NewApi")
public class MyInviteActivity extends FragmentActivity implements
		OnClickListener {
	private CircleImageView mUserImage;
	private ImageView mMyInviteTitleReturnButton;
	private ImageView mMyQRCodeImage;
	private TextView mUserInviteCode;
	private TextView mInputInviteCode;
	private Button share_bt;
	private CustomApplcation customApplcation;
	private String userImageUrl;
	private String userInviteCode;
	private String userName;
	private String userDescription;
	private Button re;
	private TextView ret;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_invite);
		findview();
		getData();
		setview();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化控件
	 */
	private void findview() {
		mUserImage = (CircleImageView) findViewById(R.id.my_invite_user_image);
		mMyInviteTitleReturnButton = (ImageView) findViewById(R.id.my_invite_title_return_bt);
		mMyQRCodeImage = (ImageView) findViewById(R.id.my_qrcode);
		mUserInviteCode = (TextView) findViewById(R.id.my_invite_code);
		mInputInviteCode = (TextView) findViewById(R.id.my_input_invite_title_tx);
		share_bt = (Button) findViewById(R.id.share_bt);
		re = (Button) findViewById(R.id.re);
		ret = (TextView) findViewById(R.id.ret);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		mMyInviteTitleReturnButton.setOnClickListener(this);
		mInputInviteCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myInputInviteIntent = new Intent(
						getApplicationContext(), InputInviteCodeActivity.class);
				startActivity(myInputInviteIntent);
			}
		});

		share_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares the invite code loaded in getData.
				MObShare.showShare(getApplicationContext(), userInviteCode);
			}
		});
		
		re.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_g = new Intent(getApplicationContext(),ActivityWebView.class);
				intent_g.putExtra("type", 2);
				startActivity(intent_g);
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		customApplcation = CustomApplcation.getInstance();
		// Type 0 reads the doctor only when one is set. Type 1 reads the patient user and profile.
		// Any other type leaves name, avatar and code null.
		if (customApplcation.getType() == 0) {
			if (customApplcation.getDoctor() != null) {
				if (!TextUtils.isEmpty(customApplcation.getDoctor().getName())) {
					userName = customApplcation.getDoctor().getName();
				}
				// The reward text is set only for type 0.
				ret.setText("推荐好友注册App，最高可获得400元奖金哦");
				userImageUrl = customApplcation.getDoctor().getAvatar();
				userInviteCode = customApplcation.getDoctor().getProfiler()
						.getSelfcode();
			}
		} else if (customApplcation.getType() == 1) {
			userName = customApplcation.getUser_2().getName();
			userImageUrl = customApplcation.getUser_2().getAvatar();
			userInviteCode = customApplcation.getUserProfile().getSelfcode();
		}

	}

	/**
	 * 设置界面
	 */
	private void setview() {
		if (userImageUrl != null && !"".equals(userImageUrl)) {
			ImageLoaderUtils.getInstances().displayImage(userImageUrl,
					mUserImage, null, null);
		}
		String http = customApplcation.getBarcodeDownloadUrl();
		int type;
		// Application type 0 maps to QR type 2 and every other type to QR type 1. The
		// input-invite-code link is hidden once a referrer code is already recorded.
		if (customApplcation.getType() == 0) {
			type = 2;
			if(customApplcation.getDoctor() != null && !TextUtils.isEmpty(customApplcation.getDoctor().getProfiler().getReferrercode())){
				mInputInviteCode.setVisibility(View.GONE);
			}
		} else {
			type = 1;
			if(!TextUtils.isEmpty(customApplcation.getUserProfile().getReferrercode())){
				mInputInviteCode.setVisibility(View.GONE);
			}
		}
		// Builds the QR text as url?type:2::code. For example, a type 1 account with code ABC
		// encodes "<url>?1:2::ABC", drawn at size 500.
		Bitmap qrcode = CreatQR.createImageWithSize(
				http + "?" + type + ":" + 2 + "::" + userInviteCode, 500);
		mMyQRCodeImage.setImageBitmap(qrcode);
		mUserInviteCode.setText(userInviteCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_invite_title_return_bt:
			finish();
			break;
		}
	}
}
