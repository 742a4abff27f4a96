/*
 * Covers patients' free and paid consultations, payment by points, balance and a pay channel,
 * outpatient bookings, and the order, history and review screens. login() seeds points, money and
 * the self patient record on the server before driving the login screen, and stores the account
 * and main screen for the other helpers. UI walks go through doctorPage, book, bookingSlot,
 * consultation and details. row() plants orders and other records straight into server tables.
 * Checks read server objects kept from earlier insert or first calls after the app's requests,
 * such as an inserted booking's status after it is cancelled.
 */
package com.pj.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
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
import com.pj.medical.doctor.activity.personal.balance.BalanceActivity;
import com.pj.medical.patient.PatientEvaluationActivity;
import com.pj.medical.patient.activity.DoctorAdviceActivity;
import com.pj.medical.patient.activity.OrderDetailsActivity;
import com.pj.medical.patient.activity.PatientMainActivity;
import com.pj.medical.patient.activity.main.AllPatientActivity;
import com.pj.medical.patient.activity.main.DoctorAppointmentActivity;
import com.pj.medical.patient.activity.main.DoctorInfoActivity;
import com.pj.medical.patient.activity.main.FreeConsultation;
import com.pj.medical.patient.activity.main.PayActivity;
import com.pj.medical.patient.activity.main.ReseConsuActivity;
import com.pj.medical.patient.activity.personal.MyOrderActivity;
import com.pj.medical.patient.chat.ui.ChatActivity;
import com.pj.medical.patient.fragment.interrogation.FragmentConsultation;
import com.pj.medical.patient.fragment.interrogation.HistoryConsultationFragment;
import com.pj.medical.patient.fragment.interrogation.MyAppointmentFragment;
import com.pj.medical.wxapi.WXPayEntryActivity;

import server.Accounts;
import server.MedServer;

/** Consultations, payment, outpatient booking, orders, reviews. */
public class OrdersTest extends JobTest {

	/**
	 * u is the account from Accounts.newUser and main is the patient's main screen. login sets
	 * both, and self, order, row, doctorPage and consultation all need them.
	 */
	private JsonObject u;
	private PatientMainActivity main;

	/** A patient with points and balance, whose self record has a valid ID card. */
	private void login(int points, double money, String idcard) {
		u = Accounts.newUser(server, "13800000006", "abc123");
		JsonObject p = u.getAsJsonObject("profiler");
		// Usable and total points start equal; payments lower usablepoint, while one test reads
		// totalpoint after paying.
		p.addProperty("usablepoint", points);
		p.addProperty("totalpoint", points);
		p.addProperty("money", money);
		// self looks up the patient row by u's id, so the account must exist before the name and
		// ID card are set.
		self().addProperty("name", "张小山");
		self().addProperty("idcard", idcard);
		main = loginPatient("13800000006", "abc123");
	}

	private void login(int points, double money) {
		// Supplies a valid ID card; the ID card test passes an empty string through the
		// three-argument form instead.
		login(points, money, "110101199003071233");
	}

	private JsonObject self() {
		// The first patient row linked to this user, which the tests use as the self record picked
		// in the patient picker.
		return server.first("patient", MedServer.eq("userId", u.get("id")));
	}

	private JsonObject order() {
		// Only the first order of this user is returned, so tests that need several orders hold
		// the objects row() returns.
		return server.first("order", MedServer.eq("userId", u.get("id")));
	}

