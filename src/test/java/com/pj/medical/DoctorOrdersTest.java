/*
 * Drives the doctor's workstation and my-patients panes and the patient's consultation panes end
 * to end under Robolectric, against the shared `server`. Each test seeds orders straight into
 * server tables, signs in as the patient or the doctor, opens a pane with pane(), and then checks
 * list rows, toasts, started intents and the stored records. The tests keep the row objects that
 * insert returns and change their fields between UI steps, so the app sees another doctor's action
 * or a status change made meanwhile. The leave-while-loading tests keep the controller from signIn
 * so that the screen can be torn down while a request is held.
 */
package com.pj.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.bmob.im.bean.BmobChatUser;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.doctor.activity.DoctorMainActivity;
import com.pj.medical.doctor.activity.worksattion.ActivityAdvice;
import com.pj.medical.doctor.fragment.mypatients.MyPatientsFragment_Assess;
import com.pj.medical.doctor.fragment.mypatients.MyPatientsFragment_History;
import com.pj.medical.doctor.fragment.mypatients.MyPatientsFragment_WaitingAdvice;
import com.pj.medical.doctor.fragment.workstation.OutpatientDesc;
import com.pj.medical.doctor.fragment.workstation.WorkstationGetOrdersFragment;
import com.pj.medical.doctor.fragment.workstation.WorkstationOutpatientFragment;
import com.pj.medical.doctor.fragment.workstation.WorkstationWatingFragment;
import com.pj.medical.patient.activity.PatientMainActivity;
import com.pj.medical.patient.activity.main.AllPatientActivity;
import com.pj.medical.patient.activity.main.DoctorAppointmentActivity;
import com.pj.medical.patient.activity.main.DoctorInfoActivity;
import com.pj.medical.patient.activity.main.FreeConsultation;
import com.pj.medical.patient.activity.paient.CaseManagmentFragment;
import com.pj.medical.patient.bean.PatientQueue;
import com.pj.medical.patient.chat.ui.ChatActivity;
import com.pj.medical.patient.fragment.interrogation.MyAppointmentFragment;
import com.pj.medical.patient.fragment.interrogation.NewInterrogationFragment;

import server.Accounts;
import server.MedServer;

/** The doctor's orders and the workstation's waiting pane; the patient's ongoing consultations. */
public class DoctorOrdersTest extends JobTest {

	/**
	 * The patient's login. Tests also use it to build the chat group id and the chat user name
	 * they expect, which both start with "0_" followed by this number.
	 */
	private static final String PHONE = "13800000021";
	/**
	 * The patient's account row, set by patient(). Any test that calls self() or order() must call
	 * patient() first, because both read this field.
	 */
	private JsonObject u;
	/**
	 * The main screen of the latest sign-in. asPatient, asDoctor and signIn replace it, so pane()
	 * and click(main, ...) always act on the most recent login.
	 */
	private FragmentActivity main;

	/**
	 * Looks the patient row up anew on each call. Fields set on the returned row are what the app
	 * later shows, such as the name asserted in list rows.
	 */
	private JsonObject self() {
		return server.first("patient", MedServer.eq("userId", u.get("id")));
	}

	/** A patient whose self record has a name and an ID card. */
	private void patient() {
		// Creates the account with the password that asPatient uses to log in.
		u = Accounts.newUser(server, PHONE, "abc123");
		// The name is checked in the doctor's list rows. The ID card is shown masked in the
		// outpatient row.
		self().addProperty("name", "张小山");
		self().addProperty("idcard", "110101199003071233");
		self().addProperty("birthday", "1990-03-07 00:00:00");
	}

	private void asPatient() {
		// Replaces main with the patient's home screen, so any earlier screen is no longer the one
		// tests act on.
		main = loginPatient(PHONE, "abc123");
	}

	private void asDoctor() {
		// The doctor this login reaches has server id 1. The tests rely on this when they seed
		// doctorId:1 rows and check doctorId after a grab.
		main = loginDoctor("13900000001", "123456");
	}

