// Stand-in for the Bmob SDK's push manager: a no-op, chat messages travel by the app's own push relay.
package cn.bmob.v3;

import android.content.Context;

import org.json.JSONObject;

public class BmobPushManager<T> {

	public BmobPushManager(Context context) {
	}

	public void setQuery(BmobQuery<T> query) {
	}

	public void pushMessage(JSONObject data) {
	}
}
