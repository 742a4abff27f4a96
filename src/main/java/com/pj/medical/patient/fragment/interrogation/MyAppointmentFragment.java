/*
 * Shows the signed-in patient's outpatient appointments in a pull-to-refresh list that loads pages
 * from the server and can cancel an appointment. Pulling down runs a first-page load that resets
 * the offset and replaces the list; pulling up loads the next page from the current offset and
 * appends it. Both loads, and the cancel task, parse the same response type and treat code "0" as
 * success. The static offset and limit are shared by every instance of this fragment. The list,
 * the adapter and the click handler all read the outpatientOrders field.
 */
package com.pj.medical.patient.fragment.interrogation;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.doctor.bean.OutpatientOrdersRepose;
import com.pj.medical.doctor.fragment.workstation.OutpatientDesc;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.OutpatientOrder;
import com.pj.medical.patient.bean.User;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的预约
 */
@SuppressLint("NewApi")
public class MyAppointmentFragment extends Fragment {
	/**列表分页的起始偏移量*/
	private static int offset = 0;
	/**每页个数*/
	private static int limit = 20;
	/**PullToRefreshListView*/
	private PullToRefreshListView my_appointment_listview;
	/**门诊预约单*/
	private List<OutpatientOrder> outpatientOrders = new ArrayList<>();
	/**自定义适配器*/
	private MyAdapter myadaper;
	
	/**
	 * One dialog shared by page loads and cancel requests; each task dismisses it on its finishing
	 * path, except a successful cancel, which leaves it to the reload it starts.
	 */
	private ShowProgressDialog progress;
	
	private User user;
	
	/**
	 * findview must run first, because init, setApater and setOnlistener all use the list view it
	 * looks up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_community, container, false);
		findview(v);
		init();
		setApater();
		setOnlistener();
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs each time the fragment is started, so the list is put back into its
		// refreshing state, after 750 ms, on every return to this screen.
		new Handler().postDelayed(new Runnable() {  
            public void run() {  
                  my_appointment_listview.setRefreshing();  
            }  
      }, 750); 
	}
	
	/**
	 *findId
	 * @param v
	 */
	private void findview(View v) {
		my_appointment_listview = (PullToRefreshListView) v.findViewById(R.id.article_list);
	}
	
	/**
	 * 设置点击事件
	 */
	private void setOnlistener() {
		my_appointment_listview.setOnRefreshListener(new RefreshListener());
		my_appointment_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The wrapped ListView counts a header row before the data, so subtracting one
				// maps reported position 1 to index 0 of outpatientOrders.
				OutpatientOrder outpatientOrder = outpatientOrders.get(arg2-1);
				Intent intent = new Intent(getActivity(), OutpatientDesc.class);
				Bundle bundle =new Bundle();
				bundle.putSerializable("outpatientOrder", outpatientOrder);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * The adapter reads the outpatientOrders field on every call, so it still sees the list after
	 * a load task assigns a new one.
	 */
	private void setApater() {
		myadaper = new MyAdapter();
		my_appointment_listview.setAdapter(myadaper);
	}

	/**
	 * Shows the shared dialog, then starts a first-page load; that load dismisses the dialog when
	 * it finishes.
	 */
	private void getdata() {
		progress = ShowProgressDialog.getInstance(getActivity());
		progress.show();
		new GetMyAppointmentAsyncTask().execute();
	}

	/**
	 * First-page load: replaces the whole list, so it also serves after a cancel, to show the
	 * changed status.
	 */
	private class GetMyAppointmentAsyncTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPostExecute(String result) {
			// The screen was left while the request ran: nothing is left to show the answer on.
			if (!isAdded()) {
				return;
			}
			System.out.println(result);
			if ("error".equals(result)) {
				if (progress!=null) {
					progress.dismiss();
				}
				Toast.makeText(getActivity(), "获取门诊预约单失败！", 2000).show();;
			}else {
				Gson gson = new Gson();
				// Any answer other than the literal "error" is parsed as JSON; a code other than
				// "0" is reported with the same toast as a failed request.
				OutpatientOrdersRepose reporse = gson.fromJson(result, OutpatientOrdersRepose.class);
				if ("0".equals(reporse.getCode())) {
					// The list is cleared, then the field is pointed at the list from the
					// response, and the offset becomes its size. For example, 20 returned orders
					// give offset 20, and the next pull-up asks for offset=20&limit=20.
					outpatientOrders.clear();
					outpatientOrders = reporse.getObject();
					myadaper.notifyDataSetChanged();
					offset = outpatientOrders.size();
					if (progress!=null) {
						progress.dismiss();
					}
				}else {
					if (progress!=null) {
						progress.dismiss();
					}
					Toast.makeText(getActivity(), "获取门诊预约单失败！", 2000).show();;
				}
			}
			// Ends the pull indicator on every path, success or failure, once the fragment is
			// still added.
			my_appointment_listview.onRefreshComplete();
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			user = CustomApplcation.getInstance().getUser_2(); 
			// Reset before the path is built, so a first-page request is always
			// "api/outpatientorder?offset=0&limit=20" with the default limit.
			offset = 0;
			String path = "api/outpatientorder?offset="+offset+"&limit="+limit;
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
			return reporse;
		}
	}
	
