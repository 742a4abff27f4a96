/*
 * Shows a grid of thumbnails of a patient's medical reports of one type, fetched from the server.
 * onCreate reads the PatientInfo and type from the intent, starts the fetch behind a progress
 * dialog and sets the title. The task replaces the report list and refreshes the grid adapter,
 * which reads that list directly. Tapping a thumbnail opens UpdateReportActivity with that report
 * and the patient.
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

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MyReportAllActivity extends FragmentActivity implements View.OnClickListener {

	private GridView allreport_gridview;
	private TextView all_report_title;
	private ImageView all_report_rt_bt;
	private ProgressDialog progressDialog;
	private List<MedicineReport> list =new ArrayList<MedicineReport>();
	private PatientInfo patientInfo;
	private MyAdapter myAapter;
	/**
	 * Report type from the intent; it is -1 when absent, a value that is also sent to the server
	 * and selects the generic report title.
	 */
	private int type =-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_report_all);
		findview();
		// getdata starts the fetch before setadapter creates the adapter. This works because
		// onPostExecute runs on the main thread only after onCreate returns, by which time
		// myAapter is set.
		getdata();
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
	@Override
	protected void onDestroy() {
		// Dismissing here keeps a still-showing dialog from outliving the activity's window when
		// the activity closes during loading.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void findview(){
		allreport_gridview = (GridView) findViewById(R.id.allreport_gridview);
		all_report_title = (TextView) findViewById(R.id.all_report_title);
		all_report_rt_bt = (ImageView) findViewById(R.id.all_report_rt_bt);
		
	}
	private void setlistener(){
		all_report_rt_bt.setOnClickListener(this);
		allreport_gridview.setOnItemClickListener(new onItemClickListener());
	}
	private void setadapter(){
		myAapter = new MyAdapter();
		allreport_gridview.setAdapter(myAapter);
	}
	private  void getdata(){
		Intent intent = getIntent();
		patientInfo = (PatientInfo) intent.getSerializableExtra("patientInfo");
		type = intent.getIntExtra("type", -1);
		progressDialog = ProgressDialog.show(this, getString(R.string.load), getString(R.string.loading));
		new GetAllReportAsyncTask().execute(patientInfo.getId(),type);
		//设置标题
		switch (type) {
		case -1:
			all_report_title.setText(R.string.report);
			break;
		case 0:
            all_report_title.setText(R.string.ultrasound);
			break;
		case 1:
			  all_report_title.setText(R.string.ct);
			break;
		case 2:
			 all_report_title.setText(R.string.test);
			break;
		case 3:
            all_report_title.setText(new StringBuilder().append(getString(R.string.other)).append(getString(R.string.report)).toString());
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_report_rt_bt:
			finish();
			break;
		default:
			break;
		}
	}
	private class GetAllReportAsyncTask extends AsyncTask<Object, String, String>{

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			if("error".equals(result)){
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), R.string.get_report_error, Integer.parseInt(getString(R.string.toast_time))).show();
			}else{
				Gson gson = new Gson();
				MedicineReportReporse reporse = gson.fromJson(result, MedicineReportReporse.class);
				if("0".equals(reporse.getCode())){
					progressDialog.dismiss();
					// The field is reassigned rather than filled, which works because MyAdapter
					// and the click listener both read the field on each call.
					list = reporse.getObject();
					myAapter.notifyDataSetChanged();
				}else{
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), R.string.get_report_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(Object... params) {
			int patientId = (Integer) params[0];
			int type = (Integer) params[1];
			// For example, patient 7 and type 2 give api/medicinereport?patientID=7&type=2.
			String path = "api/medicinereport?patientID="+patientId+"&type="+type;
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getApplicationContext()));
	
			return reporse;
		}	
	}
	/**
	 * getItem and getItemId return fixed placeholders; the click listener takes the report from
	 * list by position instead.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = View.inflate(getApplicationContext(), R.layout.gridview_all_report, null);
			ImageView my_report_image = (ImageView) v.findViewById(R.id.my_report_image);
			// Only the thumbnail URL is shown; loading goes through the shared ImageLoaderUtils
			// instance.
			ImageLoaderUtils.getInstances().displayImage(list.get(position).getReportThumbnailUrl(), my_report_image, null,null);
			return v;
		}
		
	}
	private class onItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MedicineReport medicineReport = list.get(position);
			Intent intent = new Intent(MyReportAllActivity.this,UpdateReportActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("medicineReport", medicineReport);
			bundle.putSerializable("patientInfo", patientInfo);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
	}

}
