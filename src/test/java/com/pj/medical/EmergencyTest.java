/*
 * Drives the patient's SOS screens, emergency contacts, emergency settings, shake and long-press
 * triggers, and serious-disease requests under Robolectric against the shared `server`. Rows are
 * seeded with seed() before login, and home() then waits until the app has replaced its cached
 * contact list, so that later checks see the seeded state. Screens that save are expected to
 * finish, and save() waits for that. Triggers are checked through started intents: called() looks
 * for a call intent, and shake() feeds one accelerometer event to the listener of the ShakeService
 * that the app started.
 */
package com.pj.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.activity.PatientMainActivity;
import com.pj.medical.patient.activity.main.DoctorDetials2Activity;
import com.pj.medical.patient.activity.main.EmergencyCallActivity;
import com.pj.medical.patient.activity.main.EmergencyContactActivity;
import com.pj.medical.patient.activity.main.EmerySettingActivity;
import com.pj.medical.patient.activity.main.SmsContantActivity;
import com.pj.medical.patient.activity.main.visit.VisitAddContactActivity;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.myservice.ShakeService;
import com.pj.medical.patient.serious.activity.AddSeriousDiseaseActivity;
import com.pj.medical.patient.serious.activity.MySeriousActivity;
import com.pj.medical.patient.serious.activity.SeriousDetialsActivity;
import com.pj.medical.patient.serious.activity.SeriousDoctorActivity;

import server.Accounts;
import server.MedServer;

/** SOS and serious-disease help. */
public class EmergencyTest extends JobTest {

	private static final String PHONE = "13800000008";
	/**
	 * Created lazily by uid(). Seeding before home() and the login both use this same account.
	 */
	private JsonObject user;

	private long uid() {
		if (user == null) {
			user = Accounts.newUser(server, PHONE, "abc123");
		}
		return user.get("id").getAsLong();
	}

	private void seed(String table, String json) {
		// Seed JSON is written with single quotes, which are turned into double quotes, and the
		// UID placeholder becomes the account id. For example, "{'userId':UID}" becomes
		// {"userId":7} when the id is 7.
		server.insert(table, MedServer.GSON.fromJson(json.replace('\'', '"').replace("UID", String.valueOf(uid())), JsonObject.class));
	}

	private void contact(String mobile, int type) {
		// As these tests expect, messages go to contacts of type 0 and 2, and calls go to contacts
		// of type 1 and 2.
		seed("emergencycontact", "{'userId':UID,'name':'联系人" + mobile + "','mobile':'" + mobile + "','relationship':0,'type':" + type + "}");
	}

	private void settings(int sendtype, int action) {
		// As the tests use them, sendtype 0 sends messages and 1 places a call, while
		// actionsetting 0 reacts to a shake and 1 reacts to a long press on the SOS button.
		seed("usersettings", "{'userid':UID,'emergencymsgcontent':'我晕倒了','emergencysendtype':" + sendtype + ",'actionsetting':" + action + ",'autosendlocation':0}");
	}

	/** Logs in and waits for the home page's SOS setup (contacts and settings) from the server. */
	private PatientMainActivity home() {
		uid();
		// Keeps the current list object. The wait below compares identity, so it ends when the app
		// installs a new list, even if that list is equally empty.
		Object before = CustomApplcation.getInstance().getEmergencyContacts();
		PatientMainActivity main = loginPatient(PHONE, "abc123");
		waitFor("SOS setup", () -> CustomApplcation.getInstance().getEmergencyContacts() != before);
		return main;
	}

	private static EmergencyCallActivity sos(PatientMainActivity main) {
		click(main, R.id.tosos);
		return next(EmergencyCallActivity.class);
	}

	private List<JsonObject> rows(String table) {
		// The settings table keys the account by a lower-case userid column.
		return server.find(table, MedServer.eq(table.equals("usersettings") ? "userid" : "userId", uid()));
	}

	private static void save(Activity a, int button) {
		click(a, button);
		// These screens close only after the server accepted the save.
		waitFor("saved", a::isFinishing);
	}

