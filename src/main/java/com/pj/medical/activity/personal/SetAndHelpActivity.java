/*
 * Shows the settings screen: a list with rows to change the password, call customer service and
 * open the about page, plus a footer holding the app version and a sign-out button. onCreate fills
 * textlists before setAdapter, so the adapter's count already sees the three labels. The adapter
 * and the click listener share one five-row layout: dividers at positions 0 and 2, labels at 1, 3
 * and 4. Sign-out clears cached auto-login flags and community data, calls SetAlias with an empty
 * string, opens the login screen and closes the open activities; the doctor path also runs
 * SetDoctorSatues with 0.
 */
package com.pj.medical.activity.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.pj.medical.bean.UserPro;
import com.pj.medical.community.HomeReporse;
import com.pj.medical.tools.ACache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pj.medical.R;
import com.pj.medical.activity.AboutUsActivity;
import com.pj.medical.doctor.SetDoctorSatues;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.activity.loginandregister.LoginActivity;
import com.pj.medical.patient.activity.personal.UpdatePwdActivity;
import com.pj.medical.patient.chat.JPush.SetAlias;
import com.pj.medical.patient.chat.view.dialog.DialogTips;
import com.pj.medical.tools.GetVersionTool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置界面
 */
@SuppressLint("NewApi")
public class SetAndHelpActivity extends FragmentActivity {
	private ListView setlist;
	private MyAdapter myAdapter;
	private ImageView doctor_advice_return_bt;
	private View fooderview;
	/**
	 * Holds the three labels in display order; rows 1, 3 and 4 of the list read them by index.
	 */
	private List<String> textlists = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setandhelp);
		findview();
		getdata();
		setAdapter();
		setlistener();
		setview();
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
	private void findview()
	{
		setlist=(ListView)findViewById(R.id.setlist);
		doctor_advice_return_bt=(ImageView)findViewById(R.id.doctor_advice_return_bt);
	}

	private void setAdapter()  {	
		myAdapter=new MyAdapter();
		setlist.setAdapter(myAdapter);
	}
	
	private void setlistener() {
		setlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 1:
					// Type 0 is a doctor and 1 a patient; any other type makes this row do
					// nothing. The static IsDoctor flag is set before startActivity so the
					// password screen can read it.
					if(CustomApplcation.getInstance().getType()==0){//医生
						Intent intent4=new Intent(getApplicationContext(),UpdatePwdActivity.class);
						UpdatePwdActivity.IsDoctor=true;
						startActivity(intent4);
					}else     if(CustomApplcation.getInstance().getType()==1){//患者
						Intent intent=new Intent(getApplicationContext(),UpdatePwdActivity.class);
						UpdatePwdActivity.IsDoctor=false;
						startActivity(intent);
					}
					break;
				case 3:
					// Asks for confirmation first; ACTION_DIAL only opens the dialer with the
					// number filled in and does not place the call itself.
					DialogTips	dialog = new DialogTips(SetAndHelpActivity.this, "您确定要拨打：" + getString(R.string.contact_us_phone), "确定", "取消", "提示", true);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.contact_us_phone)));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					});
					dialog.SetOnCancelListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					dialog.show();
					break;
				case 4:
					Intent intent2=new Intent(getApplicationContext(),AboutUsActivity.class);
					startActivity(intent2);
					break;
				}
			}
		});
		doctor_advice_return_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After this screen finishes, the application's cleanActivitys is also run.
				finish();
				
			CustomApplcation.getInstance().cleanActivitys();
			}
		});
	}

	private void getdata(){
		textlists.add("修改登录密码");
		textlists.add("品简客服");
		textlists.add("关于我们");
	}
	//设置页脚
	private void setview() {
		// Removing an earlier footer first keeps one footer attached if setview runs more than
		// once.
		if (fooderview != null) {
			setlist.removeFooterView(fooderview);
		}
		fooderview = ((LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.fooder_cancle, null);
		Button cancle = (Button) fooderview.findViewById(R.id.cancle);
		TextView virsion=(TextView)fooderview.findViewById(R.id.virsion);
		// If the version tool returns an empty string, the version TextView keeps the text from
		// its layout.
		if(!TextUtils.isEmpty(GetVersionTool.getVersion(getApplicationContext()))){
			virsion.setText(GetVersionTool.getVersion(getApplicationContext()));
		}
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogTips dialog = new DialogTips(SetAndHelpActivity.this, "是否注销！", "注销", "取消", "提示", true);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						// 友盟退出情况统计
						new Thread(new Runnable() {
							@Override
							public void run() {
								MobclickAgent.onProfileSignOff();
								MobclickAgent.onKillProcess(SetAndHelpActivity.this);
							}
						}).start();

						ACache cache = ACache.get(getApplicationContext(), "userPro");
						UserPro userPro = (UserPro) cache.getAsObject("userPro");
						// Clearing both auto-login flags stops the next launch from logging in as
						// this user or doctor; the profile is saved again for 2592000 seconds,
						// which is 30 days.
						if (userPro != null) {// 注销后不再自动登录
							userPro.setAuto(0);
							userPro.setDocauto(0);
							cache.put("userPro", userPro, 2592000);
						}
						// 注销后不留上一个账户的社区数据
						HomeReporse.getIntance().setHomeIndexReporse(null);
						HomeReporse.getIntance().setArticleCategories(null);
						// Resets the cached category count to 0 so no count from the previous
						// account is kept.
						ACache.get(getApplicationContext()).put("articleCategoriessize", 0, 2592000);
						if (CustomApplcation.getInstance().getType() == 1) {// 如果是用户
							int i1 = SetAlias.set(getApplicationContext(), "");
							System.out.println(i1);
							
							// The login screen is started before exit and cleanActivitys close the
							// other pages, so a screen stays open after they are gone.
							Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
							CustomApplcation.wechatfrom = 0;
							startActivity(intent);
							CustomApplcation.getInstance().setUser(null);//把User设置为空
							CustomApplcation.getInstance().exit();// 退出所有页面
							CustomApplcation.getInstance().cleanActivitys();
							finish();
							CustomApplcation.getInstance().isReceiver = 0;
						} else if (CustomApplcation.getInstance().getType() == 0) {// 如果是医生
							SetAlias.set(getApplicationContext(), "");
							new SetDoctorSatues(0, getApplicationContext()).execute();
							Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
							CustomApplcation.wechatfrom = 0;
							startActivity(intent);
							CustomApplcation.getInstance().setDoctor(null);// 把Doctor设置为空
							CustomApplcation.getInstance().exit();// 退出所有页面
							CustomApplcation.getInstance().cleanActivitys();
							finish();
							CustomApplcation.getInstance().isReceiver = 0;
						}

					}
				});
				dialog.SetOnCancelListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		// Added after the adapter is set, so the footer comes after the five list rows.
		setlist.addFooterView(fooderview);
	}
	
	
	/**
	 * Builds five rows from three labels: rows 0 and 2 are dividers, and rows 1, 3 and 4 show
	 * textlists[0], [1] and [2]. For example, row 3 reads index 3 - 2 = 1.
	 */
	private class MyAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return textlists.size()+2;
		}

		@Override
		public Object getItem(int position) {
			// Item and id are unused; the click listener uses only the position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		View v;
			// convertView is never reused, so every call inflates a new row.
			if(position==0||position==2){
				v = View.inflate(getApplicationContext(), R.layout.listview_personal_itemdriver, null);
			}else {
			v = View.inflate(getApplicationContext(), R.layout.listview_setandhelper, null);
			TextView listview_personal_tv=(TextView)v.findViewById(R.id.listview_personal_tv);
			listview_personal_tv.setTextColor(Color.rgb(0, 0, 0));
			switch (position) {
			case 1:
				listview_personal_tv.setText(textlists.get(position-1));
				break;
			case 3:
				listview_personal_tv.setText(textlists.get(position-2));
				break;
			case 4:
				listview_personal_tv.setText(textlists.get(position-2));
				break;
			}
			
		}
			return v;
		}
	}
}
