/*
 * Lets a user pick a report category and upload a report image for a patient. onCreate binds the
 * views, wires click handling and reads the launching intent. The intent's "type" extra preselects
 * a category radio button, and its "patientInfo" extra supplies the patient. Tapping the
 * add-report view reads the checked category and snapshots the image view's drawing cache. It then
 * hands the patient id, category and bitmap to AddReportAsyncTask, which posts them with the image
 * as a file part and closes the screen when the response code is "0".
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
import com.pj.medical.patient.bean.MedicineReportSingleReporse;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.fragment.patient.AddReportMethodDialogFragmrnt;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.tools.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 添加报告
 */
@SuppressLint("NewApi")
public class ActivityAddReport extends FragmentActivity implements
		View.OnClickListener {

	private Button addcheck_reportbt, addpersonbt;
	private RadioButton add_report_ultrasound_rb, add_report_ct_rb,
			add_report_test_rb, add_report_other_rb;// B超，CT，检验单，其他
	private ImageView add_report_image, add_report_re_bt;
	private ProgressDialog progressDialog;
	/**
	 * Category code taken from the intent: 0 to 3, or -1 when the extra is absent, which leaves
	 * every radio button unchecked.
	 */
	private int type; 
	private PatientInfo patientInfo;//患者信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_report);
		findview();
		setlistener();
		getdata();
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
	 * 找到控件
	 */
	private void findview() {
		addcheck_reportbt = (Button) findViewById(R.id.addcheck_reportbt);
		addpersonbt = (Button) findViewById(R.id.addpersonbt);

		add_report_ultrasound_rb = (RadioButton) findViewById(R.id.add_report_ultrasound_rb);
		add_report_ct_rb = (RadioButton) findViewById(R.id.add_report_ct_rb);
		add_report_test_rb = (RadioButton) findViewById(R.id.add_report_test_rb);
		add_report_other_rb = (RadioButton) findViewById(R.id.add_report_other_rb);

		add_report_image = (ImageView) findViewById(R.id.add_report_image);

		// Because this field is reassigned, setlistener attaches the click handler to the
		// addreportbt view, which onClick handles as the add-report action.
		addpersonbt = (Button) findViewById(R.id.addreportbt);
		add_report_re_bt = (ImageView) findViewById(R.id.add_report_re_bt);
	}

	/**
	 * 添加监听
	 */
	private void setlistener() {
		addcheck_reportbt.setOnClickListener(this);
		addpersonbt.setOnClickListener(this);
		add_report_re_bt.setOnClickListener(this);
	}

	/*
	 * 获得传给的数据
	 */
	private void getdata() {
		Intent intent = getIntent();
		type = intent.getIntExtra("type", -1);
		// Maps the code to a radio button; any other value, such as -1, falls to default and
		// preselects nothing.
		switch (type) {
		case 0: // B超
			add_report_ultrasound_rb.setChecked(true);
			break;
		case 1: // CT
			add_report_ct_rb.setChecked(true);
			break;
		case 2: // 检验单
			add_report_test_rb.setChecked(true);
			break;
		case 3: // 其它
			add_report_other_rb.setChecked(true);
			break;

		default:
			break;
		}
		patientInfo = (PatientInfo) intent.getSerializableExtra("patientInfo");
	}

	/*
	 * 处理事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_report_re_bt:
			this.finish();
			break;
		// 显示dialog 选择 添加报告的方式
		case R.id.addcheck_reportbt:
			AddReportMethodDialogFragmrnt addReportMethodDialogFragmrnt = new AddReportMethodDialogFragmrnt();
			addReportMethodDialogFragmrnt.show(getSupportFragmentManager(),
					"addReport");
			break;
		case R.id.addreportbt:// 添加报告
			// The checks run in order, so the last checked button wins; with none checked the code
			// stays null and is still sent as the "type" field.
			String type = null;
			if (add_report_ultrasound_rb.isChecked()) {
				type = "0";
			}
			if (add_report_ct_rb.isChecked()) {
				type = "1";

			}
			if (add_report_test_rb.isChecked()) {
				type = "2";
			}
			if (add_report_other_rb.isChecked()) {
				type = "3";
			}
			// The cache stays enabled while the upload runs and is turned off in onPostExecute, or
			// right away below when no image is set.
			add_report_image.setDrawingCacheEnabled(true);
			Bitmap bitmap = add_report_image.getDrawingCache();
			// Only a set drawable counts as a chosen report; the progress dialog is shown before
			// the task starts, so onPostExecute always has one to dismiss.
			if (add_report_image.getDrawable() != null) {
				progressDialog = ProgressDialog.show(this,
						getString(R.string.load), getString(R.string.loading));
				new AddReportAsyncTask().execute(patientInfo.getId(), type,
						bitmap);
			} else {
				ToastUtil.show(getApplicationContext(), "请选择报告");
				add_report_image.setDrawingCacheEnabled(false);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Runs the upload off the main thread. The params must be the patient id as an Integer, the
	 * category string and the Bitmap, in that order, matching the execute call above.
	 */
	private class AddReportAsyncTask extends
			AsyncTask<Object, String, String> {

		/*
		 * 处理添加结果
		 */
		@Override
		protected void onPostExecute(String result) {
			add_report_image.setDrawingCacheEnabled(false);

			// A result of the literal "error" is treated as a failed request; any other result is
			// parsed as JSON.
			if ("error".equals(result)) {
				progressDialog.dismiss();
				// The toast duration comes from the toast_time string resource parsed as an int.
				Toast.makeText(getApplicationContext(),
						R.string.add_report_error,
						Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				Gson gson = new Gson();
				MedicineReportSingleReporse singleReporse = gson.fromJson(
						result, MedicineReportSingleReporse.class);
				// Code "0" means the server accepted the report; any other code, such as "1",
				// shows the same error toast as a failed request.
				if ("0".equals(singleReporse.getCode())) {
					progressDialog.dismiss();
					ActivityAddReport.this.finish();
					Toast.makeText(getApplicationContext(),
							R.string.add_report_ok,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else {
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(),
							R.string.add_report_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
			}

			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(Object... params) {
			int patientID = (Integer) params[0];
			String type = (String) params[1];
			Bitmap bitmap = (Bitmap) params[2];

			String path = "api/medicinereport";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("patientID", String.valueOf(patientID));
			map.put("type", type);
			// Sends the bitmap under the "image" part, with patientID and type as form fields plus
			// the headers from SetHttpHeader.
			String repose = HttpConnect.connectfile(path, "", bitmap, "image",
					map, SetHttpHeader.header(getApplicationContext()));
			return repose;
		}
	}

}
