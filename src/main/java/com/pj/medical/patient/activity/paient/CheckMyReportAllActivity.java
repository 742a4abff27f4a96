/*
 * Fetches every report of the patient passed in the intent from the server and shows their
 * thumbnails in a grid for picking. getdata shows a progress dialog and starts
 * GetAllReportAsyncTask. Its onPostExecute dismisses the dialog, swaps in the parsed list and
 * refreshes MyAdapter, which reads the list field on each call. Both a thumbnail tap and the
 * return button finish with result code 1 and the patient; only the tap carries a report.
 */
package com.pj.medical.patient.activity.paient;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.patient.bean.MedicineReport;
import com.pj.medical.patient.bean.MedicineReportReporse;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ImageLoaderUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * 全部报告界面：获取病例的全部报告并以网格显示
 * 监听：返回按钮（返回空报告和病例信息），报告图片的点击事件（返回所选报告和病例信息）
 */
@SuppressLint("NewApi")
public class CheckMyReportAllActivity extends FragmentActivity implements
		View.OnClickListener {
	private GridView allreport_gridview;
	private TextView all_report_title;
	private ImageView all_report_rt_bt;
	private MyAdapter myAapter;
	/**
	 * The list starts empty, so the grid shows nothing until a download succeeds; onPostExecute
	 * replaces this reference rather than filling the list.
	 */
	private List<MedicineReport> list = new ArrayList<MedicineReport>();
	private ProgressDialog progressDialog;
	private PatientInfo patientInfo;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_my_report_all);
		findview();
		getdata();
		// The adapter is set after the task starts. onPostExecute is posted to the main thread and
		// cannot run until onCreate returns, so myAapter is set by then.
		setadapter();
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

	private void findview() {
		allreport_gridview = (GridView) findViewById(R.id.allreport_gridview);
		all_report_title = (TextView) findViewById(R.id.all_report_title);
		all_report_rt_bt = (ImageView) findViewById(R.id.all_report_rt_bt);
	}

	private void setlistener() {
		all_report_rt_bt.setOnClickListener(this);
		allreport_gridview.setOnItemClickListener(new onItemClickListener());
	}

	private void setadapter() {
		myAapter = new MyAdapter();
		allreport_gridview.setAdapter(myAapter);
	}

	private void getdata() {
		patientInfo = (PatientInfo) getIntent().getSerializableExtra(
				"patientInfo");
		progressDialog = ProgressDialog.show(this,
				getString(R.string.load), getString(R.string.loading));
		// The patient id is boxed to Integer here and cast back in doInBackground.
		new GetAllReportAsyncTask().execute(patientInfo.getId());
		all_report_title.setText(R.string.report);
	}
	/**
	 * Only the on-screen return button sends a result. The hardware Back key is not overridden
	 * here, so it finishes with the default canceled result instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_report_rt_bt:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// A null medicineReport marks leaving without a choice, while the patient is still
			// returned under result code 1.
			bundle.putSerializable("medicineReport", null);
			bundle.putSerializable("patientInfo", patientInfo);
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
			break;
		}
	}

	// 获取全部报告
	private class GetAllReportAsyncTask extends AsyncTask<Object, String, String> {



		@Override
		protected void onPostExecute(String result) {
			// The text "error" from HttpConnect marks a failed request. Every branch dismisses the
			// dialog before showing anything else.
			if ("error".equals(result)) {
				progressDialog.dismiss();
				Toast.makeText(
						CheckMyReportAllActivity.this.getApplicationContext(),
						R.string.get_report_error,
						Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				Gson gson = new Gson();
				MedicineReportReporse reporse = gson.fromJson(result,
						MedicineReportReporse.class);
				// Only response code "0" counts as success; any other code shows the same error
				// toast and keeps the current list.
				if ("0".equals(reporse.getCode())) {
					progressDialog.dismiss();
					list = reporse.getObject();
					myAapter.notifyDataSetChanged();
				} else {
					progressDialog.dismiss();
					Toast.makeText(
							CheckMyReportAllActivity.this.getApplicationContext(),
							R.string.get_report_error,
							Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(Object... params) {
			// For patient id 7 the request path is "api/medicinereport?patientID=7", sent with the
			// headers that SetHttpHeader builds.
			int patientId = (Integer) params[0];
			String path = "api/medicinereport?" + "patientID" + "="
					+ patientId;
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader
					.header(CheckMyReportAllActivity.this.getApplicationContext()));
			return reporse;
		}

	}

	private class onItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The position indexes the current list field directly, in the same order the adapter
			// draws the cells.
			bundle.putSerializable("medicineReport", (Serializable) list.get(position));
			bundle.putSerializable("patientInfo", patientInfo);
			intent.putExtras(bundle);
			// A tap returns the same result code as the return button, but with a non-null report.
			setResult(1, intent); // 用于返回处理
			finish();
		}

	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// The click listener reads list by position itself rather than calling getItem or
			// getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call, ignoring convertView, and its image is loaded
			// from the report's thumbnail URL.
			View v = View.inflate(
					CheckMyReportAllActivity.this.getApplicationContext(),
					R.layout.gridview_all_report, null);
			ImageView my_report_image = (ImageView) v
					.findViewById(R.id.my_report_image);
			ImageLoaderUtils.getInstances().displayImage(
					list.get(position).getReportThumbnailUrl(),
					my_report_image, null, null);
			return v;
		}

	}

}
