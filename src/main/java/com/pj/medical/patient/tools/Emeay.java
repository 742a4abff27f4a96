/*
 * Handles an emergency request by reading the stored user settings and either posting a help
 * message or dialling an emergency contact. set takes the contacts and the send type from
 * CustomApplcation. On the message path it starts SendMessage, which posts the URL-encoded current
 * location in the background and shows a toast when the server answers with code 0.
 */
package com.pj.medical.patient.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.EmergencyContact;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.bean.UserSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Emeay {

	/**
	 * Acts only when emergency contacts exist. Send type 0 posts a help message, type 1 calls the
	 * first phone contact (type 1, or 2 for SMS and phone) if there is one, and other types do
	 * nothing.
	 */
	public static void set(Context context) {
		CustomApplcation applcation = CustomApplcation.getInstance();
		UserSettings settings = applcation.getUserSettings();
		List<EmergencyContact> contacts = applcation.getEmergencyContacts();
		System.out.println(contacts);
		if (contacts != null && contacts.size() > 0) {
			if (settings.getEmergencysendtype() == 0) {
				new SendMessage(context).execute();
			} else if (settings.getEmergencysendtype() == 1) {
				String number = null;
				for (EmergencyContact emergencyContact : contacts) {
					if (emergencyContact.getType() == 1 || emergencyContact.getType() == 2) {
						number = emergencyContact.getMobile();
						break;
					}
				}
				// Without a phone contact nothing is called.
				if (number != null) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
					// FLAG_ACTIVITY_NEW_TASK lets the call start from a context that is not an
					// activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		}
	}

	/**
	 * Posts the help message off the main thread. The stored context supplies the request headers
	 * and the success toast.
	 */
	public static class SendMessage extends AsyncTask<String, String, String> {
		private Context context;
		
		public SendMessage(Context context) {
			this.context = context;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			super.onPostExecute(result);
			// The string "error" is treated as a failed request and shows nothing. Only a response
			// code of "0" produces the success toast.
			if (!"error".equals(result)) {
				Gson gson = new Gson();
				MyReporse reporse = gson.fromJson(result, MyReporse.class);
			    if ("0".equals(reporse.getCode())) {
			    	Toast.makeText(context, "求助信息发送成功！", 50000).show();
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {

			String path = "api/emergency/sendmsg";
			
			List<NameValuePair> lists = new ArrayList<NameValuePair>();
			// The stored location is URL-encoded as UTF-8. It stays an empty string when no
			// location is stored or encoding fails, so the request always carries a location
			// parameter.
			String dd = "";
			if (!TextUtils.isEmpty(CustomApplcation.getInstance().getLocation())) {
				try {
					dd = URLEncoder.encode(CustomApplcation.getInstance().getLocation(), "utf-8");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			lists.add(new BasicNameValuePair("location", dd));

			// Sends the location as a name-value pair with the headers from SetHttpHeader and
			// returns the raw response text to onPostExecute.
			String reporse = HttpConnect.ConnectByNameValuePairSetHeader(lists, path, SetHttpHeader.header(context));
			return reporse;
		}
	}
}
