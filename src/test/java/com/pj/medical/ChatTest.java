/*
 * Robolectric tests that drive the patient and doctor sides of the order chat against the test
 * server: text, picture, location and voice messages, outpatient booking, closing a consultation,
 * and the notices pushed to the other side. One app plays both phones, so phone() swaps the local
 * message table between per-account copies, and asPatient or asDoctor switches the account and
 * logs in. Each test calls consultation() first to create the order, then a login, then opens the
 * chat through the order details or the doctor's history list. hold and release take rows out of
 * the server's push table and put them back, so a test controls when the other side receives a
 * message.
 */
package com.pj.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.im.config.BmobConfig;
import cn.bmob.im.util.BmobUtils;
import cn.bmob.v3.Bmob;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.activity.MapActivity;
import com.pj.medical.doctor.activity.worksattion.ActivityAdvice;
import com.pj.medical.doctor.fragment.mypatients.MyPatientsFragment_History;
import com.pj.medical.doctor.fragment.workstation.OutpatientDesc;
import com.pj.medical.patient.activity.OrderDetailsActivity;
import com.pj.medical.patient.activity.main.DoctorAppointmentActivity;
import com.pj.medical.patient.activity.personal.MyOrderActivity;
import com.pj.medical.patient.chat.BmobChatManager;
import com.pj.medical.patient.chat.JPush.SetAlias;
import com.pj.medical.patient.chat.adapter.ImageBrowserActivity;
import com.pj.medical.patient.chat.ui.ChatActivity;
import com.pj.medical.patient.db.MySQLiteOpenHelper;

import server.Accounts;
import server.MedServer;

/** Chat between a patient and a doctor through the push relay, and pushed notices. */
public class ChatTest extends JobTest {

	/**
	 * The patient's chat id is "0_" + PHONE, and DOCTOR is the doctor's chat id in the same form
	 * with prefix 1.
	 */
	private static final String PHONE = "13800000031", DOCTOR = "1_13900000001";
	private final Application app = RuntimeEnvironment.getApplication();
	private JsonObject u, order;
	private FragmentActivity main;
	/**
	 * Name of the account whose messages are in PJMsg now; it is null until the first switch.
	 */
	private String phone;
	/**
	 * Controller of the open chat screen, kept so that leave() can tear it down; it is null when
	 * no chat is open.
	 */
	private ActivityController<ChatActivity> chat;

	/**
	 * Runs before each test because both fields are static and would otherwise carry one test's
	 * objects into the next.
	 */
	@Before
	public void freshChat() throws Exception {
		// the chat manager keeps the first context it gets and the receiver its open chats: here a former test's
		Field f = BmobChatManager.class.getDeclaredField("INSTANCE");
		f.setAccessible(true);
		f.set(null, null);
		f = SetAlias.class.getDeclaredField("listeners");
		f.setAccessible(true);
		((List<?>) f.get(null)).clear();
	}

	/** A patient 张小山 in consultation (status 1) with 王明, the order's chat id set as the doctor's accept sets it. */
	private void consultation() {
		u = Accounts.newUser(server, PHONE, "abc123");
		u.addProperty("name", "张小山");
		JsonObject self = server.first("patient", MedServer.eq("userId", u.get("id")));
		self.addProperty("name", "张小山");
		self.addProperty("idcard", "110101199003071233");
		// The order has no id in this JSON; the server assigns it on insert.
		order = MedServer.GSON.fromJson("{doctorId:1,status:1,ordertype:0,price:0,payment:0,sickness:'咳嗽',createtime:'2024-05-01 08:00:00'}", JsonObject.class);
		order.add("userId", u.get("id"));
		order.add("patientId", self.get("id"));
		server.insert("order", order);
		// The chat id joins both chat ids and the order id, e.g. "0_13800000031" + "1_13900000001"
		// + id, so it can only be set after insert.
		order.addProperty("groupid", "0_" + PHONE + DOCTOR + order.get("id"));
	}

