/*
 * Drives the patient app's home tab end to end under Robolectric, against the server that JobTest
 * starts fresh before each test. Each test logs in a new patient through home(), then clicks views
 * and uses waitFor to let background requests finish. It then checks what the screens show and
 * what the server's tables hold. Robolectric does not run the activity stack, so screens the app
 * starts are opened by hand with next or waitForNext, and picker results go back through
 * receiveResult. Small helpers read row text, tap list items and pick an area, so each test reads
 * as a user's path through finding doctors, a doctor's page, reviews and following.
 */
package com.pj.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.activity.ActivityWebView;
import com.pj.medical.patient.activity.PatientMainActivity;
import com.pj.medical.patient.activity.main.AllHospitalActivity;
import com.pj.medical.patient.activity.main.CheckCityActivity;
import com.pj.medical.patient.activity.main.DcotorEvaluationActivity;
import com.pj.medical.patient.activity.main.DepartmentActivity;
import com.pj.medical.patient.activity.main.DepartmentDoctorActivity;
import com.pj.medical.patient.activity.main.DoctorDetials2Activity;
import com.pj.medical.patient.activity.main.DoctorInfoActivity;
import com.pj.medical.patient.activity.main.DoctorRecommendActivity;
import com.pj.medical.patient.activity.main.FindDoctorActivity;
import com.pj.medical.patient.activity.main.ReseConsuActivity;
import com.pj.medical.patient.activity.main.SearchHospitalActivity;
import com.pj.medical.patient.bean.Doctor;

import server.Accounts;

/** The home tab, finding doctors, a doctor's page, reviews, follow. */
public class HomeTest extends JobTest {

	/**
	 * The account must exist on the server before loginPatient drives the real login screen. The
	 * same credentials are used every time because each test gets a fresh server.
	 */
	private PatientMainActivity home() {
		Accounts.newUser(server, "13800000005", "abc123");
		return loginPatient("13800000005", "abc123");
	}

	/**
	 * Unlike the Activity-based text in JobTest, this takes any view, including rows an adapter
	 * builds on demand. The cast fails if the id is not a TextView.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}



	/**
	 * list waits until exactly expected.length data rows are shown. A wrong count therefore times
	 * out there, before any name is compared.
	 */
	private static void names(Activity a, int id, String... expected) {
		ListView lv = list(a, id, expected.length);
		List<String> l = new ArrayList<String>();
		// Rows come from dataRow, which skips the header views, so index i is the i-th doctor.
		for (int i = 0; i < expected.length; i++) {
			l.add(text(dataRow(lv, i), R.id.my_doctor_doctor_name));
		}
		assertEquals(Arrays.asList(expected), l);
	}

	/**
	 * Item positions include the list's header views, so data row i is clicked at i plus the
	 * header count; with one header, tapping row 2 clicks position 3. Idling the main looper runs
	 * the click handler and anything it posts before the next step.
	 */
	private static void tap(ListView lv, int i) {
		lv.performItemClick(null, i + lv.getHeaderViewsCount(), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** In the area picker the screen opened: taps a province, a city and a region (0 = 全部), then hands the choice back. */
	private static void pickArea(Activity from, int province, int city, int region) {
		// peek leaves the intent queued so next can still take it and open the picker. The same
		// intent is needed afterwards to route the picker's result back to the screen that opened
		// it.
		Intent started = shadowOf(from).peekNextStartedActivity();
		CheckCityActivity c = next(CheckCityActivity.class);
		tap((ListView) c.findViewById(R.id.provice_listview), province);
		tap((ListView) c.findViewById(R.id.city_listview), city);
		// A city of 0 stands for the whole province, as the callers' notes show, so no region list
		// is tapped then.
		if (city > 0) {
			tap((ListView) c.findViewById(R.id.regoin_listview), region);
		}
		// The picker's result intent is delivered to the opening screen with result code 0, doing
		// the system's onActivityResult routing by hand.
		shadowOf(from).receiveResult(started, 0, shadowOf(c).getResultIntent());
	}

	/**
	 * The recommended row is filled from a background request, so clicking waits until all four
	 * doctors are laid out. Index 0 is the doctor with id 10, as the booking test below checks.
	 */
	private static DoctorInfoActivity openRecommended(PatientMainActivity main, int i) {
		ViewGroup rec = main.findViewById(R.id.recomend);
		waitFor("recommended doctors", () -> rec.getChildCount() == 4);
		rec.getChildAt(i).performClick();
		return next(DoctorInfoActivity.class);
	}

	/**
	 * The button is only handed out once it is visible, so callers read its label after the page
	 * has shown it.
	 */
	private static Button follow(DoctorInfoActivity info) {
		View b = info.findViewById(R.id.doctor_info_payattention);
		waitFor("follow state", () -> b.getVisibility() == View.VISIBLE);
		return (Button) b;
	}

	@Test
	public void recommendedDoctorWithoutProfileStillShows() {
		// Drops the profile object from doctor 10's record, so the home list has to render the
		// first recommended row from that doctor's record without its profile.
		server.byId("doctor", 10).remove("profiler");
		ViewGroup rec = home().findViewById(R.id.recomend);
		waitFor("recommended doctors", () -> rec.getChildCount() == 4);
		assertEquals("陈建国", text(rec.getChildAt(0), R.id.my_doctor_doctor_name));
	}

	@Test
	public void homeShowsBannersAndRecommendedDoctors() {
		PatientMainActivity main = home();
		ViewGroup rec = main.findViewById(R.id.recomend);
		waitFor("recommended doctors", () -> rec.getChildCount() == 4);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			shown.add(text(rec.getChildAt(i), R.id.my_doctor_doctor_name));
		}
		// The order of the four names comes from the server's data. The second row's title field
		// joins department and rank with a hyphen.
		assertEquals(Arrays.asList("陈建国", "周海涛", "王明", "郑小雨"), shown);
		assertEquals("心血管内科-主任医师", text(rec.getChildAt(1), R.id.my_doctor_doctor_Title));
		assertEquals("广州天河中心医院", text(rec.getChildAt(1), R.id.my_doctor_hosipital));
		// The banner flow holds two pages. Clicking the first starts the web view with the guide
		// page under the server's base URL.
		ViewGroup flow = main.findViewById(R.id.advertising_viewflow);
		assertEquals(2, flow.getChildCount());
		flow.getChildAt(0).performClick();
		// getNextStartedActivity also removes the intent from the queue, unlike the peek used in
		// pickArea.
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityWebView.class.getName(), web.getComponent().getClassName());
		assertEquals(server.base + "pj/guide.html", web.getStringExtra("url"));
	}

