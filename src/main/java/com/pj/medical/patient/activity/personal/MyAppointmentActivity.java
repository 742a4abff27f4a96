/*
 * Shows the patient's outpatient appointments in a pull-to-refresh list that pages through the
 * server 20 at a time and lets an appointment be cancelled. onStart and a pull-down run
 * GetMyAppointmentAsyncTask, which resets the offset to 0 and replaces the list. A pull-up runs
 * GetMyAppointmentAsyncTask2, which requests from the current offset and appends. Both tasks then
 * set offset to the list size, so the next pull-up starts where the list ends. MyAdapter reads the
 * outpatientOrders field on every call, and a cancel tap runs DeleteAsyncTask, which on success
 * reloads the first page through the refresh task.
 */
package com.pj.medical.patient.activity.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.doctor.bean.OutpatientOrdersRepose;
import com.pj.medical.doctor.fragment.workstation.OutpatientDesc;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.OutpatientOrder;
import com.pj.medical.patient.bean.User;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 门诊预约页面
 * 
 * 
 */
@SuppressLint("NewApi")
public class MyAppointmentActivity extends FragmentActivity implements View.OnClickListener {
	private PullToRefreshListView my_appointment_listview;
	private ImageView my_appointment_title_return_bt;
	private MyAdapter myadaper;
	/**
	 * Backing list for MyAdapter; the refresh task replaces this reference, so the adapter must
	 * keep reading the field rather than a stored copy.
	 */
	private List<OutpatientOrder> outpatientOrders = new ArrayList<OutpatientOrder>();
	private User user;
	/**
	 * Static, so one value is shared by every instance of this activity; it holds how many orders
	 * are loaded and is the start index of the next page.
	 */
	private static int offset = 0;
	/**
	 * Page size sent with every list request.
	 */
	private static int limit = 20;
	/**
	 * Shared by all three tasks; whichever task finishes calls dismiss on the dialog last stored
	 * here.
	 */
	private ShowProgressDialog progress;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_my_appointment);
		findview();
		init();
		setApater();
		setOnlistener();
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
	protected void onStart() {
		super.onStart();
		// Runs on every return to the foreground, for example back from the detail screen, so a
		// status changed elsewhere shows up.
		getdata();
	}

	private void findview() {
		my_appointment_listview = (PullToRefreshListView) findViewById(R.id.my_appointment_listview);
		my_appointment_title_return_bt = (ImageView) findViewById(R.id.my_appointment_title_return_bt);
	}

	private void setOnlistener() {
		my_appointment_title_return_bt.setOnClickListener(this);
		my_appointment_listview.setOnRefreshListener(new RefreshListener());
		my_appointment_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Subtracts one because the refreshable list counts a leading row before the first
				// order, so list position 1 maps to outpatientOrders index 0.
				final OutpatientOrder outpatientOrder = outpatientOrders.get(arg2-1);
				Intent intent=new Intent(getApplicationContext(),OutpatientDesc.class);
				Bundle bundle=new Bundle();
				// The whole order is handed to OutpatientDesc as a Serializable extra under the
				// key "outpatientOrder".
				bundle.putSerializable("outpatientOrder", outpatientOrder);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void setApater() {
		myadaper = new MyAdapter();
		my_appointment_listview.setAdapter(myadaper);
	}



	private void getdata() {
		progress=ShowProgressDialog.getInstance(this);
		progress.show();
		new GetMyAppointmentAsyncTask().execute();
	}

	private void init() {
		// BOTH enables pull-down refresh and pull-up paging; the two proxies below label the top
		// and bottom indicators separately.
		my_appointment_listview.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = my_appointment_listview.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));
		ILoadingLayout endLabels = my_appointment_listview.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));
	}

	// 下拉刷新，上拉加载更多
	private class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 如果向下拉，可以重新加载listview数据
			new GetMyAppointmentAsyncTask().execute();
		}

		// 到底部了。继续往下拉，加载新数据
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			/*
			 * 获取新的数据
			 */
			new GetMyAppointmentAsyncTask2().execute();
		}
	}

	private class GetMyAppointmentAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			if ("error".equals(result)) {
				my_appointment_listview.onRefreshComplete();
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "获取门诊预约单失败！", 2000).show();
			} else {
				Gson gson=new Gson();
				OutpatientOrdersRepose reporse = gson.fromJson(result, OutpatientOrdersRepose.class);
				if("0".equals(reporse.getCode())){
					// The old list is emptied and then the field is pointed at the server's list,
					// so the adapter sees only the fresh first page.
					outpatientOrders.clear();
					outpatientOrders = reporse.getObject();
					myadaper.notifyDataSetChanged();
					// With a full first page of 20 rows, offset becomes 20 and the next pull-up
					// asks for offset=20&limit=20.
					offset=outpatientOrders.size();
					my_appointment_listview.onRefreshComplete();
					progress.dismiss();
				}else {
					my_appointment_listview.onRefreshComplete();
					progress.dismiss();
					Toast.makeText(getApplicationContext(), "获取门诊预约单失败！", 2000).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			user = CustomApplcation.getInstance().getUser_2();
			// Resetting here makes every pull-down request start at the first page, whatever
			// paging happened before.
			offset=0;
			String path = "api/outpatientorder?offset=" + offset + "&limit=" + limit;
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return outpatientOrders.size();
		}

		/**
		 * Returns no item and id 0; the item click handler reads outpatientOrders directly
		 * instead.
		 */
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
			View v = View.inflate(getApplicationContext(), R.layout.listview_my_appointment, null);
			ImageView my_appointment_doctor_image = (ImageView) v.findViewById(R.id.my_appointment_doctor_image);
			TextView my_appointment_doctor_name = (TextView) v.findViewById(R.id.my_appointment_doctor_name);
			TextView my_appointment_doctor_Title = (TextView) v.findViewById(R.id.my_appointment_doctor_Title);
			TextView my_appointment_doctor_hospital = (TextView) v.findViewById(R.id.my_appointment_doctor_hospital);
			TextView view = (TextView) v.findViewById(R.id.my_appointment_doctor_department);
			TextView my_appointment_Patient_name=(TextView) v.findViewById(R.id.my_appointment_Patient_name);
			TextView my_appoint_statues=(TextView) v.findViewById(R.id.my_appoint_statues);
			TextView my_appointment_time=(TextView) v.findViewById(R.id.my_appointment_time);
			final Button my_appointment_status_bt=(Button) v.findViewById(R.id.my_appointment_status_bt);
			// A focusable button inside a list row would swallow row clicks, so it is made
			// non-focusable to keep the item click working.
			my_appointment_status_bt.setFocusable(false);
			final OutpatientOrder outpatientOrder = outpatientOrders.get(position);
			Doctor doctor = outpatientOrder.getDoctor();
			// Status 3 is cancelled: the button shows that label, stops being clickable and gets a
			// fixed colour.
			if(outpatientOrder.getStatus()==3){
				my_appointment_status_bt.setText("已取消");
				my_appointment_status_bt.setClickable(false);
				my_appointment_status_bt.setBackgroundColor(Color.rgb(110, 1, 50));
			}
			// The hospital line is filled only when both the department and its hospital are
			// present; otherwise it keeps the layout's text.
			if(outpatientOrder.getDepartment()!=null){
				if(outpatientOrder.getDepartment().getHospital()!=null){
					my_appointment_doctor_hospital.setText(outpatientOrder.getDepartment().getHospital().getName() + "\b\b" + outpatientOrder.getDepartment().getName());
				}
			}
			if(!TextUtils.isEmpty(doctor.getAvatar())){
				ImageLoaderUtils.getInstances().displayImage(doctor.getAvatar(), my_appointment_doctor_image, null, null);
			}
			// Doctor names of four or more characters are cut to their first three, so a
			// five-character name shows three characters.
			if(doctor.getName().length()>=4){
				my_appointment_doctor_name.setText(doctor.getName().substring(0, 3));
			}else{
				my_appointment_doctor_name.setText(doctor.getName());
			}
			switch (doctor.getGrade()) {
			case 0:
				my_appointment_doctor_Title.setText(getString(R.string.doctor_title0));
				break;
			case 1:
				my_appointment_doctor_Title.setText(getString(R.string.doctor_title1));
				break;
			case 2:
				my_appointment_doctor_Title.setText(getString(R.string.doctor_title2));
				break;
			case 3:
				my_appointment_doctor_Title.setText(getString(R.string.doctor_title3));
				break;
			}
			// Patient names of four or more characters are cut to their first four.
			if(outpatientOrder.getPatient().getName().length()>=4){
				my_appointment_Patient_name.setText(outpatientOrder.getPatient().getName().subSequence(0, 4));
			}else{
				my_appointment_Patient_name.setText(outpatientOrder.getPatient().getName());
			}
			switch (outpatientOrder.getStatus()) {
			case 0:
				my_appoint_statues.setText("待就诊");
				break;
			case 1:
				my_appoint_statues.setText("已完成");
				break;
			case 2:
				my_appoint_statues.setText("已过期");
				break;
			case 3:
				my_appoint_statues.setText("已取消");
				break;
			default:
				break;
			}
			// Ampm 0 appends the morning label and 1 the afternoon label to the yyyy/MM/dd date;
			// other values leave the time view unchanged.
			switch (outpatientOrder.getAmpm()) {
			case 0:
				my_appointment_time.setText(DateUtils.getFormatDateTime(DateUtils.getDate(outpatientOrder.getOrdertime()), "yyyy/MM/dd")+"上午");
				break;
			case 1:
				my_appointment_time.setText(DateUtils.getFormatDateTime(DateUtils.getDate(outpatientOrder.getOrdertime()), "yyyy/MM/dd")+"下午");
				break;
			}
			my_appointment_status_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks the status again because the listener is attached to every row,
					// including cancelled ones.
					if (outpatientOrder.getStatus()!=3){
						progress=ShowProgressDialog.getInstance(MyAppointmentActivity.this);
						progress.show();
						new DeleteAsyncTask().execute(String.valueOf(outpatientOrder.getId()));
					}
				}
				
			});
			return v;
		}
	}

	private class GetMyAppointmentAsyncTask2 extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			if("error".equals(result)){
				my_appointment_listview.onRefreshComplete();
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "获取门诊预约单失败！", 2000).show();
			}else{
				Gson gson=new Gson();
				OutpatientOrdersRepose reporse = gson.fromJson(result, OutpatientOrdersRepose.class);
				if("0".equals(reporse.getCode())){
					// Appends the next page, so 20 loaded rows plus a 15-row page give 35, and
					// offset becomes 35.
					outpatientOrders.addAll(reporse.getObject());
					myadaper.notifyDataSetChanged();
					offset = outpatientOrders.size();
					my_appointment_listview.onRefreshComplete();
					progress.dismiss();
				}else {
					my_appointment_listview.onRefreshComplete();
					progress.dismiss();
					Toast.makeText(getApplicationContext(), "获取门诊预约单失败！", 2000).show();
				}
			}		
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			user = CustomApplcation.getInstance().getUser_2();
			String path = "api/outpatientorder?offset=" + offset + "&limit=" + limit;
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
	}

	private class DeleteAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(MyAppointmentActivity.this, "取消门诊预约失败", Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				Gson gson=new Gson();
				OutpatientOrdersRepose reporse = gson.fromJson(result, OutpatientOrdersRepose.class);				
				if ("0".equals(reporse.getCode())) {
					// On success, the reload task dismisses the progress dialog when it finishes;
					// the failure branches dismiss it here.
					new GetMyAppointmentAsyncTask().execute();
					Toast.makeText(MyAppointmentActivity.this, "取消门诊预约成功", Integer.parseInt(getString(R.string.toast_time))).show();
				}else{
					progress.dismiss();
					Toast.makeText(MyAppointmentActivity.this, "取消门诊预约失败", Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String id=params[0];
			// Cancels by setting the status to 3: order id 42 gives
			// "api/outpatientorder/42/status?status=3", sent as a PUT with no body.
			String path="api/outpatientorder/"+id+"/status?status=3";
		    String reporse=HttpConnect.connectByput(null,path,SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_appointment_title_return_bt:
			this.finish();
			break;

		default:
			break;
		}
	}
	
}
