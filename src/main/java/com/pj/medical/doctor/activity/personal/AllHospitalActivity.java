/*
 * Shows the hospitals of the region passed in as doctorregion in a pull-to-refresh list and
 * returns the tapped one to the caller. GetAsyncTask loads the first page and replaces the list.
 * GetAsyncTask2 loads the page that starts at offset and appends it, and both set offset to the
 * list's new size. Pulling down runs the first task and pulling up runs the second. MyAdapter
 * reads the hospitals field on every call, so replacing or extending that list and notifying the
 * adapter is all a reload needs.
 */
package com.pj.medical.doctor.activity.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.bean.Hospital;
import com.pj.medical.patient.bean.HospitalsRepose;
import com.pj.medical.patient.bean.Region;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AllHospitalActivity extends FragmentActivity {
	private PullToRefreshListView all_hospital_listview;
	private ListView listview;
	private MyAdapter myAdapter;
	private List<Hospital> hospitals = new ArrayList<Hospital>();
	/**
	 * Number of hospitals already loaded, used as the start of the next page. Because it is static
	 * it is shared by every instance of this activity. GetAsyncTask resets it to 0 so a first-page
	 * load never starts from a leftover value.
	 */
	private static int offset = 0;
	private ImageView all_hospital_listview_return_bt;
	private Region region;
	private ShowProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hosipital);
		// findview must run before setadpter, which needs listview. The adapter must also be set
		// before getdata's task can notify it.
		findview();
		setadpter();
		getdata();
		setlistener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume( this );
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause( this );
	}
	
	private void findview() {
		all_hospital_listview = (PullToRefreshListView) findViewById(R.id.all_hospital_listview);
		listview = all_hospital_listview.getRefreshableView();
		all_hospital_listview_return_bt = (ImageView) findViewById(R.id.all_hospital_listview_return_bt);
	}

	private void getdata() {
		// The dialog is shown only for the first load. Pull-to-refresh loads rely on the list's
		// own indicator, and GetAsyncTask2 never touches the dialog.
		progress = ShowProgressDialog.getInstance(this);
		progress.show();
		// Both tasks build their path from this region's id, so the caller must supply it.
		region = (Region) getIntent().getSerializableExtra("doctorregion");

		new GetAsyncTask().execute();

	}

	private void setadpter() {
		myAdapter = new MyAdapter();
		listview.setAdapter(myAdapter);
	}

	private void setlistener() {
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(),
						UpdatePersonalActivity.class);
				Bundle bundle = new Bundle();
				// The refreshable list has a header row at position 0
				bundle.putSerializable("hospital", (Serializable) hospitals.get(position - 1));
				intent.putExtras(bundle);
				// The chosen hospital goes back to the caller under the key hospital with result
				// code 0, then the screen closes.
				setResult(0, intent);
				finish();
			}
		});
		all_hospital_listview.setOnRefreshListener(new RefreshListener());
		all_hospital_listview_return_bt
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	private class RefreshListener implements OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			new GetAsyncTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			new GetAsyncTask2().execute();
		}

	}

	private class GetAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			// "error" is HttpConnect's failure result. Every branch calls onRefreshComplete, so
			// the pull indicator stops whether or not the load worked.
			if ("error".equals(result)) {
				progress.dismiss();
				all_hospital_listview.onRefreshComplete();
				Toast.makeText(getApplicationContext(), R.string.get_error,
						Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				Gson gson = new Gson();
				HospitalsRepose hospitalsRepose = gson.fromJson(result,
						HospitalsRepose.class);
				if ("0".equals(hospitalsRepose.getCode())) {
					hospitals.clear();
					// The field is replaced by the response's list rather than filled, and later
					// pages are appended to that new list. For example, a first page of 10 sets
					// offset to 10. The next pull-up asks for offset=10 and, if it gets 10 more,
					// leaves offset at 20.
					hospitals = hospitalsRepose.getObject();
					offset = hospitals.size();
					myAdapter.notifyDataSetChanged();
					all_hospital_listview.onRefreshComplete();
					progress.dismiss();
				} else {
					progress.dismiss();
					all_hospital_listview.onRefreshComplete();
					Toast.makeText(getApplicationContext(), R.string.get_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}

			}

			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// A pull-down always reloads from the first page.
			offset = 0;
			String path = "api/hospital?regionID=" + region.getId()
					+ "&offset=" + offset;
			int ss = region.getId();
			System.out.println(ss);
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

	}

	private class GetAsyncTask2 extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			// Unlike the first-page task, this one never dismisses the progress dialog.
			if ("error".equals(result)) {
				all_hospital_listview.onRefreshComplete();
				Toast.makeText(getApplicationContext(), R.string.get_error,
						Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				Gson gson = new Gson();
				HospitalsRepose hospitalsRepose = gson.fromJson(result,
						HospitalsRepose.class);
				if ("0".equals(hospitalsRepose.getCode())) {
					// New hospitals go after the rows already shown, so earlier rows keep their
					// positions.
					hospitals.addAll(hospitalsRepose.getObject());
					offset = hospitals.size();
					myAdapter.notifyDataSetChanged();
					all_hospital_listview.onRefreshComplete();
				} else {
					all_hospital_listview.onRefreshComplete();
					Toast.makeText(getApplicationContext(), R.string.get_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}

			}

			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// Uses the current offset, which the last successful load set to the list size.
			String path = "api/hospital?regionID=" + region.getId()
					+ "&offset=" + offset;
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {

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
			// Each row shows only the hospital's name. The click handler reads hospitals directly
			// rather than calling getItem or getItemId.
			View v = View.inflate(getApplicationContext(),
					R.layout.listview_search_hosipital, null);
			TextView textView = (TextView) v.findViewById(R.id.hosipatal_name);
			textView.setText(hospitals.get(position).getName());
			return v;
		}
	}
}
