/*
 * Checks for a newer build and, when one exists, shows an update dialog whose OK button opens the
 * download URL. The static field stores the application object already checked rather than a
 * boolean.
 */
package com.pj.medical.tools;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.bean.AppVersion;
import com.pj.medical.bean.AppVersionReporse;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.fragment.UpdateDialogFragment;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;

/**
 * 检查更新（每次运行只检查一次，网络失败时下次再查）：服务器版本号高于已安装版本时弹出
 * UpdateDialogFragment，点“确定”用浏览器打开下载地址。
 */
public class UpdateApk {
	private static CustomApplcation checked;

	public static void Update(final FragmentActivity activity) {
		// A new process has a new application instance, so the check runs again there even though
		// the field is static.
		if (checked == CustomApplcation.getInstance()) {
			return;
		}
		checked = CustomApplcation.getInstance();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return HttpConnect.ConnectByGet("api/appversion?platform=1", SetHttpHeader.header(activity));
			}

			@Override
			protected void onPostExecute(String result) {
				if ("error".equals(result)) {
					checked = null;
					return;
				}
				AppVersionReporse reporse = new Gson().fromJson(result, AppVersionReporse.class);
				AppVersion version = reporse.getObject();
				// Stops on an error code, a missing record or a finishing activity; none of these
				// shows a dialog.
				if (!"0".equals(reporse.getCode()) || version == null || activity.isFinishing()) {
					return;
				}
				int installed = 0;
				try {
					installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
				}
				// An unreadable installed versionCode stays 0, so any server version counts as
				// newer.
				if (version.getVersionCode() <= installed) {
					return;
				}
				// The forced-update flag is set here only when the server build is newer.
				CustomApplcation.update = version.getForce() == 1 ? 1 : 0;
				String content = "新版本 " + version.getVersionName() + " 已发布"
						+ (version.getForce() == 1 ? "，当前版本过低，请更新后再使用。" : "，建议更新。");
				UpdateDialogFragment dialog = new UpdateDialogFragment("发现新版本", content);
				FragmentManager fm = activity.getSupportFragmentManager();
				fm.beginTransaction().add(dialog, "updateApk").commitAllowingStateLoss();
				// Runs the add now so the dialog's view exists when it is looked up below. If the
				// view is still null, or there is no URL, the OK button keeps its own behaviour.
				fm.executePendingTransactions();
				if (!TextUtils.isEmpty(version.getUrl()) && dialog.getView() != null) {
					final String url = version.getUrl();
					dialog.getView().findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					});
				}
			}
		}.execute();
	}
}
