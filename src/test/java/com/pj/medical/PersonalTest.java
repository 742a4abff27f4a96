/*
 * Drives the patient app's personal tab end to end under Robolectric against an in-process
 * MedServer, checking both the toasts shown and the server's JSON records. Each test creates
 * accounts with user(), some seed server tables through the row and log helpers, then login()
 * opens the tab before rows, dialogs and forms are tapped. login() must come before any helper
 * that reads main or ctl, since only it sets them and each later login replaces them. The other
 * helpers stand in for the outside world the screens call on (share chooser, gallery, birthday
 * popup, QR scanner, touch drags), feeding results back through Robolectric shadows and idling the
 * main looper so queued work runs.
 */
package com.pj.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.activity.PatientMainActivity;
import com.pj.medical.patient.activity.main.DoctorInfoActivity;
import com.pj.medical.patient.activity.personal.HealthCardActivity;
import com.pj.medical.patient.activity.personal.HealthWalletActivity;
import com.pj.medical.patient.activity.personal.InputInviteCodeActivity;
import com.pj.medical.patient.activity.personal.JiFenActivity;
import com.pj.medical.patient.activity.personal.MyDoctorActivity;
import com.pj.medical.patient.activity.personal.MyInviteActivity;
import com.pj.medical.patient.activity.personal.UserInfoActivity;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.fragment.personal.PersonalCenterFragment;
import com.pj.medical.patient.myservice.ShareService;

import server.Accounts;
import server.MedServer;

/** The patient's personal tab. */
public class PersonalTest extends JobTest {

	/**
	 * Controller of the main screen built by the latest login(); one test drives it through stop
	 * and restart, and the scan test hands it to leaveWhileLoading.
	 */
	private ActivityController<PatientMainActivity> ctl;
	private PatientMainActivity main;

	@Test
	public void promptStoresInvitationCode() {
		// Two accounts so that b can enter a's own code in the prompt tagged inputCodeDialog,
		// which login() has made the main screen show.
		JsonObject a = user("13800000001"), b = user("13800000002");
		login(b);
		enterInPrompt(code(a));
		waitFor("accepted", () -> str(R.string.invitationcode_ok).equals(toast()));
		// The referrer is read from the server's record of b, and the prompt must have closed once
		// the code was accepted.
		assertEquals(code(a), b.getAsJsonObject("profiler").get("referrercode").getAsString());
		assertNull(main.getSupportFragmentManager().findFragmentByTag("inputCodeDialog"));
	}

	@Test
	public void invitationCodeRefusals() {
		JsonObject a = user("13800000001"), b = user("13800000002");
		login(b);
		// The empty code's toast is read right after the looper idles, with no waiting, while the
		// unknown and the valid code are waited for.
		enterInPrompt("");
		assertEquals("请输入邀请码！", toast());
		enterInPrompt("000000");
		waitFor("unknown code", () -> str(R.string.invitationcode_valid_faild).equals(toast()));
		enterInPrompt(code(a));
		waitFor("accepted", () -> str(R.string.invitationcode_ok).equals(toast()));
		// the screen's profile still has no referrer, so My invite offers the entry; the server refuses
		row(13);
		click(next(MyInviteActivity.class), R.id.my_input_invite_title_tx);
		InputInviteCodeActivity input = next(InputInviteCodeActivity.class);
		type(input, R.id.input_invite_code, "900001");
		click(input, R.id.input_invite_code_bt);
		waitFor("already filled", () -> str(R.string.invitationcode_error_hasfilled).equals(toast()));
		// After the refusal the input screen finishes itself, and b keeps the referrer it got from
		// the prompt.
		assertTrue(input.isFinishing());
		assertEquals(code(a), b.getAsJsonObject("profiler").get("referrercode").getAsString());
	}

	@Test
	public void noCodeStopsThePrompt() {
		JsonObject b = user("13800000002");
		login(b);
		// The no-code choice must outlast the session: the second login builds a new main screen
		// and no prompt is attached to it.
		prompt().getView().findViewById(R.id.no_invita).performClick();
		login(b);
		assertNull(main.getSupportFragmentManager().findFragmentByTag("inputCodeDialog"));
	}

