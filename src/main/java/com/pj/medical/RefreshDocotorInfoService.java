/*
 * Refreshes the cached doctor profile each time the service is created. onCreate starts a
 * background GET of the doctor profile. The JSON reply is then parsed on the main thread. On code
 * "0" the doctor is stored in the application singleton, a "doctorBalance" event is posted for
 * subscribers, and the service stops itself.
 */
package com.pj.medical;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.google.gson.Gson;
import com.pj.medical.doctor.bean.DoctorReprose;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.ypy.eventbus.EventBus;

public class RefreshDocotorInfoService extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		new GetDoctorInfo().execute();
		super.onCreate();
	}
	
	private class GetDoctorInfo extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			String path =  "api/doctor/getProfileInfo";
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// stopSelf is reached only on success, so a reply of "error" or a nonzero code leaves
			// the service running.
			if(!"error".equals(result)){
				Gson gson = new Gson();
				DoctorReprose doctorReprose = gson.fromJson(result, DoctorReprose.class);
				if("0".equals(doctorReprose.getCode())){
					Doctor doctor = doctorReprose.getObject();
					CustomApplcation.getInstance().setDoctor(doctor);
					EventBus.getDefault().post("doctorBalance");
					RefreshDocotorInfoService.this.stopSelf();
				}
			}
		}
		
	}
}
