/*
 * Exercises a doctor's personal tab under Robolectric against the test server: profile editing
 * with pickers, certification with photos, scanned referrer codes, balance, withdrawal with its
 * password and SMS check, withdrawal history, pushed refreshes and the follow-up appointment list.
 * Tests change server records in place (status, money, token) to set up each case, then click and
 * type through the screens and compare screen text and stored JSON. Results from pickers, the
 * gallery, the camera and the scanner are fed back by hand through the activity shadows. The field
 * main holds the doctor's main screen from the latest login.
 */
package com.pj.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.doctor.activity.DoctorMainActivity;
import com.pj.medical.doctor.activity.main.MyAppointActivity;
import com.pj.medical.doctor.activity.personal.AllHospitalActivity;
import com.pj.medical.doctor.activity.personal.DepartmentActivity;
import com.pj.medical.doctor.activity.personal.DoctorCertificationActivity;
import com.pj.medical.doctor.activity.personal.UpdatePersonalActivity;
import com.pj.medical.doctor.activity.personal.balance.AccountPasswordActivity;
import com.pj.medical.doctor.activity.personal.balance.AuthenticationActivity;
import com.pj.medical.doctor.activity.personal.balance.BalanceActivity;
import com.pj.medical.doctor.activity.personal.balance.ExtractionActivity;
import com.pj.medical.doctor.activity.personal.balance.GoBankActivity;
import com.pj.medical.doctor.activity.personal.balance.HIstoryWithdrawalsActivity;
import com.pj.medical.doctor.activity.personal.balance.InputPassWordActivity;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.chat.BmobChatManager;
import com.pj.medical.patient.fragment.main.DialogFragmentChoseMedia;

import server.Accounts;
import server.MedServer;

/** The doctor's personal tab and the follow-up list MyAppointActivity. */
public class DoctorAccountTest extends JobTest {

	/**
	 * Set by personal() or by tests that log in themselves; row() and scan() act on it, so one of
	 * those must run first.
	 */
	private DoctorMainActivity main;

