/*
 * Downloads a voice message's audio from a URL into a per-user cache file in the background,
 * holding a partial wake lock throughout. On success the stored message's local content is
 * rewritten to point at the downloaded file, and the listener hears onStart, then onSuccess or
 * onError. The static check tests for that same cache file and creates its directory, which the
 * download needs because it never creates directories itself.
 */
package com.pj.medical.patient.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.PowerManager;

import cn.bmob.im.BmobUserManager;
import cn.bmob.im.config.BmobConfig;
import cn.bmob.im.util.BmobUtils;

import com.pj.medical.patient.chat.bean.PJMsg;
import com.pj.medical.patient.chat.ifc.DownloadListener;
import com.pj.medical.patient.db.MySQLiteOpenHelper;
import com.pj.medical.patient.db.dao.PJMsgDao;
import com.pj.medical.tools.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BmobDownloadManager extends AsyncTask<String, Integer, String> {

	private Context context;
	private PowerManager.WakeLock wakeLock;
	private PJMsg pjMsg;
	private DownloadListener downloadListener;
	private BmobUserManager bmobUserManager;

	/**
	 * The listener may be null; every callback checks for it before calling.
	 */
	public BmobDownloadManager(Context context, PJMsg pjMsg,
			DownloadListener downloadListener) {
		this.context = context;
		this.pjMsg = pjMsg;
		this.downloadListener = downloadListener;
		bmobUserManager = BmobUserManager.getInstance(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// The lock keeps the CPU running while the screen is off and is released in onPostExecute,
		// so the two must stay paired.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass()
				.getName());
		wakeLock.acquire();
		if (downloadListener != null) {
			downloadListener.onStart();
		}
	}
	
	/**
	 * 下载主要方法
	 */
	@Override
	protected String doInBackground(String... params) {
		int count;
		int totallength = 0;
		String path = params[0];
		// The target is BMOB_VOICE_DIR/MD5(current user)/belongId/createdAt.mp3, the same path
		// checkTargetPathExist tests when given the current user's name; if its directory is
		// missing, the FileOutputStream below throws FileNotFoundException and the task yields
		// null.
		File voicefile = new File(new StringBuilder(
				String.valueOf(BmobConfig.BMOB_VOICE_DIR)).append(File.separator)
				.append(BmobUtils.string2MD5(SetBelongId.belongId()))
				.append(File.separator).append(pjMsg.getBelongId())
				.append(File.separator).append(pjMsg.getCreatedAt()).append(".mp3").toString());
		URL url;
		HttpURLConnection connection = null;
		InputStream input = null;
		FileOutputStream output = null;
		try {
			url = new URL(path);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestMethod("GET");
			connection.connect();
			connection.getContentLength();
			input = connection.getInputStream();
			output = new FileOutputStream(voicefile);
			// Reads in chunks of up to 1 MiB and writes only the count bytes each read returned,
			// so a short read is not padded.
			byte data[] = new byte[1024 * 1024];
			while ((count = input.read(data)) > 0) {
				totallength += count; // 累计下载的文件大小
				output.write(data, 0, count);
			}
			input.close();
			output.flush();
			output.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The explicit closes above already ran on success; these cover the paths where an
			// exception skipped them.
			StreamUtils.closeQuietly(input);
			StreamUtils.closeQuietly(output);
			if (connection != null) {
				connection.disconnect();
			}
		}
		// A failed transfer gives null, which onPostExecute reports as an error.
		return voicefile.getAbsolutePath();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		wakeLock.release();
		if (result == null) {
			if (downloadListener != null) {
				downloadListener.onError("error");
			}
			
		} else {
			// The stored content keeps its first '&' field and swaps the rest for the local path,
			// e.g. '3&<url>' becomes '3&<absolute path>', matching the length&url form
			// FileListener writes.
			MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
			SQLiteDatabase db = helper.getWritableDatabase();
			PJMsgDao yfqMsgDao = new PJMsgDao(db);
			ContentValues values2 = new ContentValues();
			values2.put("content", pjMsg.getContent().split("&")[0]+"&"+result);
			// Only the row whose objectId matches this message is updated, and the helper is
			// closed before the listener is told.
			String[] whereArgs_update_pjmsg = { pjMsg.getObjectId() };
			yfqMsgDao.update("PJMsg", "objectId =? ", whereArgs_update_pjmsg,
					values2);
			helper.close();
			if (downloadListener != null) {
				downloadListener.onSuccess();
			}
		}
	}
	/**
	 * 判断语音是否已经下载到本地或者检测目录是否存在
	 * 
	 * @param username
	 * @param pjMsg
	 * @return boolean
	 */
	public static boolean checkTargetPathExist(String username,
			PJMsg pjMsg) {
		// Has the side effect of creating the directory chain, so calling it before a download
		// lets that download open its output file.
		boolean exist = false;

		// 获取文件名-MD5加密处理
		String to = BmobUtils.string2MD5(username);
		File dir = new File(new StringBuilder(
				String.valueOf(BmobConfig.BMOB_VOICE_DIR)).append(File.separator)
				.append(to).append(File.separator).append(pjMsg.getBelongId())
				.toString());
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File voicefile = new File(new StringBuilder(dir.getAbsolutePath()).append(File.separator)
				.append(pjMsg.getCreatedAt()).append(".mp3").toString());
		if (voicefile.exists() && voicefile.isFile()) {
			exist = true;
		}
		return exist;
	}
}
