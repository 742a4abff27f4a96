/*
 * Robolectric tests drive the doctor's side of the app against the MedServer fake: each test seeds
 * server tables, logs a doctor in through JobTest helpers, clicks through the real activities, and
 * then checks both the toasts and views and the rows the server holds afterwards. Screens opened
 * for a result are taken with next(), driven with item() or click(), and their result is handed
 * back to the opener with answer(). Lists are read through list(), count() and row(), which unwrap
 * pull-to-refresh lists and address rows by adapter position, header rows included. Outcomes that
 * follow a server request are awaited with waitFor on a toast or on server state; checks made
 * right after a click hold only for work done on the spot.
 */
package com.pj.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.activity.ActivityWebView;
import com.pj.medical.doctor.activity.DoctorMainActivity;
import com.pj.medical.tools.GetNowTime;
import com.pj.medical.doctor.activity.main.AddOccpationActivity;
import com.pj.medical.doctor.activity.main.DepartmentActivity;
import com.pj.medical.doctor.activity.main.DepartmentManagementActivity;
import com.pj.medical.doctor.activity.main.FindDepartActivity;
import com.pj.medical.doctor.activity.main.IncomeActivity;
import com.pj.medical.doctor.activity.main.OnlineManagement2Activity;
import com.pj.medical.doctor.activity.main.StopTreatmentActivity;
import com.pj.medical.patient.activity.main.AllHospitalActivity;
import com.pj.medical.patient.activity.main.CheckCityActivity;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.squareup.timessquare.CalendarPickerView;

import server.MedServer;

/** Presence, home, services and prices, workplaces, stop days, income. */
public class DoctorDeskTest extends JobTest {

	@Test
	public void doctorGoesOnlineAndOfflineOnExit() {
		// The doctor is forced offline first, so reaching 1 afterwards can only come from the
		// login.
		online(2).addProperty("online", 0);
		DoctorMainActivity main = loginDoctor("13900000002", "123456");
		waitFor("online", () -> online(2).get("online").getAsInt() == 1);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only warns with a toast; only the second one leads to the exit.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", toast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The process is not killed at once by the second press; the kill is awaited, and by then
		// the server row must be back to offline.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		waitFor("exit", () -> ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(0, online(2).get("online").getAsInt());
	}

	@Test
	public void homeShowsStatsAndBanners() {
		order(3, MedServer.now(), 1, 0, 0);
		order(3, MedServer.now(), 6, 0, 0);
		// Of doctor 3's three orders, the counts asserted below are 1 for today, 1 for this month
		// and 2 overall; the order of doctor 2 must count for no one.
		order(3, "2015-03-01 10:00:00", 4, 1, 30);
		order(2, MedServer.now(), 1, 1, 30);
		double sum = 0;
		for (JsonObject d : server.table("doctor")) {
			// Ratings are 60 + id × 10, so doctor 3 gets 90, which is what the rating view must
			// show.
			d.getAsJsonObject("profiler").addProperty("rating", 60 + d.get("id").getAsInt() * 10);
			sum += 60 + d.get("id").getAsInt() * 10;
		}
		// The platform average is truncated to an int; with ids 1 to 3 the ratings would be 70, 80
		// and 90, giving 80.
		int avg = (int) (sum / server.table("doctor").size());
		DoctorMainActivity main = loginDoctor("13900000003", "123456");
		waitFor("stats", () -> "90%".equals(text(main, R.id.rating)));
		assertEquals(avg + "%", text(main, R.id.platformAvgRating));
		assertEquals("1", text(main, R.id.todayPatientCount));
		assertEquals("1", text(main, R.id.monthPatientCount));
		assertEquals("2", text(main, R.id.patientCount));
		ViewGroup flow = main.findViewById(R.id.advertising_viewflow);
		// The banner flow must hold two pages; clicking the first must open the web view on the
		// guide page under the server's base address.
		assertEquals(2, flow.getChildCount());
		flow.getChildAt(0).performClick();
		assertEquals(server.base + "pj/guide.html", next(ActivityWebView.class).getIntent().getStringExtra("url"));
	}

