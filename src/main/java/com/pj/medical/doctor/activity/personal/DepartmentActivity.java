/*
 * Shows a pull-to-refresh list of the departments of the hospital passed in under "hospital", and
 * returns the tapped department to the caller. onCreate finds the views and starts the first
 * GetAsyncTask behind a progress dialog. It then attaches MyAdapter and the listeners, and each
 * pull starts another task. The task replaces the shared departs list on success, and MyAdapter
 * reads that list directly. Tapping a row puts that department under "depart" in a result Intent
 * with code 0 and closes the screen.
 */
package com.pj.medical.doctor.activity.personal;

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
import com.pj.medical.patient.bean.HospitalDepart;
import com.pj.medical.patient.bean.HospitalDepartReporses;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 科室选择
 *
 */
@SuppressLint("NewApi")
public class DepartmentActivity extends FragmentActivity{
	private ShowProgressDialog progress;//弹出提示
	private MyAdapter myAdapter = new MyAdapter();
	private ImageView search_departmenttitle_return_bt;
	private PullToRefreshListView search_department_listview;
	private ListView listView;
	/**
	 * Starts empty, so the list shows no rows until the first successful response. It is then
	 * replaced as a whole, never appended to.
	 */
	private List<HospitalDepart> departs = new ArrayList<HospitalDepart>();//列表
	/**
	 * Nothing in this class changes offset or limit, so every request asks for up to 200
	 * departments starting at position 0.
	 */
	private static int offset = 0;
	private static int limit = 200;
	private Hospital hospital;//注册医生的医院
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_department);
		findview();
		// The task's result is delivered on the main thread only after onCreate returns, so the
		// adapter set up next is already attached when departs changes.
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
	/*
	 *控件初始化
	 */
	private void findview(){
		search_department_listview = (PullToRefreshListView)findViewById(R.id.search_department_listview);
		listView = search_department_listview.getRefreshableView();
		search_departmenttitle_return_bt = (ImageView)findViewById(R.id.search_departmenttitle_return_bt);
	}
	/*
	 * 数据初始化获取
	 */
	private void getdata(){
		// GetAsyncTask reads this Hospital's id for every request, so the caller must put one
		// under "hospital".
		hospital = (Hospital) getIntent().getSerializableExtra("hospital");
		progress = ShowProgressDialog.getInstance(this);
		progress.show();
		new GetAsyncTask().execute();
	}
	/*
	 * adapter设定
	 */
	private void setAdapter(){
		listView.setAdapter(myAdapter);
	}
	/*
	 * 监听器设定
	 */
	private void setlistener(){
		search_department_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetAsyncTask().execute();
			}
		});
		search_departmenttitle_return_bt.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(),UpdatePersonalActivity.class);
				Bundle bundle = new Bundle();
				// 列表带有下拉刷新头部，位置需减一
				bundle.putSerializable("depart", (Serializable) departs.get(position-1));
				intent.putExtras(bundle);
				// The caller receives the department in the extras under "depart", with result
				// code 0.
				DepartmentActivity.this.setResult(0, intent);
				finish();
			}
		});
	}
	/*
	 * 数据异步获取
	 */
	private class GetAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// A hospital id of 5 gives "api/hospital/department?hospitalID=5&offset=0&limit=200".
			String path = "api/hospital/department?hospitalID="+hospital.getId()+"&offset="+offset+"&limit="+limit;
			String reporse = HttpConnect.ConnectByGet(path,SetHttpHeader.header(getApplicationContext()));//联网查询
			return reporse;
		}
		@Override
		protected void onPostExecute(String result) {
			// Done first so that the pull-to-refresh header resets on every outcome, including
			// errors.
			search_department_listview.onRefreshComplete();
			// A response of exactly "error" counts as a failed request; anything else is parsed as
			// JSON.
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(
						DepartmentActivity.this.getApplicationContext(),
						R.string.get_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				HospitalDepartReporses reporses = gson.fromJson(result,HospitalDepartReporses.class);
				// Only code "0" replaces the list. Any other code keeps the rows already shown and
				// only shows the error toast.
				if ("0".equals(reporses.getCode())) {
					progress.dismiss();
					departs = reporses.getObject();
					myAdapter.notifyDataSetChanged();
				}else {
					progress.dismiss();
					Toast.makeText(
							DepartmentActivity.this.getApplicationContext(),
							R.string.get_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
			}
			super.onPostExecute(result);
		}
	}
	/*
	 * 列表adapter
	 */
	private class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return departs.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null and getItemId returns 0, so the click handler reads departs
			// itself instead of going through the adapter.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call because convertView is not reused; each row
			// shows only the department name.
			View v = View.inflate(getApplicationContext(), R.layout.listview_depart, null);
			TextView textView = (TextView)v.findViewById(R.id.depart_name);
			textView.setText(departs.get(position).getName());
			return v;
		}
	}
}
