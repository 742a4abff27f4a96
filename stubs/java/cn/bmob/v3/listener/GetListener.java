// Stand-in for the Bmob SDK's GetListener: called on the UI thread.
package cn.bmob.v3.listener;

public interface GetListener<T> {
	void onSuccess(T object);

	void onFailure(int code, String msg);
}
