// Stand-in for the AMap location SDK's fix: built from the location setting (string resources location_latitude, location_longitude, location_city, location_address, each overridable by the "config" preference of the same key).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;

public class AMapLocation extends Location {
	private String city;
	private String address;

	public AMapLocation(Context context) {
		super("lbs");
		setLatitude(Double.parseDouble(setting(context, "location_latitude")));
		setLongitude(Double.parseDouble(setting(context, "location_longitude")));
		city = setting(context, "location_city");
		address = setting(context, "location_address");
	}

	public static String setting(Context context, String key) {
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		return context.getSharedPreferences("config", 0).getString(key, context.getString(id));
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}

	public AMapLocException getAMapException() {
		return new AMapLocException();
	}
}
