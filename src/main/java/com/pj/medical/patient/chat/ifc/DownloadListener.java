/*
 * Callbacks for a voice download: start, then success or an error message.
 */
package com.pj.medical.patient.chat.ifc;

public interface DownloadListener {
	public void onStart();
	
	public void onSuccess();
	
	public void onError(String msg);
}
