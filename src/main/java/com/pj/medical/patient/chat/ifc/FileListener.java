/*
 * Finishes sending a voice message once its audio file upload ends. On upload success it saves the
 * message with content length&fileUrl, renames the local recording to its createdAt name, updates
 * or creates the conversation's recent-chat rows, pushes a Bmob notification to the receiver,
 * stores the message in local SQLite and posts a JPush notification. The message save and the
 * recent-chat query each gate everything after them in their success callbacks; only upload and
 * save failures reach the UploadListener.
 */
package com.pj.medical.patient.chat.ifc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import cn.bmob.im.BmobUserManager;
import cn.bmob.im.bean.BmobChatInstallation;
import cn.bmob.im.bean.BmobChatUser;
import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobPushManager;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.Order;
import com.pj.medical.patient.bean.PatientQueue;
import com.pj.medical.patient.chat.BmobChatManager;
import com.pj.medical.patient.chat.JPush.PushJson;
import com.pj.medical.patient.chat.SetBelongId;
import com.pj.medical.patient.chat.bean.PJMsg;
import com.pj.medical.patient.chat.bean.PJRecent;
import com.pj.medical.patient.db.MySQLiteOpenHelper;
import com.pj.medical.patient.db.dao.PJMsgDao;
import com.pj.medical.patient.tools.HttpConnect;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音文件上传监听
 */
public class FileListener extends UploadFileListener {
	UploadListener uploadListener;
	private BmobFile bmobFile;
	Context context;
	BmobChatUser bmobChatUser;
	PJMsg pjMsg;
	Order order;
	PatientQueue queue;
	String local;
	
	
	
	/**
	 * Written before the '&' in the message content; BmobDownloadManager later keeps this field
	 * when it swaps the URL for a local path.
	 */
	int length;
	

	public FileListener(Context context, BmobChatManager bmobChatManager,
			String local, BmobChatUser bmobChatUser, PJMsg pjMsg,
			BmobFile bmobFile, int length, UploadListener uploadListener, 
			Order order, PatientQueue queue) {
		this.context = context;
		this.local = local;
		this.length = length;
		this.bmobFile = bmobFile;
		this.bmobChatUser = bmobChatUser;
		this.pjMsg = pjMsg;
		this.uploadListener = uploadListener;
		this.order = order;
		this.queue = queue;
	}

	@Override
	public final void onProgress(Integer progress) {
	}
	