	@Test
	public void browsesDoctorsBySpecialty() {
		click(home(), R.id.more_doctor);
		DoctorRecommendActivity rec = next(DoctorRecommendActivity.class);
		ListView lv = list(rec, R.id.doctor_more_listview, 6);
		// The sixth department row is the catch-all one, so the search for the 内科 row runs over
		// the first five only.
		assertEquals("其他", text(dataRow(lv, 5), R.id.depart_name));
		View neike = null;
		for (int i = 0; i < 5; i++) {
			if ("内科".equals(text(dataRow(lv, i), R.id.depart_name))) {
				neike = dataRow(lv, i);
			}
		}
		// six doctors: all five slots are drawn, the fifth opens its doctor
		assertEquals("孙悦", text(neike, R.id.main_my_doctor_name5));
		assertEquals("住院医师", text(neike, R.id.main_doctor_title5));
		// The doctor page is started only after some delay, so waitForNext polls for it rather
		// than using next, which expects the intent to be queued already.
		neike.findViewById(R.id.li5).performClick();
		DoctorInfoActivity info = waitForNext(DoctorInfoActivity.class);
		// The name is filled in when the page's own request returns.
		waitFor("doctor page", () -> "孙悦".equals(text(info, R.id.name)));
		// The row's view is still usable after the doctor page opened. Its more-entry opens the
		// whole department, titled with the department's name and listing six doctors.
		neike.findViewById(R.id.more_doctor).performClick();
		DepartmentDoctorActivity dep = next(DepartmentDoctorActivity.class);
		assertEquals("内科", text(dep, R.id.my_doctor_title_tx));
		names(dep, R.id.my_doctor_listview, "王明", "陈建国", "刘芳", "赵强", "孙悦", "周海涛");
	}

	@Test
	public void findsDoctorsByAreaHospitalAndDepartment() {
		click(home(), R.id.finddoctor);
		FindDoctorActivity find = next(FindDoctorActivity.class);
		// Before any filter is set, the screen lists ten doctors.
		list(find, R.id.doctor_listview, 10);
		click(find, R.id.regoin_li);
		pickArea(find, 2, 1, 1); // 广东省 广州市 天河区
		assertEquals("天河区", text(find, R.id.regoin_tv));
		names(find, R.id.doctor_listview, "刘芳", "周海涛", "吴磊");
		click(find, R.id.hospital_li);
		// The hospital and department pickers are answered the same way as pickArea: peek the
		// start intent, open the picker, then feed its result back.
		Intent started = shadowOf(find).peekNextStartedActivity();
		AllHospitalActivity hos = next(AllHospitalActivity.class);
		ListView hl = list(hos, R.id.all_hospital_listview, 1);
		assertEquals("广州天河中心医院", text(dataRow(hl, 0), R.id.hosipatal_name));
		tap(hl, 0);
		shadowOf(find).receiveResult(started, 0, shadowOf(hos).getResultIntent());
		click(find, R.id.department_li);
		started = shadowOf(find).peekNextStartedActivity();
		DepartmentActivity dep = next(DepartmentActivity.class);
		ListView dl = list(dep, R.id.search_department_listview, 5);
		// Row 1 is chosen. With the area and hospital already set, that leaves a single doctor.
		assertEquals("外科", text(dataRow(dl, 1), R.id.depart_name));
		tap(dl, 1);
		shadowOf(find).receiveResult(started, 0, shadowOf(dep).getResultIntent());
		assertEquals("外科", text(find, R.id.department_tv));
		names(find, R.id.doctor_listview, "吴磊");
	}

