/*
 * Runs the sign-up screen, where a user registers as a patient or a doctor with a phone number, a
 * password and an SMS code. onCreate finds the views, attaches listeners and picks the starting
 * role from the "logintype" extra. onClick handles the role tabs, password visibility, the code
 * request and the register button. Registration posts a JSON body on a background thread and
 * passes the raw reply to the main-thread handler. On success the handler stores the session in
 * the application object, the token store, a cache and, for patients, the local database, then
 * continues according to the role.
 */
package com.pj.medical.patient.activity.loginandregister;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.bean.UserPro;
import com.pj.medical.doctor.bean.DoctorReprose;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.activity.PatientMainActivity;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.LoginUserRepose;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.bean.User;
import com.pj.medical.patient.bean.UserProfile;
import com.pj.medical.patient.bean.User_register;
import com.pj.medical.patient.chat.JPush.SetAlias;
import com.pj.medical.patient.db.MySQLiteOpenHelper;
import com.pj.medical.patient.db.dao.PatientDao;
import com.pj.medical.patient.listener.EditTextFocusChangeListene;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.IsNetConnet;
import com.pj.medical.patient.tools.SaveToken;
import com.pj.medical.tools.ACache;
import com.pj.medical.tools.CheckPassWord;
import com.pj.medical.tools.ShowProgressDialog;
import com.pj.medical.tools.SoftKeyboard;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 完成注册功能
 */
