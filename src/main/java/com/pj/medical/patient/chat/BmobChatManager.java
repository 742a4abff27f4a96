/*
 * Sends and receives chat messages between patients and doctors through Bmob cloud storage, with
 * push notifications over an HTTP push endpoint and over Bmob push. The three text-send methods
 * save the PJMsg to Bmob first. Only after that save succeeds do they post a push JSON through
 * SetPush, update or create per-participant PJRecent rows for the conversation, and push again to
 * Bmob installations whose uid matches the target user. Incoming pushes go through
 * createReceiveMsg, which drops duplicate message ids, then fetches and stores the message or
 * dispatches a typed event. Every call uses the Context held by the singleton, so getInstance must
 * run before anything else.
 */
package com.pj.medical.patient.chat;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import cn.bmob.im.bean.BmobChatInstallation;
import cn.bmob.im.bean.BmobChatUser;
import cn.bmob.im.util.BmobJsonUtil;
import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobPushManager;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;

import com.google.gson.Gson;
import com.pj.medical.RefreshDocotorInfoService;
import com.pj.medical.RefreshUserInfoService;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.MedicineReportSingleReporse;
import com.pj.medical.patient.bean.Order;
import com.pj.medical.patient.bean.OrderReporse;
import com.pj.medical.patient.bean.PatientQueue;
import com.pj.medical.patient.chat.JPush.PushJson;
import com.pj.medical.patient.chat.adapter.MessageChatAdapter;
import com.pj.medical.patient.chat.bean.PJMsg;
import com.pj.medical.patient.chat.bean.PJRecent;
import com.pj.medical.patient.chat.ifc.FileListener;
import com.pj.medical.patient.chat.ifc.ImageUploadListener;
import com.pj.medical.patient.chat.ifc.OnReceiveListener;
import com.pj.medical.patient.chat.ifc.PushListener;
import com.pj.medical.patient.chat.ifc.UploadListener;
import com.pj.medical.patient.chat.view.xlist.XListView;
import com.pj.medical.patient.db.MySQLiteOpenHelper;
import com.pj.medical.patient.db.dao.PJMsgDao;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BmobChatManager {

	/**
	 * Volatile so that the double-checked read in getInstance sees a fully built instance
	 * published by another thread.
	 */
	private static volatile BmobChatManager INSTANCE =  null;
	private static Object INSTANCE_LOCK = new Object();
	/**
	 * Set by init; used by every Bmob call, database helper, Toast and service start in this
	 * class.
	 */
	Context globalContext = null;
	BmobPushManager<BmobChatInstallation>bmobPush;
	/**
	 * Message ids already taken by createReceiveMsg; an id is removed again when its fetch fails,
	 * so a later push can retry it.
	 */
	private final Set<String> receivedIds = new HashSet<String>();

	/**
	 * Double-checked locking: only the first call's Context is kept, and the cxt passed on later
	 * calls is ignored.
	 */
	public static BmobChatManager getInstance(Context cxt) {
		if (INSTANCE == null) {
			synchronized (INSTANCE_LOCK) {
				if (INSTANCE == null) {
					// Built and initialised in a local before it is assigned, so no thread can see
					// an instance whose globalContext is still null.
					BmobChatManager manager = new BmobChatManager();
					manager.init(cxt);
					INSTANCE = manager;
				}
			}
		}
		return INSTANCE;
	}
	
	/**
	 * Calling init again rebinds both the context and the push manager on the shared instance.
	 */
	public void init(Context context){
		this.globalContext = context;
		bmobPush=new BmobPushManager<BmobChatInstallation>(this.globalContext);
	}
	
	/**
	 * 发送文本消息
	 * @param user
	 * @param msg
	 * @param order
	 * @param queue
	 */
	public void sendTextMessage(final BmobChatUser user,final PJMsg msg, final Order order, final PatientQueue queue){
		// Everything after the save is nested in onSuccess, because the push payload needs the
		// objectId assigned by the save; when the save fails nothing is pushed, recorded or
		// reported.
		msg.save(globalContext,new SaveListener() {
			
			@Override
			public void onSuccess() {
				String g_istoken;
				// The push target is the order's user when an order is given, otherwise the
				// queue's doctor; with neither, the token is null.
				if (order != null){
					g_istoken = order.getUser().getBombusername();
				}else if (queue != null){
					g_istoken = queue.getDoctor().getBombusername();
				}else {
					g_istoken = null;
				}
				//JPush
				CustomApplcation appHelper = CustomApplcation.getInstance();
				String username2;
				// The sender's display name depends on the app type: 0 uses the doctor's name and
				// 1 uses user_2's name. Any other type gives null, which concatenates as "null",
				// e.g. "null:hi".
				if (appHelper.getType() == 0) {
					username2 = appHelper.getDoctor().getName();
				}else if (appHelper.getType() == 1) {
					username2 = appHelper.getUser_2().getName();
				}else {
					username2 = null;
				}
				// E.g. sender name "A" and content "hi" give "A:hi", which is passed both as the
				// alert text and as the last argument.
				String msg2 = username2 + ":" + msg.getContent();
				String json = PushJson.json(g_istoken, msg2, msg.getConversationId(),msg.getObjectId(), msg2);
				// SetPush performs the HTTP post off the main thread and only prints the response.
				new SetPush().execute(json);
				// Identifies the current sender; it decides below which PJRecent row is the
				// sender's own.
				final String belongid = SetBelongId.belongId();
				
				BmobQuery<PJRecent> bmobQuery = new BmobQuery<PJRecent>();
				bmobQuery.addWhereEqualTo("conversationId", msg.getConversationId());
				// The query is asynchronous, so the recent rows, Bmob push and local insert happen
				// only when it succeeds; onError only prints the message.
				bmobQuery.findObjects(globalContext, new FindListener<PJRecent>() {
					
					@Override
					public void onSuccess(List<PJRecent> arg0) {
						if (arg0 != null && arg0.size() > 0) {
							Iterator<PJRecent> iterator = arg0.iterator();
							while (iterator.hasNext()) {
								PJRecent pjRecent = iterator.next();
								System.out.println("pjRecent" + (pjRecent == null));
								System.out.println("pjRecent.getBelongId()" + pjRecent.getBelongId());
								// belongId is dereferenced here, so every stored row needs one.
								// The sender's row gets the new last message and counter 0, and
								// every other row counts one more unread message, e.g. 2 becomes
								// 3.
								if (pjRecent.getBelongId().equalsIgnoreCase(belongid)) {
									pjRecent.setLastMessage(msg.getContent());
									pjRecent.setCounter(0);
									pjRecent.update(globalContext);
								}else {
									pjRecent.setCounter(pjRecent.getCounter() + 1);
									pjRecent.update(globalContext);
								}
							}
						}else {
							// First message of the conversation: two rows are created. The
							// sender's row has counter 0, the target user and the last message;
							// the peer's row starts at counter 1 with the sender as its target.
							PJRecent pjRecent = new PJRecent();
							pjRecent.setConversationId(msg.getConversationId());
							pjRecent.setBelongId(belongid);
							pjRecent.setCounter(0);
							pjRecent.setTargetUser(user.getUsername());
							pjRecent.setLastMessage(msg.getContent());
							pjRecent.save(globalContext);
							
							// The peer's row is owned by the order's user or the queue's doctor;
							// with neither, its belongId stays unset.
							PJRecent pjRecent_2 = new PJRecent();
							pjRecent_2.setConversationId(msg.getConversationId());
							if (order != null){
								pjRecent_2.setBelongId(order.getUser().getBombusername());
							}else if (queue != null){
								pjRecent_2.setBelongId(queue.getDoctor().getBombusername());
							}
							pjRecent_2.setCounter(1);
							pjRecent_2.setTargetUser(belongid);
							pjRecent_2.save(globalContext);
						}
						BmobChatInstallation chatInstallation =null;
						
						// The SDK is initialised again before the installation and push calls that
						// follow.
						Bmob.initialize(globalContext, "YOUR_BMOB_APP_ID");
						
						// The current device's installation is fetched and saved before the push
						// is sent.
						chatInstallation = BmobChatInstallation.getCurrentInstallation(globalContext);
						chatInstallation.save();
						
						BmobPushManager<BmobChatInstallation> pushManager = new BmobPushManager<BmobChatInstallation>(globalContext);
						BmobQuery<BmobChatInstallation> query = BmobChatInstallation.getQuery();
						// The push reaches only installations whose uid equals the target user's
						// username.
						query.addWhereEqualTo("uid", user.getUsername());
						pushManager.setQuery(query);
						JSONObject jsonalert = new JSONObject();
						JSONObject jsondata = new JSONObject();
						JSONObject jsonaps = new JSONObject();
						try {
							jsonaps.put("alert", msg.getContent());
							jsonaps.put("sound", "bingbong.aiff");
							jsondata.put("messageid", msg.getObjectId());
							jsondata.put("aps", jsonaps);
							jsonalert.put("data", jsondata);
							jsonalert.put("uid", user.getUsername());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only jsondata is pushed, i.e. {"messageid": id, "aps": {"alert":
						// content, "sound": ...}}; the receiving side's createReceiveMsg keys on
						// "messageid".
						pushManager.pushMessage(jsondata);
						
						// The local copy is written last, after both pushes, and the helper is
						// closed afterwards.
						MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(globalContext);
						SQLiteDatabase sqLiteDatabase = mySQLiteOpenHelper.getWritableDatabase();
						PJMsgDao msgDao = new PJMsgDao(sqLiteDatabase);
						msgDao.insert(msg);
						mySQLiteOpenHelper.close();
					}
					
					@Override
					public void onError(int arg0, String arg1) {
						System.out.print(arg1);
					}
				});
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				
			}
		});
	}
	
	/**
	 * Variant in which the caller supplies the sender's belongid and order must be non-null. The
	 * push goes to the order's doctor, labelled with the order's user name whatever the app type,
	 * and no local SQLite copy is written.
	 */
	public void sendTextMessage2(final BmobChatUser user,final PJMsg msg, final Order order,final String belongid){
		msg.save(globalContext,new SaveListener() {
			@Override
			public void onSuccess() {
				// Dereferenced without a check, so a null order fails here, inside the save
				// callback.
				String g_istoken = order.getDoctor().getBombusername();
				//JPush
				CustomApplcation.getInstance();
				String username2 = order.getUser().getName();
				String msg2 = username2 + ":" + msg.getContent();
				String json = PushJson.json(g_istoken, msg2, msg.getConversationId(),msg.getObjectId(), msg2);
				new SetPush().execute(json);
				
				BmobQuery<PJRecent> bmobQuery = new BmobQuery<PJRecent>();
				bmobQuery.addWhereEqualTo("conversationId", msg.getConversationId());
				bmobQuery.findObjects(globalContext, new FindListener<PJRecent>() {
					
					@Override
					public void onSuccess(List<PJRecent> arg0) {
						if (arg0 != null && arg0.size() > 0) {
							Iterator<PJRecent> iterator = arg0.iterator();
							while (iterator.hasNext()) {
								PJRecent pjRecent = iterator.next();
								// Same rule as the other senders: the supplied belongid's row is
								// reset to 0 with the new last message, and each other row's
								// unread counter goes up by one.
								if (pjRecent.getBelongId().equalsIgnoreCase(belongid)) {
									pjRecent.setLastMessage(msg.getContent());
									pjRecent.setCounter(0);
									pjRecent.update(globalContext);
								}else {
									pjRecent.setCounter(pjRecent.getCounter() + 1);
									pjRecent.update(globalContext);
								}
							}
						}else {
							PJRecent pjRecent = new PJRecent();
							pjRecent.setConversationId(msg.getConversationId());
							pjRecent.setBelongId(belongid);
							pjRecent.setCounter(0);
							pjRecent.setTargetUser(user.getUsername());
							pjRecent.setLastMessage(msg.getContent());
							pjRecent.save(globalContext);
							
							// On the first message the doctor's row is created with counter 1 but
							// no target user.
							PJRecent pjRecent_2 = new PJRecent();
							pjRecent_2.setConversationId(msg.getConversationId());
							pjRecent_2.setBelongId(order.getDoctor().getBombusername());
							pjRecent_2.setCounter(1);
							pjRecent_2.save(globalContext);
						}
						BmobChatInstallation chatInstallation =null;
						
						Bmob.initialize(globalContext, "YOUR_BMOB_APP_ID");
						
						chatInstallation = BmobChatInstallation.getCurrentInstallation(globalContext);
						chatInstallation.save();
						
						BmobPushManager<BmobChatInstallation> pushManager = new BmobPushManager<BmobChatInstallation>(globalContext);
						BmobQuery<BmobChatInstallation> query = BmobChatInstallation.getQuery();
						query.addWhereEqualTo("uid", user.getUsername());
						pushManager.setQuery(query);
						JSONObject jsonalert = new JSONObject();
						JSONObject jsondata = new JSONObject();
						JSONObject jsonaps = new JSONObject();
						try {
							jsonaps.put("alert", msg.getContent());
							jsonaps.put("sound", "bingbong.aiff");
							jsondata.put("messageid", msg.getObjectId());
							jsondata.put("aps", jsonaps);
							jsonalert.put("data", jsondata);
							jsonalert.put("uid", user.getUsername());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						pushManager.pushMessage(jsondata);
					}
					
					@Override
					public void onError(int arg0, String arg1) {
						System.out.print(arg1);
					}
				});
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				
			}
		});
	}
	
	/**
	 * Variant for a known order: the push and the peer row always go to the order's doctor, while
	 * the sender's name and belongid come from the app state, as in sendTextMessage.
	 */
	public void sendTextMessage1(final BmobChatUser user,final PJMsg msg, final Order order){
		msg.save(globalContext,new SaveListener() {
			@Override
			public void onSuccess() {
				// order must be non-null; this is read inside the save callback.
				String g_istoken = order.getDoctor().getBombusername();
				//JPush
				CustomApplcation appHelper = CustomApplcation.getInstance();
				String username2;
				if (appHelper.getType() == 0) {
					username2 = appHelper.getDoctor().getName();
				}else if (appHelper.getType() == 1) {
					username2 = appHelper.getUser_2().getName();
				}else {
					username2 = null;
				}
				String msg2 = username2 + ":" + msg.getContent();
				String json = PushJson.json(g_istoken, msg2, msg.getConversationId(),msg.getObjectId(), msg2);
				new SetPush().execute(json);
				final String belongid = SetBelongId.belongId();
				
				BmobQuery<PJRecent> bmobQuery = new BmobQuery<PJRecent>();
				bmobQuery.addWhereEqualTo("conversationId", msg.getConversationId());
				bmobQuery.findObjects(globalContext, new FindListener<PJRecent>() {
					
					@Override
					public void onSuccess(List<PJRecent> arg0) {
						if (arg0 != null && arg0.size() > 0) {
							Iterator<PJRecent> iterator = arg0.iterator();
							while (iterator.hasNext()) {
								PJRecent pjRecent = iterator.next();
								if (pjRecent.getBelongId().equalsIgnoreCase(belongid)) {
									pjRecent.setLastMessage(msg.getContent());
									pjRecent.setCounter(0);
									pjRecent.update(globalContext);
								}else {
									pjRecent.setCounter(pjRecent.getCounter() + 1);
									pjRecent.update(globalContext);
								}
							}
						}else {
							PJRecent pjRecent = new PJRecent();
							pjRecent.setConversationId(msg.getConversationId());
							pjRecent.setBelongId(belongid);
							pjRecent.setCounter(0);
							pjRecent.setTargetUser(user.getUsername());
							pjRecent.setLastMessage(msg.getContent());
							pjRecent.save(globalContext);
							
							PJRecent pjRecent_2 = new PJRecent();
							pjRecent_2.setConversationId(msg.getConversationId());
							pjRecent_2.setBelongId(order.getDoctor().getBombusername());
							pjRecent_2.setCounter(1);
							pjRecent_2.setTargetUser(belongid);
							pjRecent_2.save(globalContext);
						}
						BmobChatInstallation chatInstallation =null;
						
						Bmob.initialize(globalContext, "YOUR_BMOB_APP_ID");
						
						chatInstallation = BmobChatInstallation.getCurrentInstallation(globalContext);
						chatInstallation.save();
						
						BmobPushManager<BmobChatInstallation> pushManager = new BmobPushManager<BmobChatInstallation>(globalContext);
						BmobQuery<BmobChatInstallation> query = BmobChatInstallation.getQuery();
						query.addWhereEqualTo("uid", user.getUsername());
						pushManager.setQuery(query);
						JSONObject jsonalert = new JSONObject();
						JSONObject jsondata = new JSONObject();
						JSONObject jsonaps = new JSONObject();
						try {
							jsonaps.put("alert", msg.getContent());
							jsonaps.put("sound", "bingbong.aiff");
							jsondata.put("messageid", msg.getObjectId());
							jsondata.put("aps", jsonaps);
							jsonalert.put("data", jsondata);
							jsonalert.put("uid", user.getUsername());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						pushManager.pushMessage(jsondata);
						
						// The message is inserted locally as the final step, after both pushes.
						MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(globalContext);
						SQLiteDatabase sqLiteDatabase = mySQLiteOpenHelper.getWritableDatabase();
						PJMsgDao msgDao = new PJMsgDao(sqLiteDatabase);
						msgDao.insert(msg);
					}
					
					@Override
					public void onError(int arg0, String arg1) {
						System.out.print(arg1);
					}
				});
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				
			}
		});
	}
	
	/**
	 * 重发消息
	 * @param user
	 * @param msg
	 * @param listener
	 */
	public void resendTextMessage(final BmobChatUser user,final PJMsg msg,final PushListener listener){
		// Saves the message again and, on success, only inserts it locally: no push and no
		// PJRecent update. The listener hears only about failure.
		msg.save(globalContext, new SaveListener() {
			
			@Override
			public void onSuccess() {
				MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(globalContext);
				SQLiteDatabase sqLiteDatabase = mySQLiteOpenHelper.getWritableDatabase();
				PJMsgDao msgDao = new PJMsgDao(sqLiteDatabase);
				msgDao.insert(msg);
				mySQLiteOpenHelper.close();
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				listener.onFailure(arg0, arg1);
			}
		});
	}
	
	/**
	 * 发送图片消息
	 */
	public void sendImageMessage(BmobChatUser user, int patientId, String conversationId,String filePath,final UploadListener listener, PatientQueue queue, final Order order, final MessageChatAdapter mAdapter, final XListView listView){
		// Builds an image message (type 1) owned by the current sender; the upload listener then
		// completes and sends it.
		final String belongid = SetBelongId.belongId();
		File file = new File(filePath);
		BmobFile bmobFile = new BmobFile(file);
		final PJMsg msg = new PJMsg();
		msg.setBelongId(belongid);
		msg.setMsgType(1);
		msg.setConversationId(conversationId);
		// onStart receives the message before any upload begins, so callers can show it as
		// pending.
		listener.onStart(msg);
		// With no order (queue mode), the image is uploaded as a chat message and is also filed as
		// a medical report. queue must then be non-null, because its order id is read.
		if (order == null) {
			bmobFile.uploadblock(globalContext, new ImageUploadListener(globalContext, this, filePath, user, msg, bmobFile, listener, order, queue, mAdapter, listView));
			GetOrder getOrder = new GetOrder(user, msg, listener, patientId, filePath, "1");
			// GetOrder gets type "1", which is non-empty, so once the order loads it uploads the
			// same file as a type "3" report.
			getOrder.execute(Long.valueOf(queue.getOrderid()));
		}else {
			bmobFile.uploadblock(globalContext, new ImageUploadListener(globalContext, this, filePath, user, msg, bmobFile, listener, order, queue, mAdapter, listView));
		}
	}
	
	/**
	 * 发送语音消息（文件不超过5MB）
	 */
	public void sendVoiceMessage(BmobChatUser user, final String conversationId, String localPath, int length,final UploadListener listener, Order order, PatientQueue patientQueue){
		// Applies only the size limit from the Javadoc; larger files are dropped with no listener
		// call.
		File file = new File(localPath);
		// Integer division truncates, so a 5.9 MB file gives 5 and is sent, while 6 MB or more
		// gives at least 6 and is rejected.
		long length2 = file.length() / 1024 / 1024;
		if (length2 <= 5L) {
			BmobFile bmobFile = new BmobFile(file);
			StringBuffer buffer = new StringBuffer();
			// Content is "length&path", e.g. 12 and "/a.amr" give "12&/a.amr".
			buffer.append(length).append("&").append(localPath);
			final String belongid = SetBelongId.belongId();
			final PJMsg msg = new PJMsg();
			msg.setBelongId(belongid);
			msg.setContent(buffer.toString());
			// Type 4 marks a voice message; FileListener carries the duration and the target order
			// or queue on to the send.
			msg.setMsgType(4);
			msg.setConversationId(conversationId);
			listener.onStart(msg);
			bmobFile.uploadblock(globalContext, new FileListener(globalContext, this, localPath, user, msg, bmobFile, length, listener, order, patientQueue));
		}
	}
	
	/**
	 * 重新发送长图片与文件
	 * @param user
	 * @param msg
	 * @param listener
	 */
	public void resendFileMessage(BmobChatUser user,final PJMsg msg,final UploadListener listener){
		// onStart fires before the save; a successful save only stores the message locally.
		listener.onStart(msg);
		msg.save(globalContext,new SaveListener() {
			
			@Override
			public void onSuccess() {
				MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(globalContext);
				SQLiteDatabase sqLiteDatabase = mySQLiteOpenHelper.getWritableDatabase();
				PJMsgDao msgDao = new PJMsgDao(sqLiteDatabase);
				msgDao.insert(msg);
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				listener.onFailure(arg0, arg1);
			}
		});
	}

	/**
	 * 接收到的消息
	 * @param json
	 * @param onReceiveListener
	 * @param content
	 */
	public void createReceiveMsg(String json, final OnReceiveListener onReceiveListener, String content){
		// Handles two payload kinds: one with "messageid" refers to a stored chat message, and one
		// with "type" is a control event. A payload with neither key is ignored.
		try {
			System.out.println(json);
			JSONObject jsonobject = new JSONObject(json);
			if (jsonobject.has("messageid")) {
				final String messageid = BmobJsonUtil.getString(jsonobject, "messageid");
				// A message is pushed over both channels (JPush and Bmob push): it is taken once.
				if (!receivedIds.add(messageid)) {
					return;
				}
				BmobQuery<PJMsg> bmobQuery = new BmobQuery<PJMsg>();
				// On success the fetched message is stored locally first and then handed to the
				// listener.
				bmobQuery.getObject(globalContext, messageid, new GetListener<PJMsg>() {
					
					@Override
					public void onSuccess(PJMsg arg0) {
						MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(globalContext);
						SQLiteDatabase sqLiteDatabase = mySQLiteOpenHelper.getWritableDatabase();
						PJMsgDao msgDao = new PJMsgDao(sqLiteDatabase);
						msgDao.insert(arg0);
						mySQLiteOpenHelper.close();
						
						onReceiveListener.onSuccess(arg0);
					}
					
					@Override
					public void onFailure(int errcode, String arg1) {
						// Releasing the id lets a later copy of the same push retry the fetch.
						receivedIds.remove(messageid);
						System.out.print(errcode);
						System.out.print(arg1);
					}
				});
			}else if (jsonobject.has("type")) {
				CustomApplcation.getInstance();
				// The toast appears only when isReceiver is 1 and the content is non-empty.
				if (CustomApplcation.isReceiver == 1) {
					if (!TextUtils.isEmpty(content)) {
						Toast.makeText(globalContext, content, Toast.LENGTH_SHORT).show();
					}
				}
				int type = 0;
				// The type may arrive as a number or a string, e.g. "9" gives 9. A non-numeric
				// string throws NumberFormatException, which the JSONException handler does not
				// catch. Other numeric types leave type at 0, which matches no case.
				Object object = jsonobject.get("type");
				if (object instanceof Integer) {
					type = (Integer)object;
				}else if (object instanceof String) {
					type = Integer.parseInt((String)object);
				}
				System.out.println(type);
				switch (type) {
				// Type 100 posts the whole JSON object on the default EventBus for subscribers.
				// Types 9 and 10 start the user and doctor info refresh services, and any other
				// type does nothing.
				case 100:
					System.out.println("jsonObjectjsonObjectjsonObject" + jsonobject);
					EventBus.getDefault().post(jsonobject);
					break;
				case 9:
					Intent intent = new Intent(globalContext, RefreshUserInfoService.class);
					globalContext.startService(intent);
					break;
				case 10:
					Intent intent2 = new Intent(globalContext, RefreshDocotorInfoService.class);
					globalContext.startService(intent2);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads an order by id from the REST API and, for an image send, chains the report upload with
	 * that order's record id.
	 */
	public class GetOrder extends AsyncTask<Long, String, String>{

		private BmobChatUser bmobChatUser;
		private PJMsg pjMsg;
		private UploadListener uploadListener;
		private int patientId;
		private String localPath;
		private String type;

		public GetOrder(BmobChatUser bmobChatUser, PJMsg pjMsg,
				UploadListener uploadListener, int patientId, String localPath,
				String type) {
			super();
			this.bmobChatUser = bmobChatUser;
			this.pjMsg = pjMsg;
			this.uploadListener = uploadListener;
			this.patientId = patientId;
			this.localPath = localPath;
			this.type = type;
		}

		/**
		 * Leaves every field null: type is then empty, so a successful load only prints the group
		 * id.
		 */
		public GetOrder() {
			super();
		}

		@Override
		protected void onPostExecute(String result) {
			// "error" is the string HttpConnect returns on failure; any other result is parsed as
			// an OrderReporse, and only code "0" proceeds.
			if (!"error".equals(result)) {
				// 解析json
				Gson gson = new Gson();
				OrderReporse orderReporse = gson.fromJson(result, OrderReporse.class);
				if ("0".equals(orderReporse.getCode())) {
					Order order = orderReporse.getObject();
					if (!TextUtils.isEmpty(type)) {
						// The arguments must follow the order doInBackground casts: patient id,
						// report type "3", local path, record id.
						new UploadPhotoAsReportAsyncTask(bmobChatUser, pjMsg, uploadListener).execute(patientId, "3", localPath, String.valueOf(order.getRecord_id()));
					}else {
						System.out.println(order.getGroupid());
						System.out.println(order.getGroupid());
					}
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(Long... params) {
			// Only the first order id is used; the GET goes to api/order/{id} with the app's
			// request headers.
			long orderid = params[0];

			String apiPath = "api/order/"+orderid;
			String reporse = HttpConnect.ConnectByGet(apiPath, SetHttpHeader.header(globalContext));
			return reporse;
		}
	}
	
	/**
     * 上传报告
     */
    private class UploadPhotoAsReportAsyncTask extends AsyncTask<Object, String, String>{
    	/**
    	 * Uploads a local image as a medical report attached to a record and toasts the outcome.
    	 */
    	private BmobChatUser bmobChatUser;
    	private PJMsg pjMsg;
    	private UploadListener uploadListener;

    	public UploadPhotoAsReportAsyncTask(BmobChatUser bmobChatUser,
    			PJMsg pjMsg, UploadListener uploadListener) {
    		this.bmobChatUser = bmobChatUser;
    		this.pjMsg = pjMsg;
    		this.uploadListener = uploadListener;
    	}

    	@Override
    	protected String doInBackground(Object... params) {

    		// The casts fix the parameter order (Integer, String, String, String); passing them in
    		// another order throws ClassCastException.
    		int id =(Integer) params[0];
    		String type = (String) params[1];
    		String path = (String) params[2];
    		String recordid = (String) params[3];

    		String apiPath="api/medicinereport/createWithRecord";
    		HashMap<String, String> par = new HashMap<String, String>();
    		par.put("patientID",String.valueOf(id));
    		par.put("type", type);
    		par.put("recordId", recordid);
    		// Sends the file as multipart under field "image", with patientID, type and recordId
    		// as form values.
    		String repose = HttpConnect.connectfile(apiPath, path, null,"image",par, SetHttpHeader.header(globalContext));
    		return repose;
    	}
    	@Override
    	protected void onPostExecute(String result) {
    		// The upload counts as successful only when the response parses with code "0"; "error"
    		// or any other code shows the failure toast.
    		if ("error".equals(result)) {
    			Toast.makeText(globalContext, "上传报告失败!", 1).show();
    		}else {
    			Gson gson = new Gson();
    			MedicineReportSingleReporse report = gson.fromJson(result, MedicineReportSingleReporse.class);
    			if ("0".equals(report.getCode())){
    				Toast.makeText(globalContext, "上传报告成功!", 1).show();
    			}else {
    				Toast.makeText(globalContext, "上传报告失败!", 1).show();
    			}
    		}
    		super.onPostExecute(result);
    	}
    }
    
	/**
	 * Posts one push JSON through HttpConnect.PushPost on a background thread and prints the
	 * response.
	 */
	private class SetPush extends AsyncTask<String, String, String>{
		
		/**
		 * Keeps the last payload posted by this task; only doInBackground writes it.
		 */
		String json;

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... arg0) {
			String json = arg0[0];
			this.json = json;
			String postPush = HttpConnect.PushPost(json);
			return postPush;
		}
	}
}
