/*
 * Performs a third-party login against the server and builds the app session from the reply. login
 * starts an AsyncTask that posts the openid and login type to a patient or doctor endpoint chosen
 * by CustomApplcation.type1; for type 1 it also posts the QQ app id and access token. On success
 * the reply is parsed per role, and the token and identity go to static fields, SaveToken and the
 * application singleton. Credentials are cached in ACache, a push alias is set and the role's main
 * activity starts. Failures show a toast and clean up activities.
 */
package com.pj.medical.ThirdPartyLogin;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.bean.UserPro;
import com.pj.medical.constants.Constants;
import com.pj.medical.doctor.activity.DoctorMainActivity;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.activity.PatientMainActivity;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.DoctorLoginReprose;
import com.pj.medical.patient.bean.LoginUserRepose;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.bean.User;
import com.pj.medical.patient.bean.UserProfile;
import com.pj.medical.patient.chat.JPush.SetAlias;
import com.pj.medical.patient.db.MySQLiteOpenHelper;
import com.pj.medical.patient.db.dao.PatientDao;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SaveToken;
import com.pj.medical.tools.ACache;
import com.pj.medical.tools.ShowProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ThirdPartyLogin {
	/**
	 * The third-party openid, sent as "openId".
	 */
	private String code;
	/**
	 * Login type, sent as "loginTypeEnum"; only the value 1 adds the QQ app id and access token to
	 * the request.
	 */
	private int type;
	/**
	 * Used in onPostExecute for toasts, the database, the cache and starting the next activity,
	 * rather than the activity passed to login.
	 */
	private Activity context;
	private String access_token;

	public ThirdPartyLogin(){}
	/**
	 * 
	 * @param code 用户的openid
	 * @param type 登录类型，1为QQ
	 * @param context
	 */
	public ThirdPartyLogin(String code, int type, Activity context, String access_token) {
		this.code = code;
		this.type = type;
		this.context = context;
		this.access_token = access_token;
	}

	/**
	 * Leaves code and access_token null and type 0, so a login from this instance sends a null
	 * openId and no QQ fields.
	 */
	public ThirdPartyLogin(Activity context) {
		this.context = context;
	}

	/**
	 * Returns at once. All the work happens in the Login task, which receives the activity and
	 * dialog passed here.
	 */
	public void login(Activity activity, ShowProgressDialog progressDialog) {
		new Login(activity, progressDialog).execute();
	}

	private class Login extends AsyncTask<String, String, String> {
		private Activity activity;
		private ShowProgressDialog progressDialog;

		public Login(Activity activity, ShowProgressDialog progressDialog) {
			this.activity = activity;
			this.progressDialog = progressDialog;
		}

		@Override
		protected String doInBackground(String... params) {
			String path = null;
			// type1 1 selects the patient endpoint and 0 the doctor endpoint; any other value
			// leaves path null.
			if (CustomApplcation.type1 == 1) {
				path = "api/user/thirdPartyLogin";
			} else if(CustomApplcation.type1 == 0){
				path = "api/doctor/thirdPartyLogin";
			}
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("openId", code));
			nameValuePairs.add(new BasicNameValuePair("loginTypeEnum", type+""));
			if(type==1){
				nameValuePairs.add(new BasicNameValuePair("QQAppId", Constants.Qappid));
				nameValuePairs.add(new BasicNameValuePair("QQAccessToken", access_token));
			}
			// The network call runs here on the worker thread, and its reply string is handed to
			// onPostExecute on the main thread.
			String reporse = HttpConnect.ConnectByNameValuePair(
					nameValuePairs, path);
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The string "error" marks a failed request and is checked before any JSON parsing.
			if("error".equals(result)){
				Toast.makeText(context, "登录失败！", 2000).show();
				CustomApplcation customApplcation = CustomApplcation.getInstance();
				customApplcation.cleanActivitys();
			}else if (CustomApplcation.type1 == 1) {
				Gson gson = new Gson();
				LoginUserRepose loginUserRepose = gson.fromJson(result,
						LoginUserRepose.class);
				// Code "0" means success. Any other code shows the server message, or a generic
				// failure text when that message is empty.
				if (loginUserRepose.getCode().equals("0")) {
					User user = loginUserRepose.getObject().getUser();
					UserProfile profile = loginUserRepose.getObject()
							.getProfiler();
					List<PatientInfo> listpatientinfo = new ArrayList<PatientInfo>();
					listpatientinfo = loginUserRepose.getObject().getPatients();
					MySQLiteOpenHelper liteOpenHelper = new MySQLiteOpenHelper(
							context);
					SQLiteDatabase db = liteOpenHelper.getWritableDatabase();
					PatientDao patientDao = new PatientDao(db);
					// The delete runs before the inserts, so the reply's patients are written
					// after it; a null or empty list inserts none.
					patientDao.delete(null, null);
					if (listpatientinfo != null && listpatientinfo.size() > 0) {
						for (PatientInfo patientInfo : listpatientinfo) {
							patientDao.insert(patientInfo);
						}
					}
					liteOpenHelper.close();

					// Role "0" marks a patient session and "1" a doctor session, matching the role
					// string passed to SaveToken.
					CustomApplcation.userId = String.valueOf(user.getId());
					CustomApplcation.moblile = user.getLoginname();
					CustomApplcation.toaken = profile.getToken();
					CustomApplcation.role = "0";
					CustomApplcation applcation = CustomApplcation
							.getInstance();
					
					SaveToken.Save(context, "0",
							user.getLoginname(), profile.getToken());
					applcation.setType(1);
					applcation.setUser(user);
					applcation.setPatientInfos(loginUserRepose.getObject()
							.getPatients());
					applcation.setUserProfile(profile);

					// An existing cached UserPro is reused, so the doctor fields saved earlier
					// survive; only the type, patient name, password and auto flag are
					// overwritten.
					ACache mCache = ACache.get(context, "userPro");
					UserPro userPro = (UserPro) mCache
							.getAsObject("userPro");
					if (userPro == null) {
						userPro = new UserPro();
					}
					userPro.setType(1);
					userPro.setUsername(user.getLoginname());
					userPro.setPwd(loginUserRepose.getObject().getPassword());
					userPro.setAuto(1);
					// The expiry is 30 * 24 * 60 * 60 = 2,592,000, the 30 days counted in seconds.
					ACache cache = ACache.get(context, "userPro");
					// 30 days
					cache.put("userPro", userPro, 30 * 24 * 60 * 60);
					// Registers the user's bombusername as the push alias. The returned int is
					// only used in the log line below.
					int i = SetAlias.set(context,
							user.getBombusername());
					System.out.println("user.getBombusername()"
							+ user.getBombusername() + i);
					Intent intent = new Intent(context,
							PatientMainActivity.class);
					intent.putExtra("which", 1);
					context.startActivity(intent);
					// The toast duration comes from the toast_time string resource parsed as an
					// int, so that resource must hold digits or parseInt throws.
					Toast.makeText(context, R.string.login_ok,
							Integer.parseInt(
									context.getString(R.string.toast_time)))
							.show();
					// exit and cleanActivitys run after startActivity, so the main activity is
					// already requested before the application's exit and activity cleanup.
					CustomApplcation customApplcation = CustomApplcation.getInstance();
					customApplcation.exit();
					customApplcation.cleanActivitys();
				} else {
					if (TextUtils.isEmpty(loginUserRepose.getMsg())) {
						Toast.makeText(context, "登录失败！", 2000).show();
					} else {
						Toast.makeText(context,
								loginUserRepose.getMsg(), 2000).show();
					}
					CustomApplcation customApplcation = CustomApplcation.getInstance();
					customApplcation.cleanActivitys();
				}

			} else if (CustomApplcation.type1 == 0) {
				// In doctor replies the token sits inside doctor.getInfo() rather than in a
				// separate profile, and no patient table is written.
				Gson gson = new Gson();
				DoctorLoginReprose doctorReprose = gson.fromJson(result,
						DoctorLoginReprose.class);
				if (doctorReprose.getCode().equals("0")) {
					CustomApplcation applcation = CustomApplcation
							.getInstance();
					Doctor doctor = doctorReprose.getObject().getDoctor();
					applcation.setDoctor(doctor);
					applcation.setType(0);
					
					CustomApplcation.moblile = doctor.getLoginname();
					CustomApplcation.toaken = doctor.getInfo().getToken();
					CustomApplcation.role = "1";
					SaveToken.Save(context, "1",
							doctor.getLoginname(), doctor.getInfo()
							.getToken());
					// Reuses the cached UserPro so the patient fields saved earlier survive; only
					// the type and the doctor name, password and auto flag change.
					ACache mCache = ACache.get(context,
							"userPro");
					UserPro userPro = (UserPro) mCache
							.getAsObject("userPro");
					if (userPro == null) {
						userPro = new UserPro();
					}
					userPro.setType(0);
					userPro.setDocname(doctor.getLoginname());
					userPro.setDocpwd(doctorReprose.getObject().getPassword());
					userPro.setDocauto(1);
					ACache cache = ACache.get(context,
							"userPro");
					// 30 days
					cache.put("userPro", userPro, 30 * 24 * 60 * 60);
					// Registers the doctor's bombusername as the push alias; unlike the patient
					// branch, the result is not kept.
					SetAlias.set(context,
							doctor.getBombusername());
					Intent intent = new Intent(context,
							DoctorMainActivity.class);
					intent.putExtra("which", 1);
					context.startActivity(intent);
					Toast.makeText(context, R.string.login_ok,
							Integer.parseInt(
									context.getString(R.string.toast_time)))
							.show();
					CustomApplcation customApplcation = CustomApplcation.getInstance();
					customApplcation.exit();
					customApplcation.cleanActivitys();
				} else {
					// A failure code here is handled like the patient branch: a server or generic
					// message, then activity cleanup.
					if (TextUtils.isEmpty(doctorReprose.getMsg())) {
						Toast.makeText(context, "登录失败！", 2000).show();
					} else {
						Toast.makeText(context,
								doctorReprose.getMsg(), 2000).show();
					}
					CustomApplcation customApplcation = CustomApplcation.getInstance();
					customApplcation.cleanActivitys();
				}
			}
		}

	}
}
