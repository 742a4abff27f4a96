/*
 * Covers screens shared by the patient and doctor apps: system messages, feedback, settings and
 * help, web pages, the full-screen photo, and the app version check. Tests log in through
 * `JobTest` helpers, seed server tables such as `systemmessage` and `appversion`, move through the
 * personal-center lists by tapping rows, and then check toasts, started intents and server rows.
 * `CustomApplcation.update` is static, so it lives on from one test to the next within the JVM,
 * and `forgetUpdate` resets it after each test.
 */
package com.pj.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.activity.AboutUsActivity;
import com.pj.medical.activity.ActivityBigImage;
import com.pj.medical.activity.ActivityWebView;
import com.pj.medical.activity.MsgActivity;
import com.pj.medical.activity.MsgDetailsActivity;
import com.pj.medical.activity.OpinionActivity;
import com.pj.medical.activity.personal.SetAndHelpActivity;
import com.pj.medical.doctor.activity.DoctorMainActivity;
import com.pj.medical.doctor.activity.personal.balance.BalanceActivity;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.activity.PatientMainActivity;
import com.pj.medical.patient.activity.loginandregister.AgrmentActivity;
import com.pj.medical.patient.activity.paient.AddMedicalrecordActivity;
import com.pj.medical.patient.activity.paient.CaseManagmentFragment;
import com.pj.medical.patient.activity.personal.MyInviteActivity;
import com.pj.medical.patient.activity.personal.UpdatePwdActivity;

import server.Accounts;

/** System messages, feedback, settings, web pages, photo, app version. */
public class SharedTest extends JobTest {

	@After
	public void forgetUpdate() {
		// A static field keeps its value across tests, so a value left here by a version test
		// would change the next test's login.
		CustomApplcation.update = 0;
	}

	// ---- system messages ----

	@Test
	public void doctorReadsSystemMessages() {
		// Two messages give four adapter rows, counting the header and footer.
		MsgActivity msgs = openMsgs(loginDoctor("13900000001", "123456"), 2);
		ListView l = list(msgs, R.id.msg_listview);
		assertEquals("服务价格已生效", rowText(l, 1, R.id.title));
		assertEquals("2026/01/06 10:00", rowText(l, 1, R.id.createTime));
		// The red point marks an unread message; row 2 has already been read.
		assertEquals(View.VISIBLE, row(l, 1).findViewById(R.id.red_point).getVisibility());
		assertEquals(View.INVISIBLE, row(l, 2).findViewById(R.id.red_point).getVisibility());
		tap(l, 2);
		assertEquals("认证通过", text(next(MsgDetailsActivity.class), R.id.advice_title));
		tap(l, 1);
		// Reading an unread message goes through the server first, so the details screen opens
		// only once that call returns.
		MsgDetailsActivity details = waitForNext(MsgDetailsActivity.class);
		assertEquals(1, server.byId("systemmessage", 2).get("isread").getAsInt());
		assertEquals("您设置的专家咨询价格50元已生效。", text(details, R.id.advice_main));
		// The list clears the red point once the read is recorded.
		assertEquals(View.INVISIBLE, row(l, 1).findViewById(R.id.red_point).getVisibility());
	}

	@Test
	public void systemMessagesComeTwentyAPage() {
		Accounts.newUser(server, "13800000001", "abc123");
		// Twenty-five messages whose seconds run from 10 to 34; the two digits keep the time
		// strings ordered.
		for (int i = 10; i < 35; i++) {
			message("0_13800000001", "通知" + i, "2026-02-01 08:00:" + i);
		}
		// Addressed to another account, so it must never appear in this list.
		message("1_13900000002", "别人的", "2026-03-01 08:00:00");
		MsgActivity msgs = openMsgs(loginPatient("13800000001", "abc123"), 20);
		ListView l = list(msgs, R.id.msg_listview);
		// The newest message comes first.
		assertEquals("通知34", rowText(l, 1, R.id.title));
		pullUp(msgs, l);
		// The pull loads the remaining five, for 25 data rows plus header and footer.
		waitFor("the second page", () -> l.getAdapter().getCount() == 25 + 2);
		// The oldest message is last.
		assertEquals("通知10", rowText(l, 25, R.id.title));
		((PullToRefreshListView) msgs.findViewById(R.id.msg_listview)).setRefreshing();
		waitFor("the first page again", () -> l.getAdapter().getCount() == 20 + 2);
	}

