package com.pj.medical.patient.chat.ifc;

import com.pj.medical.patient.chat.bean.PJMsg;

/**
 * Reports either one received message or a failure with its code and text.
 */
public interface OnReceiveListener {
	/**
	 * 接收到一条消息
	 * 
	 * @param pjMsg
	 */
	void onSuccess(PJMsg pjMsg);

	/**
	 * 失败
	 * 
	 * @param error
	 * @param msg
	 */
	void onFailure(int error, String msg);
}