	/**
	 * Next-page load: sends the current offset unchanged and appends the results instead of
	 * replacing them.
	 */
	private class GetMyAppointmentAsyncTask2 extends AsyncTask<String, String, String>{

		@Override
		protected void onPostExecute(String result) {
			// The screen was left while the request ran: nothing is left to show the answer on.
			if (!isAdded()) {
				return;
			}
			System.out.println(result);
			if ("error".equals(result)) {
				if (progress!=null) {
					progress.dismiss();
				}
				Toast.makeText(getActivity(), "获取门诊预约单失败！", 2000).show();;
			}else {
				Gson gson = new Gson();
				OutpatientOrdersRepose reporse = gson.fromJson(result, OutpatientOrdersRepose.class);
				if ("0".equals(reporse.getCode())) {
					// Appending keeps the earlier pages. For example, 20 orders plus a page of 15
					// give 35, and the offset becomes 35.
					outpatientOrders.addAll(reporse.getObject());
					myadaper.notifyDataSetChanged();
					offset = outpatientOrders.size();
					if (progress!=null) {
						progress.dismiss();
					}
				}else {
					if (progress!=null) {
						progress.dismiss();
					}
					Toast.makeText(getActivity(), "获取门诊预约单失败！", 2000).show();;
				}
			}
			my_appointment_listview.onRefreshComplete();
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			user = CustomApplcation.getInstance().getUser_2();
			String path = "api/outpatientorder?offset="+offset+"&limit="+limit;
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
			return reporse;
		}
	}
	