	/** The server holds the home's first requests until the doctor has left, and then answers that he is signed out. */
	@Test
	public void homeLeftWhileLoadingTakesNoLateAnswer() {
		fillLogin(R.id.lm_doctor, "13900000003", "123456");
		// The activity is only built here, not created, so leaveWhileLoading can choose when setup
		// runs relative to the held requests.
		ActivityController<DoctorMainActivity> main = Robolectric.buildActivity(DoctorMainActivity.class, started(DoctorMainActivity.class));
		leaveWhileLoading(main, server.byId("doctor", 3), main::setup);
	}

	@Test
	public void servicePricesAndQuotasAreStoredAndShownAgain() {
		// A monthly price set only on the server must come through the save untouched, because the
		// screen never edits it.
		profiler().addProperty("vipMonthlyPrice", 99.9);
		DoctorMainActivity main = loginDoctor("13900000001", "123456");
		click(main, R.id.li_online);
		OnlineManagement2Activity set = next(OnlineManagement2Activity.class);
		type(set, R.id.image_price_ed, "12.5");
		type(set, R.id.image_num_ed, "8");
		click(set, R.id.private_li);
		// The weekly price is typed into the dialog fragment tagged "dd", which the private
		// service row opens.
		View dialog = set.getSupportFragmentManager().findFragmentByTag("dd").getView();
		((TextView) dialog.findViewById(R.id.weeked)).setText("35.5");
		assertTrue(dialog.findViewById(R.id.ok).performClick());
		click(set, R.id.add_case_ok);
		waitFor("saved", () -> "信息设置成功！".equals(toast()));
		assertEquals(12.5, profiler().get("specialistServicePrice").getAsDouble(), 0);
		assertEquals(8, profiler().get("specialistServiceAmount").getAsInt());
		assertEquals(35.5, profiler().get("vipWeeklyPrice").getAsDouble(), 0);
		assertEquals(99.9, profiler().get("vipMonthlyPrice").getAsDouble(), 0);
		// Reopening the screen must load the saved price again, not keep what was typed.
		click(main, R.id.li_online);
		assertEquals("12.5", text(next(OnlineManagement2Activity.class), R.id.image_price_ed));
	}

	@Test
	public void aNegativePriceIsRefused() {
		DoctorMainActivity main = loginDoctor("13900000001", "123456");
		click(main, R.id.li_online);
		OnlineManagement2Activity set = next(OnlineManagement2Activity.class);
		type(set, R.id.image_price_ed, "-5");
		click(set, R.id.add_case_ok);
		waitFor("refused", () -> "价格和数量不能为负数".equals(toast()));
		// The screen stays open and doctor 1's stored price remains 50, shown back as "50.0" from
		// its double value.
		assertFalse(set.isFinishing());
		assertEquals(50, profiler().get("specialistServicePrice").getAsDouble(), 0);
		click(main, R.id.li_online);
		assertEquals("50.0", text(next(OnlineManagement2Activity.class), R.id.image_price_ed));
	}