	private static int num(JsonObject o, String k) {
		return o.get(k).getAsInt();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Toasts from background answers arrive later than the click, so this polls the latest toast
	 * until it matches.
	 */
	private static void waitToast(String text) {
		waitFor(text, () -> text.equals(toast()));
	}

	/** Recommended doctor i of the home page: 0 陈建国, 1 周海涛 (unavailable), 2 王明 (workplace 1). */
	private DoctorInfoActivity doctorPage(int i) {
		// Switches to the home tab first, since the caller may be on another tab.
		click(main, R.id.claim_menu);
		ViewGroup rec = main.findViewById(R.id.recomend);
		waitFor("recommended doctors", () -> rec.getChildCount() == 4);
		rec.getChildAt(i).performClick();
		return next(DoctorInfoActivity.class);
	}

	/** The patient picker (request code) answered with its first row, the self patient. */
	private static void pickPatient(Activity a, int row) {
		click(a, row);
		AllPatientActivity p = next(AllPatientActivity.class);
		((ListView) p.findViewById(R.id.all_paitent_listview)).performItemClick(null, 0, 0);
		// The picker's own start intent is handed back with its result code and intent, so the
		// calling screen gets the answer as if the system had routed it.
		shadowOf(a).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	/** From 陈建国's page, menu entry (图文 li1, 私人医生 li4) with a description, the patient and a photo. */
	private PayActivity book(int menu) throws Exception {
		click(doctorPage(0), menu);
		ReseConsuActivity r = next(ReseConsuActivity.class);
		type(r, R.id.rese_consu_case_de, "咳嗽一周");
		pickPatient(r, R.id.free_consu_patient_li);
		click(r, R.id.resu_consu_add_image);
		((DialogFragment) r.getSupportFragmentManager().findFragmentByTag("dd")).getView().findViewById(R.id.add_report_by_local).performClick();
		File f = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// getNextStartedActivity takes the gallery intent from the queue, and RESULT_OK carries
		// the file's URI back.
		shadowOf(r).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(f)));
		click(r, R.id.set_rese_bt);
		// The payment screen starts only after the server answers the submission, so it is awaited
		// rather than taken with next.
		return waitForNext(PayActivity.class);
	}

	private JsonObject row(String table, String json) {
		// The server's Gson parses the relaxed JSON. userId and patientId tie the new row to this
		// patient, and insert returns the object the checks keep.
		JsonObject o = MedServer.GSON.fromJson(json, JsonObject.class);
		o.add("userId", u.get("id"));
		o.add("patientId", self().get("id"));
		return server.insert(table, o);
	}


