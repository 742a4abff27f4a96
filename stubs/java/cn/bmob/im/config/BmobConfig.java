// Stand-in for the Bmob IM settings: where downloaded voice messages are kept.
package cn.bmob.im.config;

import android.os.Environment;

import java.io.File;

public class BmobConfig {
	public static final String BMOB_VOICE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "BmobChat" + File.separator + "voice";
}
