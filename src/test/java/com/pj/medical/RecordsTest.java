/*
 * Drives the patient app's family-member and health-record screens under Robolectric, seeding rows
 * into the `server` object inherited from `JobTest`, then checking both the server rows and the
 * local SQLite patient table once a screen finishes. Each test logs in, opens the patients tab,
 * and usually taps the member row to reach the health file. It then walks into add or edit screens
 * through `next`, feeds picker results back as activity results, and waits with `waitFor` for
 * saves that finish later. The `user` field is set either by `member` or by `patientsTab`, so a
 * test that seeds a member must call `member` before `patientsTab`.
 */
package com.pj.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.patient.activity.DoctorAdviceActivity;
import com.pj.medical.patient.activity.PatientMainActivity;
import com.pj.medical.patient.activity.paient.ActivityAddReport;
import com.pj.medical.patient.activity.paient.AddMedicalrecordActivity;
import com.pj.medical.patient.activity.paient.AddPersonActivity;
import com.pj.medical.patient.activity.paient.CaseManagmentFragment;
import com.pj.medical.patient.activity.paient.CheckMyReportAllActivity;
import com.pj.medical.patient.activity.paient.HealthIndexActivity;
import com.pj.medical.patient.activity.paient.MyReportAllActivity;
import com.pj.medical.patient.activity.paient.UpdateCaseActivity;
import com.pj.medical.patient.activity.paient.UpdatePatientInfoActivity;
import com.pj.medical.patient.activity.paient.UpdateReportActivity;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.db.MySQLiteOpenHelper;
import com.pj.medical.patient.db.dao.PatientDao;

import server.Accounts;
import server.MedServer;

/** Family members and their health records. */
public class RecordsTest extends JobTest {

	static final String PHONE = "13800000077";
	/**
	 * The account of the current test; `patientsTab` creates it only when `member` has not already
	 * done so.
	 */
	JsonObject user;

	/** A family member of the test user, stored on the server before the login. */
	private JsonObject member(String birthday) {
		// Creating the account here lets the later login in `patientsTab` use the same account, so
		// the seeded member belongs to the user who logs in.
		user = Accounts.newUser(server, PHONE, "abc123");
		// Sex 0 is what the health file later shows as 男, and type 1 is the stored relationship
		// before any edit.
		JsonObject p = MedServer.GSON.fromJson("{name:'王小明',type:1,sex:0,mobile:'13812345678',idcard:'110105200102150034',"
				+ "avatar:'',height:0,weight:0}", JsonObject.class);
		p.add("userId", user.get("id"));
		p.addProperty("birthday", birthday);
		// Tests keep the returned object and read it again after a screen saves; for example,
		// `name` changes after the edit, so server updates land on this same instance.
		return server.insert("patient", p);
	}

	/**
	 * Seeds one report of the given category; `time` becomes the date shown in the report list,
	 * which displays its first ten characters.
	 */
	private JsonObject report(JsonObject p, int type, String time) {
		JsonObject r = MedServer.GSON.fromJson("{lastModifyTime:'" + time + "'}", JsonObject.class);
		r.add("patientID", p.get("id"));
		r.addProperty("type", type);
		// Stores a one-byte file and keeps its URL; the thumbnail points at the same file.
		r.addProperty("reportUrl", server.saveFile("r.jpg", new byte[] { 1 }));
		r.add("reportThumbnailUrl", r.get("reportUrl"));
		return server.insert("medicinereport", r);
	}

	/** Logs the patient in and opens the patients tab (就诊人). */
	private ActivityController<PatientMainActivity> patientsTab() {
		// Skipped when `member` already created the account, so the login below reuses it.
		if (user == null) {
			user = Accounts.newUser(server, PHONE, "abc123");
		}
		fillLogin(R.id.lm_patient, PHONE, "abc123");
		ActivityController<PatientMainActivity> main = Robolectric.buildActivity(PatientMainActivity.class, started(PatientMainActivity.class)).setup();
		click(main.get(), R.id.medical_record_menu);
		return main;
	}

