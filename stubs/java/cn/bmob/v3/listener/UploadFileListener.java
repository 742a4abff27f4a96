// Stand-in for the Bmob SDK's UploadFileListener: called on the UI thread.
package cn.bmob.v3.listener;

public abstract class UploadFileListener {
	public abstract void onSuccess();

	public void onProgress(Integer value) {
	}

	public abstract void onFailure(int code, String msg);
}