	/** An order of the patient's, from JSON. */
	private JsonObject order(String json) {
		// The caller's fields come after the defaults, so its keys override them. For example,
		// "ordertype:1,..." yields ordertype 1 rather than 0. Gson reads the unquoted keys and
		// single-quoted values leniently.
		JsonObject o = MedServer.GSON.fromJson("{ordertype:0,price:0,payment:0,groupid:'',createtime:'2024-05-01 08:00:00'," + json + "}", JsonObject.class);
		// Links the order to the account and to its own patient record. A test can overwrite
		// patientId afterwards to point at a record that does not exist.
		o.add("userId", u.get("id"));
		o.add("patientId", self().get("id"));
		// Returns the stored row itself, so later addProperty calls change what the server
		// answers.
		return server.insert("order", o);
	}

	/** Signs in and keeps the main screen's controller, so that the test can leave the app. */
	private <T extends FragmentActivity> ActivityController<T> signIn(int tab, String phone, String password, Class<T> c) {
		// Fills the login form on the given tab. The intent that the login started is then used to
		// build the main screen.
		fillLogin(tab, phone, password);
		// setup() takes the activity through create, start and resume. The returned controller
		// lets leaveWhileLoading tear it down mid-request.
		ActivityController<T> ctl = Robolectric.buildActivity(c, started(c)).setup();
		main = ctl.get();
		return ctl;
	}

	private static void idle() {
		// Advances the main looper by one second so that posted and delayed work, such as a list's
		// first load, runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void waitToast(String text) {
		// Polls until the latest toast text equals the expected one.
		waitFor(text, () -> text.equals(toast()));
	}

	/** A tab of the main screen's bottom menu, then a sub-tab; gives the pane shown. */
	private View pane(int tab, int sub, Class<? extends Fragment> c) {
		// A tab of 0 keeps the current tab. The doctor's bottom menu sits inside a fragment view,
		// which is searched when it is present; otherwise the tab is looked up on the activity
		// itself.
		if (tab != 0) {
			View menu = main.findViewById(R.id.doctor_modular_menu_fragment);
			(menu == null ? main.findViewById(tab) : menu.findViewById(tab)).performClick();
			// Commits the fragment switch before its child fragments are searched.
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (sub != 0) {
			click(main, sub);
		}
		// Searches one level of child fragments under each top-level fragment and returns the
		// first added instance of c. Null entries in the fragment list are skipped.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			List<Fragment> in = f == null ? null : f.getChildFragmentManager().getFragments();
			for (int i = 0; in != null && i < in.size(); i++) {
				if (c.isInstance(in.get(i)) && in.get(i).isAdded()) {
					return in.get(i).getView();
				}
			}
		}
		// Fails the test when no such pane is attached.
		throw new AssertionError("no " + c.getSimpleName());
	}



