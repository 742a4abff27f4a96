/*
 * Keeps at most one background poller, tied to the current non-empty alias, and hands each polled
 * item to the main thread. set swaps the static alias and poller under the class lock; a running
 * loop stops once poller no longer points at its own thread. Replacing or clearing the alias
 * therefore retires the old loop after its current request and sleep. addListener, removeListener
 * and the listener snapshot in receive share the same class lock, so listeners can change while
 * messages are delivered.
 */
package com.pj.medical.patient.chat.JPush;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.bmob.im.BmobUserManager;

import com.pj.medical.R;
import com.pj.medical.patient.chat.BmobChatManager;
import com.pj.medical.patient.chat.bean.PJMsg;
import com.pj.medical.patient.chat.ifc.EventListener;
import com.pj.medical.patient.chat.ifc.OnReceiveListener;
import com.pj.medical.patient.tools.HttpConnect;

/**
 * 推送别名：登录时设为 bombusername，退出时设为 ""。
 * 别名不为空时每 2 秒向服务器取一次推送（GET push/poll?alias=别名，返回并清空该别名的队列，
 * 每项 {"extras":{...},"content":"..."}），逐项交给 BmobChatManager.createReceiveMsg；
 * 收到的聊天消息交给打开的聊天界面（addListener），没有时发通知。
 */
public class SetAlias {

	private static String alias = "";
	/**
	 * volatile, so the loop's poller == self check sees a replacement made by set on another
	 * thread without taking the lock.
	 */
	private static volatile Thread poller;
	private static final List<EventListener> listeners = new ArrayList<EventListener>();
	/**
	 * Incremented before each notify, so the first notification gets id 1 and each later one a new
	 * id that does not replace an earlier one.
	 */
	private static int notifyId;

	public static int set(Context context, String alias) {
		// The application context lets the poller thread and queued callbacks outlive the calling
		// screen without holding onto it.
		final Context ctx = context.getApplicationContext();
		final String name = alias == null ? "" : alias;
		// The username is updated even when the early return below follows.
		BmobUserManager.setCurrentUsername(name);
		synchronized (SetAlias.class) {
			// Example: calling set(ctx, "a") twice starts only one thread, and calling set(ctx,
			// "") while the alias is already empty changes nothing.
			if (name.equals(SetAlias.alias) && (poller != null || name.length() == 0)) {
				return 0;
			}
			SetAlias.alias = name;
			// Clearing poller before any new thread is made means the old loop's identity check
			// fails, whether or not a new alias follows.
			poller = null;
			if (!TextUtils.isEmpty(name)) {
				poller = new Thread() {
					@Override
					public void run() {
						// Passing this lets the loop compare poller with its own thread.
						poll(ctx, name, this);
					}
				};
				// A daemon thread does not keep the process alive on its own.
				poller.setDaemon(true);
				poller.start();
			}
		}
		// The result is 0 on every path.
		return 0;
	}

	public static synchronized void addListener(EventListener listener) {
		listeners.add(listener);
	}

	public static synchronized void removeListener(EventListener listener) {
		listeners.remove(listener);
	}

	private static void poll(final Context ctx, String name, Thread self) {
		// Posting to the main looper makes receive, createReceiveMsg and the listeners run on the
		// UI thread.
		Handler handler = new Handler(Looper.getMainLooper());
		while (poller == self) {
			try {
				String result = HttpConnect.ConnectByGet("push/poll?alias=" + URLEncoder.encode(name, "UTF-8"), "");
				// Only a reply whose trimmed text begins with "[" is parsed; null or any other
				// reply is skipped for this round.
				if (result != null && result.trim().startsWith("[")) {
					JSONArray items = new JSONArray(result);
					// poller is checked again per item, so a retired loop stops posting the rest
					// of a batch.
					for (int i = 0; i < items.length() && poller == self; i++) {
						final JSONObject item = items.getJSONObject(i);
						handler.post(new Runnable() {
							@Override
							public void run() {
								receive(ctx, item);
							}
						});
					}
				}
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 一条推送：extras 带 messageid 的是聊天消息，带 type 的是系统通知（9、10、100） */
	private static void receive(final Context ctx, JSONObject item) {
		// Items without an extras object are dropped.
		JSONObject extras = item.optJSONObject("extras");
		if (extras == null) {
			return;
		}
		final String content = item.optString("content");
		BmobChatManager.getInstance(ctx).createReceiveMsg(extras.toString(), new OnReceiveListener() {

			@Override
			public void onSuccess(PJMsg pjMsg) {
				List<EventListener> open;
				synchronized (SetAlias.class) {
					// Delivery works on a copy taken under the lock, so a listener that adds or
					// removes listeners while handling a message cannot disturb the loop below.
					open = new ArrayList<EventListener>(listeners);
				}
				// A notification is shown only when no listener is registered; otherwise the
				// listeners get the message instead.
				if (open.isEmpty()) {
					notifyMessage(ctx, content);
				}
				for (EventListener listener : open) {
					listener.onMessage(pjMsg);
				}
			}

			@Override
			public void onFailure(int error, String msg) {
			}
		}, content);
	}

	/** 新消息通知 */
	public static void notifyMessage(Context context, String text) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// API 26 and above require a channel; creating "chat" again on each call is allowed and
		// only updates its name.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("chat", "聊天消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "chat");
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(context.getString(R.string.app_name))
				.setContentText(text).setAutoCancel(true);
		manager.notify(++notifyId, builder.build());
	}
}
