/*
 * Shows a doctor's patient reviews: a header with the review count and rating, taken from the
 * Doctor in the activity's intent, and a pull-to-refresh list of comments fetched from the server.
 * The first load and each pull-down run GetPatientcmtAsyncTask, which resets offset to 0 and
 * replaces the list. A pull-up runs GetPatientcmtAsyncTask2, which requests from the current
 * offset and appends the results. Both tasks share patientComments and the static offset, which
 * after each successful load equals the number of comments held.
 */
package com.pj.medical.patient.fragment.main;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.PatientCmtReporse;
import com.pj.medical.patient.bean.PatientComment;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class DoctorExperienceFragment extends Fragment {
	private TextView doctor_experience_tv;
	private TextView doctor_experenec_rating;
	private ProgressBar doctor_experenec_rating_pr;
	private Doctor doctor;
	private PullToRefreshListView doctor_experience_info;
	private ListView listview;
	private ProgressDialog progressDialog;

	/**
	 * This is the paging position sent to the server, and it is static, so it belongs to the class
	 * rather than to one fragment. After each successful load it is set to the list size, for
	 * example 10 comments loaded gives offset 10 for the next pull-up.
	 */
	private static int offset = 0;

	/**
	 * Backing data for MyAdapter. A refresh replaces this reference, while loading more appends to
	 * it.
	 */
	private List<PatientComment> patientComments = new ArrayList<PatientComment>();
	private MyAdapter myAdapter = new MyAdapter();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_doctor_experience,
				container, false);
		// Order matters here. getdata must run before setview, because setview dereferences the
		// doctor that getdata reads, and getdata also sets doctor before starting the first task.
		// The list stays empty until that task finishes.
		findview(view);
		init();
		setlistener();
		getdata();
		setview();
		setAdapter();

		return view;
	}

	private void findview(View view) {
		doctor_experience_tv = (TextView) view
				.findViewById(R.id.doctor_experience_tv);
		doctor_experenec_rating = (TextView) view
				.findViewById(R.id.doctor_experenec_rating);
		doctor_experenec_rating_pr = (ProgressBar) view
				.findViewById(R.id.doctor_experenec_rating_pr);
		doctor_experience_info = (PullToRefreshListView) view
				.findViewById(R.id.doctor_experience_info);

	}

	private void getdata() {
		doctor = (Doctor) getActivity().getIntent().getSerializableExtra(
				"doctor");
		// The progress dialog appears only for this first load. The refresh task dismisses it if
		// it is still showing, and the load-more task never touches it.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		
		new GetPatientcmtAsyncTask().execute();
	}

	private void setAdapter() {
		listview = doctor_experience_info.getRefreshableView();
		listview.setAdapter(myAdapter);

	}

	private void setview() {
		// The header is filled only when the doctor has a profiler; otherwise the layout's default
		// texts remain.
		if(doctor.getProfiler()!=null){
			doctor_experience_tv.setText(doctor.getProfiler().getCommentcount()+getString(R.string.doctor_experience_tv));
			
			double d = doctor.getProfiler().getRating();
			// The cast truncates, so a rating of 4.7 shows as 4 and also sets the progress bar to
			// 4.
			int i = (int)d;
			doctor_experenec_rating.setText(String.valueOf(i)+getString(R.string.sign));
			
			doctor_experenec_rating_pr.setProgress(i);
		}
	}

	private void setlistener() {
		doctor_experience_info.setOnRefreshListener(new PullListener());
	}

	private void init() {
		// BOTH enables pull-down for refresh and pull-up for loading more. The two label proxies
		// below set the texts for the start and end indicators separately.
		doctor_experience_info.setMode(Mode.BOTH);

		ILoadingLayout startLabels = doctor_experience_info
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = doctor_experience_info
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));// 上拉达到一定距离时，显示的提示

	}

	
	/**
	 * ListView适配器
	 * 
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return patientComments.size();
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
			// Inflates a fresh row on each call and fills it from patientComments at position.
			View view = View.inflate(getActivity(), R.layout.listview_doctor_experience, null);
			TextView doctor_experience_patient_name = (TextView) view.findViewById(R.id.doctor_experience_patient_name);
			TextView doctor_experience_patient_sickness = (TextView) view.findViewById(R.id.doctor_experience_patient_sickness);
			TextView doctor_experience_comment = (TextView) view.findViewById(R.id.doctor_experience_comment);
			RatingBar doctor_experience_listiview_rating = (RatingBar) view.findViewById(R.id.doctor_experience_listiview_rating);
			TextView doctor_experience_date = (TextView) view.findViewById(R.id.doctor_experience_date);
			
			PatientComment patientComment = patientComments.get(position);
			// Keeps only the first character of the patient's name and appends two asterisks, so a
			// name starting with Z shows as Z**. An empty name makes subSequence throw.
			doctor_experience_patient_name.setText(patientComment.getPatient().getName().subSequence(0, 1)+"**");
			doctor_experience_patient_sickness.setText(patientComment.getSickness());
			doctor_experience_comment.setText(patientComment.getComment());
			doctor_experience_listiview_rating.setRating(patientComment.getRating());
			// The date stays blank when createTime is null or empty; otherwise DateUtils formats
			// it.
			if(!TextUtils.isEmpty(patientComment.getCreateTime())){
				doctor_experience_date.setText(DateUtils.getDate2(patientComment.getCreateTime()));
			}
			return view;
		}
		

	}
	/**
	 * 下拉/上拉动作监听
	 *
	 */
	private class PullListener implements
			OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetPatientcmtAsyncTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetPatientcmtAsyncTask2().execute();
		}

	}
	/**
	 * 获取患者评论
	 *
	 */
	private class GetPatientcmtAsyncTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			// A result equal to "error" counts as a failed request; anything else is parsed as
			// PatientCmtReporse JSON.
			if ("error".equals(result)) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				doctor_experience_info.onRefreshComplete();
				// The toast duration comes from the toast_time string resource, parsed to an int.
				Toast.makeText(getActivity(), R.string.get_patient_rating_error, Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				Gson gson = new Gson();
				PatientCmtReporse reporse = gson.fromJson(result,
						PatientCmtReporse.class);
				// Code "0" means success. Clearing first means a null object leaves the list
				// empty, so offset becomes 0.
				if ("0".equals(reporse.getCode())) {
					patientComments.clear();
					if (reporse.getObject() != null) {
						// Swaps in the server's list. The adapter reads the patientComments field
						// on each call, so it sees the new list after notifyDataSetChanged.
						patientComments = reporse.getObject();
					}
					offset = patientComments.size();
					myAdapter.notifyDataSetChanged();
					doctor_experience_info.onRefreshComplete();
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				} else {
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					doctor_experience_info.onRefreshComplete();
					Toast.makeText(getActivity(),
							R.string.get_patient_rating_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// Resetting here makes a refresh always request the first page, however many comments
			// earlier pull-ups appended.
			offset = 0;
			String path = "api/patientcmt?&doctorid=" + doctor.getId()
					+ "&offset=" + offset;
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getActivity()));
			return reporse;
		}

	}

	/**
	 * 获取更多评论
	 *
	 */
	private class GetPatientcmtAsyncTask2 extends AsyncTask<String, String, String>{

		@Override
		protected void onPostExecute(String result) {
			if ("error".equals(result)) {
				doctor_experience_info.onRefreshComplete();
				Toast.makeText(getActivity(), 
						R.string.get_patient_rating_error, Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				Gson gson = new Gson();
				PatientCmtReporse reporse = gson.fromJson(result,
						PatientCmtReporse.class);
				if ("0".equals(reporse.getCode())) {
					if (reporse.getObject() != null) {// 没有更多数据时用Object==null判断
						patientComments.addAll(reporse.getObject());
						// The next pull-up continues after the last comment held, so 10 held plus
						// 10 new gives offset 20.
						offset = patientComments.size();
						myAdapter.notifyDataSetChanged();
					}
					// onRefreshComplete runs on every branch, so the pull indicator stops even
					// when no more comments arrive.
					doctor_experience_info.onRefreshComplete();
				} else {
					doctor_experience_info.onRefreshComplete();
					Toast.makeText(getActivity(),
							R.string.get_patient_rating_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// Uses the offset left by the previous successful load, without resetting it.
			String path = "api/patientcmt?&doctorid=" + doctor.getId()
					+ "&offset=" + offset;
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getActivity()));
			return reporse;
		}

	}
}