	private static void confirm() {
		// Presses the positive button of the most recent dialog. The looper is then idled so that
		// the work posted by the click runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The free question the patient asks from the home page. */
	private void freeQuestion() {
		click(main, R.id.quick_question);
		FreeConsultation q = next(FreeConsultation.class);
		type(q, R.id.free_consu_case_de, "孩子发烧三天");
		// Opens the patient picker. Its first row is the user's own record.
		click(q, R.id.free_consu_patient_li);
		AllPatientActivity p = next(AllPatientActivity.class);
		((ListView) p.findViewById(R.id.all_paitent_listview)).performItemClick(null, 0, 0);
		// Robolectric does not return the picker's result by itself, so the result is handed back
		// to the question screen by hand.
		shadowOf(q).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		click(q, R.id.set_free_consu_bt);
		// The question is only stored once this toast appears.
		waitToast("提交成功");
	}

	/** The patient books 王明's first open outpatient slot from his page. */
	private void bookSlot() {
		click(main, R.id.claim_menu);
		ViewGroup rec = main.findViewById(R.id.recomend);
		// The home page is filled in asynchronously, so the test waits for all four recommended
		// entries.
		waitFor("recommended doctors", () -> rec.getChildCount() == 4);
		rec.getChildAt(2).performClick();
		click(next(DoctorInfoActivity.class), R.id.li3);
		ListView lv = next(DoctorAppointmentActivity.class).findViewById(R.id.appoint_list);
		waitFor("workplaces", () -> lv.getAdapter().getCount() == 1);
		// Clicks the first slot view that slot() finds in the first workplace row.
		slot(lv.getAdapter().getView(0, null, lv)).performClick();
		waitToast("预约门诊成功！");
	}

	@Test
	public void doctorGrabsAFreeQuestion() {
		patient();
		asPatient();
		freeQuestion();
		asDoctor();
		// Opens the grab-orders sub-tab of the workstation and expects exactly one data row: the
		// question just asked.
		ListView lv = list(pane(R.id.doctor_workstation_menu, R.id.workstation_menu_historical_inquiry, WorkstationGetOrdersFragment.class),
				R.id.doctor_workstation_getorders_list, 1);
		assertEquals("病情描述：孩子发烧三天", dataCell(lv, 0, R.id.doctor_workstation_getorders_desc));
		assertEquals("张小山", dataCell(lv, 0, R.id.doctor_workstation_getorders_name));
		// Takes the order. The confirmation dialog must then be accepted before any request is
		// sent.
		dataRow(lv, 0).findViewById(R.id.doctor_workstation_getorders_bt).performClick();
		confirm();
		waitToast("接单成功");
		// Once accepted, the order leaves the grab list, which is expected to be empty.
		list(pane(0, 0, WorkstationGetOrdersFragment.class), R.id.doctor_workstation_getorders_list, 0);
		JsonObject o = server.first("order", MedServer.eq("userId", u.get("id")));
		assertEquals(1, o.get("doctorId").getAsInt());
		// The chat group id joins "0_" and the patient's phone, "1_" and the doctor's phone, and
		// the order id. With order id 1 this gives "0_138000000211_139000000011".
		assertEquals("0_" + PHONE + "1_13900000001" + o.get("id"), o.get("groupid").getAsString());
		click(main, R.id.workstation_menu_waiting);
		// The taken order now appears in the doctor's waiting pane.
		lv = list(pane(0, 0, WorkstationWatingFragment.class), R.id.doctor_workstation_wating_list, 1);
		assertEquals("病情描述：孩子发烧三天", dataCell(lv, 0, R.id.skn));
	}

	@Test
	public void onlyWaitingQuestionsWithoutDoctorAreOfferedAndATakenOneIsRefused() {
		patient();
		// Only this row is offered, since it is status 0 with no doctor. The status-6 row and the
		// row already held by doctor 10 stay out of the list.
		JsonObject o = order("status:0,sickness:'头痛'");
		order("status:6,sickness:'发烧'");
		order("doctorId:10,status:0,sickness:'咳嗽'");
		asDoctor();
		ListView lv = list(pane(R.id.doctor_workstation_menu, R.id.workstation_menu_historical_inquiry, WorkstationGetOrdersFragment.class),
				R.id.doctor_workstation_getorders_list, 1);
		// After the list has loaded, the stored order is given to doctor 2, as if another doctor
		// had just taken it.
		o.addProperty("doctorId", 2);
		dataRow(lv, 0).findViewById(R.id.doctor_workstation_getorders_bt).performClick();
		confirm();
		waitToast("该订单已被其他医生接诊");
		// The refused grab leaves the other doctor's claim in place.
		assertEquals(2, o.get("doctorId").getAsInt());
	}

	@Test
	public void aFreeQuestionWhosePatientRecordIsGoneCanStillBeAccepted() {
		patient();
		// A patientId with no matching record must not block acceptance.
		order("status:0,sickness:'头痛'").addProperty("patientId", 999);
		asDoctor();
		ListView lv = list(pane(R.id.doctor_workstation_menu, R.id.workstation_menu_historical_inquiry, WorkstationGetOrdersFragment.class),
				R.id.doctor_workstation_getorders_list, 1);
		dataRow(lv, 0).findViewById(R.id.doctor_workstation_getorders_bt).performClick();
		confirm();
		waitToast("接单成功");
	}

	/** The server holds a consultation's start, then a pull of the free questions, until the doctor has left the app. */
	@Test
	public void workstationLeftWhileLoadingTakesNoLateAnswer() {
		patient();
		// A status-0 order for doctor 1 gives the waiting pane one row to click.
		order("doctorId:1,status:0,sickness:'胸闷'");
		ActivityController<DoctorMainActivity> c = signIn(R.id.lm_doctor, "13900000001", "123456", DoctorMainActivity.class);
		ListView lv = list(pane(R.id.doctor_workstation_menu, 0, WorkstationWatingFragment.class), R.id.doctor_workstation_wating_list, 1);
		// Position 1 is the first data row, because the pull-to-refresh header takes position 0.
		// The click starts a consultation, which the server holds.
		leaveWhileLoading(c, server.byId("doctor", 1), () -> lv.performItemClick(null, 1, 0));
		// The first session was torn down, so the doctor signs in again for the second held
		// request.
		ActivityController<DoctorMainActivity> again = signIn(R.id.lm_doctor, "13900000001", "123456", DoctorMainActivity.class);
		View v = pane(R.id.doctor_workstation_menu, R.id.workstation_menu_historical_inquiry, WorkstationGetOrdersFragment.class);
		leaveWhileLoading(again, server.byId("doctor", 1), () -> pullDown(((PullToRefreshListView) v.findViewById(R.id.doctor_workstation_getorders_list)).getRefreshableView()));
	}

	/** The server holds a pull of the patient's appointments, then of his consultations, then his doctors' advice, until he has left them. */
	@Test
	public void patientPanesLeftWhileLoadingTakeNoLateAnswer() {
		patient();
		ActivityController<PatientMainActivity> c = signIn(R.id.lm_patient, PHONE, "abc123", PatientMainActivity.class);
		click(main, R.id.interrogation_menu);
		// The menu3 sub-tab of the consultation screen holds the appointments pane.
		View v = pane(0, R.id.menu3, MyAppointmentFragment.class);
		leaveWhileLoading(c, u, () -> pullDown(((PullToRefreshListView) v.findViewById(R.id.article_list)).getRefreshableView()));
		ActivityController<PatientMainActivity> again = signIn(R.id.lm_patient, PHONE, "abc123", PatientMainActivity.class);
		click(main, R.id.interrogation_menu);
		View q = pane(0, 0, NewInterrogationFragment.class);
		// Runs the pane's pending first load before the pull is issued.
		idle();
		leaveWhileLoading(again, u, () -> pullDown(((PullToRefreshListView) q.findViewById(R.id.new_interrogation_list)).getRefreshableView()));
		// An ordinary login is enough here, because the held request belongs to the case-file
		// screen built below.
		asPatient();
		click(main, R.id.medical_record_menu);
		ListView people = main.findViewById(R.id.common_paitent);
		// Clicks the first patient with a real row view, then builds the case-file screen from the
		// intent that the click started.
		people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
		ActivityController<CaseManagmentFragment> file = Robolectric.buildActivity(CaseManagmentFragment.class, started(CaseManagmentFragment.class)).setup();
		leaveWhileLoading(file, u, () -> click(file.get(), R.id.treatment_online));
	}

	@Test
	public void waitingPaneStartsAConsultationAndOpensTheChat() {
		patient();
		// Of the three orders, only this one is doctor 1's and still waiting. The status-1 row and
		// doctor 2's row must not be listed.
		JsonObject o = order("doctorId:1,status:0,ordertype:1,payment:1,price:50,sickness:'胸闷'");
		order("doctorId:1,status:1,sickness:'咳嗽'");
		order("doctorId:2,status:0,sickness:'头痛'");
		asDoctor();
		ListView lv = list(pane(R.id.doctor_workstation_menu, 0, WorkstationWatingFragment.class), R.id.doctor_workstation_wating_list, 1);
		// An ordertype of 1 is shown with this type label.
		assertEquals("图文咨询", dataCell(lv, 0, R.id.doctor_workstation_wating_order_type));
		assertEquals("张小山", dataCell(lv, 0, R.id.doctor_workstation_wating_patient_name));
		// Row position 1, after the header, is the first order. Clicking it both starts the
		// consultation and opens the chat.
		lv.performItemClick(null, 1, 0);
		assertEquals(o.get("id").getAsString(), started(ChatActivity.class).getStringExtra("orderId"));
		assertEquals(1, o.get("status").getAsInt());
	}

	@Test
	public void doctorCancelsABookedAppointmentAndThePatientSeesIt() {
		patient();
		asPatient();
		bookSlot();
		asDoctor();
		ListView lv = list(pane(R.id.doctor_workstation_menu, R.id.workstation_menu_hospital_reservation, WorkstationOutpatientFragment.class),
				R.id.doctor_workstation_outpatient_list, 1);
		// The row shows the patient's phone and ID card masked, with the status of a booking still
		// to be seen.
		assertEquals("1380000***", dataCell(lv, 0, R.id.phone));
		assertEquals("1101011990030****", dataCell(lv, 0, R.id.idcard));
		assertEquals("待就诊", dataCell(lv, 0, R.id.sattues));
		lv.performItemClick(null, 1, 0);
		OutpatientDesc d = next(OutpatientDesc.class);
		ListView info = d.findViewById(R.id.doctor_outpatientd_listview);
		// The third expected label depends on the type stored by the booking. The stored type
		// indexes the three clinic labels.
		String[] shown = { "北京协和医院", "心内科", new String[] { "普通门诊", "专家门诊", "特需门诊" }[server.table("outpatientorder").get(0).get("type").getAsInt()] };
		for (int i = 0; i < shown.length; i++) {
			assertEquals(shown[i], ((TextView) info.getAdapter().getView(i, null, info).findViewById(R.id.listview_personal_tv2)).getText().toString());
		}
		assertEquals("取消预约", text(d, R.id.doctor_outpatientd_btn));
		click(d, R.id.doctor_outpatientd_btn);
		waitToast("取消门诊预约成功");
		// A successful cancel closes the detail screen and stores status 3 on the outpatient
		// order.
		assertTrue(d.isFinishing());
		assertEquals(3, server.first("outpatientorder", MedServer.eq("userId", u.get("id"))).get("status").getAsInt());
		asPatient();
		click(main, R.id.interrogation_menu);
		lv = list(pane(0, R.id.menu3, MyAppointmentFragment.class), R.id.article_list, 1);
		// The patient's appointment list reflects the doctor's cancel.
		assertEquals("已取消", dataCell(lv, 0, R.id.my_appoint_statues));
	}

	@Test
	public void anAppointmentNoLongerPendingCannotBeCancelled() {
		patient();
		// Shared fields for the two bookings. Each booking appends its own status: 0 for pending
		// and 1 for done.
		String b = "{doctorId:1,departmentId:1,type:1,ampm:0,ordertime:'2030-01-15 00:00:00',price:30,status:";
		JsonObject pending = server.insert("outpatientorder", MedServer.GSON.fromJson(b + "0}", JsonObject.class));
		server.insert("outpatientorder", MedServer.GSON.fromJson(b + "1}", JsonObject.class));
		// Both rows are linked to the account and to its patient record after insert, since the
		// account id is only known at runtime.
		for (JsonObject o : server.table("outpatientorder")) {
			o.add("userId", u.get("id"));
			o.add("patientId", self().get("id"));
		}
		asDoctor();
		ListView lv = list(pane(R.id.doctor_workstation_menu, R.id.workstation_menu_hospital_reservation, WorkstationOutpatientFragment.class),
				R.id.doctor_workstation_outpatient_list, 2);
		// Position 2 is the second data row, the status-1 booking. Its button shows the done label
		// and cannot be clicked.
		lv.performItemClick(null, 2, 0);
		OutpatientDesc done = next(OutpatientDesc.class);
		assertEquals("已完成", text(done, R.id.doctor_outpatientd_btn));
		assertTrue(!done.findViewById(R.id.doctor_outpatientd_btn).isClickable());
		lv.performItemClick(null, 1, 0);
		OutpatientDesc d = next(OutpatientDesc.class);
		// The pending booking is cancelled on the server after its screen has opened, so the
		// doctor's cancel is refused and the screen stays open.
		pending.addProperty("status", 3);
		click(d, R.id.doctor_outpatientd_btn);
		waitToast("取消门诊预约失败");
		assertTrue(!d.isFinishing());
	}

	@Test
	public void patientsAwaitingAdviceOpenTheChat() {
		patient();
		// Status 3 and ordertype 2 for doctor 1 is the only row expected. The status-1 row and
		// doctor 2's row are left out.
		JsonObject o = order("doctorId:1,status:3,ordertype:2,sickness:'失眠'");
		order("doctorId:1,status:1,sickness:'咳嗽'");
		order("doctorId:2,status:3,sickness:'头痛'");
		asDoctor();
		ListView lv = list(pane(R.id.my_patient_menu, 0, MyPatientsFragment_WaitingAdvice.class), R.id.mypatients_assess_list, 1);
		assertEquals("已关闭", dataCell(lv, 0, R.id.statues));
		assertEquals("私人医生", dataCell(lv, 0, R.id.doctor_workstation_wating_order_type));
		assertEquals("病情描述：失眠", dataCell(lv, 0, R.id.skn));
		lv.performItemClick(null, 1, 0);
		Intent chat = started(ChatActivity.class);
		assertEquals(o.get("id").getAsString(), chat.getStringExtra("orderId"));
		// The chat partner is the patient's chat user, named "0_" followed by the patient's phone.
		assertEquals("0_" + PHONE, ((BmobChatUser) chat.getSerializableExtra("user")).getUsername());
	}

	@Test
	public void aRefusedListCanBePulledAgain() {
		patient();
		order("doctorId:1,status:3,sickness:'失眠'");
		asDoctor();
		JsonObject info = server.byId("doctor", 1).getAsJsonObject("info");
		String token = info.get("token").getAsString();
		// The stored token is replaced, so the pane's first load is refused as signed out.
		info.addProperty("token", "expired");
		View v = pane(R.id.my_patient_menu, 0, MyPatientsFragment_WaitingAdvice.class);
		PullToRefreshListView pl = v.findViewById(R.id.mypatients_assess_list);
		idle();
		// The test waits for both the refusal toast and the end of the refresh, because a pull is
		// only possible once the earlier refresh has stopped.
		waitFor("refusal", () -> "请先登录".equals(toast()) && !pl.isRefreshing());
		// Restoring the token lets the next pull succeed and list the status-3 order.
		info.addProperty("token", token);
		pullDown(pl.getRefreshableView());
		list(v, R.id.mypatients_assess_list, 1);
	}

	/** The server holds a pull of the patients awaiting advice until the doctor has left the app, and then answers that he is signed out. */
	@Test
	public void awaitingAdviceLeftWhileLoadingTakesNoLateAnswer() {
		// No orders are seeded: the test only needs a pull to hold.
		ActivityController<DoctorMainActivity> c = signIn(R.id.lm_doctor, "13900000001", "123456", DoctorMainActivity.class);
		View v = pane(R.id.my_patient_menu, 0, MyPatientsFragment_WaitingAdvice.class);
		leaveWhileLoading(c, server.byId("doctor", 1), () -> pullDown(((PullToRefreshListView) v.findViewById(R.id.mypatients_assess_list)).getRefreshableView()));
	}

	@Test
	public void historyListsTheDoctorsOrdersAndStartsAWaitingOne() {
		patient();
		JsonObject waiting = order("doctorId:1,status:0,sickness:'咳嗽'");
		order("doctorId:1,status:3,sickness:'失眠'");
		order("doctorId:1,status:6,sickness:'发烧'");
		order("doctorId:1,status:-1,ordertype:1,sickness:'腹痛'");
		order("doctorId:2,status:4,sickness:'头痛'");
		asDoctor();
		// Of doctor 1's four orders, only the status-3 and status-0 rows are listed, in that
		// order. Rows with status 6 or -1 are left out.
		ListView lv = list(pane(R.id.my_patient_menu, R.id.mypatients_menu_history, MyPatientsFragment_History.class), R.id.mypatients_history_list, 2);
		assertEquals("已关闭", dataCell(lv, 0, R.id.statues));
		assertEquals("等待接诊", dataCell(lv, 1, R.id.statues));
		// Clicking a waiting row starts the consultation in place, and its label changes once the
		// server answers.
		dataRow(lv, 1).performClick();
		waitFor("started", () -> "咨询中".equals(dataCell(lv, 1, R.id.statues)));
		assertEquals(1, waiting.get("status").getAsInt());
		// A second click on the same row, now started, opens the chat instead.
		dataRow(lv, 1).performClick();
		assertEquals(waiting.get("id").getAsString(), started(ChatActivity.class).getStringExtra("orderId"));
		// A closed row opens the advice screen.
		dataRow(lv, 0).performClick();
		started(ActivityAdvice.class);
	}

	@Test
	public void adviceIsStoredAndThePatientSeesIt() {
		patient();
		JsonObject o = order("doctorId:1,status:3,ordertype:1,payment:1,price:50,sickness:'失眠'");
		asDoctor();
		ListView lv = list(pane(R.id.my_patient_menu, R.id.mypatients_menu_history, MyPatientsFragment_History.class), R.id.mypatients_history_list, 1);
		dataRow(lv, 0).performClick();
		ActivityAdvice a = next(ActivityAdvice.class);
		assertEquals("张小山", text(a, R.id.doctor_advice_patient_name));
		click(a, R.id.create_advice_bt);
		// Empty advice is refused on the screen itself with a toast.
		assertEquals("请输入建议内容！", toast());
		type(a, R.id.advice_et, "早睡早起，少喝咖啡");
		click(a, R.id.create_advice_bt);
		waitToast("建议提交成功");
		// After a successful submit, the main screen is reopened with which=2 and the order moves
		// to status 4.
		assertEquals(2, started(DoctorMainActivity.class).getIntExtra("which", 0));
		assertEquals(4, o.get("status").getAsInt());
		asPatient();
		click(main, R.id.medical_record_menu);
		ListView people = main.findViewById(R.id.common_paitent);
		// Opens the case file of the first patient, where the online-treatment tab lists the
		// doctor's advice.
		people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
		CaseManagmentFragment file = next(CaseManagmentFragment.class);
		click(file, R.id.treatment_online);
		ListView advice = list(file.getWindow().getDecorView(), R.id.patient_doctor_advice_listview, 1);
		assertEquals("王明", dataCell(advice, 0, R.id.patient_doctor_advice_name));
		assertEquals("早睡早起，少喝咖啡", dataCell(advice, 0, R.id.patient_doctor_advice_tv));
	}

	@Test
	public void stepsOnAnOrderChangedMeanwhileAreRefused() {
		patient();
		JsonObject waiting = order("doctorId:1,status:0,sickness:'咳嗽'"), closed = order("doctorId:1,status:3,sickness:'失眠'");
		asDoctor();
		ListView lv = list(pane(R.id.my_patient_menu, R.id.mypatients_menu_history, MyPatientsFragment_History.class), R.id.mypatients_history_list, 2);
		// The waiting order is moved to status 6 on the server after the list loaded, so the start
		// is refused and the row keeps its waiting label.
		waiting.addProperty("status", 6);
		dataRow(lv, 1).performClick();
		waitToast("获取数据失败，请稍后重试");
		assertEquals("等待接诊", dataCell(lv, 1, R.id.statues));
		dataRow(lv, 0).performClick();
		ActivityAdvice a = next(ActivityAdvice.class);
		// The closed order changes status after the advice screen opened, so the submit is
		// refused.
		closed.addProperty("status", 5);
		type(a, R.id.advice_et, "多喝水");
		// Clears the earlier identical failure toast, so that waitToast only matches the one this
		// submit produces.
		ShadowToast.reset();
		click(a, R.id.create_advice_bt);
		waitToast("获取数据失败，请稍后重试");
		assertTrue(!a.isFinishing());
		// A refused submit stores no conclusion row.
		assertTrue(server.table("conclusion").isEmpty());
	}

	@Test
	public void evaluationsOfThisDoctorAreListed() {
		// Shared prefix of the comment rows. Each row adds its doctor, text, rating and time.
		String c = "{patient:{name:'李**'},sickness:'头痛',orderId:9,";
		server.insert("patientcomment", MedServer.GSON.fromJson(c + "doctorId:1,comment:'很耐心',rating:80,createTime:'2024-05-03 10:00:00'}", JsonObject.class));
		server.insert("patientcomment", MedServer.GSON.fromJson(c + "doctorId:1,comment:'回复及时',rating:100,createTime:'2024-05-04 09:30:00'}", JsonObject.class));
		server.insert("patientcomment", MedServer.GSON.fromJson(c + "doctorId:2,comment:'一般',rating:60,createTime:'2024-05-05 09:30:00'}", JsonObject.class));
		asDoctor();
		ListView lv = list(pane(R.id.my_patient_menu, R.id.mypatients_menu_assess, MyPatientsFragment_Assess.class), R.id.mypatients_assess_list, 3);
		// The newest comment comes first.
		assertEquals("回复及时", dataCell(lv, 0, R.id.mypatients_assess_comment));
		// Times are shown in the form yyyy/MM/dd HH:mm.
		assertEquals("2024/05/04 09:30", dataCell(lv, 0, R.id.mypatients_assess_time));
		assertEquals("病情描述：头痛", dataCell(lv, 1, R.id.mypatients_assess_desc));
		// Ratings out of 100 appear as stars out of 5: 100 becomes 5 and 80 becomes 4.
		assertEquals(5f, ((RatingBar) dataRow(lv, 0).findViewById(R.id.mypatients_assess_rating)).getRating(), 0);
		assertEquals(4f, ((RatingBar) dataRow(lv, 1).findViewById(R.id.mypatients_assess_rating)).getRating(), 0);
	}

	@Test
	public void patientSeesOngoingConsultationsAndOpensTheChat() {
		patient();
		JsonObject o = order("doctorId:10,status:1,sickness:'咳嗽'");
		// The group id needs the order id, so it is set after insert.
		o.addProperty("groupid", "0_" + PHONE + "1_13900000010" + o.get("id"));
		order("doctorId:10,status:3,sickness:'头痛'");
		order("doctorId:10,status:-1,ordertype:1,sickness:'腹痛'");
		// Only the status-1 order is listed as ongoing. The closed order, the status -1 order and
		// the order with no doctor are left out.
		order("status:0,sickness:'发烧'");
		asPatient();
		click(main, R.id.interrogation_menu);
		ListView lv = list(pane(0, 0, NewInterrogationFragment.class), R.id.new_interrogation_list, 1);
		assertEquals("陈建国", dataCell(lv, 0, R.id.new_interrogation_doctor_name));
		assertEquals("张小山", dataCell(lv, 0, R.id.new_interrogation_patient_name));
		assertEquals("咨询中", dataCell(lv, 0, R.id.new_interrogation_statues));
		lv.performItemClick(null, 1, 0);
		Intent chat = started(ChatActivity.class);
		assertEquals(o.get("id").getAsString(), chat.getStringExtra("orderId"));
		// The chat receives the order's group id through the serialized queue entry.
		assertEquals(o.get("groupid").getAsString(), ((PatientQueue) chat.getSerializableExtra("patientQueue")).getGroupid());
	}
}
