/*
 * Refreshes the cached user profile each time the service is created. onCreate launches a
 * background GET of the user profile. When the reply arrives on the main thread, code "0" stores
 * the parsed profile in the application singleton and posts a "UserProfileReporse" event.
 */
package com.pj.medical;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.google.gson.Gson;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.UserProfile;
import com.pj.medical.patient.bean.UserProfileReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.ypy.eventbus.EventBus;

public class RefreshUserInfoService extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		new GetuserInfo().execute();
		super.onCreate();
	}
	
	private class GetuserInfo extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			String path =  "api/user/getProfileInfo";
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			super.onPostExecute(result);
			// The reply "error" skips parsing. Either way the service still stops, because the
			// stopSelf after this block runs for errors and failure codes too, unlike the doctor
			// refresh.
			if(!"error".equals(result)){
				Gson gson = new Gson();
				UserProfileReporse userReporse = gson.fromJson(result, UserProfileReporse.class);
				if("0".equals(userReporse.getCode())){
					UserProfile userProfile = userReporse.getObject();
					CustomApplcation.getInstance().setUserProfile(userProfile);
					RefreshUserInfoService.this.stopSelf();
					EventBus.getDefault().post("UserProfileReporse");
				}
			}
			RefreshUserInfoService.this.stopSelf();
		}
		
	}
}
