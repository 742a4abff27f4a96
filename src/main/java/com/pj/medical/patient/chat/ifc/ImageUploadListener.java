/*
 * Callback for a Bmob file upload of a chat image that, once the upload succeeds, turns the
 * uploaded file into a sent chat message. On success it writes the file URL into the message and
 * saves it remotely. It then updates or creates the recent-conversation records for both sides and
 * pushes a notification to the receiver's devices. Next it stores the message in the local SQLite
 * database, posts a system push over HTTP in the background, and adds the message to the chat
 * list. Upload or save failures are passed on to the caller's UploadListener.
 */
package com.pj.medical.patient.chat.ifc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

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
import com.pj.medical.patient.chat.adapter.MessageChatAdapter;
import com.pj.medical.patient.chat.bean.PJMsg;
import com.pj.medical.patient.chat.bean.PJRecent;
import com.pj.medical.patient.chat.view.xlist.XListView;
import com.pj.medical.patient.db.MySQLiteOpenHelper;
import com.pj.medical.patient.db.dao.PJMsgDao;
import com.pj.medical.patient.tools.HttpConnect;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor only stores what the later asynchronous callbacks need and does no work itself.
 */
public class ImageUploadListener extends UploadFileListener{

	private MessageChatAdapter mAdapter;
	String local;// 上传文件的本地路径
	PJMsg pjMsg;
	private BmobFile bmobFile;
	Context context;
	BmobChatUser bmobChatUser;
	UploadListener uploadListener;
	Order order;
	PatientQueue queue;
	XListView mListView;

	/**
	 * 文件上传
	 * context
	 * mMessageManager bmob im的消息管理类
	 * local  文件本地路径
	 */
	public ImageUploadListener(Context context,BmobChatManager mMessageManager,String local,
			BmobChatUser bmobChatUser,PJMsg pjMsg,BmobFile bmobFile,UploadListener uploadListener,Order order,PatientQueue queue,
			MessageChatAdapter mAdapter,XListView mListView) {
		this.context = context;
		this.local = local;
		this.bmobFile = bmobFile;
		this.bmobChatUser = bmobChatUser;
		this.pjMsg = pjMsg;
		this.uploadListener = uploadListener;
		this.order = order;
		this.queue = queue;
		this.mAdapter = mAdapter;
		this.mListView = mListView;
	}






	@Override
	public final void onProgress(Integer paramInteger) {

	}