	/** Taps the family member's row: the health file, on its 健康历程 tab. */
	private CaseManagmentFragment healthFile() {
		// Row 0 is the account holder and row 1 is the first family member; with no member, row 1
		// holds the add button instead.
		ListView list = patientsTab().get().findViewById(R.id.common_paitent);
		list.performItemClick(row(list, 1), 1, 0);
		return next(CaseManagmentFragment.class);
	}

	/** A pull-to-refresh list once it has that many rows, its header and footer rows included. */
	private static ListView pullList(Activity a, int id, int rows) {
		ListView lv = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		// The count includes the header and footer rows. In the health file, for example, an empty
		// list has 3 rows (header, health-index row, footer), and each medical record adds one.
		waitFor("list of " + rows, () -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	/** The main screen comes back after another screen closed. */
	private static void back(ActivityController<?> c) {
		// Drives the main screen through restart and resume, as it would go on returning from
		// another screen, so it reloads its list; idling the looper runs the work it posts.
		c.pause().stop().restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(AdapterView<?> lv, int i) {
		// Builds a fresh row view from the adapter rather than finding one on screen, so no layout
		// is needed; each call returns a new view, so state set on one view is seen later only
		// through the adapter.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static List<PatientInfo> local() {
		// Opens the app's local database directly and returns every stored patient; after adding
		// one member it holds two rows, the account holder and the member.
		return new PatientDao(new MySQLiteOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()).query(null, null);
	}

	/** Presses a button of the dialog fragment shown with that tag. */
	private static void dialogButton(FragmentActivity a, String tag, int id) {
		((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id).performClick();
		// Runs the click handlers and anything they post before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The picker (gallery or camera) that the screen started returns this result. */
	private static void picked(Activity a, Intent result) {
		// Takes the intent the screen most recently started (the picker) and answers it with
		// RESULT_OK, so this must run right after the picker is opened.
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, result);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent photo() {
		// A camera-style result: a 60×40 bitmap in the "data" extra.
		return new Intent().putExtra("data", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void addsFamilyMember() {
		ActivityController<PatientMainActivity> main = patientsTab();
		ListView list = main.get().findViewById(R.id.common_paitent);
		// Row 1 holds the add button while the account has no family members yet.
		row(list, 1).findViewById(R.id.add_patient).performClick();
		AddPersonActivity add = next(AddPersonActivity.class);
		type(add, R.id.person_name, "李小红");
		type(add, R.id.person_mobile, "13812345678");
		((Spinner) add.findViewById(R.id.person_relationship)).setSelection(1);
		// Choosing female is saved as sex 1.
		click(add, R.id.check_femaile);
		// the card is read at submit even while its field still has focus
		type(add, R.id.person_idcard, "110105199005070029");
		click(add, R.id.addpersonbt);
		waitFor("saved", add::isFinishing);

		JsonObject p = server.first("patient", MedServer.eq("name", "李小红"));
		assertEquals(user.get("id"), p.get("userId"));
		assertEquals("110105199005070029", p.get("idcard").getAsString());
		// No date is typed, so this birthday shows that the screen fills it in from the card
		// number.
		assertEquals("1990-05-07 00:00:00", p.get("birthday").getAsString());
		assertEquals(1, p.get("type").getAsInt());
		assertEquals(1, p.get("sex").getAsInt());
		assertEquals("13812345678", p.get("mobile").getAsString());
		assertEquals(2, local().size());
		back(main);
		// Self, the new member, and the row with the add button.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("李小红", ((TextView) row(list, 1).findViewById(R.id.common_paitent_name)).getText().toString());
	}

	@Test
	public void addPersonRefusesEmptyNameNoRelationBadIdCardAndShortMobile() {
		ListView list = patientsTab().get().findViewById(R.id.common_paitent);
		row(list, 1).findViewById(R.id.add_patient).performClick();
		AddPersonActivity add = next(AddPersonActivity.class);
		click(add, R.id.addpersonbt);
		assertEquals("请填写姓名!", toast());
		type(add, R.id.person_name, "李小红");
		click(add, R.id.addpersonbt);
		assertEquals(str(R.string.person_relationship_empty), toast());
		// The card is checked when its field loses focus; this number differs in its last digit
		// from the one accepted in `addsFamilyMember`, and the rejected text is cleared.
		add.findViewById(R.id.person_idcard).requestFocus();
		type(add, R.id.person_idcard, "110105199005070028");
		add.findViewById(R.id.person_mobile).requestFocus();
		assertEquals(str(R.string.person_idcard_error), toast());
		assertEquals("", text(add, R.id.person_idcard));
		((Spinner) add.findViewById(R.id.person_relationship)).setSelection(2);
		type(add, R.id.person_mobile, "1381234");
		click(add, R.id.addpersonbt);
		assertEquals("手机号码格式不正确！", toast());
		// Only the account holder's own row exists, so nothing was saved.
		assertEquals(1, server.find("patient", MedServer.eq("userId", user.get("id"))).size());
	}

	@Test
	public void editsFamilyMemberRefusingBadIdCardAndConfirmingNone() {
		JsonObject p = member("2001-02-15 00:00:00");
		ListView list = patientsTab().get().findViewById(R.id.common_paitent);
		row(list, 1).findViewById(R.id.to_update_paitent_info).performClick();
		UpdatePatientInfoActivity edit = next(UpdatePatientInfoActivity.class);
		assertEquals("王小明", text(edit, R.id.update_patient_name));
		type(edit, R.id.update_patient_name, "王大明");
		((Spinner) edit.findViewById(R.id.person_relationship)).setSelection(1);
		// Differs in its last digit from the seeded card, so saving is refused.
		type(edit, R.id.update_patient_idcard, "110105200102150035");
		click(edit, R.id.update_patient_bt);
		assertEquals("您的身份证号码不合法，请重新填写！", toast());
		// An empty card is accepted but first brings up a confirmation dialog; the assertion below
		// shows nothing is saved until it is confirmed.
		type(edit, R.id.update_patient_idcard, "");
		click(edit, R.id.update_patient_bt);
		assertEquals("王小明", p.get("name").getAsString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("saved", edit::isFinishing);
		assertEquals("王大明", p.get("name").getAsString());
		// In this screen, spinner position 1 is saved as type 2.
		assertEquals(2, p.get("type").getAsInt());
		assertEquals("", p.get("idcard").getAsString());
		// Index 0 of the local table is the account holder and index 1 the member.
		assertEquals("王大明", local().get(1).getName());
	}

	@Test
	public void deletesFamilyMemberButNotSelf() {
		JsonObject p = member("2001-02-15 00:00:00");
		ListView list = patientsTab().get().findViewById(R.id.common_paitent);
		row(list, 1).findViewById(R.id.delete_paitent_info).performClick();
		// Deletion finishes in the background, so the test waits for the success toast.
		waitFor("deleted", () -> str(R.string.delete_paitent_info_ok).equals(toast()));
		assertNull(server.byId("patient", p.get("id").getAsLong()));
		assertEquals(1, local().size());
		// Self plus the add row remain.
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is the account holder, whose deletion must be refused and must leave both stores
		// unchanged.
		row(list, 0).findViewById(R.id.delete_paitent_info).performClick();
		waitFor("refused", () -> str(R.string.delete_paitent_info_error).equals(toast()));
		assertEquals(1, server.find("patient", MedServer.eq("userId", user.get("id"))).size());
		assertEquals(1, local().size());
	}

	@Test
	public void healthFileShowsAgeNotYetReachedThisYear() {
		// Born 30 years before tomorrow, so the 30th birthday is one day away and the age shown
		// must still be 29.
		member(LocalDate.now().minusYears(30).plusDays(1) + " 00:00:00");
		CaseManagmentFragment file = healthFile();
		assertEquals("王小明", text(file, R.id.case_managment_patient_name));
		assertEquals("男", text(file, R.id.case_managment_patient_sex));
		assertEquals("29", text(file, R.id.case_managment_patient_age));
	}

	@Test
	public void recordsHealthIndicatorsRefusingImplausibleHeight() {
		JsonObject p = member("2001-02-15 00:00:00");
		CaseManagmentFragment file = healthFile();
		// Three rows (header, health-index row, footer); row 1 opens the health-index screen.
		row(pullList(file, R.id.case_management_info_main, 3), 1).performClick();
		HealthIndexActivity index = next(HealthIndexActivity.class);
		// A height of 1750 is refused; 175 is accepted below.
		type(index, R.id.health_index_height, "1750");
		click(index, R.id.addpersonhealth);
		assertEquals("请如实填写您的身高！", toast());
		type(index, R.id.health_index_height, "175");
		type(index, R.id.weight_index_weight, "70");
		type(index, R.id.boold_sinnper, "A");
		type(index, R.id.allergic, "青霉素");
		click(index, R.id.addpersonhealth);
		waitFor("saved", index::isFinishing);
		assertEquals(175, p.get("height").getAsInt());
		assertEquals(70, p.get("weight").getAsInt());
		assertEquals("A", p.get("blood").getAsString());
		assertEquals("青霉素", p.get("allergic").getAsString());
		// The local copy of the member is updated too, not only the server row.
		assertEquals(175, local().get(1).getHeight());
	}

	@Test
	public void addsMedicalRecordWithAlbumPicture() throws Exception {
		JsonObject p = member("2001-02-15 00:00:00");
		CaseManagmentFragment file = healthFile();
		click(file, R.id.add_medicalrecord);
		AddMedicalrecordActivity add = next(AddMedicalrecordActivity.class);
		type(add, R.id.add_case_main, "头痛");
		type(add, R.id.add_case_details, "持续三天，夜间加重");
		// Each tap on the bottom image toggles the picture section, so the loop taps until it is
		// shown, whatever its starting state.
		while (add.findViewById(R.id.add_case_visibility).getVisibility() != View.VISIBLE) {
			click(add, R.id.add_case_bottom_image);
		}
		click(add, R.id.add_report_case2_bt);
		// Chooses the local album in the dialog tagged "dialogFragment".
		dialogButton(add, "dialogFragment", R.id.add_report_by_local);
		File f = new File(add.getCacheDir(), "case.png");
		// A real PNG file is written so that the URI handed back by the picker can be read.
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		picked(add, new Intent().setData(Uri.fromFile(f)));
		click(add, R.id.add_case_ok);
		waitFor("saved", add::isFinishing);

		JsonObject rec = server.first("medicalrecord", MedServer.eq("patientID", p.get("id")));
		// The details text is stored as `symptom`; the main complaint shows up as the record's
		// name in the list.
		assertEquals("持续三天，夜间加重", rec.get("symptom").getAsString());
		// The picked picture becomes one new report, uploaded under the server's "files/" path,
		// and the record keeps its id.
		JsonArray ids = rec.getAsJsonArray("reportIds");
		assertEquals(1, ids.size());
		assertTrue(server.byId("medicinereport", ids.get(0).getAsLong()).get("reportUrl").getAsString().startsWith(server.base + "files/"));
		// Header, health-index row, the new record, footer; the record sits at index 2.
		ListView records = pullList(file, R.id.case_management_info_main, 4);
		assertEquals("头痛", text(row(records, 2), R.id.disease_name));
	}

	@Test
	public void medicalRecordNeedsComplaintAndDetailsOfAtMost200() {
		member("2001-02-15 00:00:00");
		CaseManagmentFragment file = healthFile();
		click(file, R.id.add_medicalrecord);
		AddMedicalrecordActivity add = next(AddMedicalrecordActivity.class);
		click(add, R.id.add_case_ok);
		waitFor("no complaint", () -> str(R.string.case_main_empty).equals(toast()));
		type(add, R.id.add_case_main, "头痛");
		click(add, R.id.add_case_ok);
		waitFor("no details", () -> str(R.string.case_detials_empty).equals(toast()));
		// A new char array is all '\0', so the replacement gives 201 copies of 痛, one more than
		// the limit.
		type(add, R.id.add_case_details, new String(new char[201]).replace('\0', '痛'));
		click(add, R.id.add_case_ok);
		waitFor("too long", () -> "疾病详情不能超过200字!".equals(toast()));
		assertTrue(server.table("medicalrecord").isEmpty());
	}

	@Test
	public void editsMedicalRecordDroppingTwoReportsAndAddingOneFromTheFolder() {
		JsonObject p = member("2001-02-15 00:00:00");
		// Three reports of types 0, 1 and 2; the record below links only the first two.
		JsonObject r1 = report(p, 0, "2024-01-01 10:00:00"), r2 = report(p, 1, "2024-01-02 10:00:00");
		JsonObject r3 = report(p, 2, "2024-01-03 10:00:00");
		JsonObject rec = MedServer.GSON.fromJson("{name:'咳嗽',symptom:'一周',lastModifyTime:'2024-01-04 10:00:00',reportIds:["
				+ r1.get("id") + "," + r2.get("id") + "]}", JsonObject.class);
		rec.add("patientID", p.get("id"));
		server.insert("medicalrecord", rec);
		CaseManagmentFragment file = healthFile();
		ListView records = pullList(file, R.id.case_management_info_main, 4);
		records.performItemClick(row(records, 2), 2, 0);
		UpdateCaseActivity upd = next(UpdateCaseActivity.class);
		// Opens the picture section; the next button picks from the patient's report folder.
		click(upd, R.id.update_case_bottom_image);
		click(upd, R.id.update_report_case1_bt);
		CheckMyReportAllActivity folder = next(CheckMyReportAllActivity.class);
		AdapterView<?> grid = folder.findViewById(R.id.allreport_gridview);
		// The folder lists all three of the patient's reports, including the one not linked to the
		// record.
		waitFor("folder", () -> grid.getAdapter().getCount() == 3);
		grid.performItemClick(row(grid, 0), 0, 0);
		// Robolectric does not pass the folder's result back by itself, so it is delivered to the
		// edit screen by hand with result code 1.
		shadowOf(upd).receiveResult(folder.getIntent(), 1, shadowOf(folder).getResultIntent());
		click(upd, R.id.update_case_ok);
		AdapterView<?> strip = upd.findViewById(R.id.grid_update_image);
		// The two linked reports plus the one picked from the folder.
		assertEquals(3, strip.getAdapter().getCount());
		((CheckBox) row(strip, 0).findViewById(R.id.update_case_image_checkbox)).setChecked(true);
		((CheckBox) row(strip, 1).findViewById(R.id.update_case_image_checkbox)).setChecked(true);
		type(upd, R.id.update_case_main, "咳嗽加重");
		click(upd, R.id.update_case_ok);
		waitFor("saved", upd::isFinishing);
		assertEquals("咳嗽加重", rec.get("name").getAsString());
		// Only the folder pick is left linked to the record.
		assertEquals("[" + r3.get("id") + "]", rec.get("reportIds").toString());
	}

	@Test
	public void uploadsReportFromCameraAndListsItByCategory() {
		JsonObject p = member("2001-02-15 00:00:00");
		// A type-1 report whose date must appear in its category row.
		report(p, 1, "2024-03-05 09:00:00");
		CaseManagmentFragment file = healthFile();
		click(file, R.id.my_report_bt);
		// Six rows: a header, four category rows, and a footer. The row index is the report type
		// plus one, so type 1 is row 2 and type 2 is row 3.
		ListView rows = pullList(file, R.id.my_report_listview, 6);
		waitFor("CT date", () -> "2024-03-05".equals(text(row(rows, 2), R.id.my_report_updatetime)));
		// The add button in row 3 creates a report of type 2.
		row(rows, 3).findViewById(R.id.to_add_report_bt).performClick();
		ActivityAddReport add = next(ActivityAddReport.class);
		click(add, R.id.addreportbt);
		// Saving without a picture is refused.
		assertEquals("请选择报告", toast());
		click(add, R.id.addcheck_reportbt);
		dialogButton(add, "addReport", R.id.add_report_by_photograph);
		picked(add, photo());
		click(add, R.id.addreportbt);
		waitFor("saved", add::isFinishing);
		// The new report is found by its type, since it is the only type-2 report.
		JsonObject rep = server.first("medicinereport", m -> m.get("type").getAsInt() == 2);
		assertEquals(p.get("id").getAsLong(), rep.get("patientID").getAsLong());
		// Handing a result back to the health file makes it reload the categories, so row 3 then
		// shows the new report's date.
		shadowOf(file).receiveResult(add.getIntent(), Activity.RESULT_CANCELED, null);
		waitFor("化验单 date", () -> rep.get("lastModifyTime").getAsString().substring(0, 10).equals(text(row(rows, 3), R.id.my_report_updatetime)));
		rows.performItemClick(row(rows, 3), 3, 0);
		AdapterView<?> grid = next(MyReportAllActivity.class).findViewById(R.id.allreport_gridview);
		waitFor("grid", () -> grid.getAdapter().getCount() == 1);
	}

	@Test
	public void retagsReplacesAndDeletesReport() {
		JsonObject r = report(member("2001-02-15 00:00:00"), 0, "2024-03-05 09:00:00");
		String oldUrl = r.get("reportUrl").getAsString();
		CaseManagmentFragment file = healthFile();
		click(file, R.id.my_report_bt);
		ListView rows = pullList(file, R.id.my_report_listview, 6);
		// Row 1 is the type-0 category, which holds the seeded report.
		rows.performItemClick(row(rows, 1), 1, 0);
		AdapterView<?> grid = next(MyReportAllActivity.class).findViewById(R.id.allreport_gridview);
		waitFor("grid", () -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(row(grid, 0), 0, 0);
		UpdateReportActivity upd = next(UpdateReportActivity.class);
		// This button is pressed once before anything is changed, as the delete path below also
		// does, and pressed again to save.
		click(upd, R.id.update_report_bt);
		// Choosing CT saves the report as type 1.
		upd.findViewById(R.id.update_report_ct_rb).performClick();
		click(upd, R.id.updatecheck_reportbt);
		dialogButton(upd, "updateReportMethodDialogFragmrnt", R.id.add_report_by_photograph);
		picked(upd, photo());
		click(upd, R.id.update_report_bt);
		waitFor("saved", upd::isFinishing);
		assertEquals(1, r.get("type").getAsInt());
		// A new picture gives the report a new file URL.
		assertTrue(!oldUrl.equals(r.get("reportUrl").getAsString()));
		// The category grid is still open, so the same item is tapped again to reach the delete
		// action.
		grid.performItemClick(row(grid, 0), 0, 0);
		UpdateReportActivity del = next(UpdateReportActivity.class);
		click(del, R.id.update_report_bt);
		click(del, R.id.delete_report);
		waitFor("deleted", del::isFinishing);
		assertTrue(server.table("medicinereport").isEmpty());
	}

	@Test
	public void listsDoctorsAdviceForThisPatientOnly() {
		JsonObject p = member("2001-02-15 00:00:00");
		// Copies are taken so that nesting the department and hospital and dropping the password
		// change only the advice's embedded doctor, not the server's doctor and department rows.
		JsonObject d = server.byId("doctor", 1).deepCopy();
		JsonObject dep = server.byId("department", 1).deepCopy();
		dep.add("hospital", server.byId("hospital", 1));
		d.add("department", dep);
		d.remove("password");
		JsonObject c = MedServer.GSON.fromJson("{conclusion:'多休息，按时服药',createtime:'2024-05-02 09:00:00',sickness:'头痛',"
				+ "order:{id:7,status:4,ordertype:1,price:50,sickness:'头痛',createtime:'2024-05-01 08:00:00'}}", JsonObject.class);
		c.getAsJsonObject("order").add("doctor", d);
		// Copied before `patientid` is set and given another patient's id, so it must not be
		// listed.
		JsonObject other = c.deepCopy();
		c.add("patientid", p.get("id"));
		other.addProperty("patientid", p.get("id").getAsLong() - 1);
		server.insert("conclusion", c);
		server.insert("conclusion", other);
		CaseManagmentFragment file = healthFile();
		click(file, R.id.treatment_online);
		// Header, one advice, footer; the count proves the other patient's advice is left out.
		ListView advice = pullList(file, R.id.patient_doctor_advice_listview, 3);
		View r = row(advice, 1);
		assertEquals("王明", text(r, R.id.patient_doctor_advice_name));
		assertEquals("北京协和医院", text(r, R.id.patient_doctor_advice_hospital));
		assertEquals("多休息，按时服药", text(r, R.id.patient_doctor_advice_tv));
		// Opening the advice shows its sickness and the doctor's conclusion.
		advice.performItemClick(r, 1, 0);
		DoctorAdviceActivity detail = next(DoctorAdviceActivity.class);
		assertEquals("头痛", text(detail, R.id.textview_sickness));
		assertEquals("多休息，按时服药", text(detail, R.id.textview_conclusion));
	}
}
