/*
 * Bmob record for one user's view of a conversation, stored in the PJRecent table the constructor
 * names; a conversation has one row per participant, told apart by belongId.
 */
package com.pj.medical.patient.chat.bean;

import cn.bmob.v3.BmobObject;

/** 
 * 聊天列表
 * 所有者：belongId
 * 对话者：targetUser
 * 最后一条信息：lastMessage
 * 对话ID：conversationId
 */
public class PJRecent extends BmobObject{
	private static final long serialVersionUID = 1L;
	
	private String lastMessage;
	private String targetUser;
	private String belongId;//所有者
	private String conversationId;
	/**
	 * Unread count for the owner: FileListener sets it to 0 on the sender's row and adds 1 on the
	 * other rows.
	 */
	private int counter;
	
	public PJRecent(){
        this.setTableName("PJRecent");
    }


	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public String getTargetUser() {
		return targetUser;
	}

	public void setTargetUser(String targetUser) {
		this.targetUser = targetUser;
	}


	public String getBelongId() {
		return belongId;
	}

	public void setBelongId(String belongId) {
		this.belongId = belongId;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}
}