	private JsonObject doctor(long id) {
		// The tests edit the returned record in place to change what the server holds.
		return server.byId("doctor", id);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The certification was approved in the back office. */
	private void approve(long id) {
		// The tests treat 2 as certified; a submitted certification leaves 1, and 3 stands for a
		// rejected record.
		doctor(id).addProperty("status", 2);
	}

	/** Logs doctor 1390000000n in and opens tab 4, the personal page. */
	private void personal(int n) {
		// The login phone is 1390000000 followed by n, so n is a single digit; every doctor here
		// uses the same password.
		main = loginDoctor("1390000000" + n, "123456");
		click(main, R.id.doctor_mi_menu);
	}

	private void row(int position) {
		((ListView) main.findViewById(R.id.doctor_personal_listview)).performItemClick(null, position, 0);
		idle();
	}

	private static ListView list(Activity a, int id) {
		// The id names the pull-to-refresh wrapper; the unchecked cast reaches its inner ListView.
		return ((PullToRefreshBase<ListView>) a.findViewById(id)).getRefreshableView();
	}

	/** Data rows of a pull-to-refresh list (without its header and footer rows). */
	private static int rows(ListView lv) {
		// The adapter also counts the pull header and the footer, hence the 2; a list with no data
		// rows gives 0.
		return lv.getAdapter().getCount() - 2;
	}

	/** A view's text in list row n (the pull-to-refresh header is row 0), as the adapter draws it. */
	private static String cell(ListView lv, int n, int id) {
		// Passing no convertView builds the row fresh from the adapter's current data.
		return ((TextView) lv.getAdapter().getView(n, null, lv).findViewById(id)).getText().toString();
	}

	private static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 60×40 bitmap compressed at quality 90, giving non-empty JPEG bytes for uploads.
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The gallery's answer: a picked photo file. */
	private static Intent photo() throws Exception {
		File f = File.createTempFile("photo", ".jpg");
		Files.write(f.toPath(), jpeg());
		return new Intent().setData(Uri.fromFile(f));
	}

	/** Answers the last screen (gallery, camera) that the activity asked a result of. */
	private static void answer(Activity a, Intent data) {
		// The most recent started intent is consumed and answered with RESULT_OK, so it must be
		// the request the activity is waiting on.
		shadowOf(a).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), Activity.RESULT_OK, data);
		idle();
	}

	/** Hands a picker screen's result back to the screen that opened it. */
	private static void back(Activity asker, Activity picker) {
		// Replays the code and data the picker set, for the intent it was started with, as the
		// system would on finish.
		shadowOf(asker).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
	}

	/** Row 6 "扫一扫": the scanner reads the text and gives it back to the personal page. */
	private void scan(String text) {
		row(6);
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The scanner is started from the requested intent plus a scan_text extra, and its result
		// goes back to main.
		back(main, start(CaptureActivity.class, asked.putExtra("scan_text", text)));
	}

	/** Opens a picker from the profile screen and picks its one row. */
	private static void pick(Activity u, int row, Class<? extends Activity> picker, int list) {
		click(u, row);
		Activity p = next(picker);
		ListView lv = list(p, list);
		// Exactly one data row is expected; position 1 is that row, after the header.
		waitFor(picker.getSimpleName(), () -> rows(lv) == 1);
		lv.performItemClick(null, 1, 0);
		back(u, p);
	}

	private static View dialogView(FragmentActivity a, String tag) {
		// Dialog fragments are found by the tag they were shown with.
		return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView();
	}

	/** Certification screen: add a photo from the gallery (or the camera). */
	private static void addPhoto(DoctorCertificationActivity c, boolean camera) throws Exception {
		click(c, R.id.add_case_image);
		// The media dialog is shown under the tag "dd"; one of its two buttons picks the source.
		dialogView(c, "dd").findViewById(camera ? R.id.add_report_by_photograph : R.id.add_report_by_local).performClick();
		if (camera) {
			// A camera result carries no data, so the photo URI the dialog uses is given JPEG
			// bytes to read instead.
			shadowOf(c.getContentResolver()).registerInputStream(DialogFragmentChoseMedia.photoUri, new ByteArrayInputStream(jpeg()));
		}
		answer(c, camera ? null : photo());
	}

	/** Row 0 "申请认证", the profile saved as it is, then the certification screen loaded. */
	private DoctorCertificationActivity certification() {
		row(0);
		// Saving the profile unchanged leads on to the certification screen.
		click(next(UpdatePersonalActivity.class), R.id.update_doctor_personal_info);
		DoctorCertificationActivity c = waitForNext(DoctorCertificationActivity.class);
		// The certification screen is usable once its loading dialog has closed.
		waitFor("verify info", () -> !ShadowDialog.getLatestDialog().isShowing());
		return c;
	}

	private BalanceActivity balance() {
		row(1);
		BalanceActivity b = next(BalanceActivity.class);
		// The text is read only after it leaves the 0.00 shown before the server's figure arrives.
		waitFor("balance", () -> !"0.00".equals(text(b, R.id.balance_tv)));
		return b;
	}

	/** Doctor 2 has no withdrawal password: "yes" to the balance screen's prompt. */
	private AuthenticationActivity authentication() {
		// Approval comes first, since an uncertified doctor is refused at the balance row.
		approve(2);
		personal(2);
		balance();
		// The balance screen prompts for a withdrawal password; the positive button leads to
		// identity checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return next(AuthenticationActivity.class);
	}

	/** The cash-out form: the amount, then the withdrawal password; gives the password screen. */
	private static InputPassWordActivity cashOut(ExtractionActivity e, String amount, String password) {
		type(e, R.id.money, amount);
		click(e, R.id.next);
		InputPassWordActivity p = next(InputPassWordActivity.class);
		type(p, R.id.password, password);
		click(p, R.id.next);
		return p;
	}

	private static ExtractionActivity newCard(BalanceActivity b, String card) {
		// Adding a card opens the bank form; submitting it leads on to the amount screen.
		click(b, R.id.bank_rl);
		GoBankActivity g = next(GoBankActivity.class);
		type(g, R.id.card, card);
		type(g, R.id.bank, "建设银行");
		type(g, R.id.bank_info, "朝阳支行");
		click(g, R.id.next);
		return next(ExtractionActivity.class);
	}

	private double money(long id) {
		// The balance lives under info.money in the doctor record.
		return doctor(id).getAsJsonObject("info").get("money").getAsDouble();
	}

	@Test
	public void cardShowsTheDoctorAndAQrOfTheBuiltText() throws Exception {
		runVersionService();
		personal(1);
		assertEquals("王明", text(main, R.id.doctor_personal_name_tv));
		assertEquals(main.getString(R.string.doctor_title3), text(main, R.id.doctor_personal_title_tv));
		assertEquals("北京协和医院", text(main, R.id.doctor_personal_hospital_tv));
		assertEquals("心内科", text(main, R.id.depart));
		// The QR image's pixels are copied out in ARGB so ZXing can decode them.
		Bitmap b = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.doctor_personal_qr_image)).getDrawable()).getBitmap();
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		// PURE_BARCODE tells the reader the bitmap holds only the code, with no other image around
		// it.
		String qr = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
		// The encoded text is the server's download page followed by colon-separated fields, one
		// of them empty.
		assertEquals(server.base + "pj/download.html?2:1::1", qr);
	}

	@Test
	public void profileEditIsStored() throws Exception {
		personal(3);
		row(0);
		UpdatePersonalActivity u = next(UpdatePersonalActivity.class);
		click(u, R.id.doctor_update_personal_info_image);
		// The gallery answer sets a new avatar, uploaded when the profile is saved.
		answer(u, photo());
		type(u, R.id.doctor_personal_update_name, "张丽华");
		type(u, R.id.doctor_personal_update_good_at, "小儿哮喘");
		click(u, R.id.doctor_info_check_doctor_tital_li);
		((ListView) dialogView(u, "dialogFragment").findViewById(R.id.doctor_title_listview)).performItemClick(null, 2, 0);
		// Each picker offers one row; picking it updates the hospital and then the department
		// labels.
		pick(u, R.id.doctor_info_check_doctor_hospital_li, AllHospitalActivity.class, R.id.all_hospital_listview);
		pick(u, R.id.doctor_info_check_doctor_depart_li, DepartmentActivity.class, R.id.search_department_listview);
		assertEquals("上海瑞金医院", text(u, R.id.doctor_info_check_doctor_hospital));
		assertEquals("儿科", text(u, R.id.doctor_info_check_doctor_depart));
		click(u, R.id.update_doctor_personal_info);
		waitForNext(DoctorCertificationActivity.class);
		JsonObject d = doctor(3);
		assertEquals("张丽华", d.get("name").getAsString());
		// The title chosen at position 2 of the dialog list is stored as grade 2.
		assertEquals(2, d.get("grade").getAsInt());
		assertEquals("小儿哮喘", d.getAsJsonObject("profiler").get("expert").getAsString());
		assertEquals(3, d.get("departmentId").getAsInt());
		String avatar = d.get("avatar").getAsString();
		// The avatar URL serves a non-empty file, and the app's cached doctor now holds the same
		// URL.
		assertTrue(new URL(avatar).openStream().readAllBytes().length > 0);
		assertEquals(avatar, CustomApplcation.getInstance().getDoctor().getAvatar());
	}

	@Test
	public void emptyExpertiseAndResumeAreFilledFromTheDirectoryMatch() {
		// Blank expertise and resume let the test see whether the directory match fills them.
		doctor(3).getAsJsonObject("profiler").addProperty("expert", "");
		doctor(3).getAsJsonObject("profiler").addProperty("resume", "");
		personal(3);
		row(0);
		UpdatePersonalActivity u = next(UpdatePersonalActivity.class);
		type(u, R.id.doctor_personal_update_name, "张力");
		pick(u, R.id.doctor_info_check_doctor_hospital_li, AllHospitalActivity.class, R.id.all_hospital_listview);
		// A name with no directory match leaves both fields empty.
		waitFor("no match", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(u, R.id.doctor_personal_update_good_at));
		assertEquals("", text(u, R.id.doctor_personal_update_resume));
		type(u, R.id.doctor_personal_update_name, "张丽");
		pick(u, R.id.doctor_info_check_doctor_hospital_li, AllHospitalActivity.class, R.id.all_hospital_listview);
		// The matching name fills expertise and resume from the directory record.
		waitFor("match", () -> "小儿哮喘、小儿肺炎".equals(text(u, R.id.doctor_personal_update_good_at)));
		assertEquals("儿科主治医师，从事儿童呼吸疾病诊治十年。", text(u, R.id.doctor_personal_update_resume));
	}

	@Test
	public void profileRulesAndADepartmentPickKeepTheHospitalLabels() {
		personal(1);
		row(0);
		// This doctor is refused a profile edit and, not yet approved, is also refused the balance
		// screen.
		assertEquals("您已经认证，不能修改个人信息", toast());
		row(1);
		assertEquals("您未通过认证，暂时不能提现！", toast());
		personal(3);
		row(0);
		UpdatePersonalActivity u = next(UpdatePersonalActivity.class);
		// The area label is kept to check that picking a department leaves it unchanged.
		String area = text(u, R.id.doctor_info_check_doctor_area);
		pick(u, R.id.doctor_info_check_doctor_depart_li, DepartmentActivity.class, R.id.search_department_listview);
		assertEquals("上海瑞金医院", text(u, R.id.doctor_info_check_doctor_hospital));
		assertEquals(area, text(u, R.id.doctor_info_check_doctor_area));
		// A mobile number too short for the format check is refused on save.
		type(u, R.id.doctor_personal_update_mobile, "1390000");
		click(u, R.id.update_doctor_personal_info);
		assertEquals("手机号码格式不正确！", toast());
	}

	@Test
	public void certificationIsStoredWithEveryPhoto() throws Exception {
		// An avatar is set first; the next test, without one, gets the profile-incomplete prompt.
		doctor(3).addProperty("avatar", server.saveFile("a.jpg", jpeg()));
		personal(3);
		DoctorCertificationActivity c = certification();
		type(c, R.id.doctor_idcard1, "31010119850304789X");
		type(c, R.id.doctor_idcard2, "110110000003");
		addPhoto(c, false);
		// One photo from the gallery and one from the camera, so both sources are stored.
		addPhoto(c, true);
		click(c, R.id.doctor_sumbit);
		waitFor("submitted", () -> c.getString(R.string.set_ok).equals(toast()));
		JsonObject v = server.first("doctorverifyinfo", MedServer.eq("doctorid", 3));
		assertEquals("31010119850304789X", v.get("idcard").getAsString());
		assertEquals(2, v.getAsJsonArray("doctorcardFiles").size());
		// Submission moves the doctor to status 1, and the app's cached doctor follows.
		assertEquals(1, doctor(3).get("status").getAsInt());
		assertEquals("110110000003", doctor(3).get("doctorcard").getAsString());
		assertEquals(1, CustomApplcation.getInstance().getDoctor().getStatus());
	}

	@Test
	public void certificationRulesAndAnUpdateOfTheRejectedRecord() throws Exception {
		personal(3);
		DoctorCertificationActivity c = certification();
		click(c, R.id.doctor_sumbit);
		assertEquals("个人信息未完善，是否前去完善？！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Status 3 marks the stored certification as rejected, so its record is loaded for
		// editing.
		doctor(2).addProperty("status", 3);
		doctor(2).addProperty("avatar", server.saveFile("a.jpg", jpeg()));
		personal(2);
		DoctorCertificationActivity c2 = certification();
		// The form is prefilled from the stored record.
		assertEquals("110105197506124567", text(c2, R.id.doctor_idcard1));
		// Changing the final check character makes the ID number fail its checksum.
		type(c2, R.id.doctor_idcard1, "110105197506124568");
		click(c2, R.id.doctor_sumbit);
		assertEquals("身份证号码格式错误！", toast());
		type(c2, R.id.doctor_idcard1, "110105197506124567");
		type(c2, R.id.doctor_idcard2, "110110000022");
		click(c2, R.id.doctor_sumbit);
		// Valid numbers alone are not enough; at least one certificate photo is required.
		assertEquals("请上传职业证书的照片！", toast());
		addPhoto(c2, false);
		click(c2, R.id.doctor_sumbit);
		waitFor("updated", () -> c2.getString(R.string.set_ok).equals(toast()));
		JsonObject v = server.byId("doctorverifyinfo", 2);
		assertEquals("110110000022", v.get("doctorcard").getAsString());
		assertEquals(1, v.getAsJsonArray("doctorcardFiles").size());
		// The rejected record is updated in place, not duplicated.
		assertEquals(1, server.find("doctorverifyinfo", MedServer.eq("doctorid", 2)).size());
	}

	@Test
	public void scannedReferrerCodeIsFilledOnce() {
		personal(1);
		// The stored referrer code is the part of the scanned text after "::".
		scan("http://127.0.0.1/pj?1:2::900003");
		waitFor("filled", () -> main.getString(R.string.invitationcode_ok).equals(toast()));
		assertEquals("900003", doctor(1).getAsJsonObject("profiler").get("referrercode").getAsString());
		// A second scan is refused once a code is filled, and the first code is kept.
		scan("http://127.0.0.1/pj?1:2::900002");
		waitFor("refused", () -> main.getString(R.string.invitationcode_error_hasfilled).equals(toast()));
		assertEquals("900003", doctor(1).getAsJsonObject("profiler").get("referrercode").getAsString());
	}

	@Test
	public void scanRefusesAnInvalidCodeAndClosesOnOtherTypes() {
		personal(2);
		// A code of 3 digits is refused and nothing is stored.
		scan("http://127.0.0.1/pj?1:2::123");
		waitFor("invalid", () -> main.getString(R.string.invitationcode_valid_faild).equals(toast()));
		assertEquals("", doctor(2).getAsJsonObject("profiler").get("referrercode").getAsString());
		// With 7 instead of 2 as the second field, the scan ends with no dialog left showing.
		scan("http://127.0.0.1/pj?1:7::5");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Text without the expected form gives the QR error toast.
		scan("123");
		assertEquals(main.getString(R.string.qr_error), toast());
	}

	@Test
	public void balanceShowsTheServersFigureAndSavedAccounts() {
		approve(1);
		personal(1);
		BalanceActivity b = balance();
		assertEquals("500.0", text(b, R.id.balance_tv));
		ListView lv = list(b, R.id.balance_listview);
		assertEquals(1, rows(lv));
		// The label is the bank name, two backspace characters, then the first 4 digits of the
		// card number in parentheses.
		assertEquals("工商银行\b\b(6222)", cell(lv, 1, R.id.cardNo));
		assertEquals(500.0, CustomApplcation.getInstance().getDoctor().getInfo().getMoney(), 0);
		// Doctor 1 already has a withdrawal password, so no prompt is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withdrawalPasswordIsSetAfterTheSmsCheck() {
		AuthenticationActivity a = authentication();
		assertEquals("李华", text(a, R.id.name));
		type(a, R.id.idcard1, "110105197506124567");
		type(a, R.id.idcard2, "110110000002");
		click(a, R.id.verificationcode_bt);
		// The test server records each sent code by phone, so the test waits for the entry.
		waitFor("sms code", () -> server.smsCodes.containsKey("13900000002"));
		type(a, R.id.verification, server.smsCodes.get("13900000002"));
		click(a, R.id.register_bt);
		AccountPasswordActivity p = waitForNext(AccountPasswordActivity.class);
		assertEquals("信息验证成功", toast());
		// " 12345 " is trimmed to 5 digits, one short of the six required.
		type(p, R.id.password, " 12345 ");
		click(p, R.id.register_bt);
		assertEquals("提现密码必须大于等于六位", toast());
		type(p, R.id.password, "246810");
		click(p, R.id.register_bt);
		waitFor("password set", () -> "设置提现密码成功".equals(toast()));
		assertEquals("246810", server.first("doctorsecret", MedServer.eq("doctorId", 2)).get("password").getAsString());
	}

	@Test
	public void identityCheckRefusesAWrongCodeOrIdentity() {
		AuthenticationActivity a = authentication();
		type(a, R.id.idcard1, "110105197506124567");
		type(a, R.id.idcard2, "110110000009");
		// Planting the code directly lets the test type a known wrong one.
		server.smsCodes.put("13900000002", "123456");
		type(a, R.id.verification, "654321");
		click(a, R.id.register_bt);
		waitFor("wrong code", () -> "验证码错误".equals(toast()));
		type(a, R.id.verification, "123456");
		click(a, R.id.register_bt);
		waitFor("wrong identity", () -> "身份信息与认证信息不符".equals(toast()));
		// Neither failed check marks the secret record as verified.
		assertFalse(server.first("doctorsecret", MedServer.eq("doctorId", 2)).has("verified"));
	}

	@Test
	public void withdrawalToANewCardLowersTheBalance() {
		approve(1);
		personal(1);
		cashOut(newCard(balance(), "6217000010001234567"), "120", "135790");
		waitFor("cash-out", () -> "提交成功，您已进入审核状态".equals(toast()));
		// 500 minus the 120 withdrawn leaves 380.
		assertEquals(380.0, money(1), 0);
		JsonObject card = server.first("doctorbankinfo", MedServer.eq("cardNo", "6217000010001234567"));
		assertEquals("建设银行", card.get("bankName").getAsString());
		BalanceActivity b = balance();
		assertEquals("380.0", text(b, R.id.balance_tv));
		// The new card is listed at position 2, after the existing card.
		assertEquals("建设银行\b\b(6217)", cell(list(b, R.id.balance_listview), 2, R.id.cardNo));
	}

	@Test
	public void withdrawalIsRefusedPastTheBalanceWithAWrongPasswordOrABadCard() {
		approve(1);
		personal(1);
		BalanceActivity b = balance();
		// Position 1 is the saved card.
		list(b, R.id.balance_listview).performItemClick(null, 1, 0);
		ExtractionActivity e = next(ExtractionActivity.class);
		type(e, R.id.money, "600");
		click(e, R.id.next);
		// 600 exceeds the 500 balance and is refused before the password screen.
		assertEquals("您的余额不足600元", toast());
		InputPassWordActivity p = cashOut(e, "100", "000000");
		waitFor("wrong password", () -> "提现密码错误".equals(toast()));
		// The balance is lowered on the server after the form accepted 100, so the server's own
		// check refuses it.
		doctor(1).getAsJsonObject("info").addProperty("money", 50.0);
		type(p, R.id.password, "135790");
		click(p, R.id.next);
		waitFor("past the balance", () -> "您的余额不足100.0元".equals(toast()));
		// A 4-digit card number fails the format check.
		cashOut(newCard(b, "1234"), "10", "135790");
		waitFor("bad card", () -> "银行卡号格式不正确".equals(toast()));
		assertEquals(50.0, money(1), 0);
		assertTrue(server.find("cashoutlog", o -> true).isEmpty());
		// Only the seeded card remains; the bad card was not saved.
		assertEquals(1, server.find("doctorbankinfo", o -> true).size());
	}

	@Test
	public void withdrawalRefusesAnAmountThatIsNotANumber() {
		approve(1);
		personal(1);
		list(balance(), R.id.balance_listview).performItemClick(null, 1, 0);
		ExtractionActivity e = next(ExtractionActivity.class);
		// A lone "." is not a number; the form stays open and starts nothing.
		type(e, R.id.money, ".");
		click(e, R.id.next);
		assertEquals("请输入金额", toast());
		assertFalse(e.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void historyListsTheWithdrawal() {
		approve(1);
		personal(1);
		BalanceActivity b = balance();
		list(b, R.id.balance_listview).performItemClick(null, 1, 0);
		cashOut(next(ExtractionActivity.class), "100", "135790");
		waitFor("cash-out", () -> "提交成功，您已进入审核状态".equals(toast()));
		click(b, R.id.history);
		HIstoryWithdrawalsActivity h = next(HIstoryWithdrawalsActivity.class);
		ListView lv = list(h, R.id.history_listview);
		waitFor("history", () -> rows(lv) == 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("100.0金币", cell(lv, 1, R.id.money));
		assertEquals("工商银行(6222020200112233445)", cell(lv, 1, R.id.card));
		// The new withdrawal is listed as pending review.
		assertEquals("审核中", cell(lv, 1, R.id.satues));
		// Changing the stored token invalidates the app's session.
		doctor(1).getAsJsonObject("info").addProperty("token", "signed in elsewhere");
		click(b, R.id.history);
		next(HIstoryWithdrawalsActivity.class);
		waitFor("refused", () -> "请先登录".equals(toast()));
		// The loading dialog is closed even when the request is refused.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pushedRefreshReplacesTheDoctorAndANoticeIsShown() throws Exception {
		fillLogin(R.id.lm_doctor, "13900000001", "123456");
		// The main screen is built through a controller so the test can pause and resume it later.
		ActivityController<DoctorMainActivity> ctl = Robolectric.buildActivity(DoctorMainActivity.class, started(DoctorMainActivity.class)).setup();
		main = ctl.get();
		click(main, R.id.doctor_mi_menu);
		ImageView badge = main.findViewById(R.id.title);
		// Before approval the badge shows the in-progress icon.
		assertSame(main.getDrawable(R.drawable.authenticationing).getConstantState(), badge.getDrawable().getConstantState());
		approve(1);
		doctor(1).getAsJsonObject("info").addProperty("money", 800.0);
		// A pushed message of type 10 starts the refresh service. Robolectric only records service
		// starts, so the test finds that start and creates the service by hand.
		BmobChatManager.getInstance(main).createReceiveMsg("{\"type\":10}", null, "");
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
				.filter(i -> i.getComponent().getClassName().equals(RefreshDocotorInfoService.class.getName())).findFirst().get();
		Robolectric.buildService(RefreshDocotorInfoService.class, service).create();
		waitFor("refreshed doctor", () -> CustomApplcation.getInstance().getDoctor().getInfo().getMoney() == 800.0);
		assertEquals(2, CustomApplcation.getInstance().getDoctor().getStatus());
		// Pausing and resuming makes the screen redraw the badge from the refreshed doctor.
		ctl.pause().resume();
		idle();
		assertSame(main.getDrawable(android.R.drawable.checkbox_on_background).getConstantState(), badge.getDrawable().getConstantState());
		// A pushed message of type 100 shows a dialog with the message content.
		BmobChatManager.getInstance(main).createReceiveMsg("{\"type\":100,\"title\":\"认证通过\",\"content\":\"您已通过认证\"}", null, "");
		idle();
		assertEquals("您已通过认证", ((TextView) dialogView(main, "dialogFragment").findViewById(R.id.contanttv)).getText().toString());
	}

	@Test
	public void followUpListsTheDoctorsOutpatientAppointments() {
		JsonObject u = Accounts.newUser(server, "13800000009", "abc123");
		JsonObject p = server.first("patient", MedServer.eq("userId", u.get("id")));
		p.addProperty("name", "赵小明");
		p.addProperty("idcard", "110101198001011232");
		// One appointment for each of doctors 1 and 2; only doctor 1's should be listed.
		for (int doctor = 1; doctor <= 2; doctor++) {
			JsonObject o = MedServer.GSON.fromJson("{\"type\":1,\"ampm\":0,\"ordertime\":\"2030-01-15 00:00:00\",\"price\":20,\"status\":0}", JsonObject.class);
			o.addProperty("doctorId", doctor);
			o.addProperty("departmentId", doctor);
			o.add("userId", u.get("id"));
			o.add("patientId", p.get("id"));
			server.insert("outpatientorder", o);
		}
		main = loginDoctor("13900000001", "123456");
		click(main, R.id.add_li);
		MyAppointActivity a = next(MyAppointActivity.class);
		// The list loads after a delay, so the clock is advanced first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView lv = list(a, R.id.doctor_workstation_outpatient_list);
		waitFor("appointments", () -> rows(lv) == 1);
		assertEquals("赵小明", cell(lv, 1, R.id.name));
		// The patient's phone is masked with *** after its first 7 digits.
		assertEquals("1380000***", cell(lv, 1, R.id.phone));
		assertEquals("待就诊", cell(lv, 1, R.id.sattues));
		assertEquals("2030/01/15", cell(lv, 1, R.id.time));
		assertEquals("上午  | 北京协和医院", cell(lv, 1, R.id.type));
	}

	/** The server holds a pull of the follow-up list until the doctor has left it, and then answers that he is signed out. */
	@Test
	public void followUpLeftWhileLoadingTakesNoLateAnswer() {
		main = loginDoctor("13900000001", "123456");
		click(main, R.id.add_li);
		// The screen is built through its own controller so leaveWhileLoading can take it through
		// its lifecycle while the pull is held.
		ActivityController<MyAppointActivity> a = Robolectric.buildActivity(MyAppointActivity.class, started(MyAppointActivity.class)).setup();
		leaveWhileLoading(a, doctor(1), () -> pullDown(((PullToRefreshListView) a.get().findViewById(R.id.doctor_workstation_outpatient_list)).getRefreshableView()));
	}
}
