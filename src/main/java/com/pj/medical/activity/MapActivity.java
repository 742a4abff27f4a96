/*
 * Shows a 2D map centred on one coordinate and marks it with that point's reverse-geocoded
 * address. onCreate finds the views, starts the MapView and configures the map. It then picks the
 * coordinate from the intent's "type" extra and starts an asynchronous reverse-geocode.
 * onRegeocodeSearched later moves the camera and adds a marker with an open info window. The
 * MapView is forwarded each lifecycle callback the activity overrides, and the send button ends
 * the activity with RESULT_OK.
 */
package com.pj.medical.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.tools.AMapUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Registered as the map's location source in setUpMap, but activate and deactivate are empty, so
 * this class pushes no location fixes to the map.
 */
public class MapActivity extends Activity implements
		GeocodeSearch.OnGeocodeSearchListener,LocationSource {
	private AMap aMap;
	private MapView mapView;
	private Button send_map;
	private double latitude;
	private double longitude;
	private int type;
	private CustomApplcation customApplcation;
	/**
	 * Built from latitude and longitude in getdata; used both for the geocode query and to centre
	 * the camera.
	 */
	private LatLonPoint latLonPoint;
	private GeocodeSearch geocodeSearch;

	private ImageView big_image_return_bt;
	private Marker regeoMarker;
	private String addressName;
	private LatLng lating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		// findview must run first: mapView.onCreate needs the MapView, and getdata hides send_map
		// for type 2.
		findview();
		mapView.onCreate(savedInstanceState);
		// init creates aMap before getdata starts the geocode, because onRegeocodeSearched draws
		// on aMap.
		init();
		getdata();
		setview();
	}

	private void findview() {
		mapView = (MapView) findViewById(R.id.map);
		send_map = (Button) findViewById(R.id.send_map);
		big_image_return_bt = (ImageView) findViewById(R.id.big_image_return_bt);
		send_map.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result intent carries no extras; the caller only learns that the user
				// confirmed.
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		big_image_return_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void getdata() {
		Intent intent = getIntent();
		customApplcation = CustomApplcation.getInstance();

		// Type 1 uses the application's stored position. Type 2 reads coordinates passed in the
		// intent, under the key "longtitude" for longitude, with -1 as fallback. Any other value
		// leaves both at 0.0.
		type = intent.getIntExtra("type", -1);
		if (type == 1) {
			latitude = customApplcation.getLatitude();
			longitude = customApplcation.getLongitude();
		} else if (type == 2) {
			latitude = intent.getDoubleExtra("latitude", -1);
			longitude = intent.getDoubleExtra("longtitude", -1);

			// When a passed-in location is only being viewed, the confirm button is removed.
			send_map.setVisibility(View.GONE);
		}

		geocodeSearch = new GeocodeSearch(getApplicationContext());
		geocodeSearch.setOnGeocodeSearchListener(this);
		latLonPoint = new LatLonPoint(latitude, longitude);
		// Searches within a radius of 200 around the point; the answer arrives on
		// onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);
		geocodeSearch.getFromLocationAsyn(query);
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The null check lets setUpMap run only once even if init is called again.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setLocationSource(this);//设置了定位的监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
	}

	private void setview() {
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only result code 0 is handled; any other code, or a missing formatted address, leaves
		// the map with no marker and no camera move.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {

				// The formatted address plus the suffix "附近" becomes the marker's snippet, with
				// the city as its title.
				addressName = result.getRegeocodeAddress().getFormatAddress()
						+ "附近";
				System.out.println("addressName" + addressName);

				LatLng lating = new LatLng(latitude, longitude);
				// Zooms to level 15 on the same point the marker is placed at.
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						AMapUtil.convertToLatLng(latLonPoint), 15));

//				点显示定位信息
				MarkerOptions markerOptions = new MarkerOptions()
						.anchor(0.5f, 0.5f).position(lating)
						.title(result.getRegeocodeAddress().getCity())
						.snippet(addressName).draggable(true);
				// showInfoWindow opens the title and snippet right away instead of waiting for a
				// tap.
				Marker dd = aMap.addMarker(markerOptions);
				dd.showInfoWindow();
			}
		}
	}
	/**
	 * 方法必须重写 MapView的生命周期，必须包含AMapView的onResume(),onPause(),onSaveInstanceState(),
	 * onDestroy()；调用AMAP SDK各功能组件。
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 方法必须重写 MapView的生命周期，必须包含AMapView的onResume(),onPause(),onSaveInstanceState(),
	 * onDestroy()；调用AMAP SDK各功能组件。
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 方法必须重写 MapView的生命周期，必须包含AMapView的onResume(),onPause(),onSaveInstanceState(),
	 * onDestroy()；调用AMAP SDK各功能组件。
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写 MapView的生命周期，必须包含AMapView的onResume(),onPause(),onSaveInstanceState(),
	 * onDestroy()；调用AMAP SDK各功能组件。
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
	}

	@Override
	public void deactivate() {
	}
}
