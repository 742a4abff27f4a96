/*
 * Shows a pull-to-refresh list of hospitals filtered by the region, city or province ID passed in
 * the launching intent, and hands the tapped hospital back to the caller as its result. onCreate
 * wires the views and adapter, reads the filter IDs and starts GetAsyncTask, which fetches a first
 * page of 20 and replaces the list. Pulling down reruns GetAsyncTask, while pulling up runs
 * GetAsyncTask2, which requests the next page from the shared offset and appends it. Both tasks
 * set offset to the number of hospitals held, and MyAdapter reads the hospitals field on every
 * call.
 */
package com.pj.medical.patient.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.bean.Hospital;
import com.pj.medical.patient.bean.HospitalsRepose;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AllHospitalActivity extends FragmentActivity{
	private PullToRefreshListView all_hospital_listview; // 可上拉/下拉刷新的搜索结果列表
	
	
	private	ListView listview;

	// 初始化进度条
	private ShowProgressDialog progress;

	// 当前显示的个数
	private static int offset = 0;

	private MyAdapter myAdapter;

	/**
	 * Backing data for MyAdapter; the first-page task replaces this reference and the load-more
	 * task appends to it, so the adapter must keep reading the field rather than a copy.
	 */
	private List<Hospital> hospitals = new ArrayList<Hospital>();
	
	private ImageView all_hospital_listview_return_bt;
	
	/**
	 * Filter IDs read from the intent extras; -1 means the caller did not supply that filter.
	 */
	private long regionId;
	
	private int cityId;
	
	private int provinceId;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_hosipital);

		// 找到控件的
		findview();
		setadpter();
		getdata();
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
		all_hospital_listview = (PullToRefreshListView) findViewById(R.id.all_hospital_listview);
		
		listview = all_hospital_listview.getRefreshableView();

		all_hospital_listview_return_bt = (ImageView) findViewById(R.id.all_hospital_listview_return_bt);
	}
	
	
	// 获取网络数据 按地区、城市或省份获得医院
	private void getdata() {
		// The dialog is dismissed in every branch of GetAsyncTask.onPostExecute, while
		// GetAsyncTask2 never touches it.
		progress = ShowProgressDialog.getInstance(this);
		progress.show();
		
		Intent intent =getIntent();
		
		regionId=intent.getLongExtra("regionId",-1);
		cityId=intent.getIntExtra("cityId", -1);
		provinceId=intent.getIntExtra("provinceId", -1);
		
		
		// Only the first page is fetched here; further pages come from the pull-up gesture handled
		// by RefreshListener.
		new GetAsyncTask().execute();

	}
	
	// 给listview 设 置adpter
	private void setadpter() {
		myAdapter = new MyAdapter();
		listview.setAdapter(myAdapter);
	}

	private void setlistener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 列表有下拉刷新的头部，位置减一
				Intent intent=new Intent(getApplicationContext(), FindDoctorActivity.class);
				 Bundle bundle=new Bundle();
				 // The refreshable view has a pull-to-refresh header at position 0, so the row
				 // index is one past the hospital's index; tapping the first hospital gives arg2 =
				 // 1 and reads hospitals.get(0).
				 bundle.putSerializable("hospital", hospitals.get(arg2-1));
				 intent.putExtras(bundle);
				// The chosen hospital goes back with result code 0 under the key "hospital", and
				// the activity closes at once.
				setResult(0, intent);
				finish();
			}
		});

		all_hospital_listview.setOnRefreshListener(new RefreshListener());
		
		all_hospital_listview_return_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 从网络上获取数据异步
	 * 
	 */
	private class GetAsyncTask extends AsyncTask<String, String, String> {

		// 后台任务的代码
		@Override
		protected String doInBackground(String... params) {
			// 从头开始加载
			offset = 0;

			// Because offset is static it is shared with any other instance of this activity;
			// resetting it to 0 above makes a pull-down always restart from the first page.
			String address;

					// The first set filter wins in the order region, city, province, and with none
					// set the request still sends regionID=-1. For example, regionId -1 and cityId
					// 5 yield "api/hospital/searchhospital?cityID=5&offset=0&limit=20&keyword=".
					if(regionId!=-1){
						address = "api/hospital/searchhospital?regionID="
								+ regionId+ "&offset=" + offset + "&limit=20&keyword=";
					}else if(cityId!=-1){
						 address = "api/hospital/searchhospital?cityID=" + cityId
								+ "&offset=" + offset + "&limit=20&keyword=";
					}
					else if(provinceId != -1 ){
						address = "api/hospital/searchhospital?provinceID="
								+ provinceId+ "&offset=" + offset + "&limit=20&keyword=";
					}else{
						address = "api/hospital/searchhospital?regionID="
								+ regionId+ "&offset=" + offset + "&limit=20&keyword=";
					}

					System.out.println(address);
					
			// The string is handed to onPostExecute on the UI thread, where the literal "error" is
			// treated as a failed request.
			String reporse = HttpConnect.ConnectByGet(address,SetHttpHeader.header(getApplicationContext()));

			return reporse;
		}

		// 后台任务执行的结果
		// 从 后台返回的数据
		@Override
		protected void onPostExecute(String result) {
			if ("error".equals(result)) {
				progress.dismiss();
				all_hospital_listview.onRefreshComplete();
				// The toast duration is parsed from a string resource, so that resource must hold
				// an integer.
				Toast.makeText(getApplicationContext(), R.string.get_error, Integer.parseInt(getString(R.string.toast_time))).show();

			} else {
				Gson gson = new Gson();
				HospitalsRepose repose = gson.fromJson(result,
						HospitalsRepose.class);
				// A code of "0" marks success; any other code gets the same toast as a failed
				// request.
				if ("0".equals(repose.getCode())) {

					hospitals.clear();

					hospitals = repose.getObject();
					// offset becomes the size of the fresh page, e.g. 20 after a full first page,
					// so the next pull-up asks for offset=20.
					offset = hospitals.size();

					myAdapter.notifyDataSetChanged();

					all_hospital_listview.onRefreshComplete();
					
					progress.dismiss();
				} else {
					progress.dismiss();
					all_hospital_listview.onRefreshComplete();
					Toast.makeText(getApplicationContext(), R.string.get_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}

			super.onPostExecute(result);
		}

	}
	// 从网络上获取数据异步,通过上拉加载更多
	private class GetAsyncTask2 extends AsyncTask<String, String, String> {

		// 后台任务的代码
		@Override
		protected String doInBackground(String... params) {
			

			String address;

					// Same filter priority as GetAsyncTask, but offset is not reset, so this asks
					// for the page after the rows already shown.
					if(regionId!=-1){
						address = "api/hospital/searchhospital?regionID="
								+ regionId+ "&offset=" + offset + "&limit=20&keyword=";
					}else if(cityId!=-1){
						 address = "api/hospital/searchhospital?cityID=" + cityId
								+ "&offset=" + offset + "&limit=20&keyword=";
					}
					else if(provinceId != -1 ){
						address = "api/hospital/searchhospital?provinceID="
								+ provinceId+ "&offset=" + offset + "&limit=20&keyword=";
					}else{
						address = "api/hospital/searchhospital?regionID="
								+ regionId+ "&offset=" + offset + "&limit=20&keyword=";
					}
					
					
					
					
			String reporse = HttpConnect.ConnectByGet(address,SetHttpHeader.header(getApplicationContext()));

			return reporse;
		}

		// 后台任务执行的结果
		// 从 后台返回的数据
		@Override
		protected void onPostExecute(String result) {
			if ("error".equals(result)) {
				all_hospital_listview.onRefreshComplete();
				Toast.makeText(getApplicationContext(), R.string.get_error, Integer.parseInt(getString(R.string.toast_time))).show();

			} else {
				Gson gson = new Gson();
				HospitalsRepose repose = gson.fromJson(result,
						HospitalsRepose.class);
				if ("0".equals(repose.getCode())) {

					// New hospitals are appended after the existing ones; with 20 shown and 15
					// returned the list grows to 35 and offset becomes 35.
					hospitals.addAll(repose.getObject());
					

					offset = hospitals.size();
					
					myAdapter.notifyDataSetChanged();

					all_hospital_listview.onRefreshComplete();
				} else {
					all_hospital_listview.onRefreshComplete();
					Toast.makeText(getApplicationContext(), R.string.get_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}

			super.onPostExecute(result);
		}

	}


	// listview 的adapter
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows the current hospitals list, so notifyDataSetChanged after each
			// load is enough to redraw.
			return hospitals.size();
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

			// A new row view is inflated for every position; convertView is not reused.
			View v = View.inflate(AllHospitalActivity.this.getApplicationContext(), R.layout.listview_search_hosipital, null);
			TextView textView = (TextView) v.findViewById(R.id.hosipatal_name);
			textView.setText(hospitals.get(position).getName());

			return v;
		}

	}

	// 下拉刷新, 上拉加载更多
	// 加载成功就结束刷新
	private class RefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		// 下拉刷新
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {

			// Pull-down restarts from the first page and replaces the list.
			new GetAsyncTask().execute();
			
		}

		// 上拉刷新
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			
			new GetAsyncTask2().execute();

		}
	}

}
