/*
 * Fetches the app version record on a background thread. On the main thread it then stores the
 * download URL in preferences and in the application, and sets the forced-update flag. Listeners
 * learn the outcome only through the two EventBus strings; "GetVessionok" is posted even when the
 * reply's code is not "0".
 */
package com.pj.medical.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pj.medical.bean.AppVersion;
import com.pj.medical.bean.AppVersionReporse;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.ypy.eventbus.EventBus;

/**
 * 版本检查 GET api/appversion?platform=1：保存下载地址（二维码前缀 barcodeDownloadUrl），
 * 需要强制更新时置 CustomApplcation.update=1。结束时发出 "GetVessionok"，网络失败发出 "GetVessionerror"。
 */
public class GetVession extends AsyncTask<Void, Void, String> {
	private Context context;

	public GetVession(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		return HttpConnect.ConnectByGet("api/appversion?platform=1", SetHttpHeader.header(context));
	}

	@Override
	protected void onPostExecute(String result) {
		if ("error".equals(result)) {
			EventBus.getDefault().post("GetVessionerror");
			return;
		}
		AppVersionReporse reporse = new Gson().fromJson(result, AppVersionReporse.class);
		AppVersion version = reporse.getObject();
		if ("0".equals(reporse.getCode()) && version != null) {
			if (!TextUtils.isEmpty(version.getUrl())) {
				context.getSharedPreferences("barcodeDownloadUrl", 0).edit()
						.putString("barcodeDownloadUrl", version.getUrl()).commit();
				CustomApplcation.getInstance().setBarcodeDownloadUrl(version.getUrl());
			}
			// The flag is 1 only when the server forces the update and its versionCode is above
			// the installed one. Otherwise it is set to 0, which clears an earlier 1.
			CustomApplcation.update = version.getForce() == 1 && version.getVersionCode() > installed() ? 1 : 0;
		}
		EventBus.getDefault().post("GetVessionok");
	}

	private int installed() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returning 0 for a missing package makes any server version count as newer.
			return 0;
		}
	}
}