	@Test
	public void workplaceIsAddedWithItsTimetable() {
		DoctorMainActivity main = loginDoctor("13900000002", "123456");
		AddOccpationActivity add = newWorkplace(main, 1);
		// The three fee fields; the third one (120) is stored as the workplace's specprice and
		// shown on its row as "120金币".
		type(add, R.id.outpatient_type1_et, "15");
		type(add, R.id.outpatient_type2_et, "40");
		type(add, R.id.outpatient_type3_et, "120");
		click(add, R.id.tatv1);
		// rb3 is clicked on the view itself, not through the click() helper.
		add.findViewById(R.id.rb3).performClick();
		click(add, R.id.tatv72);
		click(add, R.id.addbt);
		waitFor("added", () -> "添加执业点成功！".equals(toast()));
		JsonObject w = server.first("doctorworkplace", MedServer.eq("doctorId", 2));
		// The types string reflects the fee and timetable choices above exactly, so any change to
		// those clicks changes it.
		assertEquals("10000000000003", w.get("types").getAsString());
		assertEquals(1, w.get("departmentId").getAsInt());
		assertEquals(120, w.get("specprice").getAsInt());
		View row = workplaces(main).get(0);
		// The row shows department then hospital, joined by two backspace characters, while the
		// add screen shows hospital first.
		assertEquals("心内科\b\b北京协和医院", ((TextView) row.findViewById(R.id.my_occ)).getText().toString());
		assertEquals("120金币", ((TextView) row.findViewById(R.id.money72)).getText().toString());
	}

