/*
 * Lets the user edit the emergency SMS text kept in the app-wide UserSettings, shows the user's
 * name, and shows a map centered on live location fixes. findview, getdata, setview and
 * setlistener run in that order in onCreate, so the views exist before they are filled. Saving
 * copies the edited text into the cached settings object and serializes the whole object to JSON.
 * The Set task posts that JSON, and on success it swaps the server's copy into CustomApplcation
 * and closes. The activity is also the map's LocationSource. The map calls activate and deactivate
 * to start and stop the location manager, and each fix comes back through onLocationChanged.
 */
package com.pj.medical.patient.activity.main;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.pj.medical.patient.bean.User;
import com.pj.medical.patient.bean.UserSettingReporse;
import com.pj.medical.patient.bean.UserSettings;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * Serves both roles in location handling: AMap hands it the listener for the blue dot through
 * activate, and LocationManagerProxy delivers fixes to it as an AMapLocationListener.
 */
@SuppressLint("NewApi") public class SmsContantActivity extends FragmentActivity implements LocationSource, AMapLocationListener
{
	private EditText sms_contant;                         //信息内容
	private UserSettings seting;                        //紧急情况设置
	private CustomApplcation customApplcation;            //全局类
	private ShowProgressDialog progress;                 //进度条
	private Button set_bt;                                //设置完成按钮
	private TextView user_name;                           //姓名
	private User user;                                    //个人信息
	private MapView mapView;
	private ImageView sms_content_title_return_bt;        //返回按钮
	