	@Test
	public void refusedReadOpensNothing() {
		MsgActivity msgs = openMsgs(loginDoctor("13900000001", "123456"), 2);
		// Removing the message on the server makes the read request fail.
		server.table("systemmessage").remove(server.byId("systemmessage", 2));
		ListView l = list(msgs, R.id.msg_listview);
		tap(l, 1);
		// The test waits for the progress dialog to close, which signals the refusal.
		waitFor("the refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(View.VISIBLE, row(l, 1).findViewById(R.id.red_point).getVisibility());
	}

	// ---- feedback ----

	@Test
	public void patientSendsFeedback() {
		Accounts.newUser(server, "13800000001", "abc123");
		OpinionActivity opinion = meRow(loginPatient("13800000001", "abc123"), 12, OpinionActivity.class);
		assertEquals("13800000001", text(opinion, R.id.phone));
		// The surrounding spaces are trimmed before sending, as the stored content below shows.
		type(opinion, R.id.opinion_ed, "  希望增加夜间问诊  ");
		click(opinion, R.id.update_report_bt);
		waitFor("the feedback", () -> opinion.isFinishing());
		assertEquals("意见提交成功！", toast());
		JsonObject f = server.first("feedback", o -> true);
		assertEquals("希望增加夜间问诊", f.get("content").getAsString());
		assertEquals("13800000001", f.get("contactInfo").getAsString());
		// The app's version name, the same value the settings screen shows.
		assertEquals("1.0", f.get("versionName").getAsString());
		assertEquals("USER", f.get("authorType").getAsString());
	}

	@Test
	public void emptyFeedbackIsRefused() {
		Accounts.newUser(server, "13800000001", "abc123");
		OpinionActivity opinion = meRow(loginPatient("13800000001", "abc123"), 12, OpinionActivity.class);
		type(opinion, R.id.opinion_ed, "   ");
		click(opinion, R.id.update_report_bt);
		// Text of spaces only counts as empty.
		assertEquals("建议内容不能为空", toast());
		assertTrue(server.find("feedback", o -> true).isEmpty());
	}

	// ---- settings and help ----

	@Test
	public void settingsOpenPasswordCustomerServiceAndAbout() {
		Accounts.newUser(server, "13800000001", "abc123");
		SetAndHelpActivity set = meRow(loginPatient("13800000001", "abc123"), 11, SetAndHelpActivity.class);
		ListView l = set.findViewById(R.id.setlist);
		assertEquals("1.0", text(set, R.id.virsion));
		// Row 1 opens the password change, row 3 asks to call customer service, and row 4 opens
		// About.
		tap(l, 1);
		next(UpdatePwdActivity.class);
		tap(l, 3);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertDial();
		tap(l, 4);
		AboutUsActivity about = next(AboutUsActivity.class);
		click(about, R.id.phone_li);
		assertDial();
		click(about, R.id.contact_us_agreement);
		assertTrue(text(next(AgrmentActivity.class), R.id.my_agrment).length() > 100);
	}

	// ---- web pages ----

	@Test
	public void doctorOpensGuideRewardAndSalaryPages() throws Exception {
		// The doctor's status is set before login so that the invite and personal-center rows used
		// below are reachable.
		server.byId("doctor", 1).addProperty("status", 2);
		DoctorMainActivity main = loginDoctor("13900000001", "123456");
		click(main, R.id.recomdli);
		click(next(MyInviteActivity.class), R.id.re);
		assertPage("pj/DoctorRecommendAward.html", "奖励规则");
		click(main, R.id.doctor_mi_menu);
		// Row 8 of the doctor's personal list opens the guide and row 1 opens the balance screen.
		tap(main.findViewById(R.id.doctor_personal_listview), 8);
		assertPage("pj/guide.html", "新手必读");
		tap(main.findViewById(R.id.doctor_personal_listview), 1);
		click(next(BalanceActivity.class), R.id.question);
		assertPage("pj/salary.html", "薪资规则");
	}

	@Test
	public void patientOpensRewardPage() throws Exception {
		Accounts.newUser(server, "13800000001", "abc123");
		click(meRow(loginPatient("13800000001", "abc123"), 13, MyInviteActivity.class), R.id.re);
		assertPage("pj/UserRecommendAward.html", "奖励规则");
	}

	// ---- photo ----

	@Test
	public void photoOpensFullScreen() {
		Accounts.newUser(server, "13800000001", "abc123");
		PatientMainActivity main = loginPatient("13800000001", "abc123");
		click(main, R.id.medical_record_menu);
		// Row 0 is the account holder's own health file.
		tap(main.findViewById(R.id.common_paitent), 0);
		AddMedicalrecordActivity add = clickNext(next(CaseManagmentFragment.class), R.id.add_medicalrecord, AddMedicalrecordActivity.class);
		click(add, R.id.add_case_image);
		// The dialog tagged "dd" offers the camera button.
		add.getSupportFragmentManager().findFragmentByTag("dd").getView().findViewById(R.id.add_report_by_photograph).performClick();
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		AdapterView<?> grid = add.findViewById(R.id.grid_update_image);
		// The grid must be measured and laid out before it has child views to click.
		grid.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(80, MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 80);
		assertTrue(grid.getChildAt(0).performClick());
		ActivityBigImage big = next(ActivityBigImage.class);
		Bitmap shown = ((BitmapDrawable) ((ImageView) big.findViewById(R.id.bigimage)).getDrawable()).getBitmap();
		// The 40×30 photo keeps its 4:3 shape: 40×3 equals 30×4.
		assertTrue(shown.getWidth() > 0 && shown.getWidth() * 3 == shown.getHeight() * 4);
	}

	// ---- app version ----

	@Test
	public void newerForcedVersionBlocksLogin() {
		// Version code 2 with force set is newer than the installed app, whose version name is
		// 1.0.
		version(2, 1);
		runVersionService();
		fillLogin(R.id.lm_patient, "13900000001", "123456");
		assertEquals("当前版本过低，请更新后再登录", toast());
		// Blocked login starts no screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void newerForcedVersionShowsUpdateNoticeThenBlocksLogin() {
		version(2, 1);
		Accounts.newUser(server, "13800000001", "abc123");
		PatientMainActivity main = loginPatient("13800000001", "abc123");
		waitFor("the update notice", () -> main.getSupportFragmentManager().findFragmentByTag("updateApk") != null);
		View v = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("updateApk")).getView();
		assertEquals("新版本 2.0 已发布，当前版本过低，请更新后再使用。", ((TextView) v.findViewById(R.id.contanttv)).getText().toString());
		v.findViewById(R.id.ok).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The notice's button opens the version row's `url`, resolved against the server base.
		assertEquals(server.base + "pj/download.html", open.getDataString());
		fillLogin(R.id.lm_patient, "13800000001", "abc123");
		assertEquals("当前版本过低，请更新后再登录", toast());
	}

