/*
 * Background service that copies a cached barcode download URL into the application object, then
 * starts a GetVession task and listens for its outcome on the default EventBus. Outcomes arrive as
 * plain strings: "GetVessionok" stops the service, and "GetVessionerror" starts one more task.
 */
package com.pj.medical.myservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.tools.GetVession;
import com.pj.medical.tools.SharedPreferencesUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetVersionService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		List<String> names = new ArrayList<String>();
		names.add("barcodeDownloadUrl");
		Map<String, String> map = SharedPreferencesUtils.read(getApplicationContext(),
				names, "barcodeDownloadUrl");
		// Only a non-empty stored value replaces the application's URL, so a missing or empty
		// entry leaves the current one in place.
		if(!TextUtils.isEmpty(map.get("barcodeDownloadUrl"))){
			CustomApplcation.getInstance().setBarcodeDownloadUrl(map.get("barcodeDownloadUrl"));
		}
		
		new GetVession(getApplicationContext()).execute();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops the bus from delivering further strings to a destroyed service.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus routes every posted String here; strings other than the two below are ignored.
	 */
	public void onEvent(String info)
	{
		if(info.equals("GetVessionok"))
		{
			System.out.println("GetVessionok");
			stopSelf();
		}else if(info.equals("GetVessionerror"))
		{
			// Each error event starts one more fetch, so attempts repeat until an ok event
			// arrives.
			new GetVession(getApplicationContext()).execute();
		}
	}
}
