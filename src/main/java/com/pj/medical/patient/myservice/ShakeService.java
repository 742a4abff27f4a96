/*
 * Keeps a ShakeListenerUtils listener, built on the application context, fed with accelerometer
 * readings at the normal sensor rate for as long as the service runs. The listener is registered
 * in onCreate and removed in onDestroy.
 */
package com.pj.medical.patient.myservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.pj.medical.patient.listener.ShakeListenerUtils;

public class ShakeService extends Service {
	private ShakeListenerUtils shakeUtils;
	private SensorManager mSensorManager;
	@Override
	public IBinder onBind(Intent arg0) {
		// The service is only started, never bound, so it offers no binder.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		shakeUtils=new ShakeListenerUtils(getApplicationContext());
		mSensorManager=(SensorManager)getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.registerListener(shakeUtils, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the same listener instance that onCreate registered, so readings stop when
		// the service ends.
		mSensorManager.unregisterListener(shakeUtils);
	}
}
