/*
 * Hosts the patient home screen: a menu fragment in the R.id.menu container and a content area
 * that switches between tabs 1 to 5. onCreate builds the fragment list, and setfragment shows the
 * tab named by the Intent extra "which". onmenuclick then moves between tabs through
 * switchFragment, which hides the current fragment and shows or adds the target. The static field
 * which records the current tab and links these steps. onCreate also starts the location and shake
 * services, which onDestroy stops. It registers for EventBus JSONObject posts, which pop an update
 * dialog. Exiting takes two back presses within two seconds and then kills the process.
 */
package com.pj.medical.patient.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pj.medical.R;
import com.pj.medical.activity.MsgActivity;
import com.pj.medical.community.activity.PublishMessageActivity;
import com.pj.medical.community.fragment.AddTitleFragment;
import com.pj.medical.community.fragment.CommunityTatalFragment;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.activity.loginandregister.InputCodeDialog;
import com.pj.medical.patient.activity.paient.Common_Paient_Activity;
import com.pj.medical.patient.bean.LoginTypeEnum;
import com.pj.medical.patient.chat.JPush.SetAlias;
import com.pj.medical.patient.fragment.UpdateDialogFragment;
import com.pj.medical.patient.fragment.interrogation.FragmentConsultation;
import com.pj.medical.patient.fragment.main.FragmentUserMain;
import com.pj.medical.patient.fragment.personal.PersonalCenterFragment;
import com.pj.medical.patient.medical.fragment.MenuFragment;
import com.pj.medical.patient.myservice.LocationService;
import com.pj.medical.patient.myservice.ShakeService;
import com.pj.medical.tools.InsertSdCard;
import com.pj.medical.tools.SharedPreferencesUtils;
import com.pj.medical.tools.UpdateApk;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 患者主页面
 */
@SuppressLint("NewApi")
public class PatientMainActivity extends FragmentActivity implements MenuFragment.MnuCallback
{
	/**
	 * Created with the activity; setMnuCallback(this) in onCreate routes its clicks to
	 * onmenuclick.
	 */
	private MenuFragment menufragment=new MenuFragment();
	//fragment的管理器
	private FragmentManager fragmentmanager;
	//fragment事务
	private FragmentTransaction fragmenttransaction;
	//上个fragment是哪个?初始是-1
	public static int which=-1;
	//获得代表哪个fragment的id
	private Intent intent;
	private TextView case_managment_title;
	private RelativeLayout case_main_title;
	//打开locationservice的intent
	private Intent serviceintent;
	//打开shakeservice的intent
	private Intent shackIntent;
	//新消息提示
	private ImageView msg,add;
	//判断是否退出application全局量
	private static boolean isExit=false;
	