	/**
	 * 成功
	 */
	@Override
	public final void onSuccess() {
		
		// Content is set before the save so the stored record, the recent row and the push alert
		// all carry the URL.
		pjMsg.setContent(new StringBuilder(String.valueOf(length)).append("&")
				.append(bmobFile.getFileUrl(context)).toString());
		
		pjMsg.save(context, new SaveListener() {
			@Override
			public void onSuccess() {
				/* 文件重命名-为了使本地播放跟网络地址统一参数 */
				File from = new File(local);
				// Renames to createdAt.mp3 in the same folder, the name BmobDownloadManager uses,
				// so a file is found either way; local must contain '/' or substring throws.
				File to = new File(local.substring(0,
						local.lastIndexOf("/"))
						+ "/" + pjMsg.getCreatedAt() + ".mp3");
				from.renameTo(to);
				// 语音上传、保存到服务器成功，更新最近会话
				
				final String belongId = SetBelongId.belongId();
				// The query matches on conversationId only, so it returns every participant's row.
				BmobQuery<PJRecent> query = new BmobQuery<PJRecent>();
				query.addWhereEqualTo("conversationId", pjMsg.getConversationId());
				query.findObjects(context, new FindListener<PJRecent>() {
					@Override
					public void onSuccess(List<PJRecent> pjRecent_find) {
						if(pjRecent_find != null && pjRecent_find.size() > 0){
							
							for (PJRecent pjRecent_foreach : pjRecent_find) {
								// The sender's row gets the new lastMessage and a zero counter;
								// every other row only has its unread counter raised by one.
								if(pjRecent_foreach.getBelongId().equalsIgnoreCase(belongId)){
									pjRecent_foreach.setLastMessage(pjMsg.getContent());
									pjRecent_foreach.setCounter(0);
									pjRecent_foreach.update(context);
								}
								else{
									pjRecent_foreach.setCounter(pjRecent_foreach.getCounter()+1);
									pjRecent_foreach.update(context);
								}
							}
						}
						else{
								PJRecent pjRecent = new PJRecent();


								pjRecent.setConversationId(pjMsg.getConversationId());
								pjRecent.setBelongId(belongId);
								pjRecent.setCounter(0);
								pjRecent.setTargetUser(bmobChatUser.getUsername());
								pjRecent.setLastMessage(pjMsg.getContent());
								pjRecent.save(context);
							
							// With no rows yet, two are created: the sender's, and the receiver's
							// with counter 1 and the sender as targetUser; the receiver's owner
							// comes from the order's user, else the queue's doctor, else stays
							// unset.
							PJRecent recent = new PJRecent();
							recent.setConversationId(pjMsg.getConversationId());
							if(order != null){
								recent.setBelongId(order.getUser().getBombusername());
							}else if(queue != null){
								recent.setBelongId(queue.getDoctor().getBombusername());
							}
							
							recent.setCounter(1);
							recent.setTargetUser(BmobUserManager.getInstance(context).getCurrentUser().getUsername());
							recent.save(context);
						}
						Bmob.initialize(context, "YOUR_BMOB_APP_ID");//APPID
				        //存储Installation数据
				        BmobChatInstallation.getCurrentInstallation(context).save();
				        BmobPushManager bmobPush = new BmobPushManager(context);
				        BmobQuery<BmobChatInstallation> query = BmobChatInstallation.getQuery();
				        query.addWhereEqualTo("uid", bmobChatUser.getUsername());//uid为推送接收方id
				        
				        bmobPush.setQuery(query);//设置推送的query
				        JSONObject json = new JSONObject();
				        JSONObject data = new JSONObject();
				        JSONObject aps = new JSONObject();
				        try {
				            aps.put("alert", pjMsg.getContent());
				            aps.put("sound", "bingbong.aiff");
				            data.put("messageid",pjMsg.getObjectId());
				            data.put("aps",aps);
				            json.put("data",data);
				            json.put("uid", bmobChatUser.getUsername());
				        } catch (JSONException e) {
				            e.printStackTrace();
				        }
				        bmobPush.pushMessage(data);
				        
				        // The local copy is inserted only after the server save, so it carries the
				        // objectId and createdAt.
				        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
						SQLiteDatabase db = helper.getWritableDatabase();
						PJMsgDao yfqMsgDao = new PJMsgDao(db);
						yfqMsgDao.insert(pjMsg);
						helper.close();
				        
						// The JPush alias is the receiver, picked the same way as the new recent
						// row's owner.
						String alias_from = null;
						if(order != null){
							alias_from = order.getUser().getBombusername();
						}else if(queue != null){
							alias_from = queue.getDoctor().getBombusername();
						}
				        CustomApplcation customApplcation = CustomApplcation.getInstance();
						String name = null;
						// Type 0 takes the doctor's name, type 1 the user_2 name; any other type
						// leaves name null and the text starts with 'null'.
						if (customApplcation.getType() == 0){
							name = customApplcation.getDoctor().getName();
						}else if (customApplcation.getType() == 1){
							name = customApplcation.getUser_2().getName();
						}
						String msg = name+":"+"发送了一条语音信息";
						String pushjson = PushJson.json(alias_from, msg, pjMsg.getConversationId(), pjMsg.getObjectId(),msg);
						new SetPush().execute(pushjson);
					}

					// If the recent query fails, only the message is printed; both pushes and the
					// local insert are skipped.
					@Override
					public void onError(int arg0, String arg1) {
						System.out.print(arg1);
					}
				});
			}

			// If saving the message fails, the caller's listener is told; no rename, no
			// recent-chat update, no push follows.
			@Override
			public void onFailure(int arg0, String arg1) {
				uploadListener.onFailure(arg0, arg1);
			}
		});
	}
	@Override
	public final void onFailure(int arg0, String arg1) {
		uploadListener.onFailure(arg0, arg1);
	}

	/**
	 * Posts the JPush body through HttpConnect.PushPost off the main thread and prints the reply
	 * back on it.
	 */
	private class SetPush extends AsyncTask<String, String, String> {
		
		String json;
		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			super.onPostExecute(result);
		}
		@Override
		protected String doInBackground(String... params) {
			String json = params[0];
			this.json = json;
			String reporse = null;
			reporse = HttpConnect.PushPost(json);
			return reporse;
		}
	}
	
}
