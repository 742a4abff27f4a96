// Stand-in for the Bmob SDK's FindListener: called on the UI thread.
package cn.bmob.v3.listener;

import java.util.List;

public interface FindListener<T> {
	void onSuccess(List<T> list);

	void onError(int code, String msg);
}
