// Stand-in for the Bmob IM user manager: the current chat user is the name the app's chat code sets with setCurrentUsername (its bombusername).
package cn.bmob.im;

import android.content.Context;

import cn.bmob.im.bean.BmobChatUser;

public class BmobUserManager {
	private static final BmobUserManager INSTANCE = new BmobUserManager();
	private static String currentUsername;

	public static BmobUserManager getInstance(Context context) {
		return INSTANCE;
	}

	public static void setCurrentUsername(String username) {
		currentUsername = username;
	}

	public BmobChatUser getCurrentUser() {
		BmobChatUser user = new BmobChatUser();
		user.setUsername(currentUsername);
		return user;
	}
}
