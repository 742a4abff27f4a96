package com.pj.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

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

/** doctor-jobs.md J7-J12 and the workstation's waiting pane; the patient's ongoing consultations. */
public class DoctorOrdersTest extends JobTest {

	private static final String PHONE = "13800000021";
	private JsonObject u;
	private FragmentActivity main;

	private JsonObject self() {
		return server.first("patient", MedServer.eq("userId", u.get("id")));
	}

	/** A patient whose self record has a name and an ID card. */
	private void patient() {
		u = Accounts.newUser(server, PHONE, "abc123");
		self().addProperty("name", "张小山");
		self().addProperty("idcard", "110101199003071233");
		self().addProperty("birthday", "1990-03-07 00:00:00");
	}

	private void asPatient() {
		main = loginPatient(PHONE, "abc123");
	}

	private void asDoctor() {
		main = loginDoctor("13900000001", "123456");
	}

	/** An order of the patient's, from JSON. */
	private JsonObject order(String json) {
		JsonObject o = MedServer.GSON.fromJson("{ordertype:0,price:0,payment:0,groupid:'',createtime:'2024-05-01 08:00:00'," + json + "}", JsonObject.class);
		o.add("userId", u.get("id"));
		o.add("patientId", self().get("id"));
		return server.insert("order", o);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void waitToast(String text) {
		waitFor(text, () -> text.equals(toast()));
	}

	private static Intent started(Class<?> c) {
		Intent[] got = new Intent[1];
		waitFor(c.getSimpleName(), () -> (got[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(c.getName(), got[0].getComponent().getClassName());
		return got[0];
	}

	/** A tab of the main screen's bottom menu, then a sub-tab; gives the pane shown. */
	private View pane(int tab, int sub, Class<? extends Fragment> c) {
		if (tab != 0) {
			main.findViewById(R.id.doctor_modular_menu_fragment).findViewById(tab).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (sub != 0) {
			click(main, sub);
		}
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			for (Fragment g : f == null || f.getChildFragmentManager().getFragments() == null ? new ArrayList<Fragment>() : f.getChildFragmentManager().getFragments()) {
				if (c.isInstance(g) && g.isAdded()) {
					return g.getView();
				}
			}
		}
		throw new AssertionError("no " + c.getSimpleName());
	}

	private static ListView list(View v, int id, int rows) {
		ListView lv = ((PullToRefreshListView) v.findViewById(id)).getRefreshableView();
		idle();
		waitFor(rows + " rows", () -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == rows);
		return lv;
	}

	private static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	private static String cell(ListView lv, int i, int id) {
		return ((TextView) row(lv, i).findViewById(id)).getText().toString();
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The free question the patient asks from the home page. */
	private void freeQuestion() {
		click(main, R.id.quick_question);
		FreeConsultation q = next(FreeConsultation.class);
		type(q, R.id.free_consu_case_de, "孩子发烧三天");
		click(q, R.id.free_consu_patient_li);
		AllPatientActivity p = next(AllPatientActivity.class);
		((ListView) p.findViewById(R.id.all_paitent_listview)).performItemClick(null, 0, 0);
		shadowOf(q).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		click(q, R.id.set_free_consu_bt);
		waitToast("提交成功");
	}

	/** The patient books 王明's first open outpatient slot from his page. */
	private void bookSlot() {
		click(main, R.id.claim_menu);
		ViewGroup rec = main.findViewById(R.id.recomend);
		waitFor("recommended doctors", () -> rec.getChildCount() == 4);
		rec.getChildAt(2).performClick();
		click(next(DoctorInfoActivity.class), R.id.li3);
		ListView lv = next(DoctorAppointmentActivity.class).findViewById(R.id.appoint_list);
		waitFor("workplaces", () -> lv.getAdapter().getCount() == 1);
		slot(lv.getAdapter().getView(0, null, lv)).performClick();
		waitToast("预约门诊成功！");
	}

	private static Button slot(View v) {
		if (v instanceof Button && v.getVisibility() == View.VISIBLE) {
			return (Button) v;
		}
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = slot(((ViewGroup) v).getChildAt(i));
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/** A finger pulls the list down from its top. */
	private static void pullDown(ListView lv) {
		View v = (View) lv.getParent();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int i = 1; i <= 30; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + 10 * i, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, 100, 310, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void doctorGrabsAFreeQuestion() {
		patient();
		asPatient();
		freeQuestion();
		asDoctor();
		ListView lv = list(pane(R.id.doctor_workstation_menu, R.id.workstation_menu_historical_inquiry, WorkstationGetOrdersFragment.class),
				R.id.doctor_workstation_getorders_list, 1);
		assertEquals("病情描述：孩子发烧三天", cell(lv, 0, R.id.doctor_workstation_getorders_desc));
		assertEquals("张小山", cell(lv, 0, R.id.doctor_workstation_getorders_name));
		row(lv, 0).findViewById(R.id.doctor_workstation_getorders_bt).performClick();
		confirm();
		waitToast("接单成功");
		list(pane(0, 0, WorkstationGetOrdersFragment.class), R.id.doctor_workstation_getorders_list, 0);
		JsonObject o = server.first("order", MedServer.eq("userId", u.get("id")));
		assertEquals(1, o.get("doctorId").getAsInt());
		assertEquals("0_" + PHONE + "1_13900000001" + o.get("id"), o.get("groupid").getAsString());
		click(main, R.id.workstation_menu_waiting);
		lv = list(pane(0, 0, WorkstationWatingFragment.class), R.id.doctor_workstation_wating_list, 1);
		assertEquals("病情描述：孩子发烧三天", cell(lv, 0, R.id.skn));
	}
}