	/**
	 * getItem returns null and getItemId returns 0, so callers take orders straight from
	 * outpatientOrders, as the item click handler does.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return outpatientOrders.size();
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
			// A new row view is inflated on every call, so no text or clickable state from an
			// earlier order carries over into this row.
			View v = View.inflate(getActivity(), R.layout.listview_my_appointment, null);
			CircleImageView my_appointment_doctor_image = (CircleImageView) v.findViewById(R.id.my_appointment_doctor_image);
			TextView my_appointment_doctor_name = (TextView) v.findViewById(R.id.my_appointment_doctor_name);
			TextView my_appointment_doctor_Title = (TextView) v.findViewById(R.id.my_appointment_doctor_Title);
			TextView my_appointment_doctor_hospital = (TextView)v.findViewById(R.id.my_appointment_doctor_hospital);
			TextView my_appointment_doctor_department = (TextView)v.findViewById(R.id.my_appointment_doctor_department);
			TextView my_appointment_Patient_name = (TextView)v.findViewById(R.id.my_appointment_Patient_name);
			TextView my_appoint_statues = (TextView)v.findViewById(R.id.my_appoint_statues);
			TextView my_appointment_time = (TextView)v.findViewById(R.id.my_appointment_time);
			Button my_appointment_status_bt = (Button) v.findViewById(R.id.my_appointment_status_bt);
			// A focusable button inside a list row keeps the row from receiving item clicks;
			// turning focus off lets both work.
			my_appointment_status_bt.setFocusable(false);
			final OutpatientOrder outpatientOrder = outpatientOrders.get(position);
			Doctor doctor = outpatientOrder.getDoctor();
			// Rows whose order has no doctor keep the layout's default texts, and their button
			// gets no click listener.
			if (doctor!=null) {
				if (outpatientOrder.getStatus() == 3) {
					my_appointment_status_bt.setText("已取消");
					my_appointment_status_bt.setClickable(false);
				}
				if (outpatientOrder.getDepartment()!=null&&outpatientOrder.getDepartment().getHospital()!=null) {
					// The row shows the hospital name, then two "\b" characters, then the
					// department name; String.valueOf turns a null hospital name into "null".
					my_appointment_doctor_hospital.setText(new StringBuilder(String.valueOf(outpatientOrder.getDepartment().getHospital().getName())).append("\b\b").append(outpatientOrder.getDepartment().getName()).toString());
				}
				
				if (!TextUtils.isEmpty(doctor.getAvatar())) {
					ImageLoaderUtils.getInstances().displayImage(doctor.getAvatar(), my_appointment_doctor_image, null, null);
				}
				// Names longer than four characters are cut to their first four. For example,
				// "ABCDEF" becomes "ABCD".
				if (doctor.getName().length() >4) {
					my_appointment_doctor_name.setText(doctor.getName().substring(0, 4));
				}else {
					my_appointment_doctor_name.setText(doctor.getName());
				}
				// Grades 0 to 3 choose one of four string resources; any other grade leaves the
				// layout's default title text.
				switch (doctor.getGrade()) {
				case 0:
					my_appointment_doctor_Title.setText(getString(R.string.doctor_title0));
					break;
				case 1:
					my_appointment_doctor_Title.setText(getString(R.string.doctor_title1));
					break;
				case 2:
					my_appointment_doctor_Title.setText(getString(R.string.doctor_title2));
					break;
				case 3:
					my_appointment_doctor_Title.setText(getString(R.string.doctor_title3));
					break;

				default:
					break;
				}
				// Uses >=4 where the doctor check uses >4; a name of exactly four characters shows
				// whole either way.
				if (outpatientOrder.getPatient().getName().length()>=4) {
					my_appointment_Patient_name.setText(outpatientOrder.getPatient().getName().subSequence(0, 4));
				}else {
					my_appointment_Patient_name.setText(outpatientOrder.getPatient().getName());
				}
				
				// Status 0 to 3 map to waiting, completed, expired and cancelled; status 3 also
				// relabels the button above.
				switch (outpatientOrder.getStatus()) {
				case 0:
					my_appoint_statues.setText("待就诊");
					break;
				case 1:
					my_appoint_statues.setText("已完成");
					break;
				case 2:
					my_appoint_statues.setText("已过期");
					break;
				case 3:
					my_appoint_statues.setText("已取消");
					break;
				default:
					break;
				}
				
				// The order date is formatted as yyyy/MM/dd and followed by the morning label for
				// ampm 0 or the afternoon label for 1; any other value leaves the time text
				// unchanged.
				switch (outpatientOrder.getAmpm()){
					case 0:
						my_appointment_time.setText(new StringBuilder().append(DateUtils.getFormatDateTime(DateUtils.getDate(outpatientOrder.getOrdertime()), "yyyy/MM/dd")).append("上午").toString());
						break;
					case 1:
						my_appointment_time.setText(new StringBuilder().append(DateUtils.getFormatDateTime(DateUtils.getDate(outpatientOrder.getOrdertime()), "yyyy/MM/dd")).append("下午").toString());
						break;
				}
			
				// The listener checks status again, so a cancelled order's button does nothing
				// even if it still receives a click.
				my_appointment_status_bt.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (outpatientOrder.getStatus() != 3) {
							progress = ShowProgressDialog.getInstance(getActivity());
							progress.show();
							new DeleteAsyncTask().execute(String.valueOf(outpatientOrder.getId()));
						}
					}
				});
			}
			
			return v;
		}
		
		
	}
	
	/**
	 * Pull-down starts a first-page load; pull-up starts a next-page load from the shared offset.
	 */
	private class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		/**
		 * 下拉刷新
		 */
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetMyAppointmentAsyncTask().execute();
		}

		/**
		 * 上拉刷新
		 */
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetMyAppointmentAsyncTask2().execute();
		}
	}
	
	private void init() {
		// 设置PullRefreshListView下拉刷新和上提加载时的提示
		my_appointment_listview.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = my_appointment_listview
		.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));
		
		ILoadingLayout endLabels = my_appointment_listview
		.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));
	}
	
	/**
	 * Cancels one appointment by setting its status to 3 on the server; its only parameter is the
	 * order id as a string.
	 */
	private class DeleteAsyncTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPostExecute(String result) {
			// The screen was left while the request ran: nothing is left to show the answer on.
			if (!isAdded()) {
				return;
			}
			System.out.println(result);
			if ("error".equals(result)) {
				if (progress!=null) {
					progress.dismiss();
				}
				// The toast duration is read from the toast_time string resource; Integer.parseInt
				// throws if that resource is not an integer.
				Toast.makeText(getActivity(), "取消门诊预约失败", Integer.parseInt(getString(R.string.toast_time))).show();
			}else {
				Gson gson = new Gson();
				OutpatientOrdersRepose reporse = gson.fromJson(result, OutpatientOrdersRepose.class);
				if ("0".equals(reporse.getCode())) {
					// On success a first-page load is started instead of dismissing the dialog
					// here; that load dismisses the dialog and redraws the rows with the new
					// status.
					new GetMyAppointmentAsyncTask().execute();
					Toast.makeText(getActivity(), "取消门诊预约成功", Integer.parseInt(getString(R.string.toast_time))).show();
				}else {
					if (progress!=null) {
						progress.dismiss();
					}
					Toast.makeText(getActivity(), "取消门诊预约失败", Integer.parseInt(getString(R.string.toast_time))).show();
				}
				
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String id = params[0];
			// For example, order id 42 gives "api/outpatientorder/42/status?status=3", sent as a
			// PUT with a null first argument.
			String path = "api/outpatientorder/"+id+"/status?status=3";
			String reporse = HttpConnect.connectByput(null, path, SetHttpHeader.header(getActivity()));			
			return reporse;
		}
		
	}
}
