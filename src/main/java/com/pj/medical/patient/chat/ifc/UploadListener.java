/*
 * Upload callbacks: onStart receives the message being sent, while onSuccess or onFailure report
 * the result, with an error code and text on failure.
 */
package com.pj.medical.patient.chat.ifc;

import com.pj.medical.patient.chat.bean.PJMsg;

public interface UploadListener {

	public void onStart(PJMsg pjMsg);
	
	public void onSuccess();
	
	public void onFailure(int error, String msg);

}
