/*
 * Sends a doctor's status value to the server on a background thread: doInBackground wraps the
 * constructor's status in a JSON body, passes it to HttpConnect.connectByput for the online path
 * with the context's headers, and hands the reply to onPostExecute.
 */
package com.pj.medical.doctor;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;

public class SetDoctorSatues extends AsyncTask<String, String, String> {
	/**
	 * Callers here pass 1 when the main screen opens and 0 on exit; the value is sent unchanged.
	 */
	private int status;
	private Context context;

	public SetDoctorSatues(int status, Context context) {
		this.status = status;
		this.context = context;
	}

	@Override
	protected void onPostExecute(String result) {
		System.out.println("SetDoctorSatues" + result);
		super.onPostExecute(result);
	}

	@Override
	protected String doInBackground(String... params) {
		
		String path = "api/doctor/online";
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("status", status);
		String reporse = HttpConnect.connectByput(jsonObject.toString(), path,
				SetHttpHeader.header(context));
		return reporse;
	}
}
