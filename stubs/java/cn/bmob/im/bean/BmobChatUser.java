// Stand-in for the Bmob IM chat user: a chat peer's user name (bombusername) and display name.
package cn.bmob.im.bean;

import cn.bmob.v3.BmobObject;

public class BmobChatUser extends BmobObject {
	private static final long serialVersionUID = 1L;

	private String username;
	private String nick;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