	/** A sub-tab of the consultation tab, by its menu entry. */
	private View consultation(int menu, Class<? extends Fragment> c) {
		click(main, R.id.interrogation_menu);
		click(main, menu);
		// The sub-tabs are child fragments of the consultation fragment, so both fragment managers
		// are searched. Not finding the requested class fails the test.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentConsultation) {
				for (Fragment g : f.getChildFragmentManager().getFragments()) {
					if (c.isInstance(g)) {
						return g.getView();
					}
				}
			}
		}
		throw new AssertionError("no " + c.getSimpleName());
	}

	/** Personal tab, 我的订单, then order row i's details. */
	private OrderDetailsActivity details(int i, int rows) {
		click(main, R.id.mi_menu1);
		((ListView) main.findViewById(R.id.personal_center_listview)).performItemClick(null, 4, 0);
		MyOrderActivity orders = next(MyOrderActivity.class);
		ListView lv = list(orders.getWindow().getDecorView(), R.id.my_report_listview, rows);
		// Row i is clicked at position i plus one for the list's header.
		lv.performItemClick(null, i + 1, 0);
		OrderDetailsActivity d = next(OrderDetailsActivity.class);
		// The details screen shows a dialog while loading; the screen is returned once that dialog
		// has closed.
		waitFor("details", () -> !ShadowAlertDialog.getLatestDialog().isShowing());
		return d;
	}

	private static void confirm() {
		// Presses the positive button of the latest alert dialog, then lets its handler run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Button bookingSlot() {
		// li3 on the third recommended doctor's page opens outpatient booking.
		click(doctorPage(2), R.id.li3);
		DoctorAppointmentActivity a = next(DoctorAppointmentActivity.class);
		ListView lv = a.findViewById(R.id.appoint_list);
		waitFor("workplaces", () -> lv.getAdapter().getCount() == 1);
		// The doctor has one workplace row, and slot returns its first visible button.
		return slot(lv.getAdapter().getView(0, null, lv));
	}

	@Test
	public void freeConsultationCreatesAnOrderAndOpensTheChat() {
		login(0, 0);
		click(doctorPage(0), R.id.start);
		Intent chat = started(ChatActivity.class);
		JsonObject o = order();
		// A free consultation makes an order of type 0 and status 0 for doctor 10 and the self
		// patient.
		assertEquals(10, num(o, "doctorId"));
		assertEquals(0, num(o, "ordertype"));
		assertEquals(0, num(o, "status"));
		assertEquals(self().get("id"), o.get("patientId"));
		// The chat intent carries the new order's id and the doctor's chat user, and the chat
		// screen stays open when started.
		assertEquals(o.get("id").getAsString(), chat.getStringExtra("orderId"));
		assertEquals("1_13900000010", ((BmobChatUser) chat.getSerializableExtra("user")).getUsername());
		assertTrue(!start(ChatActivity.class, chat).isFinishing());
	}

	@Test
	public void freeStartReusesTheOngoingOrderAndNeedsTheDoctorAvailable() {
		login(0, 0);
		DoctorInfoActivity page = doctorPage(0);
		click(page, R.id.start);
		String first = started(ChatActivity.class).getStringExtra("orderId");
		click(page, R.id.start);
		// A second tap while the order is ongoing reuses its id instead of creating another.
		assertEquals(first, started(ChatActivity.class).getStringExtra("orderId"));
		click(doctorPage(1), R.id.start);
		// The second recommended doctor is unavailable, so only a toast appears and the table
		// still holds one order.
		waitToast("医生当前不在线，暂不能咨询");
		assertEquals(1, server.table("order").size());
	}

	@Test
	public void paidConsultationIsCreatedAndOpensPayment() throws Exception {
		login(0, 0);
		PayActivity pay = book(R.id.li1);
		JsonObject o = order();
		assertEquals(1, num(o, "ordertype"));
		// An unpaid paid consultation has status -1; the points payment test below shows it moving
		// to 0 once paid.
		assertEquals(-1, num(o, "status"));
		assertEquals(30, num(o, "price"));
		assertEquals("咳嗽一周", o.get("sickness").getAsString());
		// The one photo chosen in book is stored with the order.
		assertEquals(1, o.getAsJsonArray("images").size());
		assertEquals("0_138000000061_13900000010" + o.get("id"), o.get("groupid").getAsString());
		assertEquals("30.0元", text(pay, R.id.price));
		// The price label shows one decimal, while the amount due is shown with two.
		assertEquals("30.00", text(pay, R.id.pay_price));
	}

	@Test
	public void bookingWithoutDescriptionOrPatientIsRefused() {
		login(0, 0);
		click(doctorPage(0), R.id.li1);
		ReseConsuActivity r = next(ReseConsuActivity.class);
		click(r, R.id.set_rese_bt);
		assertEquals("请填写病情描述", toast());
		// A padded description gets past the first check, so the second tap stops at the missing
		// patient instead.
		type(r, R.id.rese_consu_case_de, "  头痛 ");
		click(r, R.id.set_rese_bt);
		assertEquals("请选择就诊人", toast());
		assertTrue(server.table("order").isEmpty());
	}

	@Test
	public void pointsCoveringThePricePayTheOrder() throws Exception {
		login(50000, 0);
		PayActivity pay = book(R.id.li1);
		// 50000 points cover the price of 30, so nothing is left to pay.
		assertEquals("0.00", text(pay, R.id.pay_price));
		click(pay, R.id.ok_pay);
		waitToast("付款成功");
		JsonObject o = order();
		assertEquals(1, num(o, "payment"));
		assertEquals(0, num(o, "status"));
		// 30 costs 30000 points, 1000 per unit: 50000 minus 30000 leaves 20000, and the point log
		// records -30000.
		assertEquals(20000, num(u.getAsJsonObject("profiler"), "usablepoint"));
		assertEquals(-30000, num(server.first("pointlog", MedServer.eq("userId", u.get("id"))), "value"));
		// the doctor's balance takes the price
		DoctorMainActivity d = loginDoctor("13900000010", "123456");
		click(d, R.id.doctor_mi_menu);
		((ListView) d.findViewById(R.id.doctor_personal_listview)).performItemClick(null, 1, 0);
		BalanceActivity b = next(BalanceActivity.class);
		waitFor("balance", () -> "30.0".equals(text(b, R.id.balance_tv)));
	}

	@Test
	public void theRestPaidByAChannelLeavesTheOrderUnpaid() throws Exception {
		login(0, 10);
		PayActivity pay = book(R.id.li1);
		// The balance of 10 is used first, so 30 minus 10 leaves 20.00 to pay by channel.
		assertEquals("20.00", text(pay, R.id.pay_price));
		click(pay, R.id.wechat_rl);
		click(pay, R.id.ok_pay);
		Intent charge = started(WXPayEntryActivity.class);
		Activity w = start(WXPayEntryActivity.class, charge);
		// The pay screen's result is fed back to the payment screen, which reports failure.
		shadowOf(pay).receiveResult(charge, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		assertEquals("支付失败", toast());
		JsonObject o = order(), ch = server.first("charge", MedServer.eq("order_no", o.get("id")));
		// The charge amount is in hundredths: 20 times 100 is 2000, on the channel named wx.
		assertEquals(2000, num(ch, "amount"));
		assertEquals("wx", ch.get("channel").getAsString());
		assertEquals(0, num(o, "payment"));
		assertEquals(-1, num(o, "status"));
		// After the failed payment the order stays unpaid with status -1, and the balance of 10 is
		// untouched.
		assertEquals(10, num(u.getAsJsonObject("profiler"), "money"));
	}

	@Test
	public void privateDoctorIsChargedByThePeriodChosen() throws Exception {
		login(150000, 0);
		PayActivity pay = book(R.id.li4);
		// The monthly period prices the private doctor service at 100.
		click(pay, R.id.monthpay);
		assertEquals("100.0元", text(pay, R.id.price));
		click(pay, R.id.ok_pay);
		waitToast("付款成功");
		JsonObject o = order();
		assertEquals(100, num(o, "price"));
		assertEquals(1, num(o, "payment"));
		// Paying 100 takes 100000 points, leaving 150000 minus 100000, so totalpoint ends at
		// 50000.
		assertEquals(50000, num(u.getAsJsonObject("profiler"), "totalpoint"));
	}

	@Test
	public void outpatientSlotIsBooked() {
		login(0, 0);
		bookingSlot().performClick();
		waitToast("预约门诊成功！");
		JsonObject o = server.first("outpatientorder", MedServer.eq("userId", u.get("id")));
		assertEquals(1, num(o, "doctorId"));
		assertEquals(1, num(o, "departmentId"));
		assertEquals(self().get("id"), o.get("patientId"));
		assertEquals(0, num(o, "status"));
		// The price follows the booking's type as an index into 10, 30 and 100.
		assertEquals(new int[] { 10, 30, 100 }[num(o, "type")], num(o, "price"));
	}

	@Test
	public void outpatientBookingNeedsTheIdCard() {
		// An empty ID card is refused with a toast before any booking is stored.
		login(0, 0, "");
		bookingSlot().performClick();
		assertEquals("您的身份证号码为空，请补全身份证号码!", toast());
		assertTrue(server.table("outpatientorder").isEmpty());
	}

	@Test
	public void stopDaysAndTwiceTheSameSlotAreRefused() {
		login(0, 0);
		Calendar c = Calendar.getInstance();
		// Marks seven days from today as stop days for doctor 1, each dated at midnight.
		for (int i = 0; i < 7; i++, c.add(Calendar.DATE, 1)) {
			JsonObject d = MedServer.GSON.fromJson("{doctorId:1,type:'stopService'}", JsonObject.class);
			d.addProperty("scheduleDate", new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(c.getTime()));
			server.insert("doctorserviceschedule", d);
		}
		bookingSlot().performClick();
		waitToast("医生当天停诊");
		// With the stop days gone, the first booking succeeds and a repeat of the same slot is
		// refused, leaving one booking.
		server.table("doctorserviceschedule").clear();
		bookingSlot().performClick();
		waitToast("预约门诊成功！");
		bookingSlot().performClick();
		waitToast("您已预约过该时段");
		assertEquals(1, server.table("outpatientorder").size());
	}

	@Test
	public void freeQuestionWithoutDoctorIsSubmitted() {
		login(0, 0);
		click(main, R.id.quick_question);
		FreeConsultation q = next(FreeConsultation.class);
		type(q, R.id.free_consu_case_de, "孩子发烧三天");
		pickPatient(q, R.id.free_consu_patient_li);
		click(q, R.id.set_free_consu_bt);
		waitToast("提交成功");
		JsonObject o = order();
		// The quick question has no doctor, so the stored order has no doctorId field.
		assertTrue(!o.has("doctorId"));
		assertEquals("孩子发烧三天", o.get("sickness").getAsString());
		assertEquals(self().get("id"), o.get("patientId"));
		assertEquals(0, num(o, "status"));
	}

	@Test
	public void historyListsFinishedConsultationsAndReopensTheChat() {
		login(0, 0);
		// Three orders are planted: a closed one with a doctor, an ongoing one, and a closed one
		// with no doctor.
		JsonObject done = row("order", "{doctorId:10,status:3,ordertype:1,price:30,payment:1,sickness:'头痛',createtime:'2024-05-01 08:00:00'}");
		row("order", "{doctorId:10,status:0,ordertype:0,price:0,payment:0,sickness:'咳嗽',createtime:'2024-05-02 08:00:00'}");
		row("order", "{status:3,ordertype:0,price:0,payment:0,sickness:'发烧',createtime:'2024-05-03 08:00:00'}");
		// History lists one row, the closed order with a doctor; its time column uses slashes.
		ListView lv = list(consultation(R.id.menu2, HistoryConsultationFragment.class), R.id.article_list, 1);
		assertEquals("陈建国", dataCell(lv, 0, R.id.name));
		assertEquals("已关闭", dataCell(lv, 0, R.id.statues));
		assertEquals("图文咨询", dataCell(lv, 0, R.id.type));
		assertEquals("2024/05/01", dataCell(lv, 0, R.id.time));
		// Position 1 is the first data row after the header, and tapping it reopens the chat for
		// that order.
		lv.performItemClick(null, 1, 0);
		assertEquals(done.get("id").getAsString(), started(ChatActivity.class).getStringExtra("orderId"));
	}

	@Test
	public void myAppointmentsShowAndCancelABooking() {
		login(0, 0);
		// ampm 1 shows as afternoon. The hospital and department names are joined by two backspace
		// characters in the row.
		JsonObject b = row("outpatientorder", "{doctorId:19,departmentId:1,type:1,ampm:1,ordertime:'2030-01-15 00:00:00',price:30,status:0}");
		View tab = consultation(R.id.menu3, MyAppointmentFragment.class);
		ListView lv = list(tab, R.id.article_list, 1);
		assertEquals("待就诊", dataCell(lv, 0, R.id.my_appoint_statues));
		assertEquals("北京协和医院\b\b心内科", dataCell(lv, 0, R.id.my_appointment_doctor_hospital));
		assertEquals("2030/01/15下午", dataCell(lv, 0, R.id.my_appointment_time));
		// Position 1 is the booking's row after the header; its button cancels the booking.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.my_appointment_status_bt).performClick();
		waitToast("取消门诊预约成功");
		// Cancelling sets the stored status to 3, and the row's label changes once the list
		// refreshes.
		assertEquals(3, num(b, "status"));
		waitFor("cancelled row", () -> "已取消".equals(dataCell(lv, 0, R.id.my_appoint_statues)));
	}

	@Test
	public void myOrdersAndTheTimelineShowTheServersData() throws Exception {
		login(50000, 0);
		click(book(R.id.li1), R.id.ok_pay);
		waitToast("付款成功");
		// A second, free order is planted, so the order list has two rows.
		row("order", "{status:0,ordertype:0,price:0,payment:0,sickness:'发烧',createtime:'2024-05-03 08:00:00'}");
		// Row 1 of two is the paid consultation, as its amount of 30.0 shows.
		OrderDetailsActivity d = details(1, 2);
		assertEquals("等待接诊", text(d, R.id.order_details_satues));
		assertEquals("30.0", text(d, R.id.order_money));
		ListView t = d.findViewById(R.id.order_statues_time_li);
		String[] steps = { "提交订单", "已支付，等待接诊", "咨询中", "医生已给出建议", "评价成功" };
		assertEquals(steps.length, t.getAdapter().getCount());
		for (int i = 0; i < steps.length; i++) {
			View v = t.getAdapter().getView(i, null, t);
			assertEquals(steps[i], ((TextView) v.findViewById(R.id.order_details_li_statues_tv)).getText().toString());
			// Of the five timeline steps, only the first two, submitted and paid, carry a time.
			assertEquals(i < 2, ((TextView) v.findViewById(R.id.order_details_li_time)).getText().length() > 0);
		}
	}

	@Test
	public void delayReactivateAndCancelChangeTheOrder() throws Exception {
		login(50000, 0);
		click(book(R.id.li1), R.id.ok_pay);
		waitToast("付款成功");
		OrderDetailsActivity d = details(0, 1);
		click(d, R.id.wating_order);
		waitToast("订单已挂起");
		// Delaying sets status 2, and the same button then turns into the activate action.
		assertEquals(2, num(order(), "status"));
		waitFor("activate", () -> "激活".equals(text(d, R.id.wating_order)));
		click(d, R.id.wating_order);
		waitToast("订单已激活");
		assertEquals(0, num(order(), "status"));
		click(d, R.id.cancel_order);
		confirm();
		waitToast("订单已取消");
		// Cancelling sets status 6 and returns the 30000 points taken at payment, so usable points
		// go back from 20000 to 50000.
		assertEquals(6, num(order(), "status"));
		assertEquals(50000, num(u.getAsJsonObject("profiler"), "usablepoint"));
		waitFor("cancelled", () -> "已取消".equals(text(d, R.id.order_details_satues)));
	}

	@Test
	public void adviceOfADoctorWithoutDepartmentOpens() {
		login(0, 0);
		// Doctor 19 has no department, and the order is already finished with status 4.
		JsonObject o = row("order", "{doctorId:19,status:4,ordertype:1,price:30,payment:1,sickness:'咳嗽一周',createtime:'2024-05-01 08:00:00'}");
		JsonObject c = row("conclusion", "{conclusion:'多喝水，注意休息',createtime:'2024-05-02 09:00:00',sickness:'咳嗽一周',order:{}}");
		// The conclusion's nested order object gets the order's id, which links the advice to this
		// order.
		c.getAsJsonObject("order").add("id", o.get("id"));
		OrderDetailsActivity d = details(0, 1);
		waitFor("finished", () -> "已完成".equals(text(d, R.id.order_details_satues)));
		click(d, R.id.viewing_session);
		DoctorAdviceActivity advice = next(DoctorAdviceActivity.class);
		assertEquals("林晓", text(advice, R.id.textview_doctor_name));
		assertEquals("多喝水，注意休息", text(advice, R.id.textview_conclusion));
	}

	@Test
	public void reviewOfTheDoctorIsStoredAndShownOnTheDoctorsPage() {
		login(0, 0);
		JsonObject o = row("order", "{doctorId:10,status:4,ordertype:1,price:30,payment:1,sickness:'咳嗽一周',createtime:'2024-05-01 08:00:00'}");
		JsonObject c = row("conclusion", "{conclusion:'多喝水，注意休息',createtime:'2024-05-02 09:00:00',sickness:'咳嗽一周',order:{}}");
		c.getAsJsonObject("order").add("id", o.get("id"));
		// The conclusion also carries the patient's id here.
		c.add("patientid", self().get("id"));
		OrderDetailsActivity d = details(0, 1);
		waitFor("finished", () -> "已完成".equals(text(d, R.id.order_details_satues)));
		click(d, R.id.viewing_session);
		assertEquals("多喝水，注意休息", text(next(DoctorAdviceActivity.class), R.id.textview_conclusion));
		click(d, R.id.order_details_last);
		confirm();
		PatientEvaluationActivity e = next(PatientEvaluationActivity.class);
		click(e, R.id.go_evaluation);
		// Rating and text are both required; the first tap with neither is refused.
		assertEquals("请填写评分和评价内容", toast());
		((RatingBar) e.findViewById(R.id.patient_evaluation__rating)).setRating(4);
		type(e, R.id.patient_evaluation_main, "医生很耐心");
		click(e, R.id.go_evaluation);
		waitToast("评价成功");
		JsonObject cmt = server.first("patientcomment", MedServer.eq("orderId", o.get("id")));
		// A rating of 4 stars is stored as 80, that is 4 times 20, and the order moves to status
		// 5.
		assertEquals(80, num(cmt, "rating"));
		assertEquals(5, num(o, "status"));
		DoctorInfoActivity page = doctorPage(0);
		// The doctor's page now lists four reviews, the three seeded ones plus the new one first,
		// with the patient's name masked.
		ListView lv = list(page.getWindow().getDecorView(), R.id.my_doctor_listview, 4);
		assertEquals("医生很耐心", dataCell(lv, 0, R.id.doctor_experience_comment));
		assertEquals("张**", dataCell(lv, 0, R.id.doctor_experience_patient_name));
		assertEquals(4f, ((RatingBar) lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.doctor_experience_listiview_rating)).getRating(), 0);
	}
}
