/*
 * Lists the doctor's orders with status 3 in a pull-to-refresh list, 20 per page, and opens a chat
 * screen for a tapped order. The first load starts 750 ms after the view is built, through
 * setRefreshing rather than a direct call. A pull-down runs GetWaiting, which resets offset to 0
 * and replaces the list; a pull-up runs GetWaiting1, which requests from offset and appends. Both
 * tasks share orders and offset, return early if the fragment is no longer added, and end the
 * refresh before looking at the result. A tap reads orders[position - 1] and hands the order, its
 * patient and a chat user built from the order's user to ChatActivity.
 */
package com.pj.medical.doctor.fragment.mypatients;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.im.bean.BmobChatUser;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.Order;
import com.pj.medical.patient.bean.OrdersReporse;
import com.pj.medical.patient.chat.ui.ChatActivity;
import com.pj.medical.patient.tools.GetAge;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyPatientsFragment_WaitingAdvice extends Fragment {
	private PullToRefreshListView doctor_workstation_getorders_list;
	private ListView listview;
	private ShowProgressDialog progress;
	private View v1;
	/**
	 * After each successful load this equals orders.size() and is sent as the next page's offset;
	 * after a first full page it is 20.
	 */
	private int offset = 0;
	private  List<Order> orders = new ArrayList<Order>();
	private MyAdapter myAdapter = new MyAdapter();
	private CustomApplcation customApplcation = CustomApplcation.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mypatients_assess,container, false);
		findview(v);
		init();
		setAdapter();
		setlistener();
		// Trigger the first load through the pull-to-refresh indicator
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				doctor_workstation_getorders_list.setRefreshing();
				

			}
		}, 750);
		return v;
	}

	private void findview(View v) {
		doctor_workstation_getorders_list = (PullToRefreshListView) v.findViewById(R.id.mypatients_assess_list);
		listview = doctor_workstation_getorders_list.getRefreshableView();
		// GetWaiting makes this view visible once a first page with rows arrives.
		v1 = v.findViewById(R.id.v1);
	}

	private void getdata() {
		new GetWaiting().execute();
	}

	private void setAdapter() {
		listview.setAdapter(myAdapter);
	}

	private void setlistener() {
		doctor_workstation_getorders_list.setOnRefreshListener(new RefreshListener());
		doctor_workstation_getorders_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The chat user comes from the order's user, not its patient: its nick is the
				// user's name and its username is getBombusername. ChatActivity also receives the
				// order id as a string, the order and its patient.
				BmobChatUser user = new BmobChatUser();
				// The list's header view takes position 0
				Order order = orders.get(position - 1);
				user.setNick(order.getUser().getName());
				user.setUsername(order.getUser().getBombusername());
				Intent intent2 = new Intent(getActivity(), ChatActivity.class);
				intent2.putExtra("user", user);
				intent2.putExtra("orderId",String.valueOf(order.getId()));
				intent2.putExtra("order", order);
				intent2.putExtra("patient", order.getPatient());
				startActivity(intent2);
			}

		});

	}

	private void init() {
		doctor_workstation_getorders_list.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = doctor_workstation_getorders_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));
		ILoadingLayout endLabels = doctor_workstation_getorders_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));
	}

	private class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetWaiting().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetWaiting1().execute();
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
		 * Each call inflates a new row and a new holder and tags the row with it, then fills the
		 * holder's views from orders[position].
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = new ViewHolder();
			View localView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_doctor_workstation_wating, null);
			viewHolder.doctor_workstation_wating_patient_image = (CircleImageView) localView.findViewById(R.id.doctor_workstation_wating_patient_image);
			viewHolder.doctor_workstation_wating_patient_name = (TextView) localView.findViewById(R.id.doctor_workstation_wating_patient_name);
			viewHolder.doctor_workstation_wating_patient_sex_im = (ImageView) localView.findViewById(R.id.doctor_workstation_wating_patient_sex_im);
			viewHolder.time = (TextView) localView.findViewById(R.id.time);
			viewHolder.doctor_workstation_wating_patient_age_tv = (TextView) localView.findViewById(R.id.doctor_workstation_wating_patient_age_tv);
			viewHolder.messagcount = (TextView) localView.findViewById(R.id.messagcount);
			viewHolder.doctor_workstation_wating_order_type = (TextView) localView.findViewById(R.id.doctor_workstation_wating_order_type);
			viewHolder.skn = (TextView) localView.findViewById(R.id.skn);
			viewHolder.statues = (TextView) localView.findViewById(R.id.statues);
			localView.setTag(viewHolder);
			Order order = orders.get(position);
			// Avatar, name, sex and age are filled only when the order has a patient; a null
			// patient leaves those views as inflated.
			if(order.getPatient()!=null){
				if(order.getPatient().getAvatar()!=null){
	     		ImageLoaderUtils.getInstances().displayImage(order.getPatient().getAvatar(), viewHolder.doctor_workstation_wating_patient_image, null,null);
				}
				if(!TextUtils.isEmpty(order.getPatient().getName())){
					// Names longer than 4 characters are cut to their first 4 plus "...", so
					// "Alexandra" shows as "Alex...". An empty or null name leaves the text unset.
					if(order.getPatient().getName().length()>4){
				viewHolder.doctor_workstation_wating_patient_name.setText(order.getPatient().getName().subSequence(0, 4)+"...");
			}else{
				viewHolder.doctor_workstation_wating_patient_name.setText(order.getPatient().getName());
			}
			}
			switch (order.getPatient().getSex()) {
			case 0:
				viewHolder.doctor_workstation_wating_patient_sex_im.setImageResource(R.drawable.mail);
				break;
			case 1:
				viewHolder.doctor_workstation_wating_patient_sex_im.setImageResource(R.drawable.femail);
				break;
			default:
				break;
			}
			String br = order.getPatient().getBirthday();
			if(br!=null){
			// A birthday that fails to parse is logged and leaves the age text unset.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
			try {
				Date date = sdf.parse(br);
				viewHolder.doctor_workstation_wating_patient_age_tv.setText(GetAge.getAge(date));
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
			}
			// The create time is parsed by DateUtils.toDate and shown in the yyyy/MM/dd pattern;
			// an empty value leaves the time view unset.
			if(!TextUtils.isEmpty(order.getCreatetime())){
			viewHolder.time.setText(DateUtils.getFormatDateTime(DateUtils.toDate(order.getCreatetime()), "yyyy/MM/dd"));
			}
			// With no sickness text, a fixed hint follows the same prefix in its place.
			if(TextUtils.isEmpty(order.getSickness())){
				viewHolder.skn.setText("病情描述："+"见咨询详情");
			}else{
			viewHolder.skn.setText("病情描述："+order.getSickness());
			}
			// Order types 0, 1 and 2 get fixed labels; any other value leaves the label as
			// inflated.
			switch (order.getOrdertype()) {
			case 0:
				viewHolder.doctor_workstation_wating_order_type.setText("免费咨询");
				break;
			case 1:
				viewHolder.doctor_workstation_wating_order_type.setText("图文咨询");
				break;
			case 2:
				viewHolder.doctor_workstation_wating_order_type.setText("私人医生");
				break;
			default:
				break;
			}
				
			// Statuses 0 through 6 map to the order_statue0 to order_statue6 strings; other values
			// leave the text as inflated.
			switch (order.getStatus()) {
			case 0:
				viewHolder.statues.setText(R.string.order_statue0);
				break;
			case 1:
				viewHolder.statues.setText(R.string.order_statue1);
				break;
			case 2:
				viewHolder.statues.setText(R.string.order_statue2);
				break;
			case 3:
				viewHolder.statues.setText(R.string.order_statue3);
				break;
			case 4:
				viewHolder.statues.setText(R.string.order_statue4);
				break;
			case 5:
				viewHolder.statues.setText(R.string.order_statue5);
				break;
			case 6:
				viewHolder.statues.setText(R.string.order_statue6);
				break;
			default:
				break;
			}
			return localView;

		}
	}

	private class GetWaiting extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Resetting before building the URL makes each pull-down, the delayed first load
			// included, request offset 0 with limit 20 and status 3.
			offset = 0;
			String path = "api/order/doctororders?offset=" + offset + "&limit=20&status=3";
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
			return reporse;

		}

		@Override
		protected void onPostExecute(String result) {
			// The screen was left while the request ran: nothing is left to show the answer on.
			if (!isAdded()) {
				return;
			}
			// The refresh ends here, before the result is checked, so the indicator stops on the
			// error branch as well.
			doctor_workstation_getorders_list.onRefreshComplete();
			if ("error".equals(result)) {
				Toast.makeText(getActivity(), R.string.get_error,Integer.parseInt(getString(R.string.toast_time))).show();
			}else{
			Gson gson = new Gson();
			OrdersReporse reporse = gson.fromJson(result, OrdersReporse.class);
			if ("0".equals(reporse.getCode())) {
				// The old list is emptied and the field then points at the server's list. The
				// adapter reads the field on every call, so it shows only the new page.
				orders.clear();
				orders = reporse.getObject();
				offset = orders.size();
				// Shown only when the first page holds at least one row.
				if (offset > 0) {
					v1.setVisibility(View.VISIBLE);
				}
				myAdapter.notifyDataSetChanged();
				doctor_workstation_getorders_list.onRefreshComplete();
			}else{
				// A non-success code shows the server's msg when present, otherwise the generic
				// error text.
				if(TextUtils.isEmpty(reporse.getMsg())){
					Toast.makeText(getActivity(), R.string.get_error,Integer.parseInt(getString(R.string.toast_time))).show();
				}else{
				Toast.makeText(getActivity(), reporse.getMsg(),Integer.parseInt(getString(R.string.toast_time))).show();
				}
		}
			}
			super.onPostExecute(result);
		}
	}

	private class GetWaiting1 extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			// No reset here, so the request continues from offset; with 40 rows held it asks for
			// offset=40&limit=20.
			String path = "api/order/doctororders?offset=" + offset + "&limit=20&status=3";
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
			return reporse;

		}

		@Override
		protected void onPostExecute(String result) {
			if (!isAdded()) {
				return;
			}
			doctor_workstation_getorders_list.onRefreshComplete();
			if ("error".equals(result)) {
				Toast.makeText(getActivity(), R.string.get_error,Integer.parseInt(getString(R.string.toast_time))).show();
			}else{

			Gson gson = new Gson();
			OrdersReporse reporse = gson.fromJson(result, OrdersReporse.class);
			if ("0".equals(reporse.getCode())) {
				// Appends the page. An empty page leaves offset unchanged, so the next pull-up
				// repeats the same request.
				orders.addAll(reporse.getObject());
				offset = orders.size();
				myAdapter.notifyDataSetChanged();
				doctor_workstation_getorders_list.onRefreshComplete();
			}else{
				if(TextUtils.isEmpty(reporse.getMsg())){
					Toast.makeText(getActivity(), R.string.get_error,Integer.parseInt(getString(R.string.toast_time))).show();
				}else{
				Toast.makeText(getActivity(), reporse.getMsg(),Integer.parseInt(getString(R.string.toast_time))).show();
		}
			}
			}
			super.onPostExecute(result);
		
		}
	}
	
 /**
  * Holds the views getView looks up in a row; being static, it keeps no reference to the fragment.
  */
 public static class ViewHolder{
	    CircleImageView doctor_workstation_wating_patient_image;
		TextView doctor_workstation_wating_patient_name;
		ImageView doctor_workstation_wating_patient_sex_im;
		TextView doctor_workstation_wating_patient_age_tv;
		TextView doctor_workstation_wating_order_type;
		TextView messagcount;
		TextView time;
		TextView skn;
		TextView statues;
	}
}
