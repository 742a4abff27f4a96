/*
 * Lets the user choose how an emergency is signalled (SMS or phone), which automatic action runs
 * and whether the location is sent, then saves the choice to the server, while a 2D AMap shows the
 * current position. onCreate loads the cached UserSettings from CustomApplcation, checks the
 * matching radio buttons, creates the map and installs this activity as its location source.
 * Pressing the setting button turns the radio buttons into UserSettings JSON and posts it with the
 * Set task; a reply with code "0" replaces the cached settings and closes the screen. MapView
 * lifecycle calls are forwarded from the activity callbacks, and onPause stops location updates
 * through deactivate.
 */
package com.pj.medical.patient.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.UserSettingReporse;
import com.pj.medical.patient.bean.UserSettings;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 紧急情况设置
 */

@SuppressLint("NewApi")
public class EmerySettingActivity extends FragmentActivity implements
		View.OnClickListener, LocationSource, AMapLocationListener {
	private MapView mapView;
	private AMap aMap;
	private LocationManagerProxy mAMapLocationManager;
	private LocationSource.OnLocationChangedListener mListener;
	private RadioButton sending_position_re;
	private RadioButton action_set1;
	private RadioButton action_set2;
	private RadioButton emergency_call_way_sms;
	private RadioButton emergency_call_way_phone;
	private Button setting_bt;
	private ImageView setting_re_bt;;
	private ShowProgressDialog progress;
	/**
	 * These three codes are filled from the radio buttons in onClick just before they are written
	 * into the request.
	 */
	private int autosendlocation;
	private int actionsetting;
	private int emergencysendtype;
	private UserSettings userSettings;
	private CustomApplcation customApplcation;

	
	@Override
	protected void onCreate(Bundle arg0) {
		
		super.onCreate(arg0);
		setContentView(R.layout.activity_emery_setting);
		findview();
		getdata();
		setview();
		// MapView must receive onCreate before init calls getMap on it.
		mapView.onCreate(arg0);
		setlistener();
		init();
	}

	@Override
	protected void onStart() {
		
		super.onStart();
	}
	/**
	 * 初始化view
	 */
	private void findview() {
		mapView = (MapView) findViewById(R.id.map);
		setting_bt = (Button) findViewById(R.id.setting_bt);
		emergency_call_way_sms = (RadioButton) findViewById(R.id.emergency_call_way_sms);
		emergency_call_way_phone = (RadioButton) findViewById(R.id.emergency_call_way_phone);
		action_set1 = (RadioButton) findViewById(R.id.action_set1);
		action_set2 = (RadioButton) findViewById(R.id.action_set2);
		sending_position_re = (RadioButton) findViewById(R.id.sending_position_re);
		setting_re_bt = (ImageView) findViewById(R.id.setting_re_bt);

	}
	/**
	 * 注册监听
	 */
	private void setlistener() {
		setting_bt.setOnClickListener(this);
		setting_re_bt.setOnClickListener(this);
	}
	/**
	 * 获取已保存的用户设置
	 */
	private void getdata() {
		
		userSettings=CustomApplcation.getInstance().getUserSettings();
		System.out.println(userSettings);
	}
	/**
	 * 设置相关控件
	 */
	private void setview() {
		// With no saved settings the defaults are SMS, the first automatic action (report plus
		// call for help) and send location.
		if (userSettings==null) {
			emergency_call_way_sms.setChecked(true);
			action_set1.setChecked(true);
			sending_position_re.setChecked(true);
		}else {
			// An unknown code checks neither button, so the group keeps whatever the layout sets.
			switch (userSettings.getEmergencysendtype()) {
			case 0:
				emergency_call_way_sms.setChecked(true);
				break;
			case 1:
				emergency_call_way_phone.setChecked(true);
				break;

			default:
				break;
			}
			switch (userSettings.getActionsetting()) {
			case 0:
				action_set1.setChecked(true);
				break;
			case 1:
				action_set2.setChecked(true);
				break;

			default:
				break;
			}
			// Only 0 is acted on; other values leave sending_position_re as the layout sets it,
			// since it is never unchecked here.
			if(userSettings.getAutosendlocation()==0){
				sending_position_re.setChecked(true);
			}
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_re_bt:
			finish();
			break;
		case R.id.setting_bt://将参数通过网络提交
			// If neither radio in a group is checked, the field keeps its earlier value, which is
			// 0 on the first press.
			if (emergency_call_way_sms.isChecked()) {
				emergencysendtype = 0;//紧急情况传输方式 短信
			} else if (emergency_call_way_phone.isChecked()) {
				emergencysendtype = 1;//紧急情况传输方式 电话
			}
			if (action_set1.isChecked()) {
				actionsetting = 0;//紧急情况自动行为 报告+呼救
			} else if (action_set2.isChecked()) {
				actionsetting = 1;//紧急情况自动行为 仅报告
			}
			if (sending_position_re.isChecked()) {
				autosendlocation = 0;//是否发送位置信息 是
			} else {
				// An unchecked location radio gives 1, which means the location is not sent.
				autosendlocation = 1;
			}
			UserSettings Settings = new UserSettings();
			// When settings already exist, a copy of that object is updated and sent, so fields not
			// set on this form keep their values.
			if (userSettings!=null) {
				// The Gson round trip builds a separate object, so the cached userSettings is left
				// unchanged unless the server accepts the update.
				Settings=new Gson().fromJson(new Gson().toJson(userSettings), UserSettings.class);
			}
			Settings.setEmergencysendtype(emergencysendtype);
			Settings.setActionsetting(actionsetting);
			Settings.setAutosendlocation(autosendlocation);
			System.out.println(Settings);
			Gson gson = new Gson();
			String params = gson.toJson(Settings);
			System.out.println(params);
			progress = ShowProgressDialog.getInstance(EmerySettingActivity.this);
			progress.show();
			// The progress dialog is dismissed in Set.onPostExecute on both success and failure.
			new Set().execute(params);
			break;

		default:
			break;
		}

	}
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The null check keeps setUpMap from running again once the map is obtained.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// With this activity as the location source, the map calls activate when
		// setMyLocationEnabled(true) turns on the location layer, and deactivate when it stops.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		/**
		 * 友盟统计
		 */
		MobclickAgent.onResume(this);	
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates while paused; activate builds a new manager the next time the map
		// calls it.
		deactivate();
		/**
		 * 友盟统计
		 */
		MobclickAgent.onPause(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {

		// A fix is passed on only while a listener is set and its error code is 0; mListener is
		// null after deactivate, so late fixes are ignored.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);
				// Each accepted fix also adds a new draggable marker, titled with the city and
				// with the address as its snippet, and opens its info window.
				LatLng lating = new LatLng(amapLocation.getLatitude(),
						amapLocation.getLongitude());
				/**
				 * 标注
				 */
				Marker dd = aMap.addMarker(new MarkerOptions()
						.anchor(0.5f, 0.5f).position(lating)
						.title(amapLocation.getCity())
						.snippet(amapLocation.getAddress()).draggable(true));
				dd.showInfoWindow();
				System.out.println(amapLocation.getAddress());
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {

		mListener = listener;
		// The manager is created once per activation and asks for "lbs" updates every 60000 ms or
		// 10 m, with this activity as the listener.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			/*
			 * 第一个参数是定位provider，第二个参数是时间间隔（毫秒），第三个参数距离间隔单位是米，第四个参数是定位监听者
			 */
			mAMapLocationManager.requestLocationData("lbs", 60*1000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {

		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		// Cleared so that the next activate creates a new manager instead of reusing the destroyed
		// one.
		mAMapLocationManager = null;
	}

	
	private class Set extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			// A result of "error", or a parsed reply whose code is not "0", shows the failure
			// toast and keeps the screen open; on success the settings object from the reply
			// becomes the cached one.
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "设置紧急情况失败！", Toast.LENGTH_SHORT).show();
			} else {
				Gson gson = new Gson();
				UserSettingReporse reporse = gson.fromJson(result, UserSettingReporse.class);
				if ("0".equals(reporse.getCode())) {
					UserSettings settings=reporse.getObject();
					CustomApplcation.getInstance().setUserSettings(settings);
					progress.dismiss();
					finish();
				} else {
					progress.dismiss();
					Toast.makeText(getApplicationContext(), "设置紧急情况失败！", Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread: it posts the JSON to the relative API path with headers from
			// SetHttpHeader and returns the raw reply to onPostExecute.
			String param = params[0];
			String url = "api/emergency/setusersettings";
			String reporse = HttpConnect
					.ConnectJsonSetHeader(
							param,
							url,
							SetHttpHeader
									.header(getApplicationContext()));

			return reporse;
		}

	}
	

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
	}
}
