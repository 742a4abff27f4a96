/*
 * Shows a patient's medical reports as four fixed category rows (ultrasound, CT, test, other),
 * each giving the first report's time and up to three report times on its buttons. onCreateView
 * sets up the pull-to-refresh list and the adapter, reads the patient from the host activity's
 * intent, and starts GetMyReportAsyncTask. That task fetches the patient's reports, sorts them
 * into four lists by report type and redraws the rows. Pulling down, or coming back from the
 * add-report screen opened with request code 10, runs the same task again. Tapping a row opens the
 * full list for that category, and each row's add button opens the add-report screen for it.
 */
package com.pj.medical.patient.fragment.patient;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.activity.paient.ActivityAddReport;
import com.pj.medical.patient.activity.paient.MyReportAllActivity;
import com.pj.medical.patient.bean.MedicineReport;
import com.pj.medical.patient.bean.MedicineReportReporse;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;

import java.util.ArrayList;
import java.util.List;

/*
 * 病人报告中心
 */
public class MyReportFragment extends Fragment {
	private PullToRefreshListView my_report_listview;
	/**
	 * Set by getdata from the host activity's intent and read by the background request and by
	 * both launched screens, so it has to be set before the first task starts.
	 */
	private PatientInfo patientInfo;
	/**
	 * Shown by getdata for the first load and dismissed on every outcome of the task; later
	 * refreshes dismiss it again after it is already hidden.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Holds reports of type 0 in the order the server sent them, and getView reads at most the
	 * first three. All four lists start empty so the rows can render before data arrives;
	 * onPostExecute swaps in new lists rather than clearing these.
	 */
	private List<MedicineReport> ultrasounds = new ArrayList<MedicineReport>();
	private List<MedicineReport> cts = new ArrayList<MedicineReport>();
	private List<MedicineReport> tests= new ArrayList<MedicineReport>();
	/**
	 * Receives every report type other than 0, 1 and 2.
	 */
	private List<MedicineReport> others = new ArrayList<MedicineReport>();
	/**
	 * Created with the field, so setadapter and onPostExecute share one instance.
	 */
	private MyAdapter mydata = new MyAdapter();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_my_report, container, false);
		// findview has to run first, because init, setadapter and setlistener all use the list
		// view it looks up.
		findview(v);
		init();//模式
		setadapter();
		// The task's result is delivered on the main thread only after this method returns, so the
		// listeners set on the next line are in place before any data is shown.
		getdata();
		setlistener();
		return v;
	}

	private void getdata() {
		patientInfo = (PatientInfo) getActivity().getIntent().getSerializableExtra("patientInfo");
		progressDialog = ProgressDialog.show(getActivity(), getString(R.string.load), getString(R.string.loading));
		new GetMyReportAsyncTask().execute();
	}

	private void init() {
		// PULL_FROM_START allows only pulling down, so RefreshListener.onPullUpToRefresh is never
		// reached.
		my_report_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The arguments (true, false) select only the start (header) loading layout, the one used
		// for pulling down.
		ILoadingLayout startLabels = my_report_listview.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));

	}

	private void findview(View v) {
		my_report_listview = (PullToRefreshListView) v.findViewById(R.id.my_report_listview);
	}

	private void setadapter() {
		my_report_listview.setAdapter(mydata);
	}

	private void setlistener() {
		my_report_listview.setOnItemClickListener(new ItemClickListener());
		my_report_listview.setOnRefreshListener(new RefreshListener());
	}
	

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 matches the add button's startActivityForResult. setRefreshing shows the
		// header and calls the refresh listener, which starts a new task. resultCode is not
		// checked, so leaving the add screen by going back also reloads.
		if(requestCode == 10){//如果添加了检验检查报告就刷新数据
			my_report_listview.setRefreshing();
		}
	}
	
	private class ItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list reports positions one higher than the adapter's rows because of its header
			// row, so subtracting one gives the category index used by getView. For example,
			// tapping the CT row arrives as 2 and sends type 1.
			int type = position-1;
			Intent intent = new Intent(getActivity(), MyReportAllActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("patientInfo", patientInfo);
			intent.putExtras(bundle);
			intent.putExtra("type", type);
			MyReportFragment.this.startActivity(intent);
		}
	}

	/**
	 * Always shows exactly four rows that are not backed by items, which is why getItem returns
	 * null and every id is 0. getView inflates a new row on every call and does not reuse
	 * convertView.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 4;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = View.inflate(getActivity(), R.layout.listview_my_report,
					null);
			ImageView my_report_imageview = (ImageView) v
					.findViewById(R.id.my_report_imageview);
			TextView my_report_name = (TextView) v
					.findViewById(R.id.my_report_name);
			TextView my_report_updatetime = (TextView) v
					.findViewById(R.id.my_report_updatetime);
			Button to_add_report_bt = (Button) v.findViewById(R.id.to_add_report_bt);
			Button tomyreport1_bt=(Button) v.findViewById(R.id.tomyreport1_bt);
			Button tomyreport2_bt=(Button) v.findViewById(R.id.tomyreport2_bt);
			Button tomyreport3_bt=(Button) v.findViewById(R.id.tomyreport3_bt);
			// Copied into a final local for the add-button listener. Unlike the item click, this
			// adapter position needs no header adjustment.
			final int type = position;
			// A focusable button inside a list row takes focus from the row and stops the list's
			// item click from firing, so all four buttons are made non-focusable.
			to_add_report_bt.setFocusable(false);
			tomyreport1_bt.setFocusable(false);
			tomyreport2_bt.setFocusable(false);
			tomyreport3_bt.setFocusable(false);
			// The three date buttons are also made non-clickable so taps on them fall through to
			// the row. Only the add button handles its own click.
			tomyreport1_bt.setClickable(false);
			tomyreport2_bt.setClickable(false);
			tomyreport3_bt.setClickable(false);
			to_add_report_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ActivityAddReport.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("patientInfo", patientInfo);
					intent.putExtras(bundle);
					intent.putExtra("type", type);
					// Request code 10 is the value onActivityResult checks before reloading the
					// lists.
					startActivityForResult(intent, 10);
				}
			});
			// The row position is the same index that onPostExecute uses for report type, with row
			// 3 collecting all other types. Each case sets the row's icon, its name and the button
			// tint.
			switch (position) {
			case 0:
				my_report_imageview.setImageResource(R.drawable.ultrasound);
				my_report_name.setText(R.string.ultrasound);
				// An alpha of 80 out of 255 makes the tint about 31% opaque.
				tomyreport1_bt.setBackgroundColor(Color.argb(80, 108, 186, 84));
				tomyreport2_bt.setBackgroundColor(Color.argb(80, 108, 186, 84));
				tomyreport3_bt.setBackgroundColor(Color.argb(80, 108, 186, 84));
				// subSequence(0, 10) keeps the first ten characters of the modify time and would
				// throw StringIndexOutOfBoundsException on a shorter string. The size checks leave
				// unused buttons with their layout text: with two reports, only the first two
				// buttons get times.
				if(ultrasounds.size() > 0){
					my_report_updatetime.setText(ultrasounds.get(0).getLastModifyTime().subSequence(0, 10));
					tomyreport1_bt.setText(ultrasounds.get(0).getLastModifyTime().subSequence(0, 10));
				}
				if(ultrasounds.size() > 1){
					tomyreport2_bt.setText(ultrasounds.get(1).getLastModifyTime().subSequence(0, 10));
				}
				if(ultrasounds.size() > 2){
					tomyreport3_bt.setText(ultrasounds.get(2).getLastModifyTime().subSequence(0, 10));
				}
				break;
			case 1:
			    tomyreport1_bt.setBackgroundColor(Color.argb(80, 136, 122, 199));
				tomyreport2_bt.setBackgroundColor(Color.argb(80, 136, 122, 199));
				tomyreport3_bt.setBackgroundColor(Color.argb(80, 136, 122, 199));
				my_report_imageview.setImageResource(R.drawable.ct);
				my_report_name.setText(R.string.ct);
				if(cts.size() > 0){
					my_report_updatetime.setText(cts.get(0).getLastModifyTime().subSequence(0, 10));
					tomyreport1_bt.setText(cts.get(0).getLastModifyTime().subSequence(0, 10));
				}
				if(cts.size() > 1){
					tomyreport2_bt.setText(cts.get(1).getLastModifyTime().subSequence(0, 10));
				}
				if(cts.size() > 2){
					tomyreport3_bt.setText(cts.get(2).getLastModifyTime().subSequence(0, 10));
				}
				break;
			case 2:
				tomyreport1_bt.setBackgroundColor(Color.argb(80, 255, 135, 135));
				tomyreport2_bt.setBackgroundColor(Color.argb(80, 255, 135, 135));
				tomyreport3_bt.setBackgroundColor(Color.argb(80, 255, 135, 135));
				my_report_imageview.setImageResource(R.drawable.test);
				my_report_name.setText(R.string.test);
				if(tests.size() > 0){
					my_report_updatetime.setText(tests.get(0).getLastModifyTime().subSequence(0, 10));
					tomyreport1_bt.setText(tests.get(0).getLastModifyTime().subSequence(0, 10));
				}
				if(tests.size() > 1){
					tomyreport2_bt.setText(tests.get(1).getLastModifyTime().subSequence(0, 10));
				}
				if(tests.size() > 2){
					tomyreport3_bt.setText(tests.get(2).getLastModifyTime().subSequence(0, 10));
				}
				break;
			case 3:
				tomyreport1_bt.setBackgroundColor(Color.argb(80, 88, 182, 240));
				tomyreport2_bt.setBackgroundColor(Color.argb(80, 88, 182, 240));
				tomyreport3_bt.setBackgroundColor(Color.argb(80, 88, 182, 240));
				my_report_imageview.setImageResource(R.drawable.other);
				my_report_name.setText(R.string.other);
				if(others.size() > 0){
					my_report_updatetime.setText(others.get(0).getLastModifyTime().subSequence(0, 10));
					tomyreport1_bt.setText(others.get(0).getLastModifyTime().subSequence(0, 10));
				}
				if(others.size() > 1){
					tomyreport2_bt.setText(others.get(1).getLastModifyTime().subSequence(0, 10));
				}
				if(others.size() > 2){
					tomyreport3_bt.setText(others.get(2).getLastModifyTime().subSequence(0, 10));
				}
				break;
			default:
				break;
			}
			return v;
		}
	}
	
	 private class GetMyReportAsyncTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPostExecute(String result) {
			// The literal "error" is the result this task treats as a failed request. The refresh
			// header and the dialog are released before the toast is shown.
			if("error".equals(result)){
				my_report_listview.onRefreshComplete();
				progressDialog.dismiss();
				// The toast duration comes from parsing a string resource as an int.
				Toast.makeText(getActivity(), R.string.get_report_error,
						Integer.parseInt(getString(R.string.toast_time))).show();
			}else{
				Gson gson = new Gson();
				MedicineReportReporse reportReporse = gson.fromJson(result, MedicineReportReporse.class);
				// The lists are replaced before the response code is checked, so a response whose
				// code is not "0" leaves all four rows without times.
				ultrasounds = new ArrayList<MedicineReport>();
				cts= new ArrayList<MedicineReport>();
				tests= new ArrayList<MedicineReport>();
				others = new ArrayList<MedicineReport>();
				if(reportReporse.getCode().equals("0")){
					List<MedicineReport>	medicineReports = reportReporse.getObject();
					for (MedicineReport report : medicineReports) {
						// Types 0, 1 and 2 pick the ultrasound, CT and test lists; any other value
						// goes to others.
						switch (report.getType()) {
						case 0:
							ultrasounds.add(report);
							break;
						case 1:
							cts.add(report);
							break;
						case 2:
							tests.add(report);
							break;
						default:
							others.add(report);
							break;
						}
					}
					mydata.notifyDataSetChanged();
					my_report_listview.onRefreshComplete();
					progressDialog.dismiss();
				}else{
					mydata.notifyDataSetChanged();
					my_report_listview.onRefreshComplete();
					progressDialog.dismiss();
					Toast.makeText(getActivity(), R.string.get_report_error,
							Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on a background thread and reads patientInfo, which getdata set earlier. The
			// raw response is printed to standard output before it is returned.
			String path = "api/medicinereport/list?patientID="+patientInfo.getId();
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getActivity()));
			System.out.println(reporse);
			return reporse;
		}
		 
	 }
	 
	 private class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>{

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			 // Reached both by a pull-down and through setRefreshing in onActivityResult, and
			 // starts a new task each time.
			 new GetMyReportAsyncTask().execute();
		}

		/**
		 * Left empty because the PULL_FROM_START mode set in init never triggers it.
		 */
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
		 
	 }
}