	@Test
	public void workplaceIsEditedAndDeleted() {
		DoctorMainActivity main = loginDoctor("13900000001", "123456");
		workplaces(main).get(0).findViewById(R.id.update).performClick();
		AddOccpationActivity edit = next(AddOccpationActivity.class);
		// The edit screen is filled from doctor 1's stored workplace before anything is typed.
		assertEquals("10", text(edit, R.id.outpatient_type1_et));
		assertEquals("专", text(edit, R.id.tatv22));
		type(edit, R.id.outpatient_type1_et, "12");
		// Clicking tatv22 again turns it off, which is why li22 is hidden on the list row
		// afterwards.
		click(edit, R.id.tatv22);
		click(edit, R.id.tatv3);
		click(edit, R.id.addbt);
		waitFor("edited", () -> "修改执业点成功！".equals(toast()));
		assertEquals("10001000000030", server.byId("doctorworkplace", 1).get("types").getAsString());
		View row = workplaces(main).get(0);
		assertEquals("12金币", ((TextView) row.findViewById(R.id.money3)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.li22).getVisibility());
		row.findViewById(R.id.update).performClick();
		click(next(AddOccpationActivity.class), R.id.delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("deleted", () -> "删除执业点成功！".equals(toast()));
		assertNull(server.byId("doctorworkplace", 1));
		assertTrue(workplaces(main).isEmpty());
	}

	@Test
	public void anotherHospitalDropsTheDepartmentOfTheFormerOne() {
		JsonObject h = new JsonObject();
		h.addProperty("name", "北京同仁医院");
		h.addProperty("regionID", 1);
		// A second hospital in region 1, so the hospital list must hold two entries.
		server.insert("hospital", h);
		DoctorMainActivity main = loginDoctor("13900000001", "123456");
		workplaces(main).get(0).findViewById(R.id.update).performClick();
		AddOccpationActivity edit = next(AddOccpationActivity.class);
		click(edit, R.id.repacae_occupation);
		FindDepartActivity find = next(FindDepartActivity.class);
		assertEquals("心内科", text(find, R.id.doctor_info_check_doctor_depart));
		click(find, R.id.doctor_info_check_doctor_hospital_li);
		AllHospitalActivity hospital = next(AllHospitalActivity.class);
		waitFor("hospitals", () -> count(hospital, R.id.all_hospital_listview) == 2);
		// Position 2 is taken as the new hospital, since adapter positions here count a header row
		// ahead of the data.
		item(hospital, R.id.all_hospital_listview, 2);
		answer(find, hospital);
		assertEquals("北京同仁医院", text(find, R.id.doctor_info_check_doctor_hospital));
		// Choosing another hospital clears the department that belonged to the former one.
		assertEquals("", text(find, R.id.doctor_info_check_doctor_depart));
		click(find, R.id.add);
		// With no department picked, the edit screen keeps its former department and hospital
		// text.
		answer(edit, find);
		assertEquals("心内科\b\b北京协和医院", text(edit, R.id.now_hosi_depar));
	}

	@Test
	public void workplaceChecksAndClashes() {
		DoctorMainActivity main = loginDoctor("13900000001", "123456");
		AddOccpationActivity add = newWorkplace(main, 1);
		click(add, R.id.addbt);
		// The empty-fee check runs on the screen itself, so its toast is asserted at once without
		// waiting.
		assertEquals("普通门诊费用不能为空！", toast());
		type(add, R.id.outpatient_type1_et, "15");
		type(add, R.id.outpatient_type2_et, "40");
		type(add, R.id.outpatient_type3_et, "120");
		click(add, R.id.addbt);
		// Doctor 1 already works in department 1, so the server refuses the same department again.
		waitFor("same department", () -> "该科室已是您的执业点".equals(toast()));
		add = newWorkplace(main, 2);
		type(add, R.id.outpatient_type1_et, "15");
		type(add, R.id.outpatient_type2_et, "40");
		type(add, R.id.outpatient_type3_et, "120");
		click(add, R.id.tatv1);
		click(add, R.id.addbt);
		// Department 2 is new, but the slot clicked with tatv1 is taken by the doctor's other
		// workplace.
		waitFor("clash", () -> "周一上午已在其他执业点出诊".equals(toast()));
		// A second click on tatv1 deselects it; tatv12 is picked instead, and the save then
		// succeeds.
		click(add, R.id.tatv1);
		click(add, R.id.tatv12);
		click(add, R.id.addbt);
		waitFor("added", () -> "添加执业点成功！".equals(toast()));
		assertEquals(2, workplaces(main).size());
	}

	@Test
	public void stopAndFreeClinicDaysAreStoredAndPreselected() {
		DoctorMainActivity main = loginDoctor("13900000001", "123456");
		StopTreatmentActivity stop = schedule(main);
		CalendarPickerView calendar = stop.findViewById(R.id.calendar_view);
		// Days clicked before the clinic button count as stop days; after it they count as
		// free-clinic days.
		cell(calendar, GetNowTime.getbefore3(-1)).performClick();
		cell(calendar, GetNowTime.getbefore3(-2)).performClick();
		click(stop, R.id.clinic);
		cell(calendar, GetNowTime.getbefore3(-3)).performClick();
		click(stop, R.id.set_bt);
		waitFor("saved", () -> "发布成功！".equals(toast()));
		// Two stop days plus one free day give three schedule rows for doctor 1.
		assertEquals(3, server.find("doctorserviceschedule", MedServer.eq("doctorId", 1)).size());
		StopTreatmentActivity again = schedule(main);
		CalendarPickerView cal2 = again.findViewById(R.id.calendar_view);
		// On reopening, the stop mode preselects only the stop days and the clinic mode only the
		// free day.
		assertEquals(Arrays.asList(GetNowTime.getbefore3(-1), GetNowTime.getbefore3(-2)), cal2.getSelectedDates());
		click(again, R.id.clinic);
		assertEquals(Arrays.asList(GetNowTime.getbefore3(-3)), cal2.getSelectedDates());
	}

	@Test
	public void aRetriedScheduleSendsEachDayOnceAndPastDaysAreDropped() {
		// Seeds stored as getbefore3(3) and getbefore3(1), because addDay negates the day it is
		// given.
		addDay("stopService", -3);
		addDay("freeService", -1);
		DoctorMainActivity main = loginDoctor("13900000001", "123456");
		String got = get("api/doctorserviceschedule/doctor/1");
		// The server's answer must contain the free day and leave out the stop day seeded with -3.
		assertTrue(got.contains(fmt(GetNowTime.getbefore3(1))));
		assertFalse(got.contains(fmt(GetNowTime.getbefore3(3))));
		StopTreatmentActivity stop = schedule(main);
		CalendarPickerView calendar = stop.findViewById(R.id.calendar_view);
		click(stop, R.id.clinic);
		// The free day loaded from the server is preselected in clinic mode.
		assertEquals(Arrays.asList(GetNowTime.getbefore3(1)), calendar.getSelectedDates());
		cell(calendar, GetNowTime.getbefore3(-1)).performClick();
		click(stop, R.id.stop);
		cell(calendar, GetNowTime.getbefore3(-1)).performClick();
		click(stop, R.id.set_bt);
		// The same day picked as both stop and free day is refused on the screen, before any
		// request.
		assertEquals("停诊和义诊不能为同一天！", toast());
		// Clicking that day again in stop mode deselects it, leaving one stop day and one new free
		// day to send.
		cell(calendar, GetNowTime.getbefore3(-1)).performClick();
		cell(calendar, GetNowTime.getbefore3(-2)).performClick();
		JsonObject info = server.byId("doctor", 1).getAsJsonObject("info");
		// An expired token makes the first save fail; the retry after restoring the token must not
		// store anything twice.
		info.addProperty("token", "expired");
		click(stop, R.id.set_bt);
		waitFor("refused", () -> "请先登录".equals(toast()));
		info.addProperty("token", "d1token");
		click(stop, R.id.set_bt);
		waitFor("saved", () -> "发布成功！".equals(toast()));
		List<String> days = new ArrayList<String>();
		for (JsonObject o : server.find("doctorserviceschedule", MedServer.eq("doctorId", 1))) {
			days.add(o.get("type").getAsString() + o.get("scheduleDate").getAsString());
		}
		// After the retry, doctor 1 holds one stop day and two free days, each once and in this
		// order; the old stop day is gone.
		assertEquals(Arrays.asList("stopService" + fmt(GetNowTime.getbefore3(-2)), "freeService" + fmt(GetNowTime.getbefore3(1)), "freeService" + fmt(GetNowTime.getbefore3(-1))), days);
	}

	@Test
	public void monthlyIncomeComesFromPaidOrders() {
		order(3, MedServer.now(), 4, 1, 30);
		// A paid order of type 2 for 100.5, changed on the row returned by order().
		order(3, MedServer.now(), 5, 1, 100.5).addProperty("ordertype", 2);
		order(3, MedServer.now(), 4, 1, 20);
		// An unpaid order and orders from an earlier month or another doctor must be left out of
		// the totals.
		order(3, MedServer.now(), -1, 0, 50);
		order(3, "2015-01-05 09:00:00", 4, 1, 80);
		order(2, MedServer.now(), 4, 1, 70);
		DoctorMainActivity main = loginDoctor("13900000003", "123456");
		click(main, R.id.income);
		IncomeActivity income = next(IncomeActivity.class);
		// 30 + 20 + 100.5 gives 150.5 from three orders; the unpaid 50, the January 2015 80 and
		// doctor 2's 70 are excluded.
		waitFor("totals", () -> "150.5".equals(text(income, R.id.money)));
		assertEquals("3", text(income, R.id.totalNUm));
		// The two type 1 orders share one row and the type 2 order has its own, so two rows in
		// all.
		assertEquals(2, count(income, R.id.income_list));
		View first = row(income, R.id.income_list, 1);
		assertEquals("图文咨询", ((TextView) first.findViewById(R.id.project)).getText().toString());
		assertEquals("2", ((TextView) first.findViewById(R.id.order_num)).getText().toString());
		// The first data row (adapter position 1) sums the two type 1 orders: 30 + 20 = 50.0.
		assertEquals("50.0", ((TextView) first.findViewById(R.id.order_money)).getText().toString());
		click(income, R.id.seach_month);
		// The month picker is a popup window, found through the application shadow's latest popup.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The first number picker sets the year and the second the month; month 2 appears as "02"
		// in the toast.
		List<View> pickers = all(popup, v -> v instanceof NumberPicker);
		((NumberPicker) pickers.get(0)).setValue(2016);
		((NumberPicker) pickers.get(1)).setValue(2);
		// The confirm button is found by its text anywhere in the popup's tree.
		all(popup, v -> v instanceof TextView && "确定".equals(((TextView) v).getText().toString())).get(0).performClick();
		waitFor("empty month", () -> "2016年02月没有项目结算".equals(toast()));
		assertEquals("0.0", text(income, R.id.money));
		assertEquals("0", text(income, R.id.totalNUm));
		assertEquals(0, count(income, R.id.income_list));
	}

	@Test
	public void anEmptyCurrentMonthNamesTheMonth() {
		DoctorMainActivity main = loginDoctor("13900000003", "123456");
		click(main, R.id.income);
		IncomeActivity income = next(IncomeActivity.class);
		// The expected text is built from today's date in the default locale and time zone, so it
		// matches whatever month the test runs in.
		String month = new SimpleDateFormat("yyyy年MM月").format(new Date());
		waitFor("empty month", () -> (month + "没有项目结算").equals(toast()));
		assertEquals("0.0", text(income, R.id.money));
	}

	// ---- helpers ----

	private JsonObject online(long doctor) {
		// Returns the nested "online" object of the doctor's server row; tests read and change it
		// in place.
		return server.byId("doctor", doctor).getAsJsonObject("online");
	}

	private JsonObject profiler() {
		// Every price check uses doctor 1's profiler object.
		return server.byId("doctor", 1).getAsJsonObject("profiler");
	}

	/**
	 * Inserts an order with ordertype 1 and returns what server.insert returns, so a caller can
	 * adjust the row afterwards.
	 */
	private JsonObject order(long doctor, String time, int status, int payment, double price) {
		JsonObject o = new JsonObject();
		o.addProperty("doctorId", doctor);
		o.addProperty("createtime", time);
		o.addProperty("status", status);
		o.addProperty("payment", payment);
		o.addProperty("ordertype", 1);
		o.addProperty("price", price);
		return server.insert("order", o);
	}

	private void addDay(String type, int day) {
		JsonObject o = new JsonObject();
		o.addProperty("doctorId", 1);
		o.addProperty("type", type);
		// The stored date is getbefore3(-day) in fmt's format, so addDay(type, -3) stores
		// getbefore3(3).
		o.addProperty("scheduleDate", fmt(GetNowTime.getbefore3(-day)));
		server.insert("doctorserviceschedule", o);
	}

	/** Opens the workplace list, waits for it, and gives its rows. */
	private List<View> workplaces(DoctorMainActivity main) {
		// Every call opens a fresh list screen from the main activity, so the rows reflect the
		// server at that moment.
		click(main, R.id.li_online_management);
		DepartmentManagementActivity list = next(DepartmentManagementActivity.class);
		// The list is read only after the latest dialog, shown while the workplaces load, is no
		// longer showing.
		waitFor("workplaces", () -> !ShadowDialog.getLatestDialog().isShowing());
		List<View> rows = new ArrayList<View>();
		// Positions start at 1 because position 0 of this adapter is taken as a header; count()
		// already excludes headers.
		for (int i = 1; i <= count(list, R.id.my_occ_listview); i++) {
			rows.add(row(list, R.id.my_occ_listview, i));
		}
		return rows;
	}

	/** The add screen with a department of hospital 1 picked: region, hospital, department. */
	private AddOccpationActivity newWorkplace(DoctorMainActivity main, int department) {
		click(main, R.id.li_online_management);
		click(next(DepartmentManagementActivity.class), R.id.outpatient_management_edit_btn);
		AddOccpationActivity add = next(AddOccpationActivity.class);
		click(add, R.id.repacae_occupation);
		FindDepartActivity find = next(FindDepartActivity.class);
		click(find, R.id.doctor_info_check_doctor_area_li);
		CheckCityActivity city = next(CheckCityActivity.class);
		// The first province, city and region are picked, and the city screen's result goes back
		// to the department finder.
		item(city, R.id.provice_listview, 0);
		item(city, R.id.city_listview, 0);
		item(city, R.id.regoin_listview, 0);
		answer(find, city);
		click(find, R.id.doctor_info_check_doctor_hospital_li);
		AllHospitalActivity hospital = next(AllHospitalActivity.class);
		waitFor("hospitals", () -> count(hospital, R.id.all_hospital_listview) > 0);
		// The hospital at position 1 is picked, which the final check expects to be 北京协和医院.
		item(hospital, R.id.all_hospital_listview, 1);
		answer(find, hospital);
		click(find, R.id.doctor_info_check_doctor_depart_li);
		DepartmentActivity dept = next(DepartmentActivity.class);
		// More than one entry must load before the given department position can be picked.
		waitFor("departments", () -> count(dept, R.id.search_department_listview) > 1);
		item(dept, R.id.search_department_listview, department);
		answer(find, dept);
		click(find, R.id.add);
		answer(add, find);
		// The add screen must show the chosen hospital first, followed by the two-backspace
		// separator.
		assertTrue(text(add, R.id.now_hosi_depar).startsWith("北京协和医院\b\b"));
		return add;
	}

	/** Opens the stop-day calendar once the saved days are loaded (the calendar then starts yesterday). */
	private StopTreatmentActivity schedule(DoctorMainActivity main) {
		click(main, R.id.stop_li);
		StopTreatmentActivity stop = next(StopTreatmentActivity.class);
		// Polls until a calendar cell tagged getbefore3(1) exists, which is taken as a sign that
		// the saved days have loaded.
		waitFor("schedule", () -> cell(stop.findViewById(R.id.calendar_view), GetNowTime.getbefore3(1)) != null);
		return stop;
	}

	private static String fmt(Date d) {
		// A new format object on each call, using the default time zone, matching the form in
		// which schedule dates are stored and compared.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	private static String get(String path) {
		// Returns what HttpConnect.ConnectByGet gives for the path with the app's header set; the
		// test only searches it as text.
		return HttpConnect.ConnectByGet(path, SetHttpHeader.header());
	}

	/**
	 * Walks the tree depth first, testing the root before its children and the children in index
	 * order, so the first match is the top-most and left-most one.
	 */
	private static List<View> all(View v, Predicate<View> p) {
		List<View> out = new ArrayList<View>();
		if (p.test(v)) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(all(((ViewGroup) v).getChildAt(i), p));
			}
		}
		return out;
	}

	private static View cell(CalendarPickerView calendar, Date day) {
		// Cells are found by a tag equal to the Date; null means that day is not rendered yet.
		List<View> l = all(calendar, v -> day.equals(v.getTag()));
		return l.isEmpty() ? null : l.get(0);
	}

	private static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		// A pull-to-refresh list is unwrapped to its inner ListView, whose adapter and header
		// counts the other helpers use.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** Rows the list shows, not counting its header and footer rows. */
	private static int count(Activity a, int id) {
		ListView l = list(a, id);
		// For example, one header, two data rows and no footer give getCount() 3 and a result of
		// 2.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static View row(Activity a, int id, int position) {
		ListView l = list(a, id);
		// Builds a fresh row view from the adapter with no view to reuse; the position counts
		// header rows.
		return l.getAdapter().getView(position, null, l);
	}

	private static void item(Activity a, int id, int position) {
		ListView l = list(a, id);
		// The row passed in is freshly built, not the one on screen, and only serves the item
		// click listener.
		l.performItemClick(row(a, id, position), position, 0);
		// Idling the main looper runs the work the click posted, such as the picker finishing,
		// before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the answer of a screen opened for a result back to the screen that opened it. */
	private static void answer(Activity from, Activity picker) {
		// The picker must already have set its result and finished, or there is nothing to hand
		// back.
		assertTrue(picker.isFinishing());
		// The picker's own intent identifies the request, so the result reaches the opener's
		// onActivityResult with the picker's result code and data.
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
