/*
 * Lets the user pick one department of a hospital from a pull-to-refresh list and returns it to
 * the calling activity. onCreate reads the hospital id from the intent, shows a progress dialog
 * and starts GetAsyncTask, which fetches the first page. Pulling down reruns that task; pulling up
 * runs GetAsyncTask2, which fetches the page after the rows already held. Both tasks parse the
 * JSON reply on the UI thread, update departs and the static offset, notify MyAdapter and end the
 * refresh animation. Tapping a row puts that department in the result intent and finishes.
 */
package com.pj.medical.doctor.activity.main;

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
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.bean.HospitalDepart;
import com.pj.medical.patient.bean.HospitalDepartReporses;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class DepartmentActivity extends FragmentActivity {

	private PullToRefreshListView search_department_listview;
	private ImageView search_departmenttitle_return_bt;
	/**
	 * Backing list for MyAdapter. GetAsyncTask replaces the reference outright, which works
	 * because the adapter reads this field on every call instead of keeping its own list.
	 */
	private List<HospitalDepart> departs = new ArrayList<HospitalDepart>();
	private MyAdapter myAdapter  = new MyAdapter();
	private long hospitalId;
	private ListView listView;
	/**
	 * Both fields are static, so every instance of the activity shares them. offset is the start
	 * index for the next pull-up request and goes back to 0 on each full reload; limit is the page
	 * size sent with every request.
	 */
	private static int offset = 0 ;
	private static int limit = 200 ;
	private ShowProgressDialog progress ;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_department);
		findview();
		init();
		// The request starts before the adapter is attached. onPostExecute runs on the UI thread
		// only after onCreate has returned, so the adapter is in place when results arrive.
		getdata();
		setAdapter();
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
	
	private void findview(){
		search_department_listview = (PullToRefreshListView) findViewById(R.id.search_department_listview);
		listView = search_department_listview.getRefreshableView();
		search_departmenttitle_return_bt = (ImageView) findViewById(R.id.search_departmenttitle_return_bt);
	}
	
	private void init(){
		// BOTH turns on pull-down for a full reload and pull-up for the next page; the two label
		// proxies below set the texts of the top and bottom loading layouts separately.
		search_department_listview.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels  =search_department_listview
		        .getLoadingLayoutProxy(true, false);  
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));// 刚下拉时，显示的提示  
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时  
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));// 下来达到一定距离时，显示的提示 
	        ILoadingLayout endLabels  =search_department_listview
	                .getLoadingLayoutProxy(false, true);  
	        endLabels.setPullLabel(getString(R.string.endLabelspullLabel));// 刚上拉时，显示的提示  
	        endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时  
	        endLabels.setReleaseLabel(getString(R.string.releaseLabel));// 上拉达到一定距离时，显示的提示 


		
	}
	
	
	private void getdata(){
		// Falls back to -1 when the caller passed no "hospitalId"; the value is put into the query
		// as it is.
		hospitalId = this.getIntent().getLongExtra("hospitalId", -1);
		progress = ShowProgressDialog.getInstance(DepartmentActivity.this);
		progress.show();
		new GetAsyncTask().execute();
	}
	private void setAdapter(){
		listView.setAdapter(myAdapter);
	}
	private void setlistener(){
		search_departmenttitle_return_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				Intent intent = new Intent(getApplicationContext(), FindDepartActivity.class);
				Bundle bundle = new Bundle();
				// Subtracting 1 turns the click position into an index in departs, because the
				// pull-to-refresh list shows a header row above the first department; a tap on
				// position 3 returns departs.get(2). The department goes back under the key
				// "depart" with result code 0.
				bundle.putSerializable("depart", (Serializable) departs.get(position - 1));
				intent.putExtras(bundle);
				setResult(0, intent);
				finish();
			    
				
			}

		});
		search_department_listview.setOnRefreshListener(new RefreshListener());
	}
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return departs.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so nothing carries
			// over from one row to another.
			View v = View.inflate(getApplicationContext(), R.layout.listview_depart, null);
			TextView textView = (TextView) v.findViewById(R.id.depart_name);
			textView.setText(departs.get(position).getName());
			return v;
		}
		
	}
	
	
	private class GetAsyncTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPostExecute(String result) {
			// A reply equal to "error" is handled as a failed request. Every branch ends both the
			// dialog and the refresh animation, so neither stays on screen.
			if("error".equals(result)){
				progress.dismiss();
				search_department_listview.onRefreshComplete();
				Toast.makeText(getApplicationContext(), R.string.get_error, Integer.parseInt(getString(R.string.toast_time))).show();
			}else {
				Gson gson = new Gson();
				HospitalDepartReporses reporses = gson.fromJson(result, HospitalDepartReporses.class);
				if("0".equals(reporses.getCode())){
					departs.clear();
					progress.dismiss();
					departs = reporses.getObject();
					// offset becomes the number of rows now held, so the next pull-up starts right
					// after them; with 200 departments loaded it is 200.
					offset = departs.size();
					myAdapter.notifyDataSetChanged();
					search_department_listview.onRefreshComplete();
				}else{
					progress.dismiss();
					search_department_listview.onRefreshComplete();
					Toast.makeText(getApplicationContext(), R.string.get_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// Each full reload starts paging again from the first row, so this query always sends
			// offset=0.
			offset = 0 ;
			String path = "api/hospital/department"
					+ "?offset=" + offset + "&limit=" +limit
					+ "&hospitalID=" + hospitalId;
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
		
	}
	
	
	
	private class GetAsyncTask2 extends AsyncTask<String, String, String>{

		@Override
		protected void onPostExecute(String result) {

			if("error".equals(result)){
				progress.dismiss();
				search_department_listview.onRefreshComplete();
				Toast.makeText(getApplicationContext(), R.string.get_error, Integer.parseInt(getString(R.string.toast_time))).show();
			}else {
				Gson gson = new Gson();
				HospitalDepartReporses reporses = gson.fromJson(result, HospitalDepartReporses.class);
				if("0".equals(reporses.getCode())){
					progress.dismiss();
					// Appends instead of replacing, so rows from earlier pages stay; offset then
					// moves to the new total, for example 200 + 150 = 350.
					departs.addAll(reporses.getObject());
					offset = departs.size();
					myAdapter.notifyDataSetChanged();
					search_department_listview.onRefreshComplete();
				}else{
					progress.dismiss();
					search_department_listview.onRefreshComplete();
					Toast.makeText(getApplicationContext(), R.string.get_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			
		
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// Uses the offset left by the last successful load and does not reset it.
			String path = "api/hospital/department"
					+ "?offset=" + offset + "&limit=" +limit
					+ "&hospitalID=" + hospitalId;
			String reporse =  HttpConnect.ConnectByGet(path, SetHttpHeader.header(getApplicationContext()));
			return reporse;

		}
		
	}
	
	private class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>{


		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			new GetAsyncTask().execute();
			
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			new GetAsyncTask2().execute();
			
		}
		
		
	}

}