	/** One app plays both phones: the local messages of each account are kept apart. */
	private void phone(String who) {
		// The chat screen is closed before the tables are swapped, so it does not write into the
		// other account's messages.
		leave();
		SetAlias.set(app, "");
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(app);
		SQLiteDatabase db = helper.getWritableDatabase();
		for (String t : new String[] { phone, who }) {
			if (t != null) {
				// "WHERE 0" copies PJMsg's columns but no rows, giving each account an empty table
				// on first use; on the first call phone is null, so only m_patient is made.
				db.execSQL("CREATE TABLE IF NOT EXISTS m_" + t + " AS SELECT * FROM PJMsg WHERE 0");
			}
		}
		if (phone != null) {
			// Replaces the saved copy of the outgoing account with what PJMsg holds now.
			db.execSQL("DELETE FROM m_" + phone);
			db.execSQL("INSERT INTO m_" + phone + " SELECT * FROM PJMsg");
		}
		db.execSQL("DELETE FROM PJMsg");
		// For example, switching from "patient" to "doctor" saves PJMsg into m_patient, then loads
		// m_doctor, which is empty the first time.
		db.execSQL("INSERT INTO PJMsg SELECT * FROM m_" + who);
		helper.close();
		phone = who;
	}

	/** Opens the chat screen the app started. */
	private ChatActivity open() {
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), i.getComponent().getClassName());
		// setup() takes the screen through create, start and resume with the intent the app built,
		// just as if the app had opened it.
		chat = Robolectric.buildActivity(ChatActivity.class, i).setup();
		return chat.get();
	}

	/** The user leaves the chat screen. */
	private void leave() {
		if (chat != null) {
			// The screen is taken through pause, stop and destroy in order, as it would be when
			// the user leaves it.
			chat.pause().stop().destroy();
			chat = null;
		}
	}

	private void asPatient() {
		phone("patient");
		main = loginPatient(PHONE, "abc123");
	}

	private void asDoctor() {
		phone("doctor");
		main = loginDoctor("13900000001", "123456");
	}

	/** The patient's personal tab, 我的订单, then the order's details. */
	private OrderDetailsActivity details() {
		// Index 4 of the personal list is 我的订单.
		click(main, R.id.mi_menu1);
		((ListView) main.findViewById(R.id.personal_center_listview)).performItemClick(null, 4, 0);
		// Waits until exactly one order row shows; position 1 is then that order, since list()
		// counts rows apart from the header view.
		ListView lv = list(next(MyOrderActivity.class).findViewById(R.id.my_report_listview), 1);
		lv.performItemClick(null, 1, 0);
		OrderDetailsActivity d = next(OrderDetailsActivity.class);
		// Waits until the latest dialog, shown while the details load, is no longer showing.
		waitFor("details", () -> !ShadowAlertDialog.getLatestDialog().isShowing());
		return d;
	}

	/** The order's details, then 对话. */
	private ChatActivity patientChat() {
		click(details(), R.id.order_details_last);
		return open();
	}

	/** The doctor's My patients, 历史, then the order's row. */
	private ChatActivity doctorChat() {
		main.findViewById(R.id.my_patient_menu).performClick();
		// Lets the menu's fragment attach before its history tab is clicked.
		idle();
		click(main, R.id.mypatients_menu_history);
		// Searches the children of each top fragment for the history fragment that is added,
		// skipping null slots in the fragment lists.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			List<Fragment> in = f == null ? null : f.getChildFragmentManager().getFragments();
			for (int i = 0; in != null && i < in.size(); i++) {
				if (in.get(i) instanceof MyPatientsFragment_History && in.get(i).isAdded()) {
					ListView lv = list(in.get(i).getView().findViewById(R.id.mypatients_history_list), 1);
					// Clicks the row view itself, built for position 1, the first history row past
					// the header.
					lv.getAdapter().getView(1, null, lv).performClick();
					return open();
				}
			}
		}
		throw new AssertionError("no history");
	}

	private static void idle() {
		// Advances the main looper clock by one second, so that posted and delayed tasks run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static ListView list(View v, int rows) {
		ListView lv = ((PullToRefreshListView) v).getRefreshableView();
		idle();
		// Header and footer views are subtracted, so rows counts data rows only.
		waitFor(rows + " rows", () -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == rows);
		return lv;
	}

	private static ListView rows(ChatActivity chat, int n) {
		ListView lv = chat.findViewById(R.id.mListView);
		// Unlike list(), the whole adapter count is used here, with no header subtraction.
		waitFor(n + " messages", () -> lv.getAdapter().getCount() == n);
		return lv;
	}

	private static View row(ListView lv, int i) {
		// Builds a new view with no recycled view, so it shows the adapter's data as it is at the
		// time of the call.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String said(ListView lv, int i) {
		return ((TextView) row(lv, i).findViewById(R.id.tv_message)).getText().toString();
	}

	/** Whether row i is one of mine (shown with its send status). */
	private static boolean mine(ListView lv, int i) {
		return row(lv, i).findViewById(R.id.tv_send_status).getVisibility() == View.VISIBLE;
	}

	/** Sends a text, and waits until it is stored on this phone. */
	private void send(ChatActivity chat, String text) {
		// Counting first means that waiting for n + 1 shows this one message was stored.
		int n = local().size();
		type(chat, R.id.edit_user_comment, text);
		click(chat, R.id.btn_chat_send);
		waitFor("stored", () -> local().size() == n + 1);
	}

	/** The contents of the messages stored on this phone. */
	private List<String> local() {
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(app);
		List<String> out = new ArrayList<String>();
		// Reads PJMsg, which holds the messages of the account that phone() loaded last.
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT content FROM PJMsg", null);
		while (c.moveToNext()) {
			out.add(c.getString(0));
		}
		c.close();
		helper.close();
		return out;
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the tasks the click posted, so the toast or the next screen exists before the
		// caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The stored message whose appdata or content starts so. */
	private JsonObject message(String start) {
		// The one-element array lets the lambda hand out the message it matched.
		JsonObject[] m = new JsonObject[1];
		// A message matches when its appdata or its content starts with the prefix; the first
		// match among this conversation's messages is returned.
		waitFor(start, () -> (m[0] = messages().stream().filter(o -> (o.has("appdata") && o.get("appdata").getAsString().startsWith(start))
				|| o.get("content").getAsString().startsWith(start)).findFirst().orElse(null)) != null);
		return m[0];
	}

	/** Takes what the relay holds for the alias, as if it had not come yet. */
	private List<JsonObject> hold(String alias) {
		// Reading and removing under the server's lock keeps a delivery from taking a row in
		// between.
		synchronized (server) {
			List<JsonObject> held = server.find("push", MedServer.eq("alias", alias));
			server.table("push").removeAll(held);
			return held;
		}
	}

	private void release(List<JsonObject> held) {
		synchronized (server) {
			// Puts the rows back at the end of the push table; releasing the same list twice
			// leaves each row there twice.
			server.table("push").addAll(held);
		}
	}

	/** The microphone: records a few bytes into the recorder's file between the two taps of 语音, and sends them. */
	private byte[] record(ChatActivity chat) throws Exception {
		// The first tap of 语音 starts recording and sets voicePath, which is read next.
		click(chat, R.id.btn_chat_voice);
		Field f = ChatActivity.class.getDeclaredField("voicePath");
		f.setAccessible(true);
		byte[] voice = "#!AMR\n0123456789".getBytes();
		// Writes the bytes where the recorder would have written them, before the second tap ends
		// the recording and sends it.
		Files.write(Paths.get((String) f.get(chat)), voice);
		chat.findViewById(R.id.btn_chat_voice).performClick();
		return voice;
	}

	private byte[] speak(ChatActivity chat) throws Exception {
		int n = local().size();
		byte[] voice = record(chat);
		waitFor("stored", () -> local().size() == n + 1);
		return voice;
	}

	private static byte[] bytes(File f) {
		try {
			// If the file does not exist yet, this returns null, so a waitFor comparing the file's
			// bytes simply keeps waiting.
			return Files.readAllBytes(f.toPath());
		} catch (IOException e) {
			return null;
		}
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private List<JsonObject> messages() {
		// Reads the server's messages for this order's chat id.
		return find("bmob_PJMsg", MedServer.eq("conversationId", order.get("groupid").getAsString()));
	}

	/** Rows of a table, read while the server is not writing it. */
	private List<JsonObject> find(String table, Predicate<JsonObject> p) {
		synchronized (server) {
			return server.find(table, p);
		}
	}

	private List<String> notices() {
		List<String> out = new ArrayList<String>();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			// String.valueOf turns a notice with no text into "null" rather than failing.
			out.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		return out;
	}

	@Test
	public void patientAndDoctorTalkThroughTheRelayAndKeepTheHistory() {
		consultation();
		asPatient();
		ChatActivity chat = patientChat();
		send(chat, "医生您好");
		ListView lv = rows(chat, 1);
		assertEquals("医生您好", said(lv, 0));
		assertTrue(mine(lv, 0));
		JsonObject m = messages().get(0);
		// The sender is stored as the patient's chat id; msgType 0 is plain text.
		assertEquals("0_" + PHONE, m.get("belongId").getAsString());
		assertEquals(0, m.get("msgType").getAsInt());
		// One recent-chat row per side; the doctor's row counts one unread message.
		waitFor("recent rows", () -> server.table("bmob_PJRecent").size() == 2);
		JsonObject peer = server.first("bmob_PJRecent", MedServer.eq("belongId", DOCTOR));
		assertEquals("0_" + PHONE, peer.get("targetUser").getAsString());
		assertEquals(1, peer.get("counter").getAsInt());

		asDoctor();
		// The notice reads "sender name:text", and an empty push table shows the message was
		// delivered.
		waitFor("notified", () -> notices().contains("张小山:医生您好"));
		assertTrue(server.table("push").isEmpty());
		chat = doctorChat();
		lv = rows(chat, 1);
		assertEquals("医生您好", said(lv, 0));
		assertTrue(!mine(lv, 0));
		send(chat, "请描述一下症状");
		// The chat is reopened so that the rows come from this phone's stored history.
		leave();
		lv = rows(doctorChat(), 2);
		assertEquals("请描述一下症状", said(lv, 1));
		assertTrue(mine(lv, 1));

		// Back on the patient's phone, the history restored by phone() holds the first message,
		// and the answer arrives by push.
		asPatient();
		waitFor("answer", () -> notices().contains("王明:请描述一下症状"));
		lv = rows(patientChat(), 2);
		assertEquals("医生您好", said(lv, 0));
		assertTrue(mine(lv, 0));
		assertEquals("请描述一下症状", said(lv, 1));
		assertTrue(!mine(lv, 1));
	}

	@Test
	public void twoMessagesSentBackToBackShowInTheOrderSent() {
		consultation();
		asPatient();
		ChatActivity chat = patientChat();
		send(chat, "第一条");
		send(chat, "第二条");
		asDoctor();
		// Both messages are stored before the chat opens, so the order seen comes from storage.
		waitFor("both received", () -> local().size() == 2);
		ListView lv = rows(doctorChat(), 2);
		assertEquals("第一条", said(lv, 0));
		assertEquals("第二条", said(lv, 1));
	}

	@Test
	public void aPictureAndALocationArriveInTheOpenChat() throws Exception {
		consultation();
		asPatient();
		ChatActivity chat = patientChat();
		File f = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 60 by 40 JPEG stands in for the picked photo.
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		click(chat, R.id.btn_chat_picture);
		// Answers the picker that the picture button started with the file's uri.
		shadowOf(chat).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		waitFor("report", () -> "上传报告成功!".equals(toast()));
		String url = message(server.base + "files/").get("content").getAsString();
		// Sending the picture also files a report for the patient, of type 3.
		JsonObject report = server.first("medicinereport", MedServer.eq("patientID", order.get("patientId")));
		assertEquals(3, report.get("type").getAsInt());
		waitFor("picture relayed", () -> server.table("push").size() == 1);
		click(chat, R.id.btn_chat_location);
		Intent map = started(MapActivity.class);
		assertEquals(1, map.getIntExtra("type", 0));
		shadowOf(chat).receiveResult(map, Activity.RESULT_OK, new Intent());
		ListView lv = rows(chat, 2);
		assertTrue(mine(lv, 0) && mine(lv, 1));
		// A location message carries the address, latitude and longitude joined by &, with msgType
		// 3.
		assertEquals(3, message("北京市东城区东长安街天安门&39.908692&116.397477").get("msgType").getAsInt());
		waitFor("location relayed", () -> server.table("push").size() == 2);
		waitFor("stored", () -> local().size() == 2);

		// Holding both pushes lets the doctor's chat open empty and then receive each message
		// while open.
		List<JsonObject> held = hold(DOCTOR);
		asDoctor();
		chat = doctorChat();
		rows(chat, 0);
		// Releases the picture first and the location second, one row each time.
		release(held.subList(0, 1));
		rows(chat, 1);
		release(held.subList(1, 2));
		lv = rows(chat, 2);
		View picture = row(lv, 0).findViewById(R.id.iv_picture);
		assertEquals(View.VISIBLE, picture.getVisibility());
		picture.performClick();
		assertEquals(url, started(ImageBrowserActivity.class).getStringArrayListExtra("photos").get(0));
		try (InputStream in = new URL(url).openStream()) {
			// The doctor's picture links to the same bytes that were uploaded.
			assertTrue(Arrays.equals(bytes(f), in.readAllBytes()));
		}
		View place = row(lv, 1);
		idle();
		// The row shows the address with 附近 added.
		assertEquals("北京市东城区东长安街天安门附近", text(place, R.id.tv_location));
		place.findViewById(R.id.tv_location).performClick();
		Intent shown = started(MapActivity.class);
		assertEquals(2, shown.getIntExtra("type", 0));
		assertEquals(39.908692, shown.getDoubleExtra("latitude", 0), 1e-9);
	}

	@Test
	public void voiceIsDownloadedOnceAndFoundAgainUnderItsName() throws Exception {
		consultation();
		asPatient();
		ChatActivity chat = patientChat();
		byte[] voice = speak(chat);
		ListView lv = rows(chat, 1);
		// A shown length of 1'' matches the "1&" prefix of the stored content, which is the length
		// then the file's url.
		assertEquals("1''", text(row(lv, 0), R.id.tv_voice_length));
		JsonObject m = message("1&" + server.base + "files/");
		assertEquals(4, m.get("msgType").getAsInt());
		m.addProperty("updatedAt", "2030-01-01 08:00:00");

		asDoctor();
		waitFor("notified", () -> notices().contains("张小山:发送了一条语音信息"));
		// Where the doctor's phone stores the voice: the voice directory, the MD5 of the doctor's
		// chat id, the patient's chat id, and the message's createdAt as the name with ".mp3".
		File got = new File(BmobConfig.BMOB_VOICE_DIR + "/" + BmobUtils.string2MD5(DOCTOR) + "/0_" + PHONE + "/" + m.get("createdAt").getAsString() + ".mp3");
		// The row is built only so its binding runs; the download is checked next.
		row(rows(doctorChat(), 1), 0);
		// After download, the stored content points at the local file, e.g. "1&" + got's path, and
		// the file holds the recorded bytes.
		waitFor("downloaded", () -> ("1&" + got.getPath()).equals(local().get(0)) && Arrays.equals(voice, bytes(got)));
		leave();
		// Reopened, the row shows the length with no progress, so it uses the file found by name.
		View again = row(rows(doctorChat(), 1), 0);
		assertEquals("1''", text(again, R.id.tv_voice_length));
		assertEquals(View.VISIBLE, again.findViewById(R.id.tv_voice_length).getVisibility());
		assertTrue(again.findViewById(R.id.progress_load).getVisibility() != View.VISIBLE);
	}

	/** A voice whose file can't be uploaded, and then one whose message can't be stored, are reported as not sent. */
	@Test
	public void aVoiceNotUploadedOrNotStoredIsReportedAsNotSent() throws Exception {
		consultation();
		asPatient();
		ChatActivity chat = patientChat();
		SharedPreferences config = app.getSharedPreferences("config", 0);
		// Nothing listens on port 1 of this host, so the upload fails.
		config.edit().putString("server_url", "http://127.0.0.1:1/").commit();
		record(chat);
		waitFor("upload failed", () -> "语音发送失败".equals(toast()));
		ShadowToast.reset();
		config.edit().putString("server_url", server.base).commit();
		record(chat);
		// Waits for an empty task on Bmob.QUEUE, so the server address is broken again only once
		// that queue reaches this point.
		Bmob.QUEUE.submit(() -> { }).get();
		config.edit().putString("server_url", "http://127.0.0.1:1/").commit();
		waitFor("storing failed", () -> "语音发送失败".equals(toast()));
		// Neither voice reached the server's messages.
		assertTrue(messages().isEmpty());
	}

	@Test
	public void aFailedVoiceDownloadIsNotTakenForASuccess() throws Exception {
		consultation();
		asPatient();
		speak(patientChat());
		String gone = "1&" + server.base + "files/gone";
		// Points the message at a file that the server does not have, before the doctor receives
		// it.
		message("1&").addProperty("content", gone);
		asDoctor();
		waitFor("notified", () -> notices().contains("张小山:发送了一条语音信息"));
		View v = row(rows(doctorChat(), 1), 0);
		waitFor("download ended", () -> v.findViewById(R.id.progress_load).getVisibility() == View.GONE);
		assertEquals(View.GONE, v.findViewById(R.id.tv_voice_length).getVisibility());
		// The stored content keeps the remote url, so the failed download is not recorded as a
		// local file.
		assertEquals(gone, local().get(0));
	}

	@Test
	public void outpatientIsBookedThroughTheChat() {
		consultation();
		asPatient();
		ChatActivity chat = patientChat();
		// On the patient's side the chat button books an outpatient visit; on the doctor's side it
		// ends the consultation.
		assertEquals("预约门诊", text(chat, R.id.chat_bt));
		click(chat, R.id.chat_bt);
		confirm();
		assertEquals("预约请求发送成功！", toast());
		assertEquals("张小山请求预约门诊", message("outPatient&request&" + order.get("id")).get("content").getAsString());
		waitFor("stored", () -> local().size() == 1);

		asDoctor();
		waitFor("request", () -> notices().contains("张小山:张小山请求预约门诊"));
		ListView lv = rows(doctorChat(), 1);
		row(lv, 0).findViewById(R.id.tv_message).performClick();
		confirm();
		assertEquals("已同意用户的预约请求", toast());
		// Acceptance is sent as msgType 5 with appdata "outPatient&accpet&1&" and the order id,
		// spelled as in the code.
		assertEquals(5, message("outPatient&accpet&1&" + order.get("id")).get("msgType").getAsInt());
		waitFor("stored", () -> local().size() == 2);

		asPatient();
		waitFor("accepted", () -> notices().contains("王明:同意了张小山的门诊预约请求！"));
		chat = patientChat();
		lv = rows(chat, 2);
		assertEquals("同意了张小山的门诊预约请求！", said(lv, 1));
		row(lv, 1).findViewById(R.id.tv_message).performClick();
		Intent i = started(DoctorAppointmentActivity.class);
		DoctorAppointmentActivity a = start(DoctorAppointmentActivity.class, i);
		ListView places = a.findViewById(R.id.appoint_list);
		waitFor("workplaces", () -> places.getAdapter().getCount() == 1);
		slot(places.getAdapter().getView(0, null, places)).performClick();
		waitFor("booked", a::isFinishing);
		// Hands the booking screen's result back to the chat, which sends the booking as a third
		// message.
		shadowOf(chat).receiveResult(i, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		lv = rows(chat, 3);
		JsonObject booked = server.first("outpatientorder", MedServer.eq("userId", u.get("id")));
		assertEquals(1, booked.get("doctorId").getAsInt());
		// The shown message's appdata names the new outpatient order's id, and its text is the one
		// shown in the row.
		assertEquals(said(lv, 2), message("outPatient&show&" + booked.get("id")).get("content").getAsString());
		assertTrue(said(lv, 2).startsWith("张小山预约了"));
		waitFor("stored", () -> local().size() == 3);
		row(lv, 2).findViewById(R.id.tv_message).performClick();
		started(OutpatientDesc.class);
	}

	@Test
	public void aRefusedBookingIsAnsweredInText() {
		consultation();
		asPatient();
		click(patientChat(), R.id.chat_bt);
		confirm();
		message("outPatient&request&");
		waitFor("stored", () -> local().size() == 1);
		asDoctor();
		waitFor("request", () -> notices().contains("张小山:张小山请求预约门诊"));
		row(rows(doctorChat(), 1), 0).findViewById(R.id.tv_message).performClick();
		// The negative button refuses; the answer goes out as plain text, msgType 0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已拒绝用户的预约请求", toast());
		assertEquals(0, message("王明拒绝了您的请求！").get("msgType").getAsInt());
		waitFor("stored", () -> local().size() == 2);
	}

	@Test
	public void doctorClosesTheConsultation() {
		consultation();
		asDoctor();
		ChatActivity chat = doctorChat();
		assertEquals("结束咨询", text(chat, R.id.chat_bt));
		click(chat, R.id.chat_bt);
		confirm();
		started(ActivityAdvice.class);
		// Closing sets the order's status to 3 and finishes the chat screen.
		assertEquals(3, order.get("status").getAsInt());
		assertTrue(chat.isFinishing());
		assertEquals("咨询已结束", toast());
		message("王明:结束了您的就诊！");
		// The closing notice is pushed to the patient's chat id.
		waitFor("relayed", () -> find("push", MedServer.eq("alias", "0_" + PHONE)).size() == 1);
		waitFor("stored", () -> local().size() == 1);
	}

	@Test
	public void aMessageIsCopied() {
		consultation();
		asPatient();
		ChatActivity chat = patientChat();
		send(chat, "医生您好");
		row(rows(chat, 1), 0).findViewById(R.id.tv_message).performLongClick();
		confirm();
		assertEquals("医生您好", ((android.text.ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void aPushedNoticeRefreshesThePointsRow() {
		consultation();
		JsonObject p = u.getAsJsonObject("profiler");
		p.addProperty("usablepoint", 20000);
		p.addProperty("totalpoint", 20000);
		// Each "key:value" pair is split and set on the order as a number, giving a cancellable
		// order paid with 30000 points.
		for (String k : new String[] { "status:0", "payment:1", "paidpoint:30000", "paidmoney:0", "ordertype:1", "price:30" }) {
			order.addProperty(k.split(":")[0], Integer.parseInt(k.split(":")[1]));
		}
		asPatient();
		OrderDetailsActivity d = details();
		ListView personal = main.findViewById(R.id.personal_center_listview);
		// Position 1 of the personal list shows usable points, 20000 before cancelling.
		assertEquals("20000", text(personal.getAdapter().getView(1, null, personal), R.id.listview_personal_tv));
		click(d, R.id.cancel_order);
		confirm();
		waitFor("cancelled", () -> "订单已取消".equals(toast()));
		Intent[] service = new Intent[1];
		waitFor("refresh", () -> (service[0] = shadowOf(app).getAllStartedServices().stream()
				.filter(i -> i.getComponent().getClassName().equals(RefreshUserInfoService.class.getName())).findFirst().orElse(null)) != null);
		// Creating the service that the cancel started runs the refresh, as the system would.
		Robolectric.buildService(RefreshUserInfoService.class, service[0]).create();
		// The refund is added: 20000 + 30000 = 50000.
		waitFor("points row", () -> "50000".equals(text(personal.getAdapter().getView(1, null, personal), R.id.listview_personal_tv)));
	}

	@Test
	public void anEmptyTextIsNotSentAndAMessagePushedTwiceIsShownOnce() {
		consultation();
		asPatient();
		ChatActivity chat = patientChat();
		// Text of only spaces is refused with a toast, and no row or message is made.
		type(chat, R.id.edit_user_comment, "  ");
		click(chat, R.id.btn_chat_send);
		assertEquals("请输入内容", toast());
		rows(chat, 0);
		send(chat, "医生您好");
		assertEquals(1, messages().size());
		waitFor("relayed", () -> server.table("push").size() == 1);
		List<JsonObject> held = hold(DOCTOR);
		asDoctor();
		chat = doctorChat();
		release(held);
		// The same push delivered twice must still give one row.
		release(held);
		rows(chat, 1);
		send(chat, "您好");
		// Waits until the doctor has taken every push, duplicates included, before counting rows.
		waitFor("taken", () -> find("push", MedServer.eq("alias", DOCTOR)).isEmpty());
		ListView lv = rows(chat, 2);
		assertEquals("医生您好", said(lv, 0));
		assertEquals("您好", said(lv, 1));
	}
}
