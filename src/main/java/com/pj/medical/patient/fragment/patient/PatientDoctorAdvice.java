/*
 * Lists a patient's order conclusions page by page, showing the doctor's name, the hospital and
 * the conclusion text for each. onCreateView reads the patient, shows a dialog and starts
 * GetAsyncTask, which loads from offset 0 and replaces the list. Pulling up runs GetAsyncTask1,
 * which requests from the current offset and appends, while pulling down repeats the first load.
 * After a successful load, both tasks set the static offset to the list size, so the next page
 * starts after the rows already shown. Tapping a row opens DoctorAdviceActivity with that
 * conclusion.
 */
package com.pj.medical.patient.fragment.patient;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.activity.DoctorAdviceActivity;
import com.pj.medical.patient.bean.OrderConclusion;
import com.pj.medical.patient.bean.OrderConclusionsReporse;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;

import java.util.ArrayList;
import java.util.List;

public class PatientDoctorAdvice extends Fragment {
	private PullToRefreshListView patient_doctor_advice_listview;
	private MyAdapter myAdapter;
	private ListView listView;
	private PatientInfo patientInfo;
	/**
	 * Static, so every instance of this fragment shares it. For example, a first load of 10 sets
	 * it to 10; a pull-up then sends offset=10, gets 5 more and sets it to 15.
	 */
	private static int offset;
	private ProgressDialog progress;
	/**
	 * Starts empty, so getCount returns 0 until the first load arrives.
	 */
	private List<OrderConclusion> orderConclusions = new ArrayList<OrderConclusion>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v  = inflater.inflate(R.layout.fragment_patient_doctor_advice, container, false);
		// getdata runs before the views exist. This works because onPostExecute runs on the main
		// thread only after onCreateView has returned and setAdapter has created myAdapter.
		getdata();
		findview(v);
		setAdapter();
		setlistenner();
		return v;
	}
	
     private void findview(View v) {
		patient_doctor_advice_listview = (PullToRefreshListView) v.findViewById(R.id.patient_doctor_advice_listview);
		// The adapter is set on this inner ListView directly, while the listeners go on the
		// pull-to-refresh wrapper.
		listView = patient_doctor_advice_listview.getRefreshableView();
	}
     
     private void setAdapter() {
 		myAdapter = new MyAdapter();
 		listView.setAdapter(myAdapter);
 	}
     
     private void getdata() {
    	patientInfo = (PatientInfo) getActivity().getIntent().getSerializableExtra("patientInfo");
 		// Touching outside does not cancel this dialog; only GetAsyncTask's result dismisses it.
 		progress = new ProgressDialog(getActivity());
 		progress.setMessage(getString(R.string.loading));
		progress.setCanceledOnTouchOutside(false);
		progress.show();
 		new GetAsyncTask().execute();
 	}
     
     private void setlistenner() {
 		patient_doctor_advice_listview.setOnRefreshListener(new RefreshListener());
 		patient_doctor_advice_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			@Override
 			public void onItemClick(AdapterView<?> parent, View view,
 					int position, long id) {
 				// Positions from the wrapper count its header row, so tapping position 1 opens
 				// orderConclusions.get(0).
 				OrderConclusion orderConclusion = orderConclusions.get(position-1);
 				Intent intent = new Intent(getActivity(), DoctorAdviceActivity.class);
 				Bundle bundle= new Bundle();
 				bundle.putSerializable("orderConclusion", orderConclusion);
 				intent.putExtras(bundle);
 				startActivity(intent);
 			}
 		});
 	}
     
	    private class GetAsyncTask extends AsyncTask<String, String, String>{

			@Override
			protected void onPostExecute(String result) {
				// The screen was left while the request ran: nothing is left to show the answer on.
				if(!isAdded()){
					return;
				}
				if("error".equals(result)){
					progress.dismiss();
					Toast.makeText(getActivity(), R.string.get_error,
							Integer.parseInt(getString(R.string.toast_time))).show();
				}else{
					Gson gson = new Gson();
					OrderConclusionsReporse reporse = gson.fromJson(result, OrderConclusionsReporse.class);
					if("0".equals(reporse.getCode())){
						// Clearing empties the old list object, then the field is pointed at the
						// server's list. The adapter reads the field on each call, so it shows the
						// new list.
						orderConclusions.clear();
						orderConclusions = reporse.getObject();
						// The next page request starts after these rows, so a first page of 10
						// makes the next request use offset=10.
						offset = orderConclusions.size();
						myAdapter.notifyDataSetChanged();
						progress.dismiss();
					}else{
						progress.dismiss();
						Toast.makeText(getActivity(), R.string.get_error,
								Integer.parseInt(getString(R.string.toast_time))).show();
					}
				}
				// Ends the refresh animation on every path that gets past the isAdded check,
				// including both errors.
				patient_doctor_advice_listview.onRefreshComplete();
				super.onPostExecute(result);
			}

			@Override
			protected String doInBackground(String... arg0) {
				// Reset on the worker thread before the path is built, so a pull-down always asks
				// for the first page.
				offset = 0;
				String path = "api/order/conclusions?patientid="+patientInfo.getId()+"&offset="+offset;
				String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
				return reporse;
			}
	    	
	    }
	    
	    private class GetAsyncTask1 extends AsyncTask<String, String, String>{

			@Override
			protected void onPostExecute(String result) {
				// The screen was left while the request ran: nothing is left to show the answer on.
				if(!isAdded()){
					return;
				}
				if("error".equals(result)){
					Toast.makeText(getActivity(), R.string.get_error,
							Integer.parseInt(getString(R.string.toast_time))).show();
				}else{
					Gson gson = new Gson();
					OrderConclusionsReporse reporse = gson.fromJson(result, OrderConclusionsReporse.class);
					if("0".equals(reporse.getCode())){
						// The new page is appended to what is already shown, and no progress
						// dialog is involved because a pull-up never shows one.
						orderConclusions.addAll(reporse.getObject());
						offset = orderConclusions.size();
						myAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(getActivity(), R.string.get_error,
								Integer.parseInt(getString(R.string.toast_time))).show();
					}
				}
				patient_doctor_advice_listview.onRefreshComplete();
				super.onPostExecute(result);
			}

			@Override
			protected String doInBackground(String... arg0) {
				// Uses the offset left by the last successful load; a failed load leaves it
				// unchanged, so a repeated pull-up asks for the same page.
				String path = "api/order/conclusions?patientid="+patientInfo.getId()+"&offset="+offset;
				String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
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
 		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
 			new GetAsyncTask1().execute();
 		}
 		
 	}
     
     /**
      * Shows one row per loaded conclusion. getItem and getItemId are not used for lookup, because
      * clicks index orderConclusions directly.
      */
     private class MyAdapter extends BaseAdapter{

 		@Override
 		public int getCount() {
 			return orderConclusions.size();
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
 			// A new row is inflated on every call, and convertView is not reused.
 			View v = View.inflate(getActivity(), R.layout.listview_patient_doctor_advice, null);
 			TextView patient_doctor_advice_name = (TextView) v.findViewById(R.id.patient_doctor_advice_name);
 			TextView patient_doctor_advice_hospital = (TextView) v.findViewById(R.id.patient_doctor_advice_hospital);
 			TextView patient_doctor_advice_tv = (TextView) v.findViewById(R.id.patient_doctor_advice_tv);
 			OrderConclusion orderConclusion = orderConclusions.get(position);
 			patient_doctor_advice_name.setText(orderConclusion.getOrder().getDoctor().getName());
 			// Only the department is null-checked, since the order and doctor are read without
 			// checks. Without a department, the hospital view keeps its layout text.
 			if(orderConclusion.getOrder().getDoctor().getDepartment()!= null){
 				patient_doctor_advice_hospital.setText(orderConclusion.getOrder().getDoctor().getDepartment().getHospital().getName());
 			}
 			patient_doctor_advice_tv.setText(orderConclusion.getConclusion());
 			return v;
 		}
 		
 	}
}