	@Test
	public void myInviteShowsCodeAndQrAndShareEarnsPointsOnceADay() throws Exception {
		JsonObject u = user("13800000001");
		login(u);
		runVersionService();
		row(13);
		MyInviteActivity invite = next(MyInviteActivity.class);
		assertEquals(code(u), text(invite, R.id.my_invite_code));
		// Copies the QR bitmap's pixels and decodes them with ZXing; PURE_BARCODE tells the reader
		// the image holds only the code, with no scene around it.
		Bitmap qr = ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.my_qrcode)).getDrawable()).getBitmap();
		int w = qr.getWidth(), h = qr.getHeight();
		int[] px = new int[w * h];
		qr.getPixels(px, 0, w, 0, 0, w, h);
		String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
		// The payload has the same 1:2:: form that scannedInvitationQrFillsTheCode feeds to the
		// scanner, ending in the user's own code.
		assertEquals(server.base + "pj/download.html?1:2::" + code(u), decoded);
		share(invite, code(u));
		share(invite, code(u));
		// Two shares on one day must leave the total at 100, the once-a-day rule the test's name
		// states, both on the server and in the app's cached profile.
		assertEquals(100, u.getAsJsonObject("profiler").get("totalpoint").getAsInt());
		assertEquals(100, CustomApplcation.getInstance().getUserProfile().getTotalpoint());
	}

	@Test
	public void profileEditIsStoredAndShown() throws Exception {
		JsonObject u = user("13800000001");
		login(u);
		personal().findViewById(R.id.myinfo).performClick();
		UserInfoActivity info = next(UserInfoActivity.class);
		type(info, R.id.name, "李小梅");
		click(info, R.id.check_femaile);
		// The month is passed as written, 5 for May, and must be stored as 1990-05-20 00:00:00;
		// choosing check_femaile must be stored as sex 1.
		pickBirthday(info, 1990, 5, 20);
		type(info, R.id.phone, "13912345678");
		pickPicture(info, "a.jpg");
		click(info, R.id.loginbt);
		waitFor("saved", () -> "个人信息修改成功".equals(toast()));
		assertEquals("李小梅|1|1990-05-20 00:00:00|13912345678", u.get("name").getAsString() + "|" + u.get("sex").getAsString()
				+ "|" + u.get("birthday").getAsString() + "|" + u.get("mobile").getAsString());
		// The picked picture is uploaded, so the avatar must point under the server's files/ path.
		assertTrue(u.get("avatar").getAsString().startsWith(server.base + "files/"));
		// The name is also written into the patient table row that has this user's id.
		assertEquals("李小梅", server.first("patient", MedServer.eq("userId", u.get("id"))).get("name").getAsString());
		// Stopping and restarting the main screen makes the tab show its header again, which must
		// now carry the new name.
		ctl.pause().stop().restart().start().resume();
		assertEquals("李小梅", ((TextView) personal().findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void profileChecks() throws Exception {
		JsonObject u = user("13800000001");
		login(u);
		personal().findViewById(R.id.myinfo).performClick();
		UserInfoActivity info = next(UserInfoActivity.class);
		type(info, R.id.name, "");
		click(info, R.id.loginbt);
		assertEquals("名字不能为空", toast());
		type(info, R.id.name, "李小梅");
		// The birthday field must show today's date: on any day but 31 December this pick lies in
		// the future.
		pickBirthday(info, Calendar.getInstance().get(Calendar.YEAR), 12, 31);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(info, R.id.birthday));
		// pickPicture writes JPEG data under either name, so this refusal rests on the .png file
		// name alone.
		pickPicture(info, "a.png");
		assertEquals(str(R.string.picture_format_error), toast());
		type(info, R.id.phone, "12345");
		click(info, R.id.loginbt);
		waitFor("refused", () -> "手机号格式不正确".equals(toast()));
		// The server refused the save, so the name stays at its starting value, which for a new
		// account the assertion expects to be the phone number.
		assertEquals("13800000001", u.get("name").getAsString());
	}

	@Test
	public void myDoctorsAreThoseOfOrdersAndFollows() {
		JsonObject u = user("13800000001"), other = user("13800000002");
		// u reaches doctor 1 through an order and a follow, doctor 3 through a follow, and has one
		// order with no doctor; other's follow of doctor 2 must not be listed.
		row("order", "userId", u, "doctorId", 1);
		row("order", "userId", u, "sickness", "头痛");
		row("follow", "userId", u, "doctorId", 3);
		row("follow", "userId", u, "doctorId", 1);
		row("follow", "userId", other, "doctorId", 2);
		login(u);
		row(5);
		MyDoctorActivity my = next(MyDoctorActivity.class);
		// Lets 800 ms of looper time pass so the screen's delayed loading can begin before the
		// list is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		ListView list = my.findViewById(android.R.id.list);
		waitFor("doctors", () -> list.getAdapter().getCount() == 4);
		assertEquals("王明", rowText(list, 1, R.id.my_doctor_doctor_name));
		assertEquals("张丽", rowText(list, 2, R.id.my_doctor_doctor_name));
		assertEquals("儿科-" + str(R.string.doctor_title1), rowText(list, 2, R.id.my_doctor_doctor_Title));
		// Position 2, the row shown for 张丽, must open DoctorInfoActivity with doctor 3 as its
		// Serializable extra.
		list.performItemClick(null, 2, 0);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DoctorInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(3, ((Doctor) open.getSerializableExtra("doctor")).getId());
	}

	@Test
	public void pointsShowTotalValueWeekAndRules() {
		JsonObject u = user("13800000001"), other = user("13800000002");
		u.getAsJsonObject("profiler").addProperty("totalpoint", 2500);
		// Today's logs add up to 150 for slot 7, the log of two days ago gives 100 for slot 5, the
		// one of nine days ago falls outside the week, and other's log must be ignored.
		log(u, 0, 100);
		log(u, 0, 50);
		log(u, -2, 100);
		log(u, -9, 300);
		log(other, -1, 100);
		login(u);
		personal().findViewById(R.id.to_my_jifen).performClick();
		JiFenActivity jifen = next(JiFenActivity.class);
		waitFor("points", () -> "2500".equals(text(jifen, R.id.now_inter_tv)));
		// 2500 points are shown as 2.5, that is 1000 points to one yuan.
		assertEquals("2.5", text(jifen, R.id.menoy));
		assertEquals("150", text(jifen, R.id.history_inter7_value));
		assertEquals("100", text(jifen, R.id.history_inter5_value));
		// Yesterday has no log, so slot 6's text is the empty form slot 1 must also show.
		String empty = text(jifen, R.id.history_inter6_value);
		assertEquals(empty, text(jifen, R.id.history_inter1_value));
		ListView rules = jifen.findViewById(R.id.history_inter_details);
		assertEquals(2, rules.getAdapter().getCount());
		View rule = rules.getAdapter().getView(1, null, rules);
		assertEquals("-", ((TextView) rule.findViewById(R.id.history_inter_type)).getText().toString());
		assertEquals("1000", ((TextView) rule.findViewById(R.id.history_inter_num)).getText().toString());
	}

	@Test
	public void walletShowsBalanceAndPointsValue() {
		JsonObject u = user("13800000001");
		u.getAsJsonObject("profiler").addProperty("money", 5.0);
		u.getAsJsonObject("profiler").addProperty("usablepoint", 2500);
		login(u);
		row(7);
		HealthWalletActivity wallet = next(HealthWalletActivity.class);
		// ￥7.5 is the 5.0 balance plus 2500 usable points at 1000 points a yuan.
		assertEquals("5.0|2500|￥7.5", text(wallet, R.id.balance) + "|" + text(wallet, R.id.health_currency) + "|" + text(wallet, R.id.renminbi));
	}

	@Test
	public void couponsAreTheUsersOwnPaged() {
		JsonObject u = user("13800000001"), other = user("13800000002");
		// Twelve coupons for u, each with an uploaded image, and one for other with an empty image
		// url.
		for (int i = 0; i < 12; i++) {
			row("coupon", "userId", u, "imageurl", server.saveFile("c" + i + ".png", new byte[] { 1 }));
		}
		row("coupon", "userId", other, "imageurl", "");
		login(u);
		row(9);
		HealthCardActivity cards = next(HealthCardActivity.class);
		ListView list = cards.findViewById(android.R.id.list);
		waitFor("first page", () -> list.getAdapter().getCount() == 12);
		// the user scrolls to the end and pulls up for the next page
		for (int i = 0; i < 6 && list.getAdapter().getCount() < 14; i++) {
			drag(cards.findViewById(R.id.health_card_listview), -300);
			idleUntil(() -> list.getAdapter().getCount() == 14);
		}
		assertEquals(14, list.getAdapter().getCount());
	}

	@Test
	public void scannedDoctorQrFollowsThatDoctor() {
		JsonObject u = user("13800000001");
		login(u);
		// A 2:1:: payload names a doctor id, here doctor 2, whom the patient must then follow on
		// the server.
		scan("http://dl.example/app?2:1::2");
		waitFor("followed", () -> str(R.string.fllow_ok).equals(toast()));
		assertNotNull(server.first("follow", MedServer.eq("userId", u.get("id")).and(MedServer.eq("doctorId", 2))));
	}

	@Test
	public void scannedInvitationQrFillsTheCode() {
		JsonObject a = user("13800000001"), b = user("13800000002");
		login(b);
		scan("http://dl.example/app?1:2::" + code(a));
		waitFor("accepted", () -> str(R.string.invitationcode_ok).equals(toast()));
		assertEquals(code(a), b.getAsJsonObject("profiler").get("referrercode").getAsString());
	}

	@Test
	public void scanRefusals() {
		login(user("13800000001"));
		scan("hello");
		// A text with no payload is refused with qr_error at once, and the unknown doctor 99 adds
		// no follow row.
		assertEquals(str(R.string.qr_error), toast());
		scan("http://dl.example/app?2:1::99");
		waitFor("unknown doctor", () -> "该医生不存在".equals(toast()));
		assertTrue(server.table("follow").isEmpty());
	}

	/** The server holds a scanned invitation code, then a scanned doctor, until the patient has left the app. */
	@Test
	public void scanLeftWhileLoadingTakesNoLateAnswer() {
		JsonObject a = user("13800000001"), b = user("13800000002");
		login(b);
		leaveWhileLoading(ctl, b, () -> scan("http://dl.example/app?1:2::" + code(a)));
		// the scanner the app opened is done with
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// A second login gives a new main screen and controller for the doctor scan.
		login(b);
		leaveWhileLoading(ctl, b, () -> scan("http://dl.example/app?2:1::2"));
	}

	@Test
	public void aUserWithoutANameSeesHisTab() {
		JsonObject u = user("13800000001");
		// Without a name field the tab shows an empty name and still shows the login name.
		u.remove("name");
		login(u);
		assertEquals("", ((TextView) personal().findViewById(R.id.name)).getText().toString());
		assertEquals("13800000001", ((TextView) personal().findViewById(R.id.loginname)).getText().toString());
	}

	// ---- helpers ----

	private JsonObject user(String phone) {
		// Every account gets the password login() types.
		return Accounts.newUser(server, phone, "abc123");
	}

	private static String code(JsonObject u) {
		// The user's own invitation code is the selfcode in the profiler object.
		return u.getAsJsonObject("profiler").get("selfcode").getAsString();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Builds one record from the user's id under userField plus one more field, turned into a JSON
	 * tree through MedServer.GSON so numbers and strings both fit.
	 */
	private void row(String table, String userField, JsonObject u, String field, Object value) {
		JsonObject o = new JsonObject();
		o.add(userField, u.get("id"));
		o.add(field, MedServer.GSON.toJsonTree(value));
		server.insert(table, o);
	}

	private void log(JsonObject u, int days, int value) {
		// Shifts the current moment by days, so -2 means two days ago at the present time of day.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		row("pointlog", "userId", u, "value", value);
		// Sets createtime on the table's last entry, which this takes to be the row just inserted.
		server.table("pointlog").get(server.table("pointlog").size() - 1).addProperty("createtime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()));
	}

	/** Logs in, keeping the main screen's controller, and opens the personal tab. */
	private void login(JsonObject u) {
		// The main screen is built with setup(), which brings it to resumed, before the mi_menu1
		// tab is clicked.
		fillLogin(R.id.lm_patient, u.get("loginname").getAsString(), "abc123");
		ctl = Robolectric.buildActivity(PatientMainActivity.class, started(PatientMainActivity.class)).setup();
		main = ctl.get();
		click(main, R.id.mi_menu1);
	}

	private View personal() {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof PersonalCenterFragment) {
				return f.getView();
			}
		}
		// null when no PersonalCenterFragment is attached, for instance before the tab was opened.
		return null;
	}

	/**
	 * Positions used here: 5 my doctors, 7 wallet, 9 coupons, 13 my invite, 15 scanner.
	 */
	private void row(int position) {
		((ListView) main.findViewById(R.id.personal_center_listview)).performItemClick(null, position, 0);
		// Idling runs the click's queued work so the started activity is recorded before next() or
		// a shadow reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private DialogFragment prompt() {
		return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("inputCodeDialog");
	}

	private void enterInPrompt(String code) {
		((TextView) prompt().getView().findViewById(R.id.invitationcode)).setText(code);
		prompt().getView().findViewById(R.id.insert_invita).performClick();
		// Idles so the prompt's click handling, and any request it starts, is processed before the
		// caller reads toasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String rowText(ListView list, int position, int id) {
		// Builds a fresh row view from the adapter with no view to reuse, so the text is whatever
		// the adapter binds for that position.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Picks a target in the share chooser: the chooser reports it, which starts ShareService. */
	private static void share(MyInviteActivity invite, String code) throws Exception {
		// Clears earlier services so getNextStartedService below returns the one this share
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		click(invite, R.id.share_bt);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(code, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		// Fires every IntentSender found in the chooser's extras, the chooser's report of the
		// chosen target.
		for (String key : chooser.getExtras().keySet()) {
			if (chooser.getExtras().get(key) instanceof IntentSender) {
				((IntentSender) chooser.getExtras().get(key)).sendIntent(invite, 0, null, null, null);
			}
		}
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ShareService.class.getName(), service.getComponent().getClassName());
		// Baseline toast count so an earlier 分享成功 toast cannot satisfy the wait for this share.
		int toasts = ShadowToast.shownToastCount();
		// The recorded service intent is not run by itself, so the service is built and created
		// from it here.
		Robolectric.buildService(ShareService.class, service).create();
		waitFor("shared", () -> ShadowToast.shownToastCount() > toasts && "分享成功".equals(toast()));
	}

	private static void pickBirthday(UserInfoActivity info, int year, int month, int day) {
		click(info, R.id.birthday);
		// In the popup, child 1 holds the year, month and day pickers in that order, and child 0's
		// second child applies the choice.
		ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ViewGroup pickers = (ViewGroup) root.getChildAt(1);
		((NumberPicker) pickers.getChildAt(0)).setValue(year);
		((NumberPicker) pickers.getChildAt(1)).setValue(month);
		((NumberPicker) pickers.getChildAt(2)).setValue(day);
		((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
	}

	/** The gallery answers with a picture file. */
	private static void pickPicture(UserInfoActivity info, String name) throws Exception {
		// Clicks first so the gallery request is recorded before the file is written and the
		// result is delivered.
		click(info, R.id.userimage);
		File f = new File(info.getCacheDir(), name);
		// A 40 by 40 red bitmap saved as JPEG at quality 90 into the cache directory under the
		// given name.
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Intent ask = shadowOf(info).getNextStartedActivityForResult().intent;
		// Answers the recorded request with RESULT_OK and the file's Uri as the data.
		shadowOf(info).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	/** The camera scanner reads the given text. */
	private void scan(String text) {
		// The text is stored in the config preferences before the scanner starts, then the result
		// CaptureActivity sets is handed back to the main screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("scan_text", text).commit();
		row(15);
		Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
		CaptureActivity capture = start(CaptureActivity.class, ask);
		shadowOf(main).receiveResult(ask, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drag down (dy > 0) or up (dy < 0) through the middle of a view. */
	/** Lets the app work for up to two seconds, until the condition holds. */
	private static void idleUntil(BooleanSupplier done) {
		// The condition is tested first, so the loop returns at once when it already holds, and
		// after two seconds it gives up without failing.
		for (long end = System.currentTimeMillis() + 2000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(20);
		}
	}

	private static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		// Down drags start at y 100 and up drags at 400; with dy -300 the moves go 340, 280, 220,
		// 160, 100.
		float x = 100, y = dy > 0 ? 100 : 400;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			// Five moves of dy/5 each, 10 ms apart, with the lift at 60 ms.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
