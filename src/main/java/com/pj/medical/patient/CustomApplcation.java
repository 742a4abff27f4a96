/*
 * Holds process-wide state for the app: static session fields, a static handle to itself, and
 * instance fields that screens fill through setters and read back later. onCreate must run first,
 * because it sets that handle, initializes the image loader and starts GetVersionService. Settings
 * come from the "config" preferences, with string resources as the fallback, and the location
 * getters fall back to those settings when nothing was stored. It also sends the SMS-code request
 * with a button countdown, and keeps two activity lists that exit and exitMain finish in bulk.
 */
package com.pj.medical.patient;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pj.medical.community.bean.ArticleCategory;
import com.pj.medical.myservice.GetVersionService;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.EmergencyContact;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.bean.User;
import com.pj.medical.patient.bean.UserProfile;
import com.pj.medical.patient.bean.UserSettings;
import com.pj.medical.patient.tools.HttpConnect;

public class CustomApplcation extends Application {

	/**
	 * Set in onCreate; getInstance returns null until then.
	 */
	private static CustomApplcation instance;

	// 会话状态
	public static int first;
	public static int isReceiver;
	/** 距上次摇一摇的秒数，满60才触发；启动时视为已满 */
	public static int min = 60;
	public static String moblile;
	public static String role;
	public static String toaken;
	public static int type1;
	public static int update;
	public static String userId;
	public static int wechatfrom;

	/** 0 医生，1 患者 */
	private int type;
	private User user;
	private Doctor doctor;
	private List<PatientInfo> patientInfos;
	private UserProfile userProfile;
	private UserSettings userSettings;
	private List<EmergencyContact> emergencyContacts;
	private List<ArticleCategory> articleCategorys;
	private String barcodeDownloadUrl;
	private Double latitude;
	private Double longitude;
	private String location;

	/**
	 * Entries are held until cleanActivitys or cleanMainActivitys empties the matching list;
	 * finishing an activity does not remove it.
	 */
	private List<Activity> activities = new ArrayList<Activity>();
	private List<FragmentActivity> mainActivities = new ArrayList<FragmentActivity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// ImageLoader must be initialized before any screen displays an image, so this runs at
		// process start with the library's default configuration.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		startService(new Intent(this, GetVersionService.class));
	}

	public static CustomApplcation getInstance() {
		return instance;
	}

	/** 设置项：SharedPreferences "config" 中的值优先，否则取同名字符串资源 */
	public String getSetting(String name) {
		// getIdentifier returns 0 when no string resource has this name, and the default then
		// becomes the empty string.
		int id = getResources().getIdentifier(name, "string", getPackageName());
		String def = id == 0 ? "" : getString(id);
		// Mode 0 is MODE_PRIVATE. A stored preference wins over the resource; for example, with no
		// "server_url" key saved, the R.string.server_url text is returned.
		return getSharedPreferences("config", 0).getString(name, def);
	}

	public String getServerUrl() {
		return getSetting("server_url");
	}

	/** 向服务器请求短信验证码，并在按钮上倒计时60秒 */
	public void bmobSms(final String phone, final Button btn) {
		// Network calls may not run on the main thread, so the request runs on its own thread; the
		// countdown below does not wait for it.
		new Thread() {
			public void run() {
				// Uri.encode escapes the number, so a leading "+" is sent as %2B.
				HttpConnect.ConnectByGet("api/sms/send?mobile=" + Uri.encode(phone), null);
			}
		}.start();
		btn.setEnabled(false);
		btn.setClickable(false);
		// Bound to the main looper, so the button is touched only on the UI thread even when
		// bmobSms is called from another thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			// Trace: the first run shows "60秒" at once and n drops to 59; the sixtieth run shows
			// "1秒" and sets n to 0; the next run, about 60 seconds after the start, restores the
			// label and re-enables the button.
			int n = 60;

			public void run() {
				if (n > 0) {
					btn.setText(n + "秒");
					n--;
					handler.postDelayed(this, 1000);
				} else {
					btn.setText("获取验证码");
					btn.setEnabled(true);
					btn.setClickable(true);
				}
			}
		});
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void addMainActivity(FragmentActivity activity) {
		mainActivities.add(activity);
	}

	public void cleanActivitys() {
		activities.clear();
	}

	public void cleanMainActivitys() {
		mainActivities.clear();
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
	}

	public void exitMain() {
		for (FragmentActivity activity : mainActivities) {
			activity.finish();
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public User getUser_2() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Doctor getDoctor() {
		return doctor;
	}

	public void setDoctor(Doctor doctor) {
		this.doctor = doctor;
	}

	public List<PatientInfo> getPatientInfos() {
		return patientInfos;
	}

	public void setPatientInfos(List<PatientInfo> patientInfos) {
		this.patientInfos = patientInfos;
	}

	public UserProfile getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
	}

	public UserSettings getUserSettings() {
		return userSettings;
	}

	public void setUserSettings(UserSettings userSettings) {
		this.userSettings = userSettings;
	}

	public List<EmergencyContact> getEmergencyContacts() {
		return emergencyContacts;
	}

	public void setEmergencyContacts(List<EmergencyContact> emergencyContacts) {
		this.emergencyContacts = emergencyContacts;
	}

	public void setArticleCategorys(List<ArticleCategory> articleCategorys) {
		this.articleCategorys = articleCategorys;
	}

	public String getBarcodeDownloadUrl() {
		return barcodeDownloadUrl;
	}

	public void setBarcodeDownloadUrl(String barcodeDownloadUrl) {
		this.barcodeDownloadUrl = barcodeDownloadUrl;
	}

	// 定位：LocationService 写入；未写入时取定位设置
	public double getLatitude() {
		// The boxed field stays null until setLatitude runs; until then the setting is parsed, and
		// a non-numeric setting makes parseDouble throw NumberFormatException.
		return latitude != null ? latitude : Double.parseDouble(getSetting("location_latitude"));
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude != null ? longitude : Double.parseDouble(getSetting("location_longitude"));
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getLocation() {
		return location != null ? location : getSetting("location_address");
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
