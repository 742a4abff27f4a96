/*
 * Callback contract that reports whether a push succeeded, or failed with a code and message.
 */
package com.pj.medical.patient.chat.ifc;

public interface PushListener {

	public void onSuccess();
	
	public void onFailure(int paramInt, String paramString);
}