@SuppressLint("NewApi")
public class RegisterActivity extends FragmentActivity implements
		View.OnClickListener {
	// 声明相关控件
	
	private Button register_bt, verificationcode_bt;
	private EditText register_phone_number, register_pwd,
			register_verificationcode;
	/**
	 * These are fields rather than locals because the registration thread reads them after onClick
	 * has returned; the code-request branch also writes phone_number.
	 */
	private String phone_number, register_verificationcode_str;
	private TextView regist_lm_patient, regist_lm_doctor;
	private LinearLayout container44;
	
	private TextView agreement_tv;
	//返回
	private ImageView regist_return_bt;
	//控制密码显示隐藏
	private ImageView  update_pwd_ff;
	//标记登陆类型,默认登陆类型是病人
	public static int registtype=0;

	//登陆进度对话框
	private ShowProgressDialog progressDialog = null; 
	
	// 缓存的登录信息
	private UserPro userPro;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		//查找需要的用到的控件
		findview();
		//设置相关监听
		setonclickListner();
		//初始化
		init();
		//获取选择登陆的状态，如果正常登陆的话，这里显示病人，如果非正常登陆的话显示相应的界面
		int logintype=getIntent().getIntExtra("logintype", -1);
		// registtype is static, so it is reset to the patient default each time the screen is
		// created; otherwise a doctor choice made on an earlier instance would carry over.
		registtype=0;
		// Only a "logintype" extra of exactly 0 switches to doctor mode. A missing extra gives -1,
		// which, like any other value, leaves patient mode with the tab styling from the layout.
		if(logintype==0){
			registtype=1;
			regist_lm_doctor.setBackgroundResource(R.drawable.tv_click);
			regist_lm_doctor.setTextColor(Color.rgb(255, 255, 255));
			regist_lm_patient.setBackgroundResource(R.drawable.tv_unclick);
			regist_lm_patient.setTextColor(Color.rgb(0, 0, 0));
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	//初始化控件
	private void findview() {
		verificationcode_bt = (Button) findViewById(R.id.verificationcode_bt);
		register_phone_number = (EditText) findViewById(R.id.register_phone_number);
		register_pwd = (EditText) findViewById(R.id.register_pwd);
		register_verificationcode = (EditText) findViewById(R.id.register_verificationcode);
		register_bt = (Button) findViewById(R.id.register_bt);
		regist_lm_patient = (TextView) findViewById(R.id.regist_lm_patient);
		regist_lm_doctor = (TextView) findViewById(R.id.regist_lm_doctor);
		container44 = (LinearLayout) findViewById(R.id.container44);
		agreement_tv = (TextView) findViewById(R.id.agreement_tv);
		regist_return_bt=(ImageView) findViewById(R.id.regist_return_bt);
	    update_pwd_ff=(ImageView) findViewById(R.id.update_pwd_ff);
	}

	// 初始化数据
	private void init() {
	}

	// 设置控件的监听
	private void setonclickListner() {
		//声明验证码，注册按钮
		verificationcode_bt.setOnClickListener(this);
		register_bt.setOnClickListener(this);
		//输入框焦点变化监听
		register_phone_number
				.setOnFocusChangeListener(new EditTextFocusChangeListene(
						register_phone_number));
		register_pwd.setOnFocusChangeListener(new EditTextFocusChangeListene(
				register_pwd));
		register_verificationcode
				.setOnFocusChangeListener(new EditTextFocusChangeListene(
						register_verificationcode));
		regist_lm_patient.setOnClickListener(this);
		regist_lm_doctor.setOnClickListener(this);
		agreement_tv.setOnClickListener(this);
		
		SoftKeyboard.onsoftKeyBoard(container44, getApplicationContext());
		regist_return_bt.setOnClickListener(this);
		update_pwd_ff.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.register_bt:
			//获取相关的信息
			phone_number = register_phone_number.getText().toString().trim();
			// The password is final because the anonymous thread below captures it.
			final String password = register_pwd.getText().toString().trim();
			register_verificationcode_str = register_verificationcode.getText()
					.toString().trim();
			System.out.println(registtype);
			// The thread is built before the password checks but is only started once they pass;
			// an early break simply drops the unstarted object.
			Thread registerthread = new Thread() {
				String register_json = null;
				String path = null;
				public void run() {
					//判断条件，注册类型是病人和医生，注册返回值内容不一样
					System.out.println(registtype);
					// Both branches build the same User_register payload with "0" as its last
					// argument; only the endpoint differs, "api/user/sms" for patients and
					// "api/doctor/sms" for doctors.
					if (registtype == 0) {
						User_register user_register = new User_register(
								phone_number,
								register_verificationcode_str, password,
								String.valueOf(0));
						// 将发送的数据封装成json
						Gson gson = new Gson();
						register_json = gson.toJson(user_register);
						// 相关路径，这里是注册用户路径
						path = "api/user/sms";
						System.out.println("dddd");

					} else if (registtype == 1) {

						User_register user_register = new User_register(
								phone_number,
								register_verificationcode_str, password,
								String.valueOf(0));
						Gson gson = new Gson();
						register_json = gson.toJson(user_register);
						path = "api/doctor/sms";

						System.out.println("ffffff");
					}
					// 传入参数封装的数据，和相关的路径
					String repose = HttpConnect.Connect(register_json, path);
					// what is set to 1, the only case handleMessage acts on.
					Message message = Message.obtain();
					message.what = 1;
					message.obj = repose;
					handler.sendMessage(message);

				}
			};
			//如果输入密码不够6位
			if(CheckPassWord.checkLength(password, 6)){
				
				// If checkLength returns true, the toast shows and break leaves the switch, so no
				// dialog appears and no request is sent. The toast duration is parsed from the
				// toast_time string resource, so a non-numeric value there would throw
				// NumberFormatException.
				Toast.makeText(getApplicationContext(), R.string.register_pwd_short,
						Integer.parseInt(getString(R.string.toast_time))).show();
				break;
			}
			//如果输入的是单独字符
			if(CheckPassWord.checkLetter(password)){
				
				// Same early exit as above, triggered when checkLetter returns true.
				Toast.makeText(getApplicationContext(), R.string.register_pwd_single,
						Integer.parseInt(getString(R.string.toast_time))).show();
				break;
			}
			// The dialog is shown before the thread starts and is dismissed by the handler in each
			// of its outcome branches.
			progressDialog = ShowProgressDialog.getInstance(this);
			progressDialog.show();
			registerthread.start();
			break;
		// 发送验证码按钮
		case R.id.verificationcode_bt:
			//如果无网络连接则给出提示
			if (IsNetConnet.isNetworkConnected(this.getApplicationContext())) {
				// phone_number is refreshed only when online. The offline path shows a toast and
				// breaks, so the field keeps whatever value it had before.
				phone_number = register_phone_number.getText().toString()
						.trim();
			}else{
				Toast.makeText(getApplicationContext(), R.string.net_not_connect,
						Integer.parseInt(getString(R.string.toast_time))).show();
				break;
			}
			//如果手机号码为空则给出提示
			if (phone_number==null||"".equals(phone_number)) {
				// A number that is empty after trimming gets a toast, and no code is requested.
				Toast.makeText(getApplicationContext(), R.string.register_phone_empty,
						Integer.parseInt(getString(R.string.toast_time))).show();
				break;
			}else{
			getString(R.string.phone_country);
			// 设置按钮不可点击
			verificationcode_bt.setClickable(false);
			// 计数开始
			verificationcode_bt.setText(R.string.smstimer);
			// 发送验证码
			CustomApplcation customApplcation=CustomApplcation.getInstance();
			// The button is made unclickable and relabelled before bmobSms receives it along with
			// the number; nothing in this class makes it clickable again.
			customApplcation.bmobSms(phone_number, verificationcode_bt);
			}

			break;
		//返回按钮
			case R.id.regist_return_bt:
				finish();
				break;
			// 如果选择了病人注册
			case R.id.regist_lm_patient:
				// The tab handlers only restyle when the role actually changes, so tapping the
				// already active tab does nothing.
				if (registtype != 0) {
					registtype = 0;
					regist_lm_patient.setBackgroundResource(R.drawable.tv_click);
					regist_lm_patient.setTextColor(Color.rgb(255, 255, 255));
					regist_lm_doctor
							.setBackgroundResource(R.drawable.tv_unclick);
					regist_lm_doctor.setTextColor(Color.rgb(0, 0, 0));

				}
				break;
			// 如果选择了医生注册
			case R.id.regist_lm_doctor:
				if (registtype != 1) {
					registtype = 1;
					regist_lm_doctor.setBackgroundResource(R.drawable.tv_click);
					regist_lm_doctor.setTextColor(Color.rgb(255, 255, 255));
					regist_lm_patient
							.setBackgroundResource(R.drawable.tv_unclick);
					regist_lm_patient.setTextColor(Color.rgb(0, 0, 0));
				}
				break;
			case R.id.update_pwd_ff:
				// This compares identity against the shared singleton.
				// HideReturnsTransformationMethod shows plain text, and any other current method
				// leads the else branch to apply the password mask.
				if(register_pwd.getTransformationMethod()==PasswordTransformationMethod.getInstance()){
					register_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					register_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				break;
			case R.id.agreement_tv:
				// Opens the agreement screen without finishing this one, so back returns to the
				// form.
				Intent intent=new Intent(getApplicationContext(), AgrmentActivity.class);
				startActivity(intent);
				break;
		default:
			break;
		}

	}

	//处理子线程的消息
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//获取返回值
				String repose = (String) msg.obj;
				// HttpConnect signals failure with the literal string "error" rather than an
				// exception.
				if ("error".equals(repose)) {
					
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), R.string.register_error,
							Integer.parseInt(getString(R.string.toast_time))).show();
				} else {
					//如果正常就解析json
					Gson gson = new Gson();
					// The reply is first parsed as LoginUserRepose mainly to read its code. The
					// code is a string and is parsed again in each comparison, so a non-numeric
					// code would throw.
					LoginUserRepose loginUserRepose=gson.fromJson(repose, LoginUserRepose.class);
					System.out.println(loginUserRepose.getCode());
					// A code of 0 is success. The broadcast goes out before any role-specific
					// work, and both roles fall through to the register_ok toast at the end.
					if(Integer.parseInt(loginUserRepose.getCode())==0){
						sendBroadcast(new Intent("register.success.finish"));
						// 如果是病人注册
						if (registtype == 0) {
							// 正常登陆的步骤和登陆一样,把登陆信息传递到application中
							User user=loginUserRepose.getObject().getUser();
							UserProfile profile=loginUserRepose.getObject().getProfiler();
							
							// The new list is replaced by getPatients a few lines down, which may
							// return null, so the insert loop checks for null and emptiness first.
							List<PatientInfo>patientInfos=new ArrayList<PatientInfo>();
							//清空数据库信息，并更新内容
							MySQLiteOpenHelper liteOpenHelper=new MySQLiteOpenHelper(getApplicationContext());
							SQLiteDatabase db=liteOpenHelper.getWritableDatabase();
							PatientDao patientDao=new PatientDao(db);
							// Deleting with null arguments before inserting keeps the stored
							// patient rows limited to what this reply returns.
							patientDao.delete(null, null);
							patientInfos=loginUserRepose.getObject().getPatients();
							if(patientInfos!=null&&patientInfos.size()>0){
								for (PatientInfo patientInfo : patientInfos) {
									patientDao.insert(patientInfo);
								}
							}
							// The database and its helper are closed right after the writes, so no
							// connection outlives this branch.
							db.close();
							liteOpenHelper.close();
							// The session is kept both in static fields of CustomApplcation and,
							// through SaveToken, in persistent storage, with role "0" for
							// patients.
							CustomApplcation.userId=String.valueOf(user.getId());
							CustomApplcation.moblile=user.getLoginname();
							CustomApplcation.toaken= profile.getToken();
							CustomApplcation.role="0";
							SaveToken.Save(getApplicationContext(), "0", user.getLoginname(), profile.getToken());
							
							CustomApplcation application=CustomApplcation.getInstance();
							// Note the mapping: the application type and the UserPro type use 1
							// for a patient and 0 for a doctor, the reverse of registtype.
							application.setType(1);
							application.setUser(user);
							application.setPatientInfos(loginUserRepose.getObject().getPatients());
							application.setUserProfile(profile);
							// userPro stays null until the first successful registration and is
							// created here on demand.
							if(userPro==null){
								userPro=new UserPro();
							}
							userPro.setType(1);
							userPro.setUsername(user.getLoginname());
							userPro.setPwd(register_pwd.getText().toString());
							userPro.setAuto(1);
							
							ACache acache = ACache.get(getApplicationContext(), "userPro");
							// The patient credentials, with auto set to 1, are cached under the
							// key "userPro" in the "userPro" cache.
							acache.put("userPro",userPro,2592000);
							//设置极光别名
							int setalias=SetAlias.set(getApplicationContext(), user.getBombusername());
							// The result of SetAlias.set is only printed; a failure does not stop
							// the flow.
							System.out.println("user.getBombusername()"+user.getBombusername()+setalias);
							
							progressDialog.dismiss();
							//跳转到主界面
							Toast.makeText(getApplicationContext(), R.string.login_ok,
									Integer.parseInt(getString(R.string.toast_time))).show();
							// The "which" extra is set to 1 for the main screen, and finish
							// removes this screen so back does not return to the form.
							Intent intent=new Intent(getApplicationContext(), PatientMainActivity.class);
							intent.putExtra("which", 1);
							startActivity(intent);
							finish();
							// 如果是医生注册
						} else if (registtype == 1) {
							// The same reply string is parsed a second time as DoctorReprose,
							// because the doctor data and its token (under getInfo) are read
							// through that type.
							DoctorReprose doctorReprose=gson.fromJson(repose, DoctorReprose.class);
			                Doctor doctor=doctorReprose.getObject();
							CustomApplcation application=CustomApplcation.getInstance();
							application.setDoctor(doctor);
				            application.setType(0);
				            CustomApplcation.moblile=doctor.getLoginname();
							CustomApplcation.toaken=doctor.getInfo().getToken();
							CustomApplcation.role="1";
				            SaveToken.Save(getApplicationContext(), "1", doctor.getLoginname(), doctor.getInfo().getToken());
				            // The doctor credentials go into the doc-prefixed fields, so patient
				            // fields set earlier on the same instance are left as they were.
				            if(userPro==null){
								userPro=new UserPro();
							}
				            userPro.setType(0);
							userPro.setDocname(doctor.getLoginname());
							userPro.setDocpwd(register_pwd.getText().toString());
							userPro.setDocauto(1);
				            ACache acache = ACache.get(getApplicationContext(), "userPro");
							acache.put("userPro",userPro,2592000);
				            //设置极光推送别名
							SetAlias.set(getApplicationContext(), doctor.getBombusername());
							
				            progressDialog.dismiss();
				            //弹出输入码对话框
							InputCodeDialog inputCodeDialog=new InputCodeDialog();
							// Unlike the patient path, this screen stays open and the input-code
							// dialog is shown on top of it.
							inputCodeDialog.show(getSupportFragmentManager(),"inputCodeDialog");
							Toast.makeText(getApplicationContext(), R.string.login_ok,
									Integer.parseInt(getString(R.string.toast_time))).show();
							
						}
						// Shown after either role branch, so a successful registration produces
						// login_ok followed by register_ok.
						Toast.makeText(getApplicationContext(), R.string.register_ok,
								Integer.parseInt(getString(R.string.toast_time))).show();
						// 如果验证码错误
					} else if(Integer.parseInt(loginUserRepose.getCode())==520)	{
						// Codes 520 and 1000010 both show the verification-code error, and 1000008
						// shows the phone-already-registered message.
						progressDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								R.string.register_verificationcode_error,
								Integer.parseInt(getString(R.string.toast_time))).show();
						// 如果手机号已经注册
					} 
					else if(Integer.parseInt(loginUserRepose.getCode())==1000008){
						progressDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								R.string.register_phone_repeat,
								Integer.parseInt(getString(R.string.toast_time))).show();
					}else if(Integer.parseInt(loginUserRepose.getCode())==1000010){
						progressDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								R.string.register_verificationcode_error,
								Integer.parseInt(getString(R.string.toast_time))).show();
					}
					else{
						// Any other nonzero code gets the generic failure toast.
						progressDialog.dismiss();
						Toast.makeText(getApplicationContext(), R.string.register_faile,
								Integer.parseInt(getString(R.string.toast_time))).show();
					}
				}
				break;
			
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
