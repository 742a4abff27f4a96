package com.pj.medical.patient.chat.ifc;

import cn.bmob.im.bean.BmobInvitation;

import com.pj.medical.patient.chat.bean.PJMsg;

/**
 * 监听自定义事件
 * 
 */
public interface EventListener {
	
	/**
	 * Receives the connectivity state after a change.
	 */
	public void onNetChange(boolean isNetConnected);
	
	/**接收到消息
	 * @param pjMsg 接收到的消息
	 */
	public void onMessage(PJMsg pjMsg);
	
	/**
	 * 消息已读
	 * @param conversationId
	 * @param msgTime
	 */
	public void onReaded(String conversationId, String msgTime);
	
	/** 检测到用户又新增了一个BmobUserManager.addUser
	 * @param invite
	 */
	public void onAddUser(BmobInvitation invite);
	
	/** 下线
	 */
	public void onOffline();

}
