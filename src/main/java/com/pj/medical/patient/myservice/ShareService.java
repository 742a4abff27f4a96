/*
 * Started service that, when created, sends one background request recording a successful app
 * share and then stops itself. The request is sent only when the application's user type is 1. A
 * parsed reply with code "0" replaces the application's stored user profile and shows a success
 * toast.
 */
package com.pj.medical.patient.myservice;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.UserProfileReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;

public class ShareService extends Service {
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ShareApp app=new ShareApp();
		app.execute();
	}

	private class ShareApp extends AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			// A literal "error" reply skips parsing. Gson returns null for a null input string, so
			// the null check below also covers the case where no request was sent.
			if (!"error".equals(result)) {
				Gson gson = new Gson();
				UserProfileReporse useRepose = gson.fromJson(result,
						UserProfileReporse.class);
				if (useRepose != null) {
					if ("0".equals(useRepose.getCode())) {
						CustomApplcation applcation = CustomApplcation
								.getInstance();
						applcation.setUserProfile(useRepose.getObject());
						Toast.makeText(getApplicationContext(), "分享成功", 1000).show();
					}
				}
			}
			// Runs after every outcome, so each start of the service performs at most one request
			// before it stops.
			stopSelf();
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... arg0) {
			CustomApplcation applcation = CustomApplcation.getInstance();
			String reporse=null;
			// For any other user type, reporse stays null and the service just stops in
			// onPostExecute.
			if (applcation.getType() == 1) {
				String path = "api/shareapp/usersharesuccess";
				// The body is empty; the call carries only the path and the headers from
				// SetHttpHeader.
				String entity = "";
				reporse = HttpConnect.ConnectJsonSetHeader(entity, path,
				SetHttpHeader.header(getApplicationContext()));
			}
			return reporse;
		}
	}
}
