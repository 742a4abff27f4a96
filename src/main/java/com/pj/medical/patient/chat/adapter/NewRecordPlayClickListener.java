/*
 * Toggles playback of one voice message per click. The player, the playing message and its
 * highlighted icon live in static fields shared by every listener instance, so starting one
 * message stops any other. onClick stops whatever is playing and then, unless the same message was
 * clicked, prepares a player on the path from getPath and starts it once preparation finishes.
 * Completion and errors both go through stopPlay.
 */
package com.pj.medical.patient.chat.adapter;

import java.io.File;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.bmob.im.config.BmobConfig;
import cn.bmob.im.util.BmobUtils;

import com.pj.medical.patient.chat.SetBelongId;
import com.pj.medical.patient.chat.bean.PJMsg;

/**
 * 点击语音消息播放（内容 "秒数&路径或网址"）；再点同一条停止，点另一条先停上一条。
 * 先找本地文件（内容里的路径，或下载/重命名后的 语音目录/md5(自己)/belongId/createdAt.mp3），没有就播网址。
 */
public class NewRecordPlayClickListener implements View.OnClickListener {

	private static MediaPlayer mediaPlayer;
	private static PJMsg playMsg;
	private static ImageView playView;
	private Context context;
	private PJMsg message;
	private ImageView iv_voice;

	public NewRecordPlayClickListener(Context context, PJMsg message, ImageView iv_voice) {
		this.context = context;
		this.message = message;
		this.iv_voice = iv_voice;
	}

	@Override
	public void onClick(View v) {
		// Compared by reference before stopPlay clears playMsg, so a second click on the playing
		// message only stops it.
		boolean same = playMsg == message;
		stopPlay();
		if (same) {
			return;
		}
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(getPath());
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlay();
				}
			});
			// Recorded before prepareAsync, so a click during preparation already counts as the
			// same message and stops it.
			playMsg = message;
			playView = iv_voice;
			iv_voice.setSelected(true);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			stopPlay();
			Toast.makeText(context, "语音播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	private String getPath() {
		String content = message.getContent();
		// Takes everything after the first &, so 5&/sdcard/v.amr gives /sdcard/v.amr; content
		// without & is used whole.
		String path = content.contains("&") ? content.substring(content.indexOf("&") + 1) : content;
		if (new File(path).isFile()) {
			return path;
		}
		File local = new File(BmobConfig.BMOB_VOICE_DIR + File.separator + BmobUtils.string2MD5(SetBelongId.belongId())
				+ File.separator + message.getBelongId() + File.separator + message.getCreatedAt() + ".mp3");
		// Falls back to the unmodified path, which the player opens as given, for example a web
		// address.
		return local.isFile() ? local.getAbsolutePath() : path;
	}

	private void stopPlay() {
		if (mediaPlayer != null) {
			try {
				// stop can throw while the player is still preparing; the exception is swallowed
				// so that release still runs.
				mediaPlayer.stop();
			} catch (Exception e) {
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playMsg = null;
		if (playView != null) {
			playView.setSelected(false);
			playView = null;
		}
	}
}
