// Stand-in for the Bmob IM installation: Bmob push is not used, so saving it does nothing.
package cn.bmob.im.bean;

import android.content.Context;

import cn.bmob.v3.BmobQuery;

public class BmobChatInstallation {
	public static BmobChatInstallation getCurrentInstallation(Context context) {
		return new BmobChatInstallation();
	}

	public static BmobQuery<BmobChatInstallation> getQuery() {
		return new BmobQuery<BmobChatInstallation>();
	}

	public void save() {
	}
}
