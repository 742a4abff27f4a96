/*
 * Sends an article praise off the main thread and reports the result on it. doInBackground builds
 * the path from the first Long argument and sends an empty form with the headers from
 * SetHttpHeader. onPostExecute either posts the reply's object on the default EventBus or shows a
 * toast.
 */
package com.pj.medical.community.http;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pj.medical.community.bean.ArticlePraiseReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.ypy.eventbus.EventBus;

/** 文章点赞：POST api/articlepraise/{articleId}，成功后发出 ArticlePraise 事件 */
public class SetArticlePraise extends AsyncTask<Long, String, String> {
	private Context context;

	public SetArticlePraise(FragmentActivity activity) {
		// Only the application context is kept, so the task holds no reference to the activity
		// while the request runs, and the toasts still have a context to use.
		context = activity.getApplicationContext();
	}

	@Override
	protected String doInBackground(Long... params) {
		// Only params[0] is read; calling execute with no argument throws
		// ArrayIndexOutOfBoundsException on the background thread.
		String path = "api/articlepraise/" + params[0];
		return HttpConnect.ConnectByNameValuePairSetHeader(
				new ArrayList<NameValuePair>(), path, SetHttpHeader.header(context));
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The literal reply "error" counts as a failed request and is never handed to Gson.
		if ("error".equals(result)) {
			Toast.makeText(context, "点赞失败！", 2000).show();
			return;
		}
		// Date fields in the reply must match this pattern, or Gson fails to parse them.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		ArticlePraiseReporse reporse = gson.fromJson(result, ArticlePraiseReporse.class);
		// Success needs both code "0" and a non-null object; a reply with code "0" but no object
		// falls through to the toast branches.
		if ("0".equals(reporse.getCode()) && reporse.getObject() != null) {
			EventBus.getDefault().post(reporse.getObject());
		} else if (TextUtils.isEmpty(reporse.getMsg())) {
			Toast.makeText(context, "点赞失败！", 2000).show();
		} else {
			Toast.makeText(context, reporse.getMsg(), 2000).show();
		}
	}
}
