/*
 * Shows a doctor's patients in a pull-to-refresh list and loads them in pages from the mypatients
 * endpoint. onCreateView wires up the view, adapter, first load, labels and listener. Only the
 * first load shows the progress dialog; later loads use the list's own indicator. Pulling down
 * runs GetAsyncTask, which asks for offset 0 and replaces the list; pulling up runs GetAsyncTask1,
 * which asks from the current offset and appends. Both tasks share orders and the static offset,
 * and each of their three result branches ends the refresh and dismisses the dialog.
 */
package com.pj.medical.doctor.fragment.mypatients;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.bean.PatientInfosReporse;
import com.pj.medical.patient.tools.GetAge;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyPatientsFragment_Patient extends Fragment {
	private PullToRefreshListView mypatients_mypatinets_list;
	private ListView listview;
	private ShowProgressDialog progress;
    /**
     * Static, so every instance of this fragment shares one value. It counts the patients already
     * loaded and is sent as the offset of the next page request; after a first page of 10 rows it
     * is 10, so a pull-up asks for offset=10.
     */
    private static int offset = 0;
  
    /**
     * Backs MyAdapter, which reads this field on every call; a full reload points it at the
     * server's list and a pull-up appends to it.
     */
    private  List<PatientInfo> orders = new ArrayList<PatientInfo>();
	private MyAdapter myAdapter = new MyAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mypatients_paitent,
				container, false);
		// findview must run before setAdapter so listview exists. The task started by getdata
		// posts its result to the main thread only after this method has returned and the view is
		// in place.
		findview(v);
		setAdapter();
		getdata();
		init();
		setlistener();
		return v;
	}

	private void findview(View v) {
		mypatients_mypatinets_list = (PullToRefreshListView) v.findViewById(R.id.mypatients_mypatinets_list);
		listview = mypatients_mypatinets_list.getRefreshableView();
		
	}

	private void getdata() {
		// Kept in a field so whichever task finishes later can dismiss it; the pull tasks call
		// dismiss too.
		progress = ShowProgressDialog.getInstance(getActivity());
		progress.show();
		new GetAsyncTask().execute();
	}

	private void setAdapter() {
		listview.setAdapter(myAdapter);
	}
   
	private void setlistener() {
		mypatients_mypatinets_list.setOnRefreshListener(new RefreshListener());

	}

	private void init() {
		// BOTH turns on the header (pull down, full reload) and the footer (pull up, next page).
		// The two label proxies below give each end its own pull text and share the refreshing and
		// release texts.
		mypatients_mypatinets_list.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = mypatients_mypatinets_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));
		ILoadingLayout endLabels = mypatients_mypatinets_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));
	}

	/**
	 * Pulling down restarts from the first page; pulling up fetches the page after the rows
	 * already held.
	 */
	private class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetAsyncTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetAsyncTask1().execute();
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a new row on every call rather than reusing convertView, then fills avatar,
		 * name, sex and age from orders[position]. Sex 0 sets the male icon and text, 1 the female
		 * ones, and any other value leaves the layout's defaults. A null avatar or birthday skips
		 * that field, and a birthday that fails to parse is logged while the age text stays unset.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = View.inflate(getActivity(),R.layout.listview_mypatients_patient, null);
			CircleImageView mypatients_mypatients_image = (CircleImageView) v.findViewById(R.id.mypatients_mypatients_image);
			TextView mypatients_mypatients_patient_name = (TextView) v.findViewById(R.id.mypatients_mypatients_patient_name);
			ImageView mypatients_mypatient_patient_sex_im = (ImageView) v.findViewById(R.id.mypatients_mypatient_patient_sex_im);
			TextView mypatients_mypatients_patient_sex_tv = (TextView) v.findViewById(R.id.mypatients_mypatients_patient_sex_tv);
			TextView mypatients_mypatients_patient_age_tv = (TextView) v.findViewById(R.id.mypatients_mypatients_patient_age_tv);
			
			PatientInfo order = orders.get(position);
			if(order.getAvatar()!=null){
     		ImageLoaderUtils.getInstances().displayImage(order.getAvatar(), mypatients_mypatients_image,null,null);
			}
			mypatients_mypatients_patient_name.setText(order.getName());
			switch (order.getSex()) {
			case 0:
				mypatients_mypatient_patient_sex_im.setImageResource(R.drawable.mail);
				mypatients_mypatients_patient_sex_tv.setText(R.string.person_sex_boy);
				break;
			case 1:
				mypatients_mypatient_patient_sex_im.setImageResource(R.drawable.femail);
				mypatients_mypatients_patient_sex_tv.setText(R.string.person_sex_female);
				break;
			default:
				break;
			}
			String br = order.getBirthday();
			if(br!=null){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
			try {
				Date date = sdf.parse(br);
				mypatients_mypatients_patient_age_tv.setText(GetAge.getAge(date));
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
			return v;
		}

	}

	private class GetAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Resetting here makes every pull-down request the first page, however many rows
			// earlier pull-ups added.
			offset=0;
			String path = "api/order/mypatients?offset=" + offset;
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
			return reporse;

		}

		@Override
		protected void onPostExecute(String result) {
			// HttpConnect reports a failed request as the string "error". The literal is the
			// receiver, so no method is called on result itself.
			if ("error".equals(result)) {
				mypatients_mypatinets_list.onRefreshComplete();
				progress.dismiss();
				// The toast length is read from a string resource and parsed as an int.
				Toast.makeText(getActivity(), R.string.get_error,Integer.parseInt(getString(R.string.toast_time))).show();
			}else{
			Gson gson = new Gson();
			PatientInfosReporse reporse = gson.fromJson(result,PatientInfosReporse.class);
			// Only code "0" counts as success; any other code gets the generic error toast.
			if ("0".equals(reporse.getCode())) {
				// Replaces the list rather than merging, so offset becomes the new row count and
				// the next pull-up continues after the last row shown.
				orders = reporse.getObject();
				offset = orders.size();
				myAdapter.notifyDataSetChanged();
				mypatients_mypatinets_list.onRefreshComplete();
				progress.dismiss();
			}else{
				mypatients_mypatinets_list.onRefreshComplete();
				progress.dismiss();
				Toast.makeText(getActivity(), R.string.get_error,Integer.parseInt(getString(R.string.toast_time))).show();
			}
			}
			super.onPostExecute(result);
		}
	}
	private class GetAsyncTask1 extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Reads offset without resetting it, so the request starts right after the rows held;
			// with 20 rows it asks for offset=20.
			String path = "api/order/mypatients?offset=" + offset;
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
			return reporse;

		}

		@Override
		protected void onPostExecute(String result) {
			if ("error".equals(result)) {
				mypatients_mypatinets_list.onRefreshComplete();
				progress.dismiss();
				Toast.makeText(getActivity(), R.string.get_error,Integer.parseInt(getString(R.string.toast_time))).show();
			}else{
			Gson gson = new Gson();
			PatientInfosReporse reporse = gson.fromJson(result,PatientInfosReporse.class);
			if ("0".equals(reporse.getCode())) {
				// Appends the page, and offset grows by its size. An empty page leaves offset
				// unchanged, so the next pull-up asks for the same offset again.
				orders.addAll(reporse.getObject());
				offset = orders.size();
				myAdapter.notifyDataSetChanged();
				mypatients_mypatinets_list.onRefreshComplete();
				progress.dismiss();
			}else{
				mypatients_mypatinets_list.onRefreshComplete();
				progress.dismiss();
				Toast.makeText(getActivity(), R.string.get_error,Integer.parseInt(getString(R.string.toast_time))).show();
			}
			}
			super.onPostExecute(result);
		}
	}
}
