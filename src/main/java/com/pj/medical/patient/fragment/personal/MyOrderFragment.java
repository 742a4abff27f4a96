/*
 * Lists the user's orders in a pull-to-refresh list that pages through api/order/myorders ten at a
 * time. Pulling down runs GetMyOrderAsyncTask, which resets paging and replaces the list; pulling
 * up runs GetMyOrderAsyncTask2, which requests from the current offset and appends. Both tasks
 * write the shared orders list and the static offset. MyAdapter renders orders, and
 * ItemClickListener opens OrderDetailsActivity for the tapped entry. A refresh is triggered 750 ms
 * after the view is created, so the first page loads without a gesture.
 */
package com.pj.medical.patient.fragment.personal;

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

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.activity.OrderDetailsActivity;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.Order;
import com.pj.medical.patient.bean.OrdersReporse;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class MyOrderFragment extends Fragment{
	private PullToRefreshListView my_order_listview;
    /**
     * Static, so it is shared by every instance of this fragment and outlives view recreation. It
     * holds the count of orders loaded so far, which is also the next page's start index.
     */
    private static int offset = 0;
    
	private MyAdapter myAdapter;
	
	/**
	 * Written only by the two tasks' onPostExecute on the main thread; the adapter and the click
	 * listener index into it directly.
	 */
	private List<Order> orders = new ArrayList<Order>();
	
	private ShowProgressDialog progress;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_my_report, container,false);
		findview(v);
		setAdapter();
		init();
		setListener();
		// setRefreshing runs on the main thread after the delay and fires the pull-down listener,
		// which starts the first load.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	my_order_listview.setRefreshing();
            }
        }, 750);
		return v;
	}
	private void findview(View v) {
		my_order_listview = (PullToRefreshListView)v.findViewById(R.id.my_report_listview);
	}
	private void setAdapter() {
		myAdapter = new MyAdapter();
		my_order_listview.setAdapter(myAdapter);
	}
	private void setListener() {
		my_order_listview.setOnRefreshListener(new RefreshListener());
		my_order_listview.setOnItemClickListener(new ItemClickListener());
		
	}
	private class ItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position 0 is the pull-to-refresh header
			Order order = orders.get(position - 1);
			Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
			Bundle bundle = new Bundle();
			// The whole Order is passed as a Serializable extra under the key "order".
			bundle.putSerializable("order", order);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
	}
	private void init() {
		// BOTH enables the pull-down gesture (reload from the start) and the pull-up gesture (next
		// page), each routed through RefreshListener.
		my_order_listview.setMode(PullToRefreshBase.Mode.BOTH);
		// The (true, false) proxy sets only the top header's labels; the (false, true) proxy below
		// sets only the footer's.
		ILoadingLayout startLabels = my_order_listview.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = my_order_listview.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));// 上拉达到一定距离时，显示的提示
	}
	private class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>
	{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetMyOrderAsyncTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetMyOrderAsyncTask2().execute();
		}
		
	}
	private class GetMyOrderAsyncTask extends AsyncTask<String, String, String>
	{

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			if("error".equals(result))
			{
				// getActivity and getString need the fragment attached, so the toast is skipped
				// once the fragment has left its activity.
				if (isAdded()) {
					Toast.makeText(getActivity(), R.string.get_data_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			else
			{
				Gson gson = new Gson();
				OrdersReporse reporse = gson.fromJson(result, OrdersReporse.class);
				if("0".equals(reporse.getCode()))
				{
					// Clearing before adding makes pull-down a full reload; offset then equals the
					// count just received, for example 10 after a full first page.
					orders.clear();
					orders.addAll(reporse.getObject());
					offset = orders.size();
					myAdapter.notifyDataSetChanged();
					my_order_listview.onRefreshComplete();
				}
				else
				{
					if (isAdded()) {
						Toast.makeText(getActivity(), R.string.get_data_error, Integer.parseInt(getString(R.string.toast_time))).show();
					}
				}
			}
			// Ends the refresh animation whatever the outcome, including both error branches.
			my_order_listview.onRefreshComplete();
			super.onPostExecute(result);
		}
		@Override
		protected String doInBackground(String... arg0) {
			// Resetting here, on the worker thread, makes the request start at 0 however far the
			// user had paged.
			offset=0;
			String path = "api/order/myorders?offset="+offset+"&limit=10";
			String re = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));	
			return re;
		}
		
	}
	private class GetMyOrderAsyncTask2 extends AsyncTask<String, String, String>
	{

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			if("error".equals(result))
			{
				if (isAdded()) {
					Toast.makeText(getActivity(), R.string.get_data_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			else
			{
				Gson gson = new Gson();
				OrdersReporse reporse = gson.fromJson(result, OrdersReporse.class);
				if("0".equals(reporse.getCode()))
				{
					// Appends the next page. For example, with 10 orders loaded the request uses
					// offset=10, and 7 results bring offset to 17. An empty page leaves offset
					// unchanged, so the next pull-up asks for the same range again.
					orders.addAll(reporse.getObject());
					offset = orders.size();
					myAdapter.notifyDataSetChanged();
					my_order_listview.onRefreshComplete();
				}
				else
				{
					if (isAdded()) {
						Toast.makeText(getActivity(), R.string.get_data_error, Integer.parseInt(getString(R.string.toast_time))).show();
					}
				}
			}
			my_order_listview.onRefreshComplete();
			super.onPostExecute(result);
		}
		@Override
		protected String doInBackground(String... arg0) {
			// Reads offset when the task runs, so it uses the value left by the last completed
			// load.
			String path = "api/order/myorders?offset="+offset+"&limit=10";
			String re = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));	
			return re;
		}
		
	}
	/**
	 * getItem and getItemId return fixed placeholders; row data comes straight from orders by
	 * position.
	 */
	private class MyAdapter extends BaseAdapter{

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row and holder are built on every call; convertView is ignored and the
			// holder is not stored on the view.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.listview_myorder1, null);
			ViewHolder holder = new ViewHolder();
			holder.doctor_image = (CircleImageView) view.findViewById(R.id.patient_image);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.sickness = (TextView) view.findViewById(R.id.sickness);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.type = (TextView) view.findViewById(R.id.type);
			holder.patient = (TextView) view.findViewById(R.id.patient_name);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.statues = (TextView)view.findViewById(R.id.statues);
			
			final Order order = orders.get(position);
			Doctor doctor = order.getDoctor();
			PatientInfo patientInfo = order.getPatient();
			if (patientInfo != null) {
				// Patient names longer than four characters are cut to their first four.
				if (patientInfo.getName().length()>4) {
					holder.patient.setText(patientInfo.getName().substring(0, 4));
				}else {
					holder.patient.setText(patientInfo.getName());
				}
			}
			if(doctor != null)
			{
				if(!TextUtils.isEmpty(doctor.getAvatar()))
				{
					ImageLoaderUtils.getInstances().displayImage(doctor.getAvatar(), holder.doctor_image, null, null);
				}
				holder.name.setText(doctor.getName());
				// The title is set only when the department object exists. With an empty
				// department name it shows just the grade title, otherwise "department-grade",
				// both in 【】 brackets. A grade outside 0–3 leaves the title untouched.
				if (doctor.getDepartment() != null) {
					if (TextUtils.isEmpty(doctor.getDepartment().getName())) {
						switch (doctor.getGrade()) {
						case 0:
							holder.title.setText("【"+getString(R.string.doctor_title0)+"】");
							break;

						case 1:
							holder.title.setText("【"+getString(R.string.doctor_title1)+"】");
							break;

						case 2:
							holder.title.setText("【"+getString(R.string.doctor_title2)+"】");
							break;

						case 3:
							holder.title.setText("【"+getString(R.string.doctor_title3)+"】");
							break;
						}
					}else{
						switch (doctor.getGrade()) {
						case 0:
							holder.title.setText("【"+doctor.getDepartment().getName()+"-"+getString(R.string.doctor_title0)+"】");
							break;

						case 1:
							holder.title.setText("【"+doctor.getDepartment().getName()+"-"+getString(R.string.doctor_title1)+"】");
							break;

						case 2:
							holder.title.setText("【"+doctor.getDepartment().getName()+"-"+getString(R.string.doctor_title2)+"】");
							break;

						case 3:
							holder.title.setText("【"+doctor.getDepartment().getName()+"-"+getString(R.string.doctor_title3)+"】");
							break;
						}
					}
					
				}
			}
			else
			{
				// An order with no doctor shows the label for free consultation in place of a
				// doctor name.
				holder.name.setText("免费咨询");
			}
			holder.sickness.setText(order.getSickness());
			// createtime is parsed by DateUtils and redisplayed as yyyy/MM/dd.
			holder.time.setText(DateUtils.getFormatDateTime(DateUtils.toDate(order.getCreatetime()), "yyyy/MM/dd"));
			// Status -1 maps to the order_statue21 string, 0–5 to order_statue0–5, and 6 to a
			// hard-coded "cancelled" label; other values leave the layout text.
			switch (order.getStatus()) {
			case -1:
				holder.statues.setText(R.string.order_statue21);
				break;

			case 0:
				holder.statues.setText(R.string.order_statue0);
				break;
				
			case 1:
				holder.statues.setText(R.string.order_statue1);
				break;
				
			case 2:
				holder.statues.setText(R.string.order_statue2);
				break;
				
			case 3:
				holder.statues.setText(R.string.order_statue3);
				break;
				
			case 4:
				holder.statues.setText(R.string.order_statue4);
				break;
				
			case 5:
				holder.statues.setText(R.string.order_statue5);
				break;
				
				
			case 6:
				holder.statues.setText("已取消");
				break;

			}
			// Order type 0 is free consultation, 1 is picture-and-text consultation and 2 is
			// private doctor; other values leave the layout text.
			switch (order.getOrdertype()) {
			case 0:
				holder.type.setText("免费咨询");
				break;

			case 1:
				holder.type.setText("图文咨询");
				break;
				
			case 2:
				holder.type.setText("私人医生");
				break;
				
			}
			return view;
		}
		
	}
	/**
	 * Groups one row's views during a single getView call.
	 */
	private static class ViewHolder {
		CircleImageView doctor_image;
		TextView name;
		TextView sickness;
		TextView time;
		TextView type;
		TextView patient;
		TextView title;
		TextView statues;
	}
}