	private static String called() {
		// Drains the started activities and returns the data URI of the first call intent, or null
		// if there is none. Any other started activities are consumed as well.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (Intent.ACTION_CALL.equals(i.getAction())) {
				return i.getData().toString();
			}
		}
		return null;
	}

	/** The ShakeService the app started, then a shake: the accelerometer event its listener gets. */
	private static void shake() {
		Application app = RuntimeEnvironment.getApplication();
		Intent i;
		// Skips other started services until it reaches the ShakeService intent.
		while (!ShakeService.class.getName().equals((i = shadowOf(app).getNextStartedService()).getComponent().getClassName())) {
		}
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is registered before the service is created, so the service can find it and
		// attach its listener.
		shadowOf(sm).addSensor(acc);
		Robolectric.buildService(ShakeService.class, i).create();
		CustomApplcation.min = 60; // a minute since the last shake
		// The vector (3, 24, 9.8) has a length of about 26.1, i.e. sqrt(9 + 576 + 96.04).
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 3, 24, 9.8f }).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView list(Activity a, int id) {
		// Lets the list's load run for one second, then returns the inner ListView, whose header
		// and footer rows are counted in positions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Opens the next screen with its extras copied through a Parcel, as a device hands them on. */
	private static <T extends Activity> T nextOnDevice(Class<T> c) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		p.setDataPosition(0);
		// The extras are rebuilt from the parcel, so serializable objects arrive as copies and not
		// as the list's own instances.
		return start(c, Intent.CREATOR.createFromParcel(p));
	}

	@Test
	public void contactsAreAddedEditedAndDeleted() {
		EmergencyCallActivity call = sos(home());
		click(call, R.id.emergency_call_rl);
		click(next(EmergencyContactActivity.class), R.id.sms_re);
		VisitAddContactActivity add = next(VisitAddContactActivity.class);
		type(add, R.id.visit_add_contact_name, "张三");
		type(add, R.id.visit_add_contact_mobile, "13700000001");
		((Spinner) add.findViewById(R.id.visit_add_contact_relation)).setSelection(1);
		save(add, R.id.add_contact);
		JsonObject c = rows("emergencycontact").get(0);
		assertEquals("13700000001", c.get("mobile").getAsString());
		assertEquals(1, c.get("relationship").getAsInt());
		assertEquals(0, c.get("type").getAsInt());

		click(call, R.id.emergency_call_rl);
		ListView sms = (ListView) next(EmergencyContactActivity.class).findViewById(R.id.sms_list);
		sms.performItemClick(null, 0, 0);
		// Position 0 of the message list is the contact just added.
		VisitAddContactActivity edit = nextOnDevice(VisitAddContactActivity.class);
		assertEquals("张三", text(edit, R.id.visit_add_contact_name));
		type(edit, R.id.visit_add_contact_mobile, "13700000009");
		((Spinner) edit.findViewById(R.id.visit_add_contact_method)).setSelection(2);
		save(edit, R.id.add_contact);
		// The row c is the stored one, so the edit is visible in it directly, and the app's cache
		// still holds a single contact.
		assertEquals("13700000009", c.get("mobile").getAsString());
		assertEquals(2, c.get("type").getAsInt());
		assertEquals(1, CustomApplcation.getInstance().getEmergencyContacts().size());

		click(call, R.id.emergency_call_rl);
		EmergencyContactActivity list = next(EmergencyContactActivity.class);
		// After the edit to type 2, the contact appears in the phone list.
		assertEquals(1, ((ListView) list.findViewById(R.id.phone_list)).getCount());
		((ListView) list.findViewById(R.id.phone_list)).performItemClick(null, 0, 0);
		save(nextOnDevice(VisitAddContactActivity.class), R.id.delete_contact);
		assertTrue(rows("emergencycontact").isEmpty());
		assertTrue(CustomApplcation.getInstance().getEmergencyContacts().isEmpty());
	}

	@Test
	public void contactListsAreLimited() {
		for (int n = 1; n <= 4; n++) {
			// Four type-0 contacts plus one type-2 contact give the five that the SOS screen
			// counts.
			contact("1370000000" + n, 0);
		}
		contact("13700000005", 2);
		EmergencyCallActivity call = sos(home());
		assertEquals("5", text(call, R.id.emergency_call_num));
		click(call, R.id.emergency_call_rl);
		EmergencyContactActivity list = next(EmergencyContactActivity.class);
		click(list, R.id.sms_re);
		// The message list is full at five and the phone list at one, so neither add screen opens.
		assertEquals("短信紧急联系人只能有5个", toast());
		click(list, R.id.phone_re);
		assertEquals("电话紧急联系人只能有1个", toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void settingsAreStoredAndShownAgain() {
		EmergencyCallActivity call = sos(home());
		click(call, R.id.emergency_call_situation_re);
		EmerySettingActivity set = next(EmerySettingActivity.class);
		// With no settings row, message sending is preselected.
		assertTrue(((RadioButton) set.findViewById(R.id.emergency_call_way_sms)).isChecked());
		set.findViewById(R.id.emergency_call_way_phone).performClick();
		set.findViewById(R.id.action_set2).performClick();
		// Phone sending and the second action are stored as 1 and 1, with location 0.
		save(set, R.id.setting_bt);
		JsonObject st = rows("usersettings").get(0);
		assertEquals(1, st.get("emergencysendtype").getAsInt());
		assertEquals(1, st.get("actionsetting").getAsInt());
		assertEquals(0, st.get("autosendlocation").getAsInt());

		click(call, R.id.emergency_call_situation_re);
		set = next(EmerySettingActivity.class);
		assertTrue(((RadioButton) set.findViewById(R.id.emergency_call_way_phone)).isChecked());
		assertTrue(((RadioButton) set.findViewById(R.id.action_set2)).isChecked());
		// The location choices are inverted: a stored 0 checks sending_position_re, and choosing
		// sending_position_no stores 1.
		assertTrue(((RadioButton) set.findViewById(R.id.sending_position_re)).isChecked());
		set.findViewById(R.id.sending_position_no).performClick();
		save(set, R.id.setting_bt);
		assertEquals(1, st.get("autosendlocation").getAsInt());
		click(call, R.id.emergency_call_situation_re);
		assertFalse(((RadioButton) next(EmerySettingActivity.class).findViewById(R.id.sending_position_re)).isChecked());
	}

	@Test
	public void messageTextIsStoredAndShownAgain() {
		PatientMainActivity main = home();
		click(sos(main), R.id.emergency_call_detail_rl);
		SmsContantActivity sms = next(SmsContantActivity.class);
		// With no name set, the account's phone is shown.
		assertEquals(PHONE, text(sms, R.id.user_name));
		type(sms, R.id.sms_contant, "我在家中晕倒，请速来");
		save(sms, R.id.set_bt);
		assertEquals("我在家中晕倒，请速来", rows("usersettings").get(0).get("emergencymsgcontent").getAsString());
		// Reopening the SOS screen shows the stored message text.
		assertEquals("我在家中晕倒，请速来", text(sos(main), R.id.emergency_call_detail));
	}

	@Test
	public void emptyInputsAreRefused() {
		PatientMainActivity main = home();
		EmergencyCallActivity call = sos(main);
		click(call, R.id.emergency_call_rl);
		click(next(EmergencyContactActivity.class), R.id.phone_re);
		VisitAddContactActivity add = next(VisitAddContactActivity.class);
		type(add, R.id.visit_add_contact_name, "张三");
		// A contact with a name but no phone is refused, and the screen stays open.
		click(add, R.id.add_contact);
		assertEquals("电话不能为空！", toast());
		assertFalse(add.isFinishing());
		assertTrue(rows("emergencycontact").isEmpty());

		click(call, R.id.emergency_call_detail_rl);
		SmsContantActivity sms = next(SmsContantActivity.class);
		click(sms, R.id.set_bt);
		assertEquals("请输入信息内容", toast());

		click(main, R.id.rl3);
		click(next(MySeriousActivity.class), R.id.add);
		AddSeriousDiseaseActivity serious = next(AddSeriousDiseaseActivity.class);
		click(serious, R.id.set);
		assertEquals("重大疾病描述不能为空", toast());
		type(serious, R.id.free_consu_case_de, "肺部肿瘤");
		// The phone field is prefilled, so it is cleared to reach the second check.
		type(serious, R.id.phone, "");
		click(serious, R.id.set);
		assertEquals("电话号码不能为空", toast());
		// None of the refused inputs stored anything.
		assertTrue(server.table("seriousdiseaseorder").isEmpty() && server.table("usersettings").isEmpty());
	}

	@Test
	public void sosButtonSendsTheMessageToSmsContacts() {
		contact("13700000001", 0);
		contact("13700000002", 1);
		contact("13700000003", 2);
		settings(0, 1);
		// A long press with action 1 and sendtype 0 sends messages without calling.
		home().findViewById(R.id.tosos).performLongClick();
		waitFor("sent", () -> "求助信息发送成功！".equals(toast()));
		List<JsonObject> sent = rows("emergencymsg");
		assertEquals(2, sent.size());
		// The type-0 and type-2 contacts get a message each, while the phone-only contact gets
		// none.
		assertEquals("13700000003", sent.get(1).get("mobile").getAsString());
		String address = CustomApplcation.getInstance().getLocation();
		// The content joins a bracketed prefix, the phone twice, the stored message and the app's
		// location.
		assertEquals("【医患】" + PHONE + "（" + PHONE + "）紧急求助：我晕倒了 位置：" + address, sent.get(0).get("content").getAsString());
		assertNull(called());
	}

	@Test
	public void shakeCallsThePhoneContact() {
		contact("13700000001", 0);
		contact("13700000002", 1);
		settings(1, 0);
		home();
		shake();
		// Only the type-1 contact is called.
		assertEquals("tel:13700000002", called());
	}

	@Test
	public void shakeCallsNobodyWithoutAPhoneContact() {
		contact("13700000001", 0);
		settings(1, 0);
		home();
		shake();
		// With only a message contact, the shake calls nobody.
		assertNull(called());
	}

	@Test
	public void eachTriggerActsOnlyWhenChosen() {
		contact("13700000003", 2);
		settings(1, 1);
		PatientMainActivity main = home();
		// Action 1 ignores the shake, while a long press calls the type-2 contact.
		shake();
		assertNull(called());
		main.findViewById(R.id.tosos).performLongClick();
		assertEquals("tel:13700000003", called());
	}

	@Test
	public void seriousRequestIsStoredAndListedWithDetails() throws Exception {
		PatientMainActivity main = home();
		click(main, R.id.rl3);
		MySeriousActivity mine = next(MySeriousActivity.class);
		ListView rows = list(mine, R.id.my_doctor_listview);
		// Waits until the screen shows li3, which appears once the list has loaded.
		waitFor("my requests", () -> mine.findViewById(R.id.li3).isShown());
		click(mine, R.id.add);
		AddSeriousDiseaseActivity add = next(AddSeriousDiseaseActivity.class);
		assertEquals(PHONE, text(add, R.id.phone));
		type(add, R.id.free_consu_case_de, "肺部肿瘤，需要专家会诊");
		type(add, R.id.comments, "周末方便");
		click(add, R.id.free_consu_add_image);
		// The picker dialog is attached under the tag "dd".
		DialogFragment media = (DialogFragment) add.getSupportFragmentManager().findFragmentByTag("dd");
		media.getDialog().findViewById(R.id.add_report_by_local).performClick();
		Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
		// Writes a real 40 by 30 JPEG so that the screen can read the picked image.
		File picture = new File(add.getCacheDir(), "x.jpg");
		try (OutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Returns the file as the gallery's result, as onActivityResult would.
		shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		save(add, R.id.set);
		JsonObject o = server.first("seriousdiseaseorder", MedServer.eq("userId", uid()));
		assertEquals("肺部肿瘤，需要专家会诊", o.get("sickness").getAsString());
		assertEquals(PHONE, o.get("mobile").getAsString());
		assertEquals(1, o.getAsJsonArray("images").size());

		assertEquals(3, rows.getCount()); // with the pull header and footer rows
		// Position 1 is the single request.
		rows.performItemClick(null, 1, 0);
		SeriousDetialsActivity details = next(SeriousDetialsActivity.class);
		assertEquals("周末方便", text(details, R.id.comments));
		// The detail time is createTime cut to its first 16 characters with dashes turned into
		// slashes, so yyyy-MM-dd HH:mm:ss becomes yyyy/MM/dd HH:mm.
		assertEquals(o.get("createTime").getAsString().substring(0, 16).replace('-', '/'), text(details, R.id.time));
	}

	@Test
	public void expertListShowsTheServersSeriousDiseaseDoctors() {
		click(home(), R.id.rl3);
		click(next(MySeriousActivity.class), R.id.add);
		click(next(AddSeriousDiseaseActivity.class), R.id.li4);
		SeriousDoctorActivity experts = next(SeriousDoctorActivity.class);
		ListView rows = list(experts, R.id.my_doctor_listview);
		// Four rows means two doctors plus the header and footer. Position 2 is the second doctor.
		waitFor("doctors", () -> rows.getCount() == 4);
		rows.performItemClick(null, 2, 0);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DoctorDetials2Activity.class.getName(), open.getComponent().getClassName());
		// The details screen receives the chosen doctor as a serialized extra.
		assertEquals("孙敏", ((Doctor) open.getSerializableExtra("doctor")).getName());
	}
}
