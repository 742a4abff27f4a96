// Stand-in for the AMap search SDK's geocoder: a reverse query answers, on the UI thread with code 0, the address and city of the location setting.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	private Context context;
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(
				AMapLocation.setting(context, "location_address"), AMapLocation.setting(context, "location_city")));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(result, 0);
				}
			}
		});
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int code);

		void onGeocodeSearched(GeocodeResult result, int code);
	}
}
