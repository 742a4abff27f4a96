/*
 * Lets a patient or a doctor sign in with a name and password, and offers QQ and WeChat entry on
 * the patient tab. onCreate may start a login by itself from the cached UserPro record, but only
 * on the first pass per process (CustomApplcation.first). Otherwise login() reads the two fields
 * and starts LoginThread. LoginThread posts the raw HTTP reply to handler as message 1, which
 * parses it with Gson, stores the session in CustomApplcation and SaveToken, rewrites the UserPro
 * cache and opens the matching main screen. The static logintype is read by the thread and the
 * handler to pick the endpoint and the reply branch.
 */
package com.pj.medical.patient.activity.loginandregister;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.QQ.BaseUiListener;
import com.pj.medical.R;
import com.pj.medical.activity.ForgetPwdActivity;
import com.pj.medical.bean.UserPro;
import com.pj.medical.constants.Constants;
import com.pj.medical.doctor.activity.DoctorMainActivity;
import com.pj.medical.doctor.bean.DoctorReprose;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.activity.PatientMainActivity;
import com.pj.medical.patient.bean.BombUser;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.LoginUserRepose;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.bean.User;
import com.pj.medical.patient.bean.UserProfile;
import com.pj.medical.patient.chat.JPush.SetAlias;
import com.pj.medical.patient.chat.ui.BaseActivity;
import com.pj.medical.patient.chat.util.CommonUtils;
import com.pj.medical.patient.chat.view.dialog.DialogTips;
import com.pj.medical.patient.db.MySQLiteOpenHelper;
import com.pj.medical.patient.db.dao.PatientDao;
import com.pj.medical.patient.listener.EditTextFocusChangeListene;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SaveToken;
import com.pj.medical.tools.ACache;
import com.pj.medical.tools.ShowProgressDialog;
import com.pj.medical.tools.SoftKeyboard;
import com.pj.medical.wxapi.WXEntryActivity;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText loginpwdet, loginusernameet;

	private Button loginbt;
	private LinearLayout logintore, forgetpwd;
	/**
	 * These flags are static, so the remember-password, login-type and auto-login choices carry
	 * over to later instances of this activity in the same process. Each toggles between 1 and 0
	 * in onClick.
	 */
	private static int rememberpwdlog = 1;
	private static int logintype = 1;//0医生登陆 ，1 用户登陆
	private static int automaticloginint = 1;//是否自动登陆 0不自动 1自动
	private ImageView rememberpwd, automaticlogin;

	// 医生
	private TextView lm_doctor, lm_patient;

	private LinearLayout container33;

	/**
	 * Loaded in getdata() and used to prefill the fields in setview() and on tab switches. After
	 * each successful login the handler updates and re-caches it, creating it first if it is null.
	 */
	private UserPro userPro;

	/**
	 * Registered in onCreate for the register.success.finish action and unregistered in onDestroy.
	 */
	private MyBroadcastReceiver receiver = new MyBroadcastReceiver();//注册成功登陆另外删除
	/** QQ Start */
	private BaseUiListener baseUiListener;

	private ImageView QQ;

	/** QQ End */
	/** 微信 */
	private ImageView weixin;
	
	/**
	 * Label shown together with the QQ and WeChat icons; all three are hidden on the doctor tab.
	 */
	private TextView thread_login_te;

	/** 数据展示进度条 */
	private ShowProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findview() binds the views that setview() and onResume() use, so it has to run first.
		// The auto-login check runs once per process: first is set to 1 after the first pass, so
		// later instances of this screen never log in by themselves.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		findview();
		if (CustomApplcation.first == 0) {
			auto();
			CustomApplcation.first = 1;
		}
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("register.success.finish");
		registerReceiver(receiver, intentFilter);

		// setview() depends on this load, because it does nothing while userPro is null.
		getdata();//获取缓存
		setview();
		// The QQ click case passes this listener to the login call, and onActivityResult hands the
		// QQ result back to the same listener.
		baseUiListener = new BaseUiListener(this);//QQ授权
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Reapplies the tab styling from the static logintype, so a choice made on an earlier
		// instance, or set by auto(), is shown. Any value other than 0 is treated as patient and
		// normalised to 1.
		CustomApplcation.type1 = logintype;
		if (logintype == 0) {
			lm_doctor.setBackgroundResource(R.drawable.tv_click);
			lm_doctor.setTextColor(Color.rgb(255, 255, 255));
			lm_patient.setBackgroundResource(R.drawable.tv_unclick);
			lm_patient.setTextColor(Color.rgb(0, 0, 0));
			QQ.setVisibility(View.GONE);
			weixin.setVisibility(View.GONE);
			thread_login_te.setVisibility(View.GONE);
		} else {
			logintype = 1;
			lm_patient.setBackgroundResource(R.drawable.tv_click);
			lm_patient.setTextColor(Color.rgb(255, 255, 255));
			lm_doctor.setBackgroundResource(R.drawable.tv_unclick);
			lm_doctor.setTextColor(Color.rgb(0, 0, 0));
			QQ.setVisibility(View.VISIBLE);
			weixin.setVisibility(View.VISIBLE);
			thread_login_te.setVisibility(View.VISIBLE);
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	// 服务协议
	public void showNotice() {
		// The confirm listener is empty, so the dialog only displays the service agreement text
		// from resources.
		final DialogTips dialog = new DialogTips(this, "提示", getResources().getString(R.string.show_notice), "确定", true, true);
		dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		dialog.show();
	}

	/** 界面空间 */
	private void findview() {
		loginusernameet = (EditText) findViewById(R.id.loginusernameet);
		loginpwdet = (EditText) findViewById(R.id.loginpwdet);
		loginbt = (Button) findViewById(R.id.loginbt);
		logintore = (LinearLayout) findViewById(R.id.logintore);
		rememberpwd = (ImageView) findViewById(R.id.rememberpwd);
		lm_patient = (TextView) findViewById(R.id.lm_patient);
		lm_doctor = (TextView) findViewById(R.id.lm_doctor);
		container33 = (LinearLayout) findViewById(R.id.container33);
		forgetpwd = (LinearLayout) findViewById(R.id.forgetpwd);
		automaticlogin = (ImageView) findViewById(R.id.automaticlogin);

		weixin = (ImageView) findViewById(R.id.weixin);
		thread_login_te = (TextView) findViewById(R.id.thread_login_te);
		
		QQ = (ImageView) findViewById(R.id.QQ);

		// Every clickable control routes to onClick(View), which switches on the view id.
		loginbt.setOnClickListener(this);
		logintore.setOnClickListener(this);
		rememberpwd.setOnClickListener(this);
		lm_patient.setOnClickListener(this);
		lm_doctor.setOnClickListener(this);
		automaticlogin.setOnClickListener(this);
		loginusernameet.setOnFocusChangeListener(new EditTextFocusChangeListene(loginusernameet));
		loginpwdet.setOnFocusChangeListener(new EditTextFocusChangeListene(loginpwdet));
		SoftKeyboard.onsoftKeyBoard(container33, getApplicationContext());

		forgetpwd.setOnClickListener(this);
		// 微信
		weixin.setOnClickListener(this);
		// QQ
		QQ.setOnClickListener(this);
	}

	
	
	/** 获取缓存 */
	private void getdata() {
		// Reads the object stored under key "userPro" in the cache named "userPro". It is null
		// when nothing has been saved.
		ACache cache = ACache.get(getApplicationContext(), "userPro");
		userPro = (UserPro) cache.getAsObject("userPro");
		
		System.out.println(userPro);
	}

	/** 设置值 */
	private void setview() {
		// Fills the fields with the credentials saved for the current type: docname/docpwd on the
		// doctor tab, username/pwd otherwise. If remember-password was off at the last login, the
		// saved password is an empty string, so only the name appears.
		if (userPro != null) {
			if (logintype == 0) {
				loginusernameet.setText(userPro.getDocname());
				loginpwdet.setText(userPro.getDocpwd());
				QQ.setVisibility(View.GONE);
				weixin.setVisibility(View.GONE);
				thread_login_te.setVisibility(View.GONE);
			} else {
				loginusernameet.setText(userPro.getUsername());
				loginpwdet.setText(userPro.getPwd());
				QQ.setVisibility(View.VISIBLE);
				weixin.setVisibility(View.VISIBLE);
				thread_login_te.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 自动登陆 */
	private void auto() {
		// Reads the cache on its own because getdata() has not run yet. The saved type picks the
		// branch: 0 for doctor, 1 for patient. Type -1, written when remember-password was off,
		// matches neither branch, so no auto login happens. For example, type 1 with auto 1 and
		// username "a" sets logintype 1 and sends "a" to the user endpoint.
		ACache cache = ACache.get(getApplicationContext(), "userPro");
		UserPro userPro = (UserPro) cache.getAsObject("userPro");
		if (userPro != null) {
			int type = userPro.getType();
			if (type == 0) {
				int docaut = userPro.getDocauto();
				if (docaut == 1) {//自动登陆
					// logintype, name and password must all be set before start(), since run() and
					// the handler read them.
					logintype = 0;
					name = userPro.getDocname();
					password = userPro.getDocpwd();
					progress = ShowProgressDialog.getInstance(LoginActivity.this);
					progress.show();
					CustomApplcation.type1 = 0;
					new LoginThread().start();
				}
			} else if (type == 1) {
				int auto = userPro.getAuto();
				if (auto == 1) {
					logintype = 1;
					name = userPro.getUsername();
					CustomApplcation.type1 = 1;
					password = userPro.getPwd();
					progress = ShowProgressDialog.getInstance(LoginActivity.this);
					progress.show();
					new LoginThread().start();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginbt:// 登录
			//网络状态判断
			boolean isNetConnected = CommonUtils.isNetworkAvailable(this);
			if (!isNetConnected) {
				ShowToast(R.string.network_tips);
				return;
			}
			if (CustomApplcation.update == 0) {
				login();
			} else {
				// The toast duration is parsed from a string resource, so that resource must hold
				// an integer or parseInt throws.
				Toast.makeText(getApplicationContext(), R.string.appnouodate, Integer.parseInt(getString(R.string.toast_time))).show();
			}
			break;
		case R.id.lm_patient:
			// Acts only when switching away from the doctor tab. It shows the social login icons,
			// sets both the local and application type, restyles the tabs, and refills the fields
			// with the cached patient credentials if a record exists.
			if (logintype != 1) {
				QQ.setVisibility(View.VISIBLE);
				weixin.setVisibility(View.VISIBLE);
				thread_login_te.setVisibility(View.VISIBLE);
				logintype = 1;
				CustomApplcation.type1 = 1;
				lm_patient.setBackgroundResource(R.drawable.tv_click);
				lm_patient.setTextColor(Color.rgb(255, 255, 255));
				lm_doctor.setBackgroundResource(R.drawable.tv_unclick);
				lm_doctor.setTextColor(Color.rgb(0, 0, 0));
				if (userPro != null) {
					loginusernameet.setText(userPro.getUsername());
					loginpwdet.setText(userPro.getPwd());
				}
			}
			break;
		case R.id.lm_doctor:
			// Mirror of the patient case: hides the social icons and fills the fields with the
			// doctor credentials from the cache.
			if (logintype != 0) {
				QQ.setVisibility(View.GONE);
				weixin.setVisibility(View.GONE);
				thread_login_te.setVisibility(View.GONE);
				logintype = 0;
				CustomApplcation.type1 = 0;
				lm_doctor.setBackgroundResource(R.drawable.tv_click);
				lm_doctor.setTextColor(Color.rgb(255, 255, 255));
				lm_patient.setBackgroundResource(R.drawable.tv_unclick);
				lm_patient.setTextColor(Color.rgb(0, 0, 0));
				if (userPro != null) {
					loginusernameet.setText(userPro.getDocname());
					loginpwdet.setText(userPro.getDocpwd());
				}
			}
			break;
		case R.id.rememberpwd:// 记住密码
			// The value is read only after a successful login, when the handler decides whether
			// the password is cached.
			if (rememberpwdlog == 1) {
				rememberpwd.setImageResource(R.drawable.rememberno);
				rememberpwdlog = 0;
			} else {
				rememberpwd.setImageResource(R.drawable.rememberok);
				rememberpwdlog = 1;
			}
			break;
		case R.id.automaticlogin:
			// Stored as the auto flag only while remember-password is on; otherwise the handler
			// writes 0, so auto login needs both switches on.
			if (automaticloginint == 1) {
				automaticlogin.setImageResource(R.drawable.rememberno);
				automaticloginint = 0;
			} else {
				automaticlogin.setImageResource(R.drawable.rememberok);
				automaticloginint = 1;
			}
			break;
		case R.id.QQ:
			// Starts QQ sign-in only when there is no valid session. Either way, this activity is
			// added to the application's activity list.
			Tencent mTencent = Tencent.createInstance(Constants.Qappid, getApplicationContext());
			if (!mTencent.isSessionValid()) {// 是否已登陆
				mTencent.login(this, "all", baseUiListener);
			}
			CustomApplcation customApplcation1 = CustomApplcation.getInstance();
			customApplcation1.addActivity(this);
			break;
		case R.id.weixin:// 微信
			// Like the QQ case, this activity is added to the application's activity list after
			// the WeChat screen starts.
			Intent intent2 = new Intent(getApplicationContext(), WXEntryActivity.class);
			startActivity(intent2);
			CustomApplcation.wechatfrom = 1;//标记微信包括注册 1 登陆
			CustomApplcation customApplcation = CustomApplcation.getInstance();
			customApplcation.addActivity(this);
			break;
		case R.id.forgetpwd:// 忘记密码
			Intent intent = new Intent(getApplicationContext(), ForgetPwdActivity.class);
			startActivity(intent);
			break;
		// 免费注册
		case R.id.logintore:
			Intent logintoreintent = new Intent(getApplicationContext(), RegisterActivity.class);
			// Passes the current logintype to the registration screen as the "logintype" extra.
			logintoreintent.putExtra("logintype", logintype);
			startActivity(logintoreintent);
			break;
		}
	}

	/** 数据 */
	private String name, password;

	private void login() {
		// Sets the shared name and password read by LoginThread. An empty name is checked before
		// an empty password, and each returns with its own toast before any dialog is shown.
		name = loginusernameet.getText().toString();
		password = loginpwdet.getText().toString();
		// 检测用户是否为空
		if (TextUtils.isEmpty(name)) {
			ShowToast(R.string.toast_error_username_null);
			return;
		} else if (TextUtils.isEmpty(password)) {// 检测密码是否为空
			ShowToast(R.string.toast_error_password_null);
			return;
		} else {
			progress = ShowProgressDialog.getInstance(LoginActivity.this);
			progress.show();
			BombUser bombUser = new BombUser();
			if (logintype == 1) {
				bombUser.setUsername("0_" + name);
			} else if (logintype == 0) {
				bombUser.setUsername("1_" + name);
			}
			bombUser.setPassword("YOUR_BMOB_PASSWORD");

			new LoginThread().start();
		}
	}

	/** 广播接收者，接收注册成功 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The null and action checks ignore any other intent delivered to this receiver.
			if (intent != null && "register.success.finish".equals(intent.getAction())) {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate, so each instance registers and unregisters
		// exactly once.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the QQ result to the SDK together with the same listener used for
		// mTencent.login.
		Tencent.onActivityResultData(requestCode, resultCode, data, baseUiListener);
	}

	/**
	 * 登陆线程
	 */
	private class LoginThread extends Thread {
		@Override
		public void run() {
			// 用户信息
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Runs off the main thread because it makes the blocking HTTP call. logintype 1 posts
			// to api/user/login; any other value posts to api/doctor/login.
			nameValuePairs.add(new BasicNameValuePair("username", name));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			String response = null;
			if (logintype == 1) {
				response = HttpConnect.ConnectByNameValuePair(nameValuePairs, "api/user/login");
			} else {
				response = HttpConnect.ConnectByNameValuePair(nameValuePairs, "api/doctor/login");
			}
			// The reply, which may be the literal "error", goes to handler as message 1 so that
			// all UI work happens on the main thread.
			Message message = Message.obtain();
			message.what = 1;
			message.obj = response;
			handler.sendMessage(message);
			super.run();
		}
	}

	/**
	 * 登陆接收数据
	 */
	private Handler handler = new Handler() {
		// The handler is built during field initialisation on the main thread, so handleMessage
		// runs there. Only what == 1 is handled.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:
				String response = (String) msg.obj;
				// The progress dialog is dismissed before the toast or screen change on every
				// path.
				if ("error".equals(response)) {
					progress.dismiss();
					ShowToast(R.string.login_error);
				} else {

					
						Gson gson = new Gson();
						// The reply is first parsed as LoginUserRepose only to read its code. "0"
						// means success, two other codes get their own toasts, and any other code
						// gets the generic error.
						LoginUserRepose loginUserRepose = gson.fromJson(response, LoginUserRepose.class);
						if (loginUserRepose.getCode().equals("0")) {
							if (logintype == 0) {// 请求为医生登陆
								// Doctor replies are parsed a second time, from the same JSON, as
								// DoctorReprose to obtain the Doctor object.
								DoctorReprose doctorReprose = gson.fromJson(response, DoctorReprose.class);
								Doctor doctor = doctorReprose.getObject();		
										
										
								// 保存用户信息
								CustomApplcation customApplcation = CustomApplcation.getInstance();

								customApplcation.setDoctor(doctor);

								customApplcation.setType(0);
								CustomApplcation.moblile = doctor.getLoginname();

								// Role "1" and SaveToken type "1" mark a doctor session; the
								// patient branch uses "0" for both.
								CustomApplcation.toaken = doctor.getInfo().getToken();
								CustomApplcation.role = "1";//标记登陆的是患者和医生

								SaveToken.Save(getApplicationContext(), "1", doctor.getLoginname(), doctor.getInfo().getToken());
								// With remember on, the record gets type 0, the password and the
								// auto flag. With it off, it gets type -1, an empty password and
								// auto 0, so setview shows only the name and auto() skips the
								// record. Either way the record is cached for 30 * 24 * 3600 =
								// 2,592,000 seconds, which is 30 days.
								if (rememberpwdlog == 1) {
									if (userPro == null) {
										userPro = new UserPro();
									}
									userPro.setType(0);
									userPro.setDocname(name);
									userPro.setDocpwd(password);
									userPro.setDocauto(automaticloginint);
									ACache aCache2 = ACache.get(getApplicationContext(), "userPro");
									aCache2.put("userPro", userPro, 30 * 24 * 3600);
								} else {
									if (userPro == null) {
										userPro = new UserPro();
									}
									userPro.setType(-1);
									userPro.setDocname(name);
									userPro.setDocpwd("");
									userPro.setDocauto(0);
									ACache aCache2 = ACache.get(getApplicationContext(), "userPro");
									aCache2.put("userPro", userPro, 30 * 24 * 3600);
								}
								// Passes the doctor's getBombusername to SetAlias.set, then opens
								// DoctorMainActivity with which = 1 and finishes this screen.
								SetAlias.set(getApplicationContext(), doctor.getBombusername());
								progress.dismiss();
								Intent intent = new Intent(getApplicationContext(), DoctorMainActivity.class);
								intent.putExtra("which", 1);
								startActivity(intent);
								Toast.makeText(getApplicationContext(), R.string.login_ok, Integer.parseInt(getString(R.string.toast_time))).show();
								finish();

							} else if (logintype == 1) {// 用户登陆

								User user = loginUserRepose.getObject().getUser();
								
								System.out.println("user"+user);

								UserProfile profile = loginUserRepose.getObject().getProfiler();

								List<PatientInfo> patientInfos = new ArrayList<PatientInfo>();
								patientInfos = loginUserRepose.getObject().getPatients();
								//更新用户就诊数据
								MySQLiteOpenHelper su = new MySQLiteOpenHelper(getApplicationContext());
								SQLiteDatabase db = su.getWritableDatabase();
								PatientDao patientDao = new PatientDao(db);
								//删除数据库原本数据
								patientDao.delete(null, null);
								//添加到数据库
								if (patientInfos != null) {
									if (patientInfos.size() > 0) {
										for (PatientInfo patientInfo : patientInfos) {
											patientDao.insert(patientInfo);
										}
									}
								}
								su.close();

								
								
								
								System.out.println("UserProfile"+profile);

								// 保存用户信息
								CustomApplcation.userId = String.valueOf(user.getId());
								CustomApplcation.moblile = user.getLoginname();
								CustomApplcation.toaken = profile.getToken();
								CustomApplcation.role = "0";

								SaveToken.Save(getApplicationContext(), "0", user.getLoginname(), profile.getToken());
								CustomApplcation customApplcation = CustomApplcation.getInstance();
								customApplcation.setType(1);
								customApplcation.setUser(user);
								customApplcation.setPatientInfos(loginUserRepose.getObject().getPatients());
								customApplcation.setUserProfile(profile);

								// Follows the same remember rules as the doctor branch, applied to
								// the username, pwd and auto fields with type 1.
								if (rememberpwdlog == 1) {
									if (userPro == null) {
										userPro = new UserPro();
									}
									userPro.setType(1);
									userPro.setUsername(name);
									userPro.setPwd(password);
									userPro.setAuto(automaticloginint);
									ACache aCache2 = ACache.get(getApplicationContext(), "userPro");
									aCache2.put("userPro", userPro, 30 * 24 * 3600);
								} else {
									if (userPro == null) {
										userPro = new UserPro();
									}
									userPro.setType(-1);
									userPro.setUsername(name);
									userPro.setPwd("");
									userPro.setAuto(0);
									ACache aCache2 = ACache.get(getApplicationContext(), "userPro");
									aCache2.put("userPro", userPro, 30 * 24 * 3600);
								}
								// i holds SetAlias.set's return value, which is only printed.
								int i=SetAlias.set(getApplicationContext(), user.getBombusername());
								System.out.println("user"+user);
								System.out.println("user.getBombusername()"+user.getBombusername()+i);
								progress.dismiss();
								Intent intent = new Intent(getApplicationContext(), PatientMainActivity.class);
								intent.putExtra("which", 1);
								startActivity(intent);
								Toast.makeText(getApplicationContext(), R.string.login_ok, Integer.parseInt(getString(R.string.toast_time))).show();
								finish();
							}

						} else if (loginUserRepose.getCode().equals("1000001")) {
							progress.dismiss();
							Toast.makeText(getApplicationContext(), R.string.login_eeror, Integer.parseInt(getString(R.string.toast_time))).show();
						} else if (loginUserRepose.getCode().equals("1000009")) {
							progress.dismiss();
							Toast.makeText(getApplicationContext(), R.string.login_noname, Integer.parseInt(getString(R.string.toast_time))).show();
						} else {
							progress.dismiss();
							ShowToast(R.string.login_error);
						}
					
					

				}
				
				break;
			}
		}
	};

}
