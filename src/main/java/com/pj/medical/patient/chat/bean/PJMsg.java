/*
 * Bmob data object for one chat message; PJMsgDao copies its fields into the local PJMsg table,
 * and DaoImpl.rows reads them back into this class with Gson.
 */
package com.pj.medical.patient.chat.bean;

import cn.bmob.v3.BmobObject;

/**
 * 聊天消息（Bmob 表 PJMsg，本地表 PJMsg）
 * 发送者：belongId
 * 类型 msgType：0 文本，1 图片，3 位置，4 语音，5 记录
 * 会话ID：conversationId
 * 系统消息 systemMsg：1 为预约等系统消息
 * 命令 appdata
 */
public class PJMsg extends BmobObject {
	private static final long serialVersionUID = 1L;

	private String belongId;
	/**
	 * The format depends on msgType: voice is seconds&path-or-address, location is
	 * place&latitude&longitude, and text is the raw text.
	 */
	private String content;
	private int msgType;
	private String conversationId;
	private int systemMsg;
	private String appdata;

	public PJMsg() {
		// Names the Bmob table the object is stored in.
		this.setTableName("PJMsg");
	}

	public String getBelongId() {
		return belongId;
	}

	public void setBelongId(String belongId) {
		this.belongId = belongId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public int getSystemMsg() {
		return systemMsg;
	}

	public void setSystemMsg(int systemMsg) {
		this.systemMsg = systemMsg;
	}

	public String getAppdata() {
		return appdata;
	}

	public void setAppdata(String appdata) {
		this.appdata = appdata;
	}
}