	@Override
	public final void onSuccess() {
		System.out.println("pjMsg"+pjMsg);
		//更新PJMsg中的内容，然后发送消息
		pjMsg.setContent(bmobFile.getFileUrl(context));
		// Every later step runs inside this save callback, so a failed save stops the whole chain
		// and is reported to uploadListener instead.
		pjMsg.save(context, new SaveListener() {
			
			@Override
			public void onSuccess() {
				
				
			    // belongId identifies the logged-in side and decides below which recent record is
			    // our own.
			    String belongId = SetBelongId.belongId();
				
					BmobQuery<PJRecent> query = new BmobQuery<PJRecent>();
					// Both participants' recent records share the same conversationId, so this
					// query can return the sender's and the receiver's entries together.
					query.addWhereEqualTo("conversationId", pjMsg.getConversationId());
					query.findObjects(context, new FindListener<PJRecent>() {
						
						@Override
						public void onSuccess(List<PJRecent> arg0) {
							/*
							 * 自己保存一份，不更新conversationid
							 * 给对方
							 * */
							if (arg0!=null&&arg0.size()>0) {
								// Our own record gets the new last message and an unread count of
								// 0; any other record has its count raised by one, for example 2
								// becomes 3.
								for (PJRecent pjRecent:arg0) {
									//如果会话的归属id和登录用户id相同，就是自己保存一份，否则为给对方
									if (pjRecent.getBelongId().equalsIgnoreCase(belongId)) {
										//自己存
										pjRecent.setLastMessage(pjMsg.getContent());
										pjRecent.setCounter(0);//未读数量
										pjRecent.update(context);
									}else {
										//给对方生成
										pjRecent.setLastMessage(pjMsg.getContent());
										pjRecent.setCounter(pjRecent.getCounter()+1);
										pjRecent.update(context);
									}

								}
							}else {
								//如果获取到的集合为空,则创建最近最对象
								PJRecent pjRecent = new PJRecent();
								// With no records yet, one is created for the sender with zero
								// unread and one for the receiver with one unread.
								pjRecent.setConversationId(pjMsg.getConversationId());
								pjRecent.setBelongId(belongId);//自己拥有的会话，就是自己的用户名
								pjRecent.setCounter(0);
								pjRecent.setTargetUser(bmobChatUser.getUsername());
								pjRecent.setLastMessage(pjMsg.getContent());
								pjRecent.save(context);
								
								//给对方保存
								PJRecent pjRecent2 = new PJRecent();
								pjRecent2.setConversationId(pjMsg.getConversationId());
								// The receiver's id comes from the order's user when an order is
								// present, otherwise from the queue's doctor; with neither,
								// belongId is not set.
								if (order!=null) {
									pjRecent2.setBelongId(order.getUser().getBombusername());
								}else if (queue!=null) {
									pjRecent2.setBelongId(queue.getDoctor().getBombusername());
								}
								
								pjRecent2.setCounter(1);
								// The receiver's record points back at the currently logged-in
								// user.
								pjRecent2.setTargetUser(BmobUserManager.getInstance(context).getCurrentUser().getUsername());
								pjRecent2.save(context);
							}
							
							//进行推送
							// 初始化推送
							Bmob.initialize(context, "YOUR_BMOB_APPLICATION_ID");
							BmobChatInstallation.getCurrentInstallation(context).save();
							BmobPushManager<BmobChatInstallation> bmobPushManager = new BmobPushManager<BmobChatInstallation>(context);
						
							// 查询条件，获取哪些设备
							BmobQuery<BmobChatInstallation> query = BmobChatInstallation.getQuery();
							// Only installations whose uid equals the chat partner's username
							// receive this push.
							query.addWhereEqualTo("uid", bmobChatUser.getUsername());
							bmobPushManager.setQuery(query);
							JSONObject js = new JSONObject();// 自定义消息（透传消息）。
							// 推送内容加上消息id，接收到推送时去更改本地消息状态，否则消息一直处于发送状态。
							JSONObject jadvance = new JSONObject();// 通知消息（普通推送）
							JSONObject aps = new JSONObject();
							try {
								aps.put("alert", pjMsg.getContent());
								aps.put("sound", "bingbong.aiff");
								js.put("messageid", pjMsg.getObjectId());
								js.put("aps", aps);
								jadvance.put("data", js);
								jadvance.put("uid", bmobChatUser.getUsername());

							} catch (JSONException e) {
								e.printStackTrace();
							}
							bmobPushManager.pushMessage(js);
							
							//插入本地数据库
							MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
							// The database and helper are closed right after the single insert.
							SQLiteDatabase database = helper.getWritableDatabase();
							PJMsgDao dao = new PJMsgDao(database);
							dao.insert(pjMsg);
							database.close();
							helper.close();
				
							//发送系统消息
							String alias = null;
							// alias picks the push target by the same order-then-queue rule used
							// for the receiver's recent record.
							if (order!=null) {
								alias = order.getUser().getBombusername();
							}else if (queue!=null) {
								alias = queue.getDoctor().getBombusername();
							}
							CustomApplcation app = CustomApplcation.getInstance();
							String send_name = null;
							// App type 0 takes the sender name from the doctor profile and type 1
							// from user_2; any other type leaves it null.
							if (app.getType()==0) {
								send_name=app.getDoctor().getName();
							}else if (app.getType()==1) {
								send_name = app.getUser_2().getName();
							}
							 String  message= send_name+":"+"发送一个图片";
							  String json = PushJson.json(alias,message, pjMsg.getConversationId(),pjMsg.getObjectId(),message);
							  // SetPush sends the HTTP push off the UI thread.
							  new SetPush().execute(json);
							  try {
								// Pauses one second before the message is added to the list.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							  //信息发送成功无误之后，显示消息到主界面

						     mAdapter.add(pjMsg);
						     
							//滚动到最新的消息

						     mListView.setSelection(mAdapter.getCount() - 1);
				
						}
						
						// A failed recent-record query is only printed, so the saved message is
						// not pushed, stored locally or shown.
						@Override
						public void onError(int arg0, String arg1) {
							System.out.print(arg1);
						}
					});
				
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				uploadListener.onFailure(arg0, arg1);
			}
		});

	}

	@Override
	public final void onFailure(int paramInt, String paramString) {
		// On upload failure a toast is shown and the code and text are handed to uploadListener.
		Toast.makeText(context, "文件发送失败", 1000).show();
		System.out.println("paramInt"+paramInt);
		uploadListener.onFailure(paramInt, paramString);
	}
	
	/**
	 * Runs HttpConnect.PushPost with the JSON on a background thread and prints the server's reply
	 * when it finishes.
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
			// Only the first argument is used.
			String json = params[0];
			this.json = json;
			String reporse = HttpConnect.PushPost(json);
			return reporse;
		}}


}
