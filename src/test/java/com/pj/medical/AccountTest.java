/*
 * Robolectric tests that drive the login, registration, password reset, password change and logout
 * screens by clicking and typing into view ids. Each test checks the result in two places. On the
 * app side these are CustomApplcation's current user or doctor, the UserPro kept in the "userPro"
 * ACache and the "token" preferences; the other is the records held by the server object. Work
 * that goes over the network is awaited with waitFor or waitForNext, while checks made by the
 * screen itself are asserted straight after the click. Patient accounts are created per test with
 * Accounts.newUser, and doctor tests use doctor records already held by id and phone.
 */
package com.pj.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pj.medical.activity.ForgetPwdActivity;
import com.pj.medical.activity.personal.SetAndHelpActivity;
import com.pj.medical.bean.UserPro;
import com.pj.medical.doctor.activity.DoctorMainActivity;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.activity.PatientMainActivity;
import com.pj.medical.patient.activity.loginandregister.AgrmentActivity;
import com.pj.medical.patient.activity.loginandregister.LoginActivity;
import com.pj.medical.patient.activity.loginandregister.RegisterActivity;
import com.pj.medical.patient.activity.personal.UpdatePwdActivity;
import com.pj.medical.tools.ACache;
import com.pj.medical.wxapi.WXEntryActivity;

import server.Accounts;
import server.MedServer;

/** Log in, register, reset the password, log out. */
public class AccountTest extends JobTest {

	/**
	 * First stored user record whose loginname is the phone; tests read its password, token and
	 * chat user name.
	 */
	private JsonObject user(String phone) {
		return server.first("user", MedServer.eq("loginname", phone));
	}

	/**
	 * The UserPro the app keeps under key "userPro" in the ACache directory of the same name; null
	 * when absent or unreadable.
	 */
	private static UserPro remembered() {
		return (UserPro) ACache.get(RuntimeEnvironment.getApplication(), "userPro").getAsObject("userPro");
	}

	/** Gets an SMS code on a screen, reads it as the SMS brings it, and types it in. */
	private void smsCode(Activity a, int button, int field, String phone) {
		// Waiting is needed because the code request is asynchronous. The code is then read from
		// the server's smsCodes map, keyed by phone.
		click(a, button);
		waitFor("sms code", () -> server.smsCodes.containsKey(phone));
		type(a, field, server.smsCodes.get(phone));
	}