	@Test
	public void pickingAnotherAreaDropsTheChosenHospital() {
		click(home(), R.id.finddoctor);
		FindDoctorActivity find = next(FindDoctorActivity.class);
		click(find, R.id.regoin_li);
		pickArea(find, 2, 1, 1); // 广东省 广州市 天河区
		click(find, R.id.hospital_li);
		Intent started = shadowOf(find).peekNextStartedActivity();
		AllHospitalActivity hos = next(AllHospitalActivity.class);
		tap(list(hos, R.id.all_hospital_listview, 1), 0);
		shadowOf(find).receiveResult(started, 0, shadowOf(hos).getResultIntent());
		assertEquals("广州天河中心医院", text(find, R.id.hospital_tv));
		click(find, R.id.regoin_li);
		// Changing the area again resets the hospital label to its default text and widens the
		// list to the whole city's six doctors.
		pickArea(find, 2, 1, 0); // 广东省 广州市 全部
		names(find, R.id.doctor_listview, "陈建国", "刘芳", "孙悦", "周海涛", "吴磊", "王静");
		assertEquals("医院", text(find, R.id.hospital_tv));
	}

	@Test
	public void wholeCityAndWholeProvinceTakeAllTheirRegions() {
		click(home(), R.id.finddoctor);
		FindDoctorActivity find = next(FindDoctorActivity.class);
		click(find, R.id.regoin_li);
		pickArea(find, 2, 1, 0); // 广东省 广州市 全部
		// Choosing the whole city shows the city's name in the area label.
		assertEquals("广州市", text(find, R.id.regoin_tv));
		names(find, R.id.doctor_listview, "陈建国", "刘芳", "孙悦", "周海涛", "吴磊", "王静");
		click(find, R.id.regoin_li);
		pickArea(find, 2, 0, 0); // 广东省 全部
		// The whole province adds one doctor outside that city, so seven are listed.
		names(find, R.id.doctor_listview, "陈建国", "刘芳", "孙悦", "周海涛", "吴磊", "郑小雨", "王静");
	}

	@Test
	public void searchesDoctorsByKeywordWithinAnArea() {
		click(home(), R.id.finddoctor);
		click(next(FindDoctorActivity.class), R.id.search_image);
		SearchHospitalActivity search = next(SearchHospitalActivity.class);
		// With no keyword the search screen lists ten doctors.
		list(search, R.id.search_hosipital_listview, 10);
		type(search, R.id.search_hosipital_et, "哮喘");
		click(search, R.id.search_image);
		names(search, R.id.search_hosipital_listview, "陈建国");
		click(search, R.id.area_bt);
		pickArea(search, 2, 1, 0); // 广州市
		// Despite the trailing space, the keyword still matches four doctors in the chosen city.
		type(search, R.id.search_hosipital_et, "内科 ");
		click(search, R.id.search_image);
		names(search, R.id.search_hosipital_listview, "陈建国", "刘芳", "孙悦", "周海涛");
		type(search, R.id.search_hosipital_et, "牙科");
		click(search, R.id.search_image);
		// A list size of 0 waits until the results empty out; the toast then reports that nothing
		// matched.
		list(search, R.id.search_hosipital_listview, 0);
		assertEquals("没有搜索到符合条件的医生", toast());
	}

	@Test
	public void anEarlierDoctorPageStillBooksItsOwnDoctor() {
		PatientMainActivity main = home();
		DoctorInfoActivity first = openRecommended(main, 0);
		// settle lets the first page's background requests finish before the second page opens, so
		// the later booking tap reads a page whose loading is done.
		settle();
		openRecommended(main, 1);
		settle();
		click(first, R.id.li1);
		// The first page must still book doctor 10 even after the second doctor's page was opened.
		assertEquals(10, ((Doctor) started(ReseConsuActivity.class).getSerializableExtra("doctor")).getId());
	}

