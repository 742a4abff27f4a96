/*
 * Copies the stored location settings (latitude, longitude and address) into CustomApplcation each
 * time the service is started.
 */
package com.pj.medical.patient.myservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pj.medical.patient.CustomApplcation;

/** 定位：本机取定位设置中的经纬度和地址，存入 CustomApplcation */
public class LocationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; it is used only through startService.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CustomApplcation app = CustomApplcation.getInstance();
		// The two coordinates are parsed from setting strings with Double.parseDouble.
		app.setLatitude(Double.parseDouble(app.getSetting("location_latitude")));
		app.setLongitude(Double.parseDouble(app.getSetting("location_longitude")));
		app.setLocation(app.getSetting("location_address"));
		// If the process is killed, the system does not restart the service.
		return START_NOT_STICKY;
	}
}