	@Test
	public void updateNoticeKeepsItsTextWhenTheScreenIsRecreated() {
		version(2, 1);
		Accounts.newUser(server, "13800000001", "abc123");
		fillLogin(R.id.lm_patient, "13800000001", "abc123");
		ActivityController<PatientMainActivity> main = Robolectric.buildActivity(PatientMainActivity.class, started(PatientMainActivity.class)).setup();
		waitFor("the update notice", () -> main.get().getSupportFragmentManager().findFragmentByTag("updateApk") != null);
		// The screen settles first so the notice is fully shown before the screen is recreated.
		settle();
		main.recreate();
		View v = ((DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("updateApk")).getView();
		assertEquals("新版本 2.0 已发布，当前版本过低，请更新后再使用。", ((TextView) v.findViewById(R.id.contanttv)).getText().toString());
	}

	@Test
	public void sameVersionShowsNoNoticeAndBlocksNothing() {
		DoctorMainActivity main = loginDoctor("13900000002", "123456");
		runVersionService();
		// With no newer version there is no notice and the flag stays 0, yet the download address
		// is still known.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("updateApk"));
		assertEquals(0, CustomApplcation.update);
		assertEquals(server.base + "pj/download.html", CustomApplcation.getInstance().getBarcodeDownloadUrl());
	}

	// ---- helpers ----

	private void message(String to, String title, String time) {
		// The message body is the same as its title, and every message starts unread.
		JsonObject o = new JsonObject();
		o.addProperty("to", to);
		o.addProperty("title", title);
		o.addProperty("msg", title);
		o.addProperty("createtime", time);
		o.addProperty("isread", 0);
		server.insert("systemmessage", o);
	}

	private void version(int code, int force) {
		JsonObject o = new JsonObject();
		o.addProperty("platform", 1);
		o.addProperty("versionCode", code);
		// The version name is derived from the code, so 2 becomes "2.0", which the update notice
		// shows.
		o.addProperty("versionName", code + ".0");
		o.addProperty("url", "pj/download.html");
		o.addProperty("force", force);
		server.insert("appversion", o);
	}

	private static MsgActivity openMsgs(FragmentActivity main, int rows) {
		click(main, R.id.msg);
		MsgActivity msgs = next(MsgActivity.class);
		// Two extra rows for the list's header and footer.
		waitFor("the messages", () -> list(msgs, R.id.msg_listview).getAdapter().getCount() == rows + 2);
		return msgs;
	}

	private static <T extends Activity> T meRow(PatientMainActivity main, int row, Class<T> c) {
		// Opens the personal-center tab and then the row at that index.
		click(main, R.id.mi_menu1);
		tap(main.findViewById(R.id.personal_center_listview), row);
		return next(c);
	}

	private static <T extends Activity> T clickNext(Activity a, int id, Class<T> c) {
		click(a, id);
		return next(c);
	}

	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static View row(ListView l, int pos) {
		return l.getAdapter().getView(pos, null, l);
	}

	private static String rowText(ListView l, int pos, int id) {
		return ((TextView) row(l, pos).findViewById(id)).getText().toString();
	}

	private static void tap(View list, int pos) {
		ListView l = (ListView) list;
		l.performItemClick(row(l, pos), pos, 0);
		// Idling lets the click's posted work and any screen start happen before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls to the last row and drags the list up past its end. */
	private static void pullUp(Activity a, ListView l) {
		// Count minus 2 is the last data row, since the footer follows it.
		l.setSelection(l.getAdapter().getCount() - 2);
		// Measuring and laying out again makes the selection take effect, so the list counts as
		// scrolled to its end.
		l.measure(MeasureSpec.makeMeasureSpec(l.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(l.getHeight(), MeasureSpec.EXACTLY));
		l.layout(l.getLeft(), l.getTop(), l.getRight(), l.getBottom());
		View p = a.findViewById(R.id.msg_listview);
		long t = SystemClock.uptimeMillis();
		// The drag goes to the pull-to-refresh wrapper, not the inner list: down at y 400, five
		// moves of 60 px each up to y 100, then up, 300 px in all.
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int i = 1; i <= 5; i++) {
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 400 - i * 60, 0));
		}
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	private static void assertDial() {
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent only fills in the number; nothing is called.
		assertEquals("tel:4000000000", dial.getDataString());
	}

	/** The web view loads the page from the server stand-in, which serves it. */
	private void assertPage(String path, String title) throws Exception {
		ActivityWebView web = next(ActivityWebView.class);
		assertEquals(title, text(web, R.id.title));
		// The web view must load the full address built from the server base.
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(server.base + path, url);
		// Fetches the same URL for real; the "\A" delimiter reads the whole stream as one token,
		// which must carry the page title.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<title>" + title + "</title>"));
		}
	}
}