	/**
	 * Tab number which maps to index which-1: 0 main, 1 consultation, 2 common patients, 3
	 * personal centre, 4 community; index 5 is added too.
	 */
	private List<Fragment> fragments=new ArrayList<Fragment>();
	/**
	 * 重写onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_patient);
		//获得控件
		findview();
		//给menu设置监听事件
		menufragment.setMnuCallback(this);
		//将所有的fragment添加到ArrayList中
		fragments.add(new FragmentUserMain());
		// The add order fixes the indices that setfragment and onmenuclick hard-code, so
		// reordering these lines changes which fragment each tab shows.
		fragments.add(new FragmentConsultation());
		fragments.add(new Common_Paient_Activity());
		fragments.add(new PersonalCenterFragment());
		fragments.add(new CommunityTatalFragment());
		fragments.add(new AddTitleFragment());
		//设置fragment
		setfragment();
		//开启定位service和摇一摇service
		serviceintent=new Intent(getApplicationContext(), LocationService.class);
		// Both service intents are kept in fields so onDestroy can stop the same services.
		startService(serviceintent);
		shackIntent=new Intent(getApplicationContext(), ShakeService.class);
		startService(shackIntent);
		//将图片存入sd卡（供后期使用）
		Bitmap b=BitmapFactory.decodeResource(getResources(), R.drawable.pj);
		// Decodes the bundled pj drawable and hands it to InsertSdCard under the name "pj".
		InsertSdCard.DrawableToSdCard(b, getApplicationContext(),"pj");
		//给msg设置监听事件
		msg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(getApplicationContext(),MsgActivity.class);
				startActivity(intent);
			}
		});
		//设置static全局量
		CustomApplcation.getInstance();
		// isReceiver stays 1 while this screen is alive; the exit path in onKeyDown sets it back
		// to 0.
		CustomApplcation.isReceiver=1;
		//未填写邀请码时提示邀请码
        if(CustomApplcation.getInstance().getUserProfile()!=null&&CustomApplcation.getInstance().getUser_2()!=null
        		&&TextUtils.isEmpty(CustomApplcation.getInstance().getUserProfile().getReferrercode())){
        	// The invite-code dialog appears only when a profile and user exist, the referrer code
        	// is empty, and no SharedPreferences value is stored for "user" plus the user id.
        	String flag=SharedPreferencesUtils.ishad1(getApplicationContext(), "key", "user"+CustomApplcation.getInstance().getUser_2().getId());
        	if(TextUtils.isEmpty(flag)){
            final InputCodeDialog inputCodeDialog=new InputCodeDialog();
            inputCodeDialog.show(getSupportFragmentManager(), "inputCodeDialog");
        	}
        }
		//从list中将activities清空并将此activity加进list
		CustomApplcation.getInstance().exitMain();
		CustomApplcation.getInstance().cleanMainActivitys();
		CustomApplcation.getInstance().addMainActivity(this);
		setlistener();
		//友盟统计代码
		if(CustomApplcation.getInstance().getUserProfile()!=null&&CustomApplcation.getInstance().getUser_2()!=null
				&&CustomApplcation.getInstance().getUserProfile().getLoginTypeEnum()!=null){
			// The login type is known here, so the profile is tagged "User_" plus its name; with
			// only a user it falls back to "User_SYSTEM", and with no user there is no sign-in.
			MobclickAgent.onProfileSignIn("User_"+LoginTypeEnum.valueOf1(CustomApplcation.getInstance().getUserProfile().getLoginTypeEnum()),CustomApplcation.getInstance().getUser_2().getBombusername());
		}else if(CustomApplcation.getInstance().getUser_2()!=null){
			MobclickAgent.onProfileSignIn("User_SYSTEM",CustomApplcation.getInstance().getUser_2().getBombusername());
		}
        // Registered last; onDestroy unregisters it, so onEvent runs only while this activity
        // exists.
        EventBus.getDefault().register(this);
	}
	/**
	 * Handles JSONObject posts on the EventBus. A missing "title" or "content" key leaves an empty
	 * string, so the dialog is still shown, just with blank text.
	 */
	public void onEvent(final JSONObject jsonObject){
		String title="";
		try {
			title = jsonObject.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String content="";
		try {
			content = jsonObject.getString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UpdateDialogFragment dialogFragment=new UpdateDialogFragment(title, content);
		// commitAllowingStateLoss lets the dialog be added even if the event arrives after the
		// activity's state was saved.
		getSupportFragmentManager().beginTransaction().add(dialogFragment, "dialogFragment").commitAllowingStateLoss();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	//获得控件
	private void findview()
	{
		//目前功能的标题
		case_managment_title=(TextView)findViewById(R.id.case_managment_title_tx);
		//标题背景颜色
		case_main_title=(RelativeLayout)findViewById(R.id.case_main_title);
		//消息提示的图片
		msg=(ImageView)findViewById(R.id.msg);	
		add=(ImageView)findViewById(R.id.add);
	}
	//给add提供监听
	private void setlistener(){
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(), PublishMessageActivity.class);
				// "where" = 1 tells PublishMessageActivity it was opened from this screen.
				intent.putExtra("where", 1);
				startActivityForResult(intent, 1);
			}
		});
	}
	/**
	 * UpdateApk.Update runs on every start, so the update check repeats each time the screen comes
	 * back to the foreground.
	 */
	@Override
	protected void onStart() {
		//检查更新
		UpdateApk.Update(this);
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	//销毁的时候调用
	@Override
	protected void onDestroy() 
	{
		// Stops the services with the same intents that started them in onCreate.
		super.onDestroy();
		//将地址定位的service关闭
		stopService(serviceintent);
		//将摇一摇的server关闭
		stopService(shackIntent);
        //解除eventBus订阅
        EventBus.getDefault().unregister(this);
	}
	//根据传过来的int值设置不同的fragment
	private void setfragment()
	{
		//fragment管理
		fragmentmanager=getSupportFragmentManager();
		// Builds one transaction: it puts the menu in place, adds the starting tab, pushes
		// everything onto the back stack as "mainmenu" and commits.
		fragmenttransaction=fragmentmanager.beginTransaction();
		//将menufragment已加进container存在
		fragmenttransaction.replace(R.id.menu, menufragment);
		// which defaults to -1; only values 1 to 4 add a content fragment, so -1 or 5 leaves the
		// content area empty. For example, which = 3 adds fragments.get(2) under the
		// common-patients title.
		intent=getIntent();
		//which从intent中取出
		which=intent.getIntExtra("which", -1);
		System.out.println("which" + which);
		//设置标题
		switch(which)
		{
			case 1:
				fragmenttransaction.add(R.id.patient_mian_fragment,fragments.get(0));
				case_managment_title.setText(R.string.claim_menu);
				msg.setVisibility(View.VISIBLE);
				break;
			case 2:
				fragmenttransaction.add(R.id.patient_mian_fragment,fragments.get(1));
				case_managment_title.setText(R.string.interrogation_menu);
				break;
			case 3:
				fragmenttransaction.add(R.id.patient_mian_fragment, fragments.get(2));
				case_managment_title.setText(R.string.common_patient);
				break;
			case 4:
				fragmenttransaction.add(R.id.patient_mian_fragment,fragments.get(3));
				case_managment_title.setText("个人中心");
				break;
		}
		//将fragment事务添加到stack里
		fragmenttransaction.addToBackStack("mainmenu");
		//如果此activity调用了onsaveinstancestate()方法，commit()将抛异常
		fragmenttransaction.commitAllowingStateLoss();
	}
	//给 menufragment设置监听器
	@Override
	public void onmenuclick(int i)
	{
		// i is the target tab; the inner switch on the current which hides the current fragment.
		// Clicking the tab already shown matches no inner case, so only the header is refreshed.
		switch(i)
		{
			case 1:
				switch(which)
				{
				case 2:
					// Example: which = 2 and i = 1 hides the consultation fragment and shows the
					// main fragment.
					switchFragment(fragments.get(1), fragments.get(0));
					break;
				case 3:
					switchFragment(fragments.get(2), fragments.get(0));
					break;
				case 4:
					switchFragment(fragments.get(3), fragments.get(0));
					break;
				case 5:
					switchFragment(fragments.get(4), fragments.get(0));
					break;
				}
				// which is updated after the switch so the next click knows what to hide; it is
				// also written to the Intent.
				which=1;
				//将which放入intent中，以便于后续做出相对动作
				intent.putExtra("which", which);
				//设置标题
				if(case_main_title.getVisibility() == View.GONE)
				{
					case_main_title.setVisibility(View.VISIBLE);
				}
				case_managment_title.setText(R.string.claim_menu);
				msg.setVisibility(View.VISIBLE);
				add.setVisibility(View.GONE);
				break;
			//在线会诊
			case 2:
				switch(which)
				{
				case 1:
					switchFragment(fragments.get(0), fragments.get(1));
					break;
				case 3:
					switchFragment(fragments.get(2), fragments.get(1));
					break;
				case 4:
					switchFragment(fragments.get(3), fragments.get(1));
					break;
				case 5:
					switchFragment(fragments.get(4), fragments.get(1));
					break;
				}
				msg.setVisibility(View.GONE);
				which=2;
				intent.putExtra("which", which);
				if(case_main_title.getVisibility() == View.GONE)
				{
					case_main_title.setVisibility(View.VISIBLE);
				}
				case_managment_title.setText(R.string.interrogation_menu);
				add.setVisibility(View.GONE);
				break;
			case 3:
				switch(which)
				{
				case 1:
					switchFragment(fragments.get(0), fragments.get(2));
					break;
				case 2:
					switchFragment(fragments.get(1), fragments.get(2));
					break;
				case 4:
					switchFragment(fragments.get(3), fragments.get(2));
					break;
				case 5:
					switchFragment(fragments.get(4), fragments.get(2));
					break;
				}
				msg.setVisibility(View.GONE);
				which=3;
				intent.putExtra("which", which);
				if(case_main_title.getVisibility() == View.GONE)
				{
					case_main_title.setVisibility(View.VISIBLE);
				}
				case_managment_title.setText(R.string.common_patient);
				add.setVisibility(View.GONE);
				break;
			case 4:
				switch(which)
				{
				case 1:
					switchFragment(fragments.get(0), fragments.get(3));
					break;
				case 2:
					switchFragment(fragments.get(1), fragments.get(3));
					break;
				case 3:
					switchFragment(fragments.get(2), fragments.get(3));
					break;
				case 5:
					switchFragment(fragments.get(4), fragments.get(3));
					break;
				}
				msg.setVisibility(View.GONE);
				which=4;
				intent.putExtra("which", which);
				// Unlike the other tabs, tab 4 leaves case_main_title's visibility as it is.
				case_managment_title.setText("个人中心");
				add.setVisibility(View.GONE);	
				break;
			//社区
			case 5:
				switch(which)
				{
				case 1:
					switchFragment(fragments.get(0), fragments.get(4));
					break;
				case 2:
					switchFragment(fragments.get(1), fragments.get(4));
					break;
				case 3:
					switchFragment(fragments.get(2), fragments.get(4));
					break;
				case 4:
					switchFragment(fragments.get(3), fragments.get(4));
					break;
				}
				msg.setVisibility(View.GONE);
				// The add button is visible only on the community tab, and msg only on tab 1.
				add.setVisibility(View.VISIBLE);
				which=5;
				intent.putExtra("which", which);
				if(case_main_title.getVisibility() == View.GONE)
				{
					case_main_title.setVisibility(View.VISIBLE);
				}
				case_managment_title.setText("社区");
				break;
		}
	}
	//捕获back
	@Override
	public boolean onKeyDown(int keycode,KeyEvent event)
	{
		boolean flg=false;
		// The back key never reaches super, so the default back handling in onKeyDown doesn't run
		// and flg stays false.
		if(keycode==KeyEvent.KEYCODE_BACK)
		{
			if(!isExit)
			{
				// The first press arms isExit and schedules mHandler to clear it 2000 ms later; a
				// second press inside that window takes the else branch.
				isExit=true;
				//退出提示
				Toast.makeText(getApplicationContext(), R.string.systemout, Toast.LENGTH_SHORT).show();
				//延时后操作
				mHandler.sendEmptyMessageDelayed(0, 2000);
			}
			else
			{
				//退出前统计个人信息
				MobclickAgent.onKillProcess(this);
				// The second press signs off analytics, clears the push alias, resets the static
				// flags, finishes and kills the process.
				MobclickAgent.onProfileSignOff();
				//将alias置为空
				SetAlias.set(getApplicationContext(), "");
				//将isReceiver置为0
				CustomApplcation.getInstance();
				CustomApplcation.isReceiver=0;
				//退出前将activity销毁
				finish();
				//退出时将static量置为0
				CustomApplcation.wechatfrom=0;
				android.os.Process.killProcess(android.os.Process.myPid()); //获取PID 
			}
		}
		else
		{
			flg=super.onKeyDown(keycode, event);
		}
		return flg;
	}
	/**
	 * Clearing isExit ends the two-second window, so a later back press starts the sequence again
	 * with a new toast.
	 */
	Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			isExit=false;
		}
	};
	

	/**
	 * Does nothing if either fragment is null. Hidden fragments stay attached, so their state
	 * survives switching.
	 */
	public void switchFragment(Fragment fr,Fragment to){
		if(fr!=null&&to!=null){
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// The target is added to patient_mian_fragment on its first use and only shown on
			// later visits. Unlike setfragment, this uses plain commit.
			if(!to.isAdded()){
				transaction.hide(fr).add(R.id.patient_mian_fragment, to).commit();
			}else{
				transaction.hide(fr).show(to).commit();
			}
		}
	}

}
