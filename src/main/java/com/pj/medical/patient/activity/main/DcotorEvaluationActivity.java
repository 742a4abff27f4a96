/*
 * Shows a doctor's patient ratings in a pull-to-refresh list that loads pages from the
 * "api/patientcmt" endpoint. The doctor comes from the "doctor" intent extra and supplies both the
 * title and the doctorid query parameter. Pulling down runs GetPatientcmtAsyncTask, which requests
 * from offset 0 and replaces the list; pulling up runs GetPatientcmtAsyncTask2, which requests
 * from the current offset and appends. Both tasks parse the JSON reply with Gson, treat code "0"
 * as success, set offset to the number of comments held, and end the refresh animation on every
 * outcome.
 */
package com.pj.medical.patient.activity.main;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.PatientCmtReporse;
import com.pj.medical.patient.bean.PatientComment;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class DcotorEvaluationActivity extends FragmentActivity {
	private PullToRefreshListView my_doctor_listview;
	private Doctor doctor;
	private List<PatientComment> patientComments = new ArrayList<PatientComment>();
	/**
	 * Static, so it is shared by every instance of this screen and outlives it; it holds the count
	 * of comments shown and is the start of the next pull-up request, e.g. after a first page of
	 * 10 comments a pull-up asks for offset=10.
	 */
	private static int offset = 0;
	private ShowProgressDialog showProgressDialog;
	private ImageView my_doctor_title_return_bt;
	private TextView my_doctor_title_tx;
	/**
	 * Replaced in setAdapter; the tasks notify whatever instance the field holds, which is the one
	 * bound to the list.
	 */
	private MyAdapter myAdapter = new MyAdapter();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_doctor_evaluation);
		findview();
		// findview must come first because init, getdata and setlistener all use the views it
		// looks up.
		init();
		getdata();
		setlistener();
		setAdapter();
		// Puts the list into its refreshing state 750 ms after setup, once the refresh listener
		// and adapter are attached.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				my_doctor_listview.setRefreshing();
			}
		}, 750);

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

	private void getdata() {
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		// Without the extra the title keeps its layout text.
		if (doctor != null) {
			my_doctor_title_tx.setText(doctor.getName() + "医生的评价");
		}
	}

	private void setAdapter() {
		myAdapter = new MyAdapter();
		my_doctor_listview.setAdapter(myAdapter);
	}

	private void findview() {
		my_doctor_listview = (PullToRefreshListView) findViewById(R.id.my_doctor_listview);
		my_doctor_title_tx = (TextView) findViewById(R.id.my_doctor_title_tx);
		my_doctor_title_return_bt = (ImageView) findViewById(R.id.my_doctor_title_return_bt);
	}

	private void setlistener() {
		my_doctor_listview.setOnRefreshListener(new RefreshListener());
		my_doctor_title_return_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Pull-down task: fetches the first page and replaces the list contents.
	 */
	private class GetPatientcmtAsyncTask extends
			AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			// The literal reply "error" marks a failed request; any other reply is parsed as a
			// PatientCmtReporse.
			if ("error".equals(result)) {
				Toast.makeText(
						getApplicationContext(),
						R.string.get_patient_rating_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				PatientCmtReporse reporse = gson.fromJson(result,
						PatientCmtReporse.class);
				if ("0".equals(reporse.getCode())) {
					patientComments.clear();
					// A null object list becomes an empty list, so getCount keeps working and
					// offset drops to 0.
					patientComments = reporse.getObject() != null ? reporse
							.getObject() : new ArrayList<PatientComment>();
					offset = patientComments.size();
					myAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(
							getApplicationContext(),
							R.string.get_patient_rating_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
			}
			// Reached on every path, so the pull header stops spinning after success, error or a
			// non-zero code.
			my_doctor_listview.onRefreshComplete();
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// Resetting offset here makes a pull-down always request the first page, whatever was
			// loaded before.
			offset = 0;
			String path = "api/patientcmt?&doctorid=" + doctor.getId()
					+ "&offset=" + offset;
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
	}

	/**
	 * Pull-up task: fetches the page starting at offset and appends it to what is shown.
	 */
	private class GetPatientcmtAsyncTask2 extends
			AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String result) {
			if ("error".equals(result)) {
				Toast.makeText(
						getApplicationContext(),
						R.string.get_patient_rating_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				PatientCmtReporse reporse = gson.fromJson(result,
						PatientCmtReporse.class);
				if ("0".equals(reporse.getCode())) {
					// A null page leaves the list and offset unchanged, so the next pull-up asks
					// for the same offset again.
					if (reporse.getObject() != null) {
						patientComments.addAll(reporse.getObject());
						offset = patientComments.size();
						myAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
							getApplicationContext(),
							R.string.get_patient_rating_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
			}
			my_doctor_listview.onRefreshComplete();
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String path = "api/patientcmt?&doctorid=" + doctor.getId()
					+ "&offset=" + offset;
			System.out.println(path);
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
	}

	private void init() {
		// BOTH enables the two gestures that RefreshListener routes to the two tasks.
		my_doctor_listview.setMode(PullToRefreshBase.Mode.BOTH);
		// The start-layout proxy gets the pull-down labels; the end-layout proxy below gets the
		// pull-up labels, and both share the refreshing and release texts.
		ILoadingLayout startLabels = my_doctor_listview
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));

		ILoadingLayout endLabels = my_doctor_listview.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));
	}

	private class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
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
	 * Comment list adapter; each getView call inflates a new row and fills it from the comment at
	 * that position.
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
			View v = View.inflate(getApplicationContext(),
					R.layout.listview_doctor_experience, null);
			TextView doctor_experience_patient_name = (TextView) v
					.findViewById(R.id.doctor_experience_patient_name);
			TextView doctor_experience_patient_sickness = (TextView) v
					.findViewById(R.id.doctor_experience_patient_sickness);
			TextView doctor_experience_comment = (TextView) v
					.findViewById(R.id.doctor_experience_comment);
			RatingBar doctor_experience_listiview_rating = (RatingBar) v
					.findViewById(R.id.doctor_experience_listiview_rating);
			TextView doctor_experience_date = (TextView) v
					.findViewById(R.id.doctor_experience_date);
			PatientComment patientComment = patientComments.get(position);
				// Names longer than 8 characters are cut to 8 plus "**", so a 10-character name
				// shows its first 8 characters followed by "**".
				if (patientComment.getPatient().getName().length() > 8) {
					doctor_experience_patient_name.setText(patientComment
							.getPatient().getName().subSequence(0, 8) + "**");
				} else {
					doctor_experience_patient_name.setText(patientComment
							.getPatient().getName());
				}
			// Sicknesses of 10 or more characters show the first 8 plus "**"; shorter ones are
			// trimmed and shown whole, so a 9-character value keeps all 9.
			if (patientComment.getSickness().length() >= 10) {
				doctor_experience_patient_sickness.setText(patientComment
						.getSickness().substring(0, 8) + "**");
			} else {
				doctor_experience_patient_sickness.setText(patientComment
						.getSickness().trim());
			}
			doctor_experience_comment.setText(patientComment.getComment());
			doctor_experience_listiview_rating.setRating(patientComment
					.getRating() / 20);// stored as stars×20
			// An empty or null createTime leaves the date view with its layout text; otherwise the
			// time is reformatted as year/month/day.
			if (!TextUtils.isEmpty(patientComment.getCreateTime())) {
				doctor_experience_date.setText(DateUtils.getFormatDateTime(
						DateUtils.toDate(patientComment.getCreateTime()),
						"yyyy/MM/dd"));
			}
			return v;
		}
	}
}
