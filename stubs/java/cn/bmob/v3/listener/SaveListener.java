// Stand-in for the Bmob SDK's SaveListener: called on the UI thread.
package cn.bmob.v3.listener;

public interface SaveListener {
	void onSuccess();

	void onFailure(int code, String msg);
}
