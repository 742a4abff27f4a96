/*
 * Shows one medical report (image and type) and lets the user edit, replace or delete it. onCreate
 * reads the report and patient from the Intent, shows them, then wires the buttons. The first tap
 * on the update button only enters edit mode; the second captures the shown image and the checked
 * type and uploads them through UpdateReport. DeleteReport removes the report by id. Both tasks
 * share progressDialog with the click handler, which shows it before each task starts; the task's
 * onPostExecute dismisses it and closes the screen on success.
 */
package com.pj.medical.patient.activity.paient;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.DeleteRepose;
import com.pj.medical.patient.bean.MedicineReport;
import com.pj.medical.patient.bean.MedicineReportSingleReporse;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.chat.adapter.ImageBrowserActivity;
import com.pj.medical.patient.fragment.patient.UpdateReportMethodDialogFragmrnt;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ImageLoaderUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 修改病历
 * 
 */
@SuppressLint("NewApi")
public class UpdateReportActivity extends FragmentActivity implements
		View.OnClickListener {
	private ImageView update_report_image;
	private RadioButton update_report_ultrasound_rb;
	private RadioButton update_report_ct_rb;
	private RadioButton update_report_test_rb;
	private RadioButton update_report_other_rb;
	private Button updatecheck_reportbt;
	private Button update_report_bt;
	private Button delete_report;
	private ImageView update_report_re_bt;
	private MedicineReport medicineReport;
	private PatientInfo patientInfo;
	private ProgressDialog progressDialog;
	/**
	 * Read from the "UpRpfr" extra; stays -1 when that extra is absent.
	 */
	private int upReFr = 0;
	/**
	 * Edit-mode flag for the update button: 0 before the first tap, 1 after, when the next tap
	 * submits the change.
	 */
	private int ss = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_report);
		findview();
		getdata();
		setview();
		setlistener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化控件
	 */
	private void findview() {
		update_report_image = (ImageView) findViewById(R.id.update_report_image);
		update_report_ultrasound_rb = (RadioButton) findViewById(R.id.update_report_ultrasound_rb);
		update_report_ct_rb = (RadioButton) findViewById(R.id.update_report_ct_rb);
		update_report_test_rb = (RadioButton) findViewById(R.id.update_report_test_rb);
		update_report_other_rb = (RadioButton) findViewById(R.id.update_report_other_rb);
		updatecheck_reportbt = (Button) findViewById(R.id.updatecheck_reportbt);
		update_report_bt = (Button) findViewById(R.id.update_report_bt);
		delete_report = (Button) findViewById(R.id.delete_report);
		update_report_re_bt = (ImageView) findViewById(R.id.update_report_re_bt);
		// With no user_2 in the application, the update button is hidden, so edit mode and
		// submission cannot be reached from this screen.
		if (CustomApplcation.getInstance().getUser_2() == null) {
			update_report_bt.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置监听器
	 */
	private void setlistener() {
		updatecheck_reportbt.setOnClickListener(this);
		update_report_bt.setOnClickListener(this);
		delete_report.setOnClickListener(this);
		update_report_re_bt.setOnClickListener(this);
		update_report_image.setOnClickListener(this);
	}

	/**
	 * 获取数据
	 */
	private void getdata() {
		Intent intent = this.getIntent();
		medicineReport = (MedicineReport) intent
				.getSerializableExtra("medicineReport");
		patientInfo = (PatientInfo) intent.getSerializableExtra("patientInfo");
		// getIntExtra falls back to -1, so an Intent without "UpRpfr" leaves upReFr at -1.
		upReFr = intent.getIntExtra("UpRpfr", -1);

	}

	/**
	 * Needs getdata to have run, since it reads medicineReport. Types 0 to 3 map to the four radio
	 * buttons; any other value leaves none checked.
	 */
	private void setview() {

		ImageLoaderUtils.getInstances().displayImage(
				medicineReport.getReportUrl(), update_report_image, null, null);
		switch (medicineReport.getType()) {
		case 0:
			update_report_ultrasound_rb.setChecked(true);
			break;
		case 1:
			update_report_ct_rb.setChecked(true);
			break;
		case 2:
			update_report_test_rb.setChecked(true);
			break;
		case 3:
			update_report_other_rb.setChecked(true);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		// First tap (ss == 0) reveals the replace-image and delete buttons and relabels this
		// button; later taps submit the edited report.
		case R.id.update_report_bt:
			if (ss == 0) {
				updatecheck_reportbt.setVisibility(View.VISIBLE);
				delete_report.setVisibility(View.VISIBLE);
				update_report_bt.setText(R.string.update_ok);
				ss = 1;
			} else {
				// The drawing cache exposes the bitmap currently drawn in the ImageView, which may
				// be a newly chosen image; UpdateReport's onPostExecute turns the cache off again.
				update_report_image.setDrawingCacheEnabled(true);
				Bitmap bitmap = update_report_image.getDrawingCache();
				// Each checked button overwrites type, so if several were checked the last test
				// wins; if none is checked, type stays null and the request sends the text "null".
				String type = null;
				if (update_report_ultrasound_rb.isChecked()) {
					type = "0";
				}
				if (update_report_ct_rb.isChecked()) {
					type = "1";
				}
				if (update_report_test_rb.isChecked()) {
					type = "2";
				}
				if (update_report_other_rb.isChecked()) {
					type = "3";
				}
				progressDialog = ProgressDialog
						.show(this, getString(R.string.load),
								getString(R.string.loading));
				// Argument order must match the casts in doInBackground: Bitmap, then an Integer
				// patient id, then a Long report id, then the type string.
				new UpdateReport().execute(bitmap, patientInfo.getId(),
						medicineReport.getId(), type);
			}
			break;
		case R.id.updatecheck_reportbt:
			// Shown under the tag "updateReportMethodDialogFragmrnt" through the support fragment
			// manager.
			UpdateReportMethodDialogFragmrnt updateReportMethodDialogFragmrnt = new UpdateReportMethodDialogFragmrnt();
			updateReportMethodDialogFragmrnt.show(getSupportFragmentManager(),
					"updateReportMethodDialogFragmrnt");
			break;
		case R.id.delete_report:
			progressDialog = ProgressDialog.show(this,
					getString(R.string.load), getString(R.string.loading));
			// Deletes the report by its id; the result is handled in DeleteReport.onPostExecute.
			new DeleteReport().execute(medicineReport.getId());
			break;
		// Return button; either value of upReFr ends in finish().
		case R.id.update_report_re_bt:
			if (upReFr == 1) {
				finish();
			}
			finish();
			break;
		// The image browser receives a one-element photo list holding this report's URL, opened at
		// position 0.
		case R.id.update_report_image:
			intent = new Intent(this.getApplicationContext(),
					ImageBrowserActivity.class);
			ArrayList<String> photos = new ArrayList<String>();
			photos.add(medicineReport.getReportUrl());
			intent.putStringArrayListExtra("photos", photos);
			intent.putExtra("position", 0);
			startActivity(intent);
			break;

		}

	}

	/**
	 * 修改
	 */
	private class UpdateReport extends AsyncTask<Object, String, String> {
		/**
		 * Runs off the main thread. It sends patientID, reportId and type as form fields and the
		 * bitmap as the "image" part to the updatewithimage path, with headers from SetHttpHeader.
		 */
		@Override
		protected String doInBackground(Object... data) {
			// Casts follow the argument order given to execute in onClick; another order throws
			// ClassCastException here.
			Bitmap image = (Bitmap) data[0];
			int patientID = (Integer) data[1];
			long reportId = (Long) data[2];
			String type = (String) data[3];
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("patientID", String.valueOf(patientID));
			map.put("reportId", String.valueOf(reportId));
			map.put("type", String.valueOf(type));

			String path = "api/medicinereport/updatewithimage";
			String reporse = HttpConnect.connectfile(path, "", image, "image",
					map, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			update_report_image.setDrawingCacheEnabled(false);
			// A result of "error" shows the update-failed toast and leaves the screen open for
			// another try.
			if ("error".equals(result)) {
				progressDialog.dismiss();
				Toast.makeText(
						getApplicationContext(),
						R.string.updatereporterror,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				MedicineReportSingleReporse medicineReportSingleReporse = gson
						.fromJson(result, MedicineReportSingleReporse.class);
				// Code "0" means success: the returned report replaces medicineReport and the
				// activity finishes whatever upReFr holds.
				if ("0".equals(medicineReportSingleReporse.getCode())) {
					medicineReport = medicineReportSingleReporse.getObject();
					progressDialog.dismiss();
					Toast.makeText(
							getApplicationContext(),
							R.string.updatereportok,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
					if (upReFr == 1) {
						finish();
					}
					finish();
				} else {
					progressDialog.dismiss();
					Toast.makeText(
							getApplicationContext(),
							R.string.updatereporterror,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}

			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 删除报告
	 */
	private class DeleteReport extends AsyncTask<Long, String, String> {

		@Override
		protected String doInBackground(Long... data) {
			long id = data[0];
			// The report id is appended to the path, so report 42 is deleted through
			// "api/medicinereport/42".
			String path = "api/medicinereport/" + id;
			String reporse = HttpConnect.connectByDelete(path,
					SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			if ("error".equals(result)) {
				progressDialog.dismiss();
				Toast.makeText(
						getApplicationContext(),
						R.string.deletereoprterror,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				DeleteRepose deleteRepose = gson.fromJson(result,
						DeleteRepose.class);
				// Code "0" means the delete succeeded; both branches then finish the activity.
				if ("0".equals(deleteRepose.getCode())) {
					progressDialog.dismiss();
					Toast.makeText(
							getApplicationContext(),
							R.string.deletereoprtok,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
					if (upReFr == 1) {
						finish();
					} else {
						finish();
					}
				} else {
					progressDialog.dismiss();
					Toast.makeText(
							getApplicationContext(),
							R.string.deletereoprterror,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}

			}
			super.onPostExecute(result);
		}

	}

}
