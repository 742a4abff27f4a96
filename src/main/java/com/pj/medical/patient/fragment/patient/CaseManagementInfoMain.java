/*
 * Shows a patient's medical records in a pull-to-refresh list, topped by a header row with the
 * patient's height, weight, blood type and allergy text. onCreateView wires the views, registers
 * with EventBus, sets the adapter and starts the first load, and onStart rebuilds the header each
 * time the fragment starts. Pulling down runs GetMedicalrecordAsyncTask, which fetches from offset
 * 0 and replaces the list. Pulling up runs GetMedicalrecordAsyncTask2, which fetches from the
 * current offset and appends. Both tasks share the static Medicalrecord.offset and the
 * medicalRecord1s list that MyAdapter reads, and tapping the header or a record opens a detail
 * activity.
 */
package com.pj.medical.patient.fragment.patient;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.activity.paient.HealthIndexActivity;
import com.pj.medical.patient.activity.paient.UpdateCaseActivity;
import com.pj.medical.patient.bean.MedicalRecord1;
import com.pj.medical.patient.bean.MedicalRecordRepose;
import com.pj.medical.patient.bean.Medicalrecord;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.db.MySQLiteOpenHelper;
import com.pj.medical.patient.db.dao.PatientDao;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 主listview
 */
public class CaseManagementInfoMain extends Fragment {

	/**
	 * Set to pull in both directions in findview, and its refresh listener chooses between
	 * reloading and appending.
	 */
	private PullToRefreshListView case_management_info_main;
	private View headerView;
	private MyAdapter myAdapter;
	private ListView listView;
	/**
	 * Backing data for MyAdapter, replaced wholesale by a pull-down load and extended by a pull-up
	 * load.
	 */
	private List<MedicalRecord1> medicalRecord1s = new ArrayList<MedicalRecord1>();
	/**
	 * Only created by getdata, so both tasks check isShowing before dismissing it.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Read from the hosting activity's "patientInfo" intent extra, and for type 1 replaced by the
	 * local database row; its id drives every request.
	 */
	private PatientInfo patientInfo;

	/**
	 * Order matters here: findview assigns listView, which setadapter and setonlistener use, and
	 * the adapter is set before getdata starts the load whose result it shows.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.fragment_case_management_info_main, container, false);
		/**
		 * 寻找控件
		 */

		findview(v);

		/**
		 * 注册EventBus
		 */
		EventBus.getDefault().register(this);

