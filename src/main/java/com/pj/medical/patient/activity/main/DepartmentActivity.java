/*
 * Shows a pull-to-refresh list of department types fetched from the server and hands the tapped
 * one back to the screen that started this one. onCreate finds the views, sets the pull labels,
 * starts the first load behind a progress dialog, then attaches the adapter and listeners. A pull
 * down runs a task that resets the shared offset to 0 and replaces the list. A pull up runs a task
 * that requests from the current offset and appends. Both set offset to the list size after a
 * successful reply, so the next pull up starts after the last loaded row.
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
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.bean.DepartmentType;
import com.pj.medical.patient.bean.DepartmentTypeReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class DepartmentActivity extends FragmentActivity {

	/**
	 * Static, so its value is shared by every instance of this screen and outlives a finished
	 * activity; each successful load sets it to the number of rows held.
	 */
	private static int offset = 0;
	/**
	 * Page size sent as the limit query parameter of both requests.
	 */
	private static int limit = 200;
	private PullToRefreshListView search_department_listview;// 科室的listview
	private ListView listView;
	private MyAdapter myAdapter = new MyAdapter();
	private ShowProgressDialog progress;
	private ImageView search_departmenttitle_return_bt;
	private long hospitalId;
	/**
	 * Backs the adapter and the click handler; the pull-down task swaps in the reply's list, while
	 * the pull-up task appends to whatever list is current.
	 */
	private List<DepartmentType> departs = new ArrayList<DepartmentType>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_department);
		findview();
		init();
		getdata();
		setAdapter();
		setlistener();
	}

	// 友盟统计
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void findview() {
		search_department_listview = (PullToRefreshListView) findViewById(R.id.search_department_listview);
		listView = search_department_listview.getRefreshableView();
		search_departmenttitle_return_bt = (ImageView) findViewById(R.id.search_departmenttitle_return_bt);
	}

	private void init() {
		// BOTH enables the pull-down (start) and pull-up (end) gestures; the two proxies below
		// label each end separately.
		search_department_listview.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = search_department_listview
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));// 下拉达到一定距离时，显示的提示
		ILoadingLayout endLabels = search_department_listview
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));// 上拉达到一定距离时，显示的提示
	}

	private void getdata() {

		// Falls back to -1 when the caller passed no hospitalId extra.
		hospitalId = getIntent().getLongExtra("hospitalId", -1);
		progress = ShowProgressDialog.getInstance(DepartmentActivity.this);
		// Whichever branch of the load task's result handler runs dismisses this dialog.
		progress.show();
		new GetAsyncTask().execute();
	}

	private void setAdapter() {
		listView.setAdapter(myAdapter);
	}

	private void setlistener() {
		search_departmenttitle_return_bt
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(),
						DoctorActivity.class);
				Bundle bundle = new Bundle();
				// The clicked position is one ahead of the departs index, so row 1 maps to
				// departs.get(0); the DepartmentType goes into the bundle as Serializable under
				// key "depart".
				bundle.putSerializable("depart", (Serializable) departs.get(position-1));
				intent.putExtras(bundle);
				// The intent only carries the result back to the caller with code 0;
				// DoctorActivity is not launched here.
				setResult(0, intent);
				finish();
			}
			
		});
		search_department_listview.setOnRefreshListener(new RefreshListener());
	}

	private class MyAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = View.inflate(getApplicationContext(),
					R.layout.listview_depart, null);
			TextView textView = (TextView) v.findViewById(R.id.depart_name);
			textView.setText(departs.get(position).getName());
			return v;
		}

	}

	private class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			new GetAsyncTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			new GetAsyncTask2().execute();
		}

	}

	/**
	 * 下拉
	 */
	private class GetAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			// The literal string "error" is treated as a failed request and is checked before any
			// JSON parsing.
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), R.string.get_error,
						Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				Gson gson = new Gson();
				DepartmentTypeReporse reporses = gson.fromJson(result,
						DepartmentTypeReporse.class);
				if ("0".equals(reporses.getCode())) {
					departs.clear();
					progress.dismiss();
					// The list reference is replaced by the reply's own list, and offset then
					// becomes its size, e.g. 37 rows gives offset 37.
					departs = reporses.getObject();
					offset = departs.size();
					myAdapter.notifyDataSetChanged();
					search_department_listview.onRefreshComplete();
				} else {
					progress.dismiss();
					Toast.makeText(getApplicationContext(),
							R.string.get_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
			}
			// Runs on every path so the pull indicator stops even after an error.
			search_department_listview.onRefreshComplete();
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {

			// Reset before the URL is built, so a pull down always asks for offset=0&limit=200.
			offset = 0;
			String reporse = null;
			String path = "api/departmenttype/listdepertmenttype?offset="
					+ offset + "&limit=" + limit;

			reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getApplicationContext()));

			return reporse;
		}

	}

	/**
	 * 上拉
	 */
	private class GetAsyncTask2 extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			String reporse = null;
			// Uses the offset left by the last successful load; with 200 rows held the request is
			// offset=200&limit=200.
			String path = "api/departmenttype/listdepertmenttype?offset="
					+ offset + "&limit=" + limit;

			reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getApplicationContext()));

			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), R.string.get_error,
						Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				Gson gson = new Gson();
				DepartmentTypeReporse reporses = gson.fromJson(result,
						DepartmentTypeReporse.class);
				if ("0".equals(reporses.getCode())) {
					progress.dismiss();
					// Appends to the current list, so earlier pages stay and the new page follows
					// them.
					departs.addAll(reporses.getObject());
					offset = departs.size();
					myAdapter.notifyDataSetChanged();
					search_department_listview.onRefreshComplete();
				} else {
					progress.dismiss();
					Toast.makeText(getApplicationContext(),
							R.string.get_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
			}
			search_department_listview.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

}