	@Test
	public void doctorPageShowsProfileAndReviews() {
		DoctorInfoActivity info = openRecommended(home(), 0);
		ListView lv = list(info, R.id.my_doctor_listview, 3);
		assertEquals("陈建国", text(info, R.id.name));
		assertEquals("呼吸内科", text(info, R.id.depart));
		assertEquals("主任医师", text(info, R.id.title));
		assertEquals("广州市第一人民医院", text(info, R.id.hosipital));
		assertEquals("320", text(info, R.id.num));
		assertEquals("96%", text(info, R.id.recommended_index));
		assertEquals(View.VISIBLE, info.findViewById(R.id.authentication).getVisibility());
		// The resume and the review count sit in the last header row, so it is fetched at header
		// count minus one rather than through dataRow.
		View header = lv.getAdapter().getView(lv.getHeaderViewsCount() - 1, null, lv);
		assertEquals("呼吸内科主任医师，从事呼吸系统疾病诊治三十年。", text(header, R.id.resume));
		assertEquals("(3)", text(header, R.id.tv2));
		View newest = dataRow(lv, 0);
		assertEquals("回复及时，解释清楚。", text(newest, R.id.doctor_experience_comment));
		// The newest review comes first, with its rating drawn as four stars.
		assertEquals(4f, ((RatingBar) newest.findViewById(R.id.doctor_experience_listiview_rating)).getRating(), 0);
		header.findViewById(R.id.toallli).performClick();
		DcotorEvaluationActivity all = next(DcotorEvaluationActivity.class);
		// Idling for a second lets the evaluation screen's delayed work run before the list wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView al = list(all, R.id.my_doctor_listview, 3);
		assertEquals("张**", text(dataRow(al, 2), R.id.doctor_experience_patient_name));
		assertEquals(3f, ((RatingBar) dataRow(al, 2).findViewById(R.id.doctor_experience_listiview_rating)).getRating(), 0);
		// The header view still belongs to the doctor page, so clicking its details entry opens
		// the doctor's full description.
		header.findViewById(R.id.todetials).performClick();
		DoctorDetials2Activity more = next(DoctorDetials2Activity.class);
		assertEquals("慢性支气管炎、哮喘、肺炎", text(more, R.id.doctor_good));
	}

	@Test
	public void followThenUnfollowShowsAfterReopening() {
		PatientMainActivity main = home();
		// Takes the first user row as the logged-in patient, whose id is matched against follow
		// rows.
		long me = server.first("user", o -> true).get("id").getAsLong();
		Button b = follow(openRecommended(main, 1));
		assertEquals("关注", b.getText().toString());
		b.performClick();
		// Waits until exactly one follow row links this patient to doctor 14, the second
		// recommended doctor.
		waitFor("followed", () -> server.find("follow", o -> o.get("userId").getAsLong() == me && o.get("doctorId").getAsLong() == 14).size() == 1);
		waitFor("button", () -> "取消关注".equals(b.getText().toString()));
		// A freshly opened page reads the follow state from the server and shows the cancel label.
		Button again = follow(openRecommended(main, 1));
		assertEquals("取消关注", again.getText().toString());
		again.performClick();
		waitFor("unfollowed", () -> server.table("follow").isEmpty());
		// After unfollowing, the live button shows a label with a plus sign, while a newly opened
		// page shows the label without it.
		waitFor("button", () -> "+ 关注".equals(again.getText().toString()));
		assertEquals("关注", follow(openRecommended(main, 1)).getText().toString());
	}

	@Test
	public void unfollowOfAFollowGoneElsewhereIsRefused() {
		PatientMainActivity main = home();
		Button b = follow(openRecommended(main, 0));
		b.performClick();
		waitFor("followed", () -> "取消关注".equals(b.getText().toString()));
		// The follow row is removed behind the page's back. Unfollowing is then refused with a
		// toast, and the button keeps its cancel label.
		server.table("follow").clear();
		b.performClick();
		waitFor("refusal", () -> "取消关注失败！".equals(toast()));
		assertEquals("取消关注", b.getText().toString());
	}

	@Test
	public void homeTabSurvivesTheCommunityTab() {
		PatientMainActivity main = home();
		ViewGroup rec = main.findViewById(R.id.recomend);
		waitFor("recommended doctors", () -> rec.getChildCount() == 4);
		click(main, R.id.community_menu1);
		// Switching to the community tab hides the recommended row; going back to the home tab
		// shows it again.
		assertFalse(rec.isShown());
		click(main, R.id.claim_menu);
		assertTrue(rec.isShown());
		int homes = 0;
		// Exactly one home fragment must remain after the round trip, so returning to the tab does
		// not add a second one.
		for (Object f : main.getSupportFragmentManager().getFragments()) {
			homes += f instanceof com.pj.medical.patient.fragment.main.FragmentUserMain ? 1 : 0;
		}
		assertEquals(1, homes);
	}
}
