/*
 * Runs one chat conversation. onCreate resolves the peer, the order or queue entry and the
 * conversation id from the launching intent, then loads the stored messages from the local
 * database into MessageChatAdapter. Text, location and returned messages go out through
 * sendMessage, while pictures and recordings go through BmobChatManager upload calls. While
 * resumed, the activity is registered with SetAlias as an EventListener, so incoming messages
 * reach onMessage.
 */
package com.pj.medical.patient.chat.ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.im.bean.BmobChatUser;
import cn.bmob.im.bean.BmobInvitation;
import cn.bmob.im.config.BmobConfig;
import cn.bmob.im.util.BmobUtils;

import com.pj.medical.R;
import com.pj.medical.activity.MapActivity;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.Order;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.bean.PatientQueue;
import com.pj.medical.patient.chat.BmobChatManager;
import com.pj.medical.patient.chat.JPush.SetAlias;
import com.pj.medical.patient.chat.SetBelongId;
import com.pj.medical.patient.chat.adapter.MessageChatAdapter;
import com.pj.medical.patient.chat.bean.PJMsg;
import com.pj.medical.patient.chat.ifc.EventListener;
import com.pj.medical.patient.chat.ifc.UploadListener;
import com.pj.medical.patient.chat.view.HeaderLayout;
import com.pj.medical.patient.chat.view.xlist.XListView;
import com.pj.medical.patient.db.MySQLiteOpenHelper;
import com.pj.medical.patient.db.dao.PJMsgDao;

/**
 * 聊天界面。extras："user"（对方 BmobChatUser）；医生端 "order"，患者端 "patientQueue" 和 "patient"。
 * 会话ID：order/patientQueue 的 groupid，为空时两人用户名按字典序相接再加订单号。
 */
public class ChatActivity extends Activity implements OnClickListener, EventListener {

	/**
	 * Request codes matched in onActivityResult.
	 */
	private static final int REQUEST_PICTURE = 1;
	private static final int REQUEST_LOCATION = 3;
	private static final int REQUEST_APPOINTMENT = 4;

