/*
 * Serializable per-user emergency settings: message text, send channel, trigger action and whether
 * location is sent, tied to a user through userid. The mode fields are plain ints whose setters
 * store any value unchecked; a freshly built instance has all three at 0, which the field notes
 * name SMS, shake trigger and send location.
 */
package com.pj.medical.patient.bean;

import java.io.Serializable;

/**
 * 
 * 紧急情况设置实体类
 * 
 */
public class UserSettings implements Serializable {
	private static final long serialVersionUID = -2996606733881759639L;
	/**
	 * Both ids default to 0 when unset.
	 */
	private long id;
	private long userid;
	/**
	 * 紧急消息发送内容
	 */
	private String emergencymsgcontent;

	/**
	 * 紧急消息发送方式(0:短信；1：电话）
	 */
	private int emergencysendtype;

	/**
	 * 一键求助激活动作:0  晃动手机触发(默认)  1长按首页SOS触发
	 */
	private int actionsetting;
	/**
	 * 紧急情况发送定位消息 0:发送位置(默认)，1:不发送
	 */
	private int autosendlocation;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getEmergencymsgcontent() {
		return emergencymsgcontent;
	}

	public void setEmergencymsgcontent(String emergencymsgcontent) {
		this.emergencymsgcontent = emergencymsgcontent;
	}

	public int getEmergencysendtype() {
		return emergencysendtype;
	}

	public void setEmergencysendtype(int emergencysendtype) {
		this.emergencysendtype = emergencysendtype;
	}

	public int getActionsetting() {
		return actionsetting;
	}

	public void setActionsetting(int actionsetting) {
		this.actionsetting = actionsetting;
	}

	public int getAutosendlocation() {
		return autosendlocation;
	}

	public void setAutosendlocation(int autosendlocation) {
		this.autosendlocation = autosendlocation;
	}

	@Override
	public String toString() {
		// The userid value is printed under the label CustomApplcation, so log lines show it by
		// that name.
		return "UserSettings [id=" + id + ", CustomApplcation=" + userid + ", emergencymsgcontent=" + emergencymsgcontent + ", emergencysendtype="
				+ emergencysendtype + ", actionsetting=" + actionsetting + ", autosendlocation=" + autosendlocation + "]";
	}

}