	// 显示地图需要的变量  
    private AMap aMap;// 地图控制器对象  
    /**
     * Set by activate and cleared by deactivate; onLocationChanged forwards fixes to the map only
     * while this is non-null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Created lazily in activate, then destroyed and nulled in deactivate, so the next activate
     * builds a fresh manager.
     */
    private LocationManagerProxy mAMapLocationManager;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_sms_content);
		customApplcation=CustomApplcation.getInstance();
		findview();
		getdata();
		setview();
		setlistener();
		// The MapView gets the saved state before init asks it for the map object.
		mapView.onCreate(arg0);// 此方法必须重写  
		init();
	}
	
	/**
	 * 初始化控件
	 */
	private void findview() {
		mapView=(MapView) findViewById(R.id.map);
		sms_contant=(EditText) findViewById(R.id.sms_contant);
		user_name=(TextView) findViewById(R.id.user_name);
		set_bt=(Button) findViewById(R.id.set_bt);
		sms_content_title_return_bt=(ImageView) findViewById(R.id.sms_content_title_return_bt);
	}
	
	/**
	 * 获取数据
	 */
	private void getdata() {
		// If nothing is cached, an empty UserSettings is used, so the save handler always has an
		// object to write the text into.
		seting=customApplcation.getUserSettings();
		if (seting==null) {
			seting=new UserSettings();
		}
		user=customApplcation.getUser_2();
	}
	
	/**
	 * 设置界面
	 */
	private void setview() {
		if (seting!=null&&!TextUtils.isEmpty(seting.getEmergencymsgcontent())) {
			sms_contant.setText(seting.getEmergencymsgcontent());
		}
		user_name.setText(user.getName());
	}
	
	/**
	 * 设置按钮事件
	 */
	private void setlistener() {
		set_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String smsContantStr= sms_contant.getText().toString().trim();
				if (TextUtils.isEmpty(smsContantStr)) {
					Toast.makeText(getApplicationContext(), "请输入信息内容", Toast.LENGTH_SHORT).show();
				}else{
					// Only the message text is changed here; every other field of the cached
					// settings object is sent back unchanged in the JSON.
					seting.setEmergencymsgcontent(smsContantStr);
					Gson gson=new Gson();
					String json = gson.toJson(seting);
					progress=ShowProgressDialog.getInstance(SmsContantActivity.this);
					progress.show();
					// The dialog shown above is dismissed on every path through Set.onPostExecute.
					new Set().execute(new String[]{json});
				}
			}
		});
		sms_content_title_return_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
            	finish();
				
			}
		});
	}
	
	/** 
     * 初始化AMap对象 
     */  
    private void init() {  
        // The guard stops the map from being fetched and set up more than once.
        if (aMap == null) {  
            aMap = mapView.getMap();  
            setUpMap();  
        }  
        
        
    }  
    
    private void setUpMap() {  
        // Enabling the my-location layer below is what makes the map call activate on this source.
        aMap.setLocationSource(this);// 设置定位监听  
        // 设置默认定位按钮是否显示  
        aMap.getUiSettings().setMyLocationButtonEnabled(true);  
        // 显示定位层并开始定位  
        aMap.setMyLocationEnabled(true);  
    }  
    /** 
     * 方法必须重写 
     */  
    @Override  
    protected void onResume() {  
        super.onResume();  
        mapView.onResume();  
        MobclickAgent.onResume(this);
    }  
    /** 
     * 方法必须重写 
     */  
    @Override  
    protected void onPause() {  
        super.onPause();  
        mapView.onPause();
        // Location updates stop and the manager is released whenever the activity leaves the
        // foreground.
        deactivate();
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
    private class Set extends AsyncTask<String, String, String>{
		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			// The literal "error" marks a failed request; any other result is parsed as a JSON
			// response.
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "设置紧急情况失败！", Toast.LENGTH_SHORT).show();
			}else{
			Gson gson=new Gson();
			UserSettingReporse reporse = gson.fromJson(result, UserSettingReporse.class);
			// Code "0" means success: the server's returned settings replace the cached copy and
			// the screen closes. Any other code shows a toast and keeps the screen open so the
			// user can retry.
			if ("0".equals(reporse.getCode())) {
				UserSettings settings=reporse.getObject();
				CustomApplcation.getInstance().setUserSettings(settings);
				progress.dismiss();
				finish();
			}else{
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "设置紧急情况失败！", Toast.LENGTH_SHORT).show();
			}
			}
			super.onPostExecute(result);
		}
		@Override
		protected String doInBackground(String... params) {
			String json=params[0];
			// The request is sent with the headers built by SetHttpHeader.
			String path="api/emergency/setusersettings";
			String reporse = HttpConnect.ConnectJsonSetHeader(json, path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}	
	}
	/** 
	     * 定位成功后回调函数 
	     */  
	    @Override  
	    public void onLocationChanged(AMapLocation amapLocation) {  
	        // Fixes are ignored after deactivate has nulled the listener, and when the AMap error
	        // code is not 0.
	        if (mListener != null && amapLocation != null) {  
	            if (amapLocation != null  
	                    && amapLocation.getAMapException().getErrorCode() == 0) {  
	                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点  
	                LatLng lating=new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
	                // Each successful fix adds a new marker titled with the city and showing the
	                // address. Markers from earlier fixes are not removed here.
	                Marker dd=aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(lating).title(amapLocation.getCity())  
	                        .snippet(amapLocation.getAddress()).draggable(true));  
	                dd.showInfoWindow();// 设置默认显示一个infowinfow  
	                System.out.println(amapLocation.getAddress());

	            }  
	        }  
	    }  
	  
	    /** 
	     * 激活定位 
	     */  
	    @Override  
	    public void activate(OnLocationChangedListener listener) {  
	        mListener = listener;  
	        // Only the first activate after creation or deactivate starts requests; a later call
	        // just replaces the listener.
	        if (mAMapLocationManager == null) {  
	            mAMapLocationManager = LocationManagerProxy.getInstance(this);  
	            // 网络定位，最短间隔60秒，最小距离10米
	            mAMapLocationManager.requestLocationData("lbs", 60 * 1000, 10, this);  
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
	        mAMapLocationManager = null;  
	    }
		/**
		 * The plain Android Location callbacks are left empty; only the AMapLocation overload
		 * above does anything.
		 */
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
}