	private BmobChatUser user;
	private Order order;
	private PatientQueue patientQueue;
	private PatientInfo patientInfo;
	private String conversationId;
	private BmobChatManager manager;
	private MessageChatAdapter mAdapter;
	private XListView mListView;
	private EditText edit_user_comment;
	private Button btn_chat_voice;
	/**
	 * Non-null only while a recording runs; the voice button uses this to choose between starting
	 * and stopping.
	 */
	private MediaRecorder recorder;
	private String voicePath;
	/**
	 * Wall-clock start of the current recording, used to compute its length in seconds.
	 */
	private long voiceStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		user = (BmobChatUser) intent.getSerializableExtra("user");
		order = (Order) intent.getSerializableExtra("order");
		patientQueue = (PatientQueue) intent.getSerializableExtra("patientQueue");
		patientInfo = (PatientInfo) intent.getSerializableExtra("patient");
		// Application type 0 keeps only the order and any other type keeps only the patientQueue,
		// so later calls can pass both and at most one is non-null.
		boolean doctor = CustomApplcation.getInstance().getType() == 0;
		if (doctor) {
			patientQueue = null;
		} else {
			order = null;
		}
		// Without the peer or this side's object there is no target id or conversation id, so the
		// screen closes at once.
		if (user == null || (doctor ? order == null : patientQueue == null)) {
			Toast.makeText(this, "没有可用的会话", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (patientInfo == null) {
			// Falls back to the patient attached to the order or queue entry when the intent
			// carries none.
			patientInfo = doctor ? order.getPatient() : patientQueue.getPatient();
		}
		String targetId = doctor ? order.getUser().getBombusername() : patientQueue.getDoctor().getBombusername();
		long orderId = doctor ? order.getId() : patientQueue.getOrderid();
		conversationId = doctor ? order.getGroupid() : patientQueue.getGroupid();
		if (TextUtils.isEmpty(conversationId)) {
			// The two user names are joined in ascending order, so either participant derives the
			// same id: target bob, self amy and order 12 give amybob12.
			if (targetId.compareTo(SetBelongId.belongId()) < 0) {
				conversationId = targetId + SetBelongId.belongId() + orderId;
			} else {
				conversationId = SetBelongId.belongId() + targetId + orderId;
			}
		}
		manager = BmobChatManager.getInstance(getApplicationContext());

		setContentView(R.layout.activity_chat);
		HeaderLayout header = (HeaderLayout) findViewById(R.id.common_actionbar);
		header.init(HeaderLayout.HeaderStyle.TITLE_LIFT_IMAGEBUTTON);
		header.setTitleAndLeftImageButton(doctor ? order : patientQueue, android.R.drawable.ic_menu_revert,
				new HeaderLayout.onLeftImageButtonClickListener() {
					@Override
					public void onClick() {
						finish();
					}
				}, this, user);
		mListView = (XListView) findViewById(R.id.mListView);
		edit_user_comment = (EditText) findViewById(R.id.edit_user_comment);
		btn_chat_voice = (Button) findViewById(R.id.btn_chat_voice);
		btn_chat_voice.setOnClickListener(this);
		findViewById(R.id.btn_chat_picture).setOnClickListener(this);
		findViewById(R.id.btn_chat_location).setOnClickListener(this);
		findViewById(R.id.btn_chat_send).setOnClickListener(this);

		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
		List<PJMsg> list = new PJMsgDao(helper.getReadableDatabase()).findByConversationId(conversationId);
		helper.close();
		mAdapter = new MessageChatAdapter(this, list, patientInfo, order, patientQueue, user, this);
		mListView.setAdapter(mAdapter);
		// Scrolls to the last row, the newest message, since the DAO returns messages oldest
		// first.
		mListView.setSelection(mAdapter.getCount() - 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with removeListener in onPause, so the registration lasts only while the screen
		// is in the foreground.
		SetAlias.addListener(this);
	}

	@Override
	protected void onPause() {
		SetAlias.removeListener(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases a recorder still running when the activity is destroyed; that partial recording
		// is not sent.
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_chat_send:
			String text = edit_user_comment.getText().toString();
			// Whitespace-only input is rejected, but non-blank text is sent with its surrounding
			// spaces intact.
			if (TextUtils.isEmpty(text.trim())) {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
				return;
			}
			sendMessage(newMsg(text, 0));
			edit_user_comment.setText("");
			break;
		case R.id.btn_chat_picture:
			Intent picture = new Intent(Intent.ACTION_GET_CONTENT);
			picture.setType("image/*");
			startActivityForResult(picture, REQUEST_PICTURE);
			break;
		case R.id.btn_chat_location:
			Intent map = new Intent(this, MapActivity.class);
			map.putExtra("type", 1);
			startActivityForResult(map, REQUEST_LOCATION);
			break;
		case R.id.btn_chat_voice:
			if (recorder == null) {
				startRecord();
			} else {
				stopRecord();
			}
			break;
		}
	}

	/**
	 * Builds an outgoing message from the current user in this conversation; objectId and
	 * createdAt are not set here.
	 */
	private PJMsg newMsg(String content, int msgType) {
		PJMsg msg = new PJMsg();
		msg.setBelongId(SetBelongId.belongId());
		msg.setContent(content);
		msg.setMsgType(msgType);
		msg.setConversationId(conversationId);
		return msg;
	}

	/** 文本、位置、预约记录：发送并显示 */
	private void sendMessage(PJMsg msg) {
		// The message is shown as soon as sendTextMessage returns.
		manager.sendTextMessage(user, msg, order, patientQueue);
		addMessage(msg);
	}

	private void addMessage(PJMsg msg) {
		mAdapter.add(msg);
		mListView.setSelection(mAdapter.getCount() - 1);
	}

	private void startRecord() {
		File dir = new File(BmobConfig.BMOB_VOICE_DIR + File.separator + BmobUtils.string2MD5(SetBelongId.belongId())
				+ File.separator + SetBelongId.belongId());
		dir.mkdirs();
		// Saved under the voice directory, then md5 of the own id, then the own id, in a file
		// named by the current millisecond time. This matches the folder
		// NewRecordPlayClickListener searches for the user's own messages.
		voicePath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(voicePath);
			recorder.prepare();
			recorder.start();
			// Taken after start succeeds, so setup time is not counted in the length.
			voiceStart = System.currentTimeMillis();
			btn_chat_voice.setText("停止");
		} catch (Exception e) {
			// A setup failure releases the recorder and leaves it null, so the next click tries
			// again from scratch.
			recorder.release();
			recorder = null;
			Toast.makeText(this, "无法录音", Toast.LENGTH_SHORT).show();
		}
	}

	private void stopRecord() {
		try {
			// stop throws when no valid audio was captured, such as after a very short press; the
			// file is then deleted so the isFile check below rejects it.
			recorder.stop();
		} catch (Exception e) {
			new File(voicePath).delete();
		}
		recorder.release();
		recorder = null;
		btn_chat_voice.setText("语音");
		// Rounded to the nearest second with a floor of 1: 2600 ms gives (2600+500)/1000 = 3,
		// while 300 ms gives 0, which becomes 1.
		int seconds = (int) Math.max(1, (System.currentTimeMillis() - voiceStart + 500) / 1000);
		if (!new File(voicePath).isFile()) {
			Toast.makeText(this, "录音失败", Toast.LENGTH_SHORT).show();
			return;
		}
		manager.sendVoiceMessage(user, conversationId, voicePath, seconds, new UploadListener() {
			@Override
			public void onStart(PJMsg pjMsg) {
				// The voice message joins the list when the upload starts, using the PJMsg built
				// by the manager.
				addMessage(pjMsg);
			}

			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int error, String msg) {
				Toast.makeText(ChatActivity.this, "语音发送失败", Toast.LENGTH_SHORT).show();
			}
		}, order, patientQueue);
	}

