/*
 * Shows the signed-in user's ongoing consultations as a pull-to-refresh list. Creating the view
 * wires up the adapter and listeners, then schedules a refresh. That refresh runs
 * GetQueueAsyncTask, which GETs "api/queue". On success it swaps in a new patientQueues list and
 * notifies MyAdapter, which reads that field on every call. Tapping a row builds a Bmob chat user
 * from the row's doctor and opens ChatActivity with the patient, order id and whole queue entry as
 * extras.
 */
package com.pj.medical.patient.fragment.interrogation;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.im.bean.BmobChatUser;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.PatientQueue;
import com.pj.medical.patient.bean.PatientQueueReporse;
import com.pj.medical.patient.chat.ui.ChatActivity;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前咨询: the user's ongoing consultations (the queue). A tap opens the chat with that doctor.
 */
public class NewInterrogationFragment extends Fragment {
	/**
	 * Indexed by PatientQueue status: status 0 to 6 picks order_statue0 to order_statue6.
	 */
	private static final int[] STATUES = { R.string.order_statue0, R.string.order_statue1,
			R.string.order_statue2, R.string.order_statue3, R.string.order_statue4,
			R.string.order_statue5, R.string.order_statue6 };
	/**
	 * Indexed by doctor grade: grade 0 to 3 picks doctor_title0 to doctor_title3.
	 */
	private static final int[] TITLES = { R.string.doctor_title0, R.string.doctor_title1,
			R.string.doctor_title2, R.string.doctor_title3 };
	private PullToRefreshListView new_interrogation_list;
	/**
	 * Replaced as a whole on each successful load rather than changed in place. The adapter reads
	 * this field directly, so a new list becomes visible after notifyDataSetChanged.
	 */
	private List<PatientQueue> patientQueues = new ArrayList<PatientQueue>();
	private MyAdapter myAdapter = new MyAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_new_interrogation, container, false);
		new_interrogation_list = (PullToRefreshListView) v.findViewById(R.id.new_interrogation_list);
		new_interrogation_list.setAdapter(myAdapter);
		// Only the pull-down gesture is enabled, which is why onPullUpToRefresh is left empty.
		new_interrogation_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ILoadingLayout startLabels = new_interrogation_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));
		setlistener();
		// After 750 ms, starts a pull-down refresh so the list loads without a gesture.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				new_interrogation_list.setRefreshing();
			}
		}, 750);
		return v;
	}

	private void setlistener() {
		new_interrogation_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Each pull starts a new task; the list is rebuilt only when the answer arrives in
				// onPostExecute.
				new GetQueueAsyncTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		new_interrogation_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the pull-to-refresh header occupies the first position
				PatientQueue patientQueue = patientQueues.get(position - 1);
				// The doctor's Bmob user name is the address the chat screen talks to, and the
				// nick is the name it shows.
				BmobChatUser user = new BmobChatUser();
				user.setNick(patientQueue.getDoctor().getName());
				user.setUsername(patientQueue.getDoctor().getBombusername());
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("user", user);
				intent.putExtra("patient", patientQueue.getPatient());
				intent.putExtra("orderId", String.valueOf(patientQueue.getOrderid()));
				Bundle bundle = new Bundle();
				// The whole queue entry travels as a Serializable extra, alongside the separate
				// patient and orderId extras.
				bundle.putSerializable("patientQueue", patientQueue);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private class GetQueueAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// SetHttpHeader.header falls back to the application's preferences when getActivity()
			// is null, so the request still carries the login header.
			return HttpConnect.ConnectByGet("api/queue", SetHttpHeader.header(getActivity()));
		}

		@Override
		protected void onPostExecute(String result) {
			// The screen was left while the request ran: nothing is left to show the answer on.
			if (!isAdded()) {
				return;
			}
			// The spinner is stopped before parsing, so it also ends when the request fails.
			new_interrogation_list.onRefreshComplete();
			// HttpConnect returns the literal "error" on any failure. That is mapped to null here,
			// which falls through to the error toast.
			PatientQueueReporse reporse = "error".equals(result) ? null
					: new Gson().fromJson(result, PatientQueueReporse.class);
			// Only a response code of "0" counts as success. Any other code, or a failed request,
			// keeps the current list and shows get_data_error.
			if (reporse != null && "0".equals(reporse.getCode())) {
				// A success with no object becomes an empty list, so getCount returns 0 rather
				// than failing on null.
				patientQueues = reporse.getObject() == null ? new ArrayList<PatientQueue>() : reporse.getObject();
				myAdapter.notifyDataSetChanged();
			} else {
				// The toast duration is read from the toast_time string resource and parsed as an
				// int.
				Toast.makeText(getActivity(), R.string.get_data_error,
						Integer.parseInt(getString(R.string.toast_time))).show();
			}
			super.onPostExecute(result);
		}
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return patientQueues.size();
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
			// Each row is inflated anew and filled from patientQueues at the same position. The
			// header offset is handled only in the click listener.
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.listview_new_interrogation, null);
			CircleImageView image = (CircleImageView) v.findViewById(R.id.new_interrogation_doctor_image);
			TextView name = (TextView) v.findViewById(R.id.new_interrogation_doctor_name);
			TextView title = (TextView) v.findViewById(R.id.new_interrogation_doctor_title);
			TextView patient = (TextView) v.findViewById(R.id.new_interrogation_patient_name);
			TextView statues = (TextView) v.findViewById(R.id.new_interrogation_statues);
			PatientQueue patientQueue = patientQueues.get(position);
			Doctor doctor = patientQueue.getDoctor();
			if (doctor != null) {
				if (!TextUtils.isEmpty(doctor.getAvatar())) {
					ImageLoaderUtils.getInstances().displayImage(doctor.getAvatar(), image, null, null);
				}
				name.setText(doctor.getName());
				// An out-of-range grade gives an empty title. For example, grade 2 shows
				// doctor_title2, while grade 4 or -1 shows "".
				String grade = doctor.getGrade() >= 0 && doctor.getGrade() < TITLES.length
						? getString(TITLES[doctor.getGrade()]) : "";
				// With a department, the title reads as the department name, two spaces, then the
				// grade text.
				title.setText(doctor.getDepartment() == null ? grade : doctor.getDepartment().getName() + "  " + grade);
			}
			if (patientQueue.getPatient() != null) {
				patient.setText(patientQueue.getPatient().getName());
			}
			// For a status outside 0 to 6 the text is left as the layout supplies it.
			if (patientQueue.getStatus() >= 0 && patientQueue.getStatus() < STATUES.length) {
				statues.setText(STATUES[patientQueue.getStatus()]);
			}
			return v;
		}
	}
}
