// Stand-in for the Bmob file SDK's upload callback (only implemented, never called, by the app).
package com.bmob.btp.callback;

import cn.bmob.v3.datatype.BmobFile;

public interface UploadListener {
	void onSuccess(String fileName, String url, BmobFile file);

	void onProgress(int progress);

	void onError(int code, String msg);
}