	private static void confirmDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets work posted by the button, such as opening the login screen,
		// run before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static SetAndHelpActivity settings(FragmentActivity main, int menu, int list, int row) {
		click(main, menu);
		ListView lv = (ListView) main.findViewById(list);
		// Row positions differ by role: 11 in the patient list and 5 in the doctor list, as the
		// callers pass them.
		lv.performItemClick(null, row, 0);
		return next(SetAndHelpActivity.class);
	}

	@Test
	public void patientLogsInAndIsRememberedForTheNextStart() {
		Accounts.newUser(server, "13800000001", "abc123");
		LoginActivity login = fillLogin(R.id.lm_patient, "13800000001", "");
		// Asserted without waiting, since an empty password is rejected on the screen before any
		// request.
		assertEquals(login.getString(R.string.toast_error_password_null), toast());
		type(login, R.id.loginpwdet, "wrong1");
		click(login, R.id.loginbt);
		// A wrong password is known only from the server's reply, so the toast is awaited.
		waitFor("wrong password", () -> login.getString(R.string.login_eeror).equals(toast()));
		type(login, R.id.loginpwdet, "abc123");
		click(login, R.id.loginbt);
		waitForNext(PatientMainActivity.class);
		assertEquals("13800000001", CustomApplcation.getInstance().getUser_2().getLoginname());
		assertEquals(1, CustomApplcation.getInstance().getPatientInfos().size());

		CustomApplcation.first = 0; // the next start of the app
		// With first reset to 0, opening the login screen again logs the remembered patient in
		// without typing.
		openLogin();
		waitForNext(PatientMainActivity.class);
		assertEquals("13800000001", CustomApplcation.getInstance().getUser_2().getLoginname());
	}

	@Test
	public void unknownUserIsTold() {
		LoginActivity login = fillLogin(R.id.lm_patient, "13811112222", "abc123");
		waitFor("unknown user", () -> login.getString(R.string.login_noname).equals(toast()));
	}

	@Test
	public void doctorLogsInAndGoesOnline() {
		// Set offline first, so the wait below proves that logging in switched doctor 3 online.
		server.byId("doctor", 3).getAsJsonObject("online").addProperty("online", 0);
		loginDoctor("13900000003", "123456");
		assertEquals("张丽", CustomApplcation.getInstance().getDoctor().getName());
		waitFor("online status", () -> server.byId("doctor", 3).getAsJsonObject("online").get("online").getAsInt() == 1);
	}

	@Test
	public void doctorWhoIsNotRememberedIsNotLoggedInAsTheLastPatient() {
		Accounts.newUser(server, "13800000002", "abc123");
		loginPatient("13800000002", "abc123");
		LoginActivity login = openLogin();
		click(login, R.id.lm_doctor);
		// The remember box is clicked before the doctor logs in and again afterwards, on the same
		// login screen.
		click(login, R.id.rememberpwd);
		type(login, R.id.loginusernameet, "13900000001");
		type(login, R.id.loginpwdet, "123456");
		click(login, R.id.loginbt);
		waitForNext(DoctorMainActivity.class);
		click(login, R.id.rememberpwd);
		CustomApplcation.first = 0;
		openLogin();
		// Idling first lets any automatic login posted by the new login screen fire. No activity
		// may start, so neither the doctor nor the earlier patient comes back.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void qqAndWechatSignInLeaveTheLoginScreenUsable() {
		Accounts.newUser(server, "13800000003", "abc123");
		LoginActivity login = openLogin();
		click(login, R.id.lm_patient);
		// The QQ button must leave the screen usable. The WeChat button opens WXEntryActivity,
		// which finishes at once while the login screen stays open.
		click(login, R.id.QQ);
		click(login, R.id.weixin);
		Activity wx = next(WXEntryActivity.class);
		assertTrue(wx.isFinishing());
		assertFalse(login.isFinishing());
		// A normal password login still works afterwards.
		type(login, R.id.loginusernameet, "13800000003");
		type(login, R.id.loginpwdet, "abc123");
		click(login, R.id.loginbt);
		waitForNext(PatientMainActivity.class);
	}

	@Test
	public void patientRegistersWithSmsCode() {
		LoginActivity login = openLogin();
		click(login, R.id.lm_patient);
		click(login, R.id.logintore);
		RegisterActivity reg = next(RegisterActivity.class);
		click(reg, R.id.agreement_tv);
		AgrmentActivity agreement = next(AgrmentActivity.class);
		// More than 20 characters shows the agreement text was actually loaded.
		assertTrue(text(agreement, R.id.my_agrment).length() > 20);
		type(reg, R.id.register_phone_number, "13800000004");
		type(reg, R.id.register_pwd, "abc123");
		smsCode(reg, R.id.verificationcode_bt, R.id.register_verificationcode, "13800000004");
		// The real code is first overwritten with a wrong one, to check that the server rejects
		// it.
		type(reg, R.id.register_verificationcode, "000000");
		click(reg, R.id.register_bt);
		waitFor("wrong code", () -> reg.getString(R.string.register_verificationcode_error).equals(toast()));
		type(reg, R.id.register_verificationcode, server.smsCodes.get("13800000004"));
		click(reg, R.id.register_bt);
		waitForNext(PatientMainActivity.class);
		// Patients get the chat name "0_" plus the phone; doctors, in the registration test below,
		// get "1_" plus the phone.
		assertEquals("0_13800000004", user("13800000004").get("bombusername").getAsString());
		// Registration closes the login screen and remembers the new account.
		assertTrue(login.isFinishing());
		assertEquals("13800000004", remembered().getUsername());
	}

	@Test
	public void registeringATakenPhoneIsRefused() {
		Accounts.newUser(server, "13800000005", "abc123");
		RegisterActivity reg = start(RegisterActivity.class, null);
		type(reg, R.id.register_phone_number, "13800000005");
		type(reg, R.id.register_pwd, "aaaaaa");
		click(reg, R.id.register_bt);
		// "aaaaaa" is letters only, so the screen refuses it before any request and no wait is
		// needed.
		assertEquals(reg.getString(R.string.register_pwd_single), toast());
		type(reg, R.id.register_pwd, "abc123");
		smsCode(reg, R.id.verificationcode_bt, R.id.register_verificationcode, "13800000005");
		click(reg, R.id.register_bt);
		// The taken phone is refused only by the server, after a valid SMS code.
		waitFor("phone taken", () -> reg.getString(R.string.register_phone_repeat).equals(toast()));
	}

	@Test
	public void doctorRegistersAndEntersAnInvitationCode() {
		LoginActivity login = openLogin();
		click(login, R.id.lm_doctor);
		click(login, R.id.logintore);
		RegisterActivity reg = next(RegisterActivity.class);
		type(reg, R.id.register_phone_number, "13700000010");
		type(reg, R.id.register_pwd, "abc123");
		smsCode(reg, R.id.verificationcode_bt, R.id.register_verificationcode, "13700000010");
		click(reg, R.id.register_bt);
		waitFor("invitation dialog", () -> reg.getSupportFragmentManager().findFragmentByTag("inputCodeDialog") != null);
		DialogFragment dialog = (DialogFragment) reg.getSupportFragmentManager().findFragmentByTag("inputCodeDialog");
		// Idling lets the dialog create its view before its fields are used.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((android.widget.TextView) dialog.getView().findViewById(R.id.invitationcode)).setText("123");
		dialog.getView().findViewById(R.id.insert_invita).performClick();
		// "123" is refused. Then "900001" is accepted, finishes registration and is stored as the
		// doctor's referrercode.
		waitFor("unknown code", () -> reg.getString(R.string.invitationcode_valid_faild).equals(toast()));
		((android.widget.TextView) dialog.getView().findViewById(R.id.invitationcode)).setText("900001");
		dialog.getView().findViewById(R.id.insert_invita).performClick();
		waitForNext(DoctorMainActivity.class);
		JsonObject doctor = server.first("doctor", MedServer.eq("loginname", "13700000010"));
		assertEquals("900001", doctor.getAsJsonObject("profiler").get("referrercode").getAsString());
		assertEquals("1_13700000010", doctor.get("bombusername").getAsString());
	}

	@Test
	public void forgottenPasswordIsReset() {
		Accounts.newUser(server, "13800000006", "abc123");
		// Logging in first leaves a remembered account whose stored password the reset must
		// update.
		loginPatient("13800000006", "abc123");
		LoginActivity login = openLogin();
		click(login, R.id.forgetpwd);
		ForgetPwdActivity forget = next(ForgetPwdActivity.class);
		type(forget, R.id.forget_pwd_phone_number, "13800000006");
		type(forget, R.id.forget_pwd_pwd, "new456");
		smsCode(forget, R.id.forget_pwd_verificationcode_bt, R.id.forget_pwd_verificationcode, "13800000006");
		click(forget, R.id.forget_pwd_register_bt);
		// The reset logs straight in, and both the server record and the remembered UserPro carry
		// the new password.
		waitForNext(PatientMainActivity.class);
		assertEquals("new456", user("13800000006").get("password").getAsString());
		assertEquals("new456", remembered().getPwd());
	}

	@Test
	public void passwordIsChangedAfterAResetOnAFreshInstall() {
		Accounts.newUser(server, "13800000008", "abc123");
		// A patient goes first on the default tab (0 means no tab click), then a doctor through
		// the doctor tab. The settings row is 11 for patients and 5 for doctors.
		changeAfterReset("13800000008", 0, PatientMainActivity.class, R.id.mi_menu1, R.id.personal_center_listview, 11);
		assertEquals("new789", user("13800000008").get("password").getAsString());
		changeAfterReset("13900000002", R.id.forget_pwd_lm_doctor, DoctorMainActivity.class, R.id.doctor_mi_menu, R.id.doctor_personal_listview, 5);
		assertEquals("new789", server.byId("doctor", 2).get("password").getAsString());
	}

	/** Resets the password from the login screen (which logs in), then changes it in the settings. */
	private void changeAfterReset(String phone, int tab, Class<? extends FragmentActivity> home, int menu, int list, int row) {
		click(openLogin(), R.id.forgetpwd);
		ForgetPwdActivity forget = next(ForgetPwdActivity.class);
		// 0 keeps the tab the reset screen opens on.
		if (tab != 0) {
			click(forget, tab);
		}
		type(forget, R.id.forget_pwd_phone_number, phone);
		type(forget, R.id.forget_pwd_pwd, "new456");
		smsCode(forget, R.id.forget_pwd_verificationcode_bt, R.id.forget_pwd_verificationcode, phone);
		click(forget, R.id.forget_pwd_register_bt);
		// Row 1 of the settings list opens the password change screen, where the reset password
		// serves as the old one.
		SetAndHelpActivity set = settings(waitForNext(home), menu, list, row);
		((ListView) set.findViewById(R.id.setlist)).performItemClick(null, 1, 0);
		UpdatePwdActivity pwd = next(UpdatePwdActivity.class);
		type(pwd, R.id.update_pwd_old_pwd, "new456");
		type(pwd, R.id.update_new_pwd_pwd, "new789");
		click(pwd, R.id.update_pwd_bt);
		// The change screen finishes itself once the server accepts the change.
		waitFor("changed", pwd::isFinishing);
	}

	@Test
	public void patientChangesPasswordAndLogsOut() {
		Accounts.newUser(server, "13800000007", "abc123");
		PatientMainActivity main = loginPatient("13800000007", "abc123");
		SetAndHelpActivity set = settings(main, R.id.mi_menu1, R.id.personal_center_listview, 11);
		((ListView) set.findViewById(R.id.setlist)).performItemClick(null, 1, 0);
		UpdatePwdActivity pwd = next(UpdatePwdActivity.class);
		// "abc124" is one character off the real password and must be refused by the server.
		type(pwd, R.id.update_pwd_old_pwd, "abc124");
		type(pwd, R.id.update_new_pwd_pwd, "new789");
		click(pwd, R.id.update_pwd_bt);
		waitFor("old password wrong", () -> pwd.getString(R.string.old_pwd_error).equals(toast()));
		type(pwd, R.id.update_pwd_old_pwd, "abc123");
		click(pwd, R.id.update_pwd_bt);
		waitFor("changed", () -> pwd.isFinishing());
		assertEquals("new789", user("13800000007").get("password").getAsString());
		assertEquals("new789", remembered().getPwd());
		// later calls carry the new token
		assertEquals(user("13800000007").getAsJsonObject("profiler").get("token").getAsString(),
				set.getSharedPreferences("token", 0).getString("token", null));

		// Logging out takes the cancel button and then the confirmation dialog. It leads back to
		// the login screen, clears the current user and sets the remembered UserPro's auto value
		// to 0.
		set.findViewById(R.id.cancle).performClick();
		confirmDialog();
		next(LoginActivity.class);
		assertNull(CustomApplcation.getInstance().getUser_2());
		assertEquals(0, remembered().getAuto());
	}

	@Test
	public void doctorChangesPasswordAndLogsOutOffline() {
		DoctorMainActivity main = loginDoctor("13900000002", "123456");
		// Wait for online first, so the final wait proves that logging out set doctor 2 offline.
		waitFor("online", () -> server.byId("doctor", 2).getAsJsonObject("online").get("online").getAsInt() == 1);
		SetAndHelpActivity set = settings(main, R.id.doctor_mi_menu, R.id.doctor_personal_listview, 5);
		((ListView) set.findViewById(R.id.setlist)).performItemClick(null, 1, 0);
		UpdatePwdActivity pwd = next(UpdatePwdActivity.class);
		type(pwd, R.id.update_pwd_old_pwd, "123456");
		type(pwd, R.id.update_new_pwd_pwd, "doc789");
		click(pwd, R.id.update_pwd_bt);
		waitFor("changed", () -> pwd.isFinishing());
		assertEquals("doc789", server.byId("doctor", 2).get("password").getAsString());

		set.findViewById(R.id.cancle).performClick();
		confirmDialog();
		next(LoginActivity.class);
		waitFor("offline", () -> server.byId("doctor", 2).getAsJsonObject("online").get("online").getAsInt() == 0);
		assertNull(CustomApplcation.getInstance().getDoctor());
	}
}