	private void sendPicture(Uri uri) {
		String path = uri.getPath();
		// A non-file URI, such as a content URI from the picker, is copied into a cache file named
		// by the current time, so the manager gets a plain path.
		if (!"file".equals(uri.getScheme())) {
			InputStream in = null;
			FileOutputStream out = null;
			try {
				File file = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
				in = getContentResolver().openInputStream(uri);
				out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
				out.close();
				path = file.getAbsolutePath();
			} catch (Exception e) {
				Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
				return;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
				}
				try {
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
				}
			}
		}
		// Unlike the voice path, nothing is added to the list here; the adapter and list view are
		// passed to the manager instead.
		manager.sendImageMessage(user, patientInfo.getId(), conversationId, path, new UploadListener() {
			@Override
			public void onStart(PJMsg pjMsg) {
				Toast.makeText(ChatActivity.this, "正在发送图片", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int error, String msg) {
			}
		}, patientQueue, order, mAdapter, mListView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results send nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_PICTURE:
			if (data != null && data.getData() != null) {
				sendPicture(data.getData());
			}
			break;
		case REQUEST_LOCATION:
			CustomApplcation app = CustomApplcation.getInstance();
			// The location content is place&latitude&longitude, read from the application object
			// rather than from the returned intent.
			sendMessage(newMsg(app.getLocation() + "&" + app.getLatitude() + "&" + app.getLongitude(), 3));
			break;
		case REQUEST_APPOINTMENT:
			// A ready-made PJMsg returned under the extra pjMsg is sent as it is.
			PJMsg pjMsg = data == null ? null : (PJMsg) data.getSerializableExtra("pjMsg");
			if (pjMsg != null) {
				sendMessage(pjMsg);
			}
			break;
		}
	}

	@Override
	public void onMessage(PJMsg pjMsg) {
		// Only messages for this conversation join the list; any other message becomes a
		// notification showing its content.
		if (conversationId.equals(pjMsg.getConversationId())) {
			addMessage(pjMsg);
		} else {
			SetAlias.notifyMessage(this, pjMsg.getContent());
		}
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
	}

	@Override
	public void onReaded(String conversationId, String msgTime) {
	}

	@Override
	public void onAddUser(BmobInvitation invite) {
	}

	@Override
	public void onOffline() {
	}
}