		/**
		 * 设置属性
		 */
		setadapter();
		/**
		 * 获取数据
		 */
		getdata();
		setonlistener();
		return v;
	}

	/**
	 * 设置Listview的headerView
	 */
	@Override
	public void onStart() {
		// Runs on every start, not only the first, so returning from another screen re-reads the
		// patient data; setlistviewheader removes the previous header first so headers do not pile
		// up.
		setlistviewheader();
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreateView so the bus stops delivering events to a
		// destroyed fragment.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Called by EventBus with string events; only "AddMedicalrecordChange" acts, triggering a
	 * pull-to-refresh so the records are fetched again.
	 */
	public void onEvent(String event) {
		if (event.equals("AddMedicalrecordChange")) {
			case_management_info_main.setRefreshing();
		}
	}

	private void findview(View v) {
		case_management_info_main = (PullToRefreshListView) v
				.findViewById(R.id.case_management_info_main);
		case_management_info_main
				.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		init();
		listView = case_management_info_main.getRefreshableView();

	}

	private void setonlistener() {
		case_management_info_main
				.setOnRefreshListener(new PullListviewOnRefreshListener());
		listView.setOnItemClickListener(new ListViewOnItemClickListener());
	}

	/**
	 * 刷新头部和尾部的标题
	 */
	private void init() {
		// The (true, false) pair selects the pull-down layout, and the (false, true) pair below
		// selects the pull-up layout.
		ILoadingLayout startLabels = case_management_info_main
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = case_management_info_main
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));// 上拉达到一定距离时，显示的提示

	}

	/**
	 * 设置listview的headerview
	 */
	private void setlistviewheader() {
		/**
		 * 去掉旧的
		 */
		if (headerView != null) {
			listView.removeHeaderView(headerView);
		}

		headerView = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.listview_header_case_pantientinfo, null);
		TextView patient_height = (TextView) headerView
				.findViewById(R.id.patient_height);
		TextView patient_blood1 = (TextView) headerView
				.findViewById(R.id.patient_blood1);
		TextView patient_weight = (TextView) headerView
				.findViewById(R.id.patient_weight);
		TextView patient_blood = (TextView) headerView
				.findViewById(R.id.patient_blood);
		TextView isallergic = (TextView) headerView
				.findViewById(R.id.isallergic);
		// Taken from the intent first because the type 1 branch below needs its id for the lookup.
		patientInfo = (PatientInfo) getActivity().getIntent()
				.getSerializableExtra("patientInfo");

		// For type 1 the header shows the patient row stored in the local SQLite database instead
		// of the intent copy, and the query must return at least one row for get(0) to succeed.
		if (CustomApplcation.getInstance().getType() == 1) {
			MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(
					getActivity());
			SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
			PatientDao patientDao = new PatientDao(db);
			patientInfo = (PatientInfo) patientDao.query(
					"id=?",
					new String[] { String.valueOf(patientInfo.getId()) }).get(0);
			mySQLiteOpenHelper.close();
		}

		patient_height.setText(patientInfo.getHeight() + "");
		patient_weight.setText(patientInfo.getWeight() + "");
		isallergic.setText(patientInfo.getAllergic());

		// 血型
		if (!TextUtils.isEmpty(patientInfo.getBlood())) {
			// When a blood type is known the second blood field is cleared; otherwise only the
			// first field is set, to the fallback text.
			patient_blood.setText(patientInfo.getBlood());
			patient_blood1.setText("");
		} else {
			patient_blood.setText("无");
		}

		// The header becomes a row of the list itself, which is why onItemClick shifts positions.
		listView.addHeaderView(headerView);
		headerView.setOnClickListener(new HeaderViewOnClick());
	}

	/**
	 * 获取到病历
	 */
	private void getdata() {
		// getdata runs from onCreateView, before onStart sets patientInfo, so it reads the intent
		// here too because the task needs the id.
		patientInfo = (PatientInfo) getActivity().getIntent()
				.getSerializableExtra("patientInfo");
		// Dismissed by whichever task's onPostExecute runs next, whether the request succeeds or
		// fails.
		progressDialog = ProgressDialog.show(getActivity(),
				getString(R.string.load), getString(R.string.loading));
		new CaseManagementInfoMain.GetMedicalrecordAsyncTask().execute();
	}

	/**
	 * 设置adapter
	 */
	private void setadapter() {
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);

	}

	/**
	 * listview的下拉刷新和上拉加载监听
	 */
	private class PullListviewOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down reloads from the first record onward.
			new CaseManagementInfoMain.GetMedicalrecordAsyncTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up fetches the next page from the current offset and appends it.
			new CaseManagementInfoMain.GetMedicalrecordAsyncTask2().execute();
		}

	}

	private class GetMedicalrecordAsyncTask extends
			AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// 准备联网参数
			long id = patientInfo.getId();
			// Resets the shared paging offset so the request returns the first page, e.g. patient
			// 5 gives "/api/medicalrecord?patientId=5&offset=0".
			Medicalrecord.offset = 0;
			String path = "/api/medicalrecord?patientId=" + id + "&offset="
					+ Medicalrecord.offset;
			System.out.println(path);
			String header = SetHttpHeader.header(getActivity());
			// 开始获取病历
			String repose = HttpConnect
					.ConnectByGet(path, header);
			System.out.println("ggggggggggggggggggg" + repose);
			return repose;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			// A result of "error" from ConnectByGet is treated as a failed request, and anything
			// else is parsed as JSON.
			if ("error".equals(result)) {
				// 关闭进度条
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(
						getActivity(),
						R.string.get_disease_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				// 解析
				Gson gson = new Gson();
				MedicalRecordRepose medicalRecordRepose = gson.fromJson(result,
						MedicalRecordRepose.class);
				// A code of "0" means success; any other code shows the same error toast as a
				// failed request.
				if (medicalRecordRepose.getCode().equals("0")) {
					// 关闭进度条
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					medicalRecord1s.clear();
					// The list is replaced by the returned records and the offset set to their
					// count, e.g. 10 records gives offset 10 for the next pull-up.
					medicalRecord1s = medicalRecordRepose.getObject();
					Medicalrecord.offset = medicalRecord1s.size();
					// 更新adapter
					myAdapter.notifyDataSetChanged();
					case_management_info_main.onRefreshComplete();
				} else {
					// 关闭进度条
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(
							getActivity(),
							R.string.get_disease_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
			}
			// Ends the refresh animation on every path, including failures.
			case_management_info_main.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	private class GetMedicalrecordAsyncTask2 extends
			AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// 准备联网参数
			long id = patientInfo.getId();
			// Uses the offset left by the last load, so with 10 records shown the request asks for
			// offset=10.
			String path = "/api/medicalrecord?patientId=" + id + "&offset="
					+ Medicalrecord.offset;
			String header = SetHttpHeader.header(getActivity());
			// 开始获取病历
			String repose = HttpConnect
					.ConnectByGet(path, header);
			System.out.println("ggggggggggggggggggg" + repose);
			return repose;
		}

		@Override
		protected void onPostExecute(String result) {
			if ("error".equals(result)) {
				// 关闭进度条
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(
						getActivity(),
						R.string.get_disease_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				// 解析
				Gson gson = new Gson();
				MedicalRecordRepose medicalRecordRepose = gson.fromJson(result,
						MedicalRecordRepose.class);
				if (medicalRecordRepose.getCode().equals("0")) {
					// 关闭进度条
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Appends instead of replacing; e.g. 10 shown plus 5 returned gives 15 rows
					// and offset 15, so the next pull-up continues after them.
					medicalRecord1s.addAll(medicalRecordRepose.getObject());

					Medicalrecord.offset = medicalRecord1s.size();
					// 更新adapter
					myAdapter.notifyDataSetChanged();
					case_management_info_main.onRefreshComplete();
				} else {
					// 关闭进度条
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(
							getActivity(),
							R.string.get_disease_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
			}
			case_management_info_main.onRefreshComplete();
			super.onPostExecute(result);
			super.onPostExecute(result);
		}
	}

	/**
	 * header的监听
	 */
	private class HeaderViewOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Passes the patient shown in the header on to HealthIndexActivity.
			Intent intent = new Intent(getActivity(),
					HealthIndexActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("patientInfo", patientInfo);
			intent.putExtras(bundle);
			startActivity(intent);

		}

	}

	/**
	 * listview的adapter的内部类
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts only records; the patient header is not included because the ListView adds it
			// separately.
			return medicalRecord1s.size();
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
			View view = View.inflate(getActivity(), R.layout.listview_my_disease, null);
			TextView disease_name = (TextView) view
					.findViewById(R.id.disease_name);
			TextView disease_last_time = (TextView) view

			.findViewById(R.id.disease_last_time);
			TextView disease_detials = (TextView) view
					.findViewById(R.id.disease_detials);
			MedicalRecord1 record1 = medicalRecord1s.get(position);
			// 设置属性

			disease_name.setText(record1.getName());

			// Shows only the first ten characters of the last-modify time, and a shorter string
			// would throw StringIndexOutOfBoundsException.
			disease_last_time
					.setText(record1.getLastModifyTime().substring(0, 10));

			disease_detials.setText("病情描述：" + record1.getSymptom());

			return view;
		}
	}

	/**
	 * listview的item的监听
	 */
	private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 前两行是刷新头和病人信息头
			MedicalRecord1 medicalRecord1 = medicalRecord1s.get(position - 2);
			Intent intent = new Intent(getActivity(), UpdateCaseActivity.class);
			Bundle bundle = new Bundle();
			// Sends both the tapped record and its patient, and the patient goes under the same
			// key this fragment reads from its own intent.
			bundle.putSerializable("medicalRecord1", medicalRecord1);
			bundle.putSerializable("patientInfo", patientInfo);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	}

}
