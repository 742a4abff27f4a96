/*
 * Shows a doctor's order history in a pull-to-refresh list, loaded page by page from the
 * api/order/historyorders endpoint. onCreateView wires the list, shows a progress dialog and
 * starts GetAsyncTask, which fetches from offset 0 and replaces the order list. Pulling down
 * repeats that full reload, while pulling up runs LoadMoreAsyncTask, which appends the next page
 * from the current offset. The order list and the static offset are shared by the tasks and read
 * by MyAdapter, which draws each order as a row. Tapping a row starts the order through
 * StartChatAsyncTask, opens an advice screen or opens a chat, depending on the order's status.
 */
package com.pj.medical.doctor.fragment.mypatients;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pj.medical.doctor.activity.worksattion.ActivityAdvice;
import com.pj.medical.patient.bean.Order;
import com.pj.medical.patient.bean.OrderReporse;
import com.pj.medical.patient.bean.OrdersReporse;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.chat.ui.ChatActivity;
import com.pj.medical.patient.tools.GetAge;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 历史
 *
 */
public class MyPatientsFragment_History extends Fragment {
	/**
	 * Set to orders.size() after each successful load and reset to 0 when a full reload starts; it
	 * is static, so all instances of this fragment share one value.
	 */
	private static int offset = 0;// 下拉加载页
	private PullToRefreshListView mypatients_history_list;// 更新加载
	private ListView listview;
	/**
	 * Created in getdata and then reused by all three tasks, which dismiss it in each branch of
	 * onPostExecute, including after pulls that never showed it.
	 */
	private ShowProgressDialog progress;// 提示框
	/**
	 * Replaced wholesale by a full reload and appended to by load-more; MyAdapter reads this field
	 * on each call, so a new list reference is picked up on the next notifyDataSetChanged.
	 */
	private List<Order> orders = new ArrayList<Order>();
	private MyAdapter myAdapter = new MyAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_mypatients_history, container, false);
		// Order matters: findview sets listview, which setAdapter needs; getdata runs with the
		// adapter already attached so the first result shows, and it creates progress before
		// setlistener lets a pull fire a task that dismisses it.
		findview(v);
		setAdapter();
		getdata();
		init();
		setlistener();
		return v;
	}

	private void findview(View v) {
		mypatients_history_list = (PullToRefreshListView) v
				.findViewById(R.id.mypatients_history_list);
		listview = mypatients_history_list.getRefreshableView();
	}

	private void getdata() {
		progress = ShowProgressDialog.getInstance(getActivity());
		progress.show(); 
		new GetAsyncTask().execute();
	}

	private void setAdapter() {
		listview.setAdapter(myAdapter);
	}

	private void setlistener() {
		mypatients_history_list.setOnRefreshListener(new RefreshListener());
	}

	private void init() {
	
		// BOTH enables pull-down and pull-up on the same list, which route to the two callbacks of
		// RefreshListener; the two label proxies below style each end separately.
		mypatients_history_list.setMode(PullToRefreshBase.Mode.BOTH);// 设置刷新有下拉和上拉
		// 设置下拉刷新的标签
		ILoadingLayout startLabels = mypatients_history_list
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 正在刷新
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));// 释放刷新
		// 设置上拉刷新的标签
		ILoadingLayout endLabels = mypatients_history_list
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 正在刷新
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));// 释放刷新
	
	}
	/**
	 * Holds a row's child views after lookup; getView stores one as each row's tag.
	 */
	public static class ViewHolder{
		 CircleImageView doctor_workstation_wating_patient_image;//头像
		// 名字
		TextView doctor_workstation_wating_patient_name;
		//男女标志
		ImageView doctor_workstation_wating_patient_sex_im;
		//时间
		TextView time;
		// 年龄
		TextView doctor_workstation_wating_patient_age_tv;
		//消息数量
		TextView messagcount;
		//咨询类型
		TextView doctor_workstation_wating_order_type;
		//病症
		TextView skn;
		//状态
		TextView statues;
	}
	// 下拉更新
	private class RefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {// 下拉刷新
			// A pull-down discards the loaded pages, because GetAsyncTask resets offset to 0 and
			// replaces orders.
			new GetAsyncTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {// 上拉加载
			// Requests the page that starts right after the orders already held.
			new LoadMoreAsyncTask().execute();
		}

	}

	/** 第一次请求索引 */
	private class GetAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// Reset before the path is built, so a full reload always asks for the first page;
			// e.g. after 18 orders were loaded, a pull-down still sends offset=0.
			offset=0;
			String path = "api/order/historyorders?offset=" + offset;
			String reporse = HttpConnect.ConnectByGet(path,SetHttpHeader.header(getActivity()));// 请求
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			// The string "error" from HttpConnect marks a failed request; anything else is parsed
			// as JSON whose code "0" means success.
			if ("error".equals(result)) {
				mypatients_history_list.onRefreshComplete();// 更新数据结束
				progress.dismiss();// 取消读取对话框
				Toast.makeText(getActivity(), R.string.get_error, Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				Gson gson = new Gson();
				OrdersReporse reporse = gson.fromJson(result, OrdersReporse.class);
				if ("0".equals(reporse.getCode())) {
					// Replaces the list rather than merging, and the offset becomes the new size,
					// e.g. a first page of 10 orders makes the next pull-up ask for offset=10.
					orders = reporse.getObject();
					offset = orders.size();// 记录偏移量
					myAdapter.notifyDataSetChanged();// 刷新适配器
					mypatients_history_list.onRefreshComplete();// 更新数据结束
					progress.dismiss();// 取消读取对话框
				} else {
					mypatients_history_list.onRefreshComplete();// 更新数据结束
					progress.dismiss();// 取消读取对话框
					Toast.makeText(getActivity(), R.string.get_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();// 提示错误
				}
			}
			super.onPostExecute(result);
		}

	}

	/** 上拉刷新请求 */
	private class LoadMoreAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// Uses the offset left by the last successful load; nothing resets it here.
			String path = "api/order/historyorders?offset=" + offset;
			String reporse = HttpConnect.ConnectByGet(path,SetHttpHeader.header(getActivity()));// 请求
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			// Same handling as the full reload, except that a successful page is appended instead
			// of replacing the list.
			if ("error".equals(result)) {
				mypatients_history_list.onRefreshComplete();// 更新数据结束
				progress.dismiss();// 取消读取对话框
				Toast.makeText(getActivity(), R.string.get_error, Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				
				Gson gson = new Gson();
				OrdersReporse reporse = gson.fromJson(result, OrdersReporse.class);
				if ("0".equals(reporse.getCode())) {			
					// Appending grows the offset by the page size, e.g. 10 held plus 8 returned
					// gives offset=18 for the next pull-up; an empty page leaves the offset
					// unchanged.
					orders.addAll(reporse.getObject());
					offset = orders.size();// 记录偏移量
					myAdapter.notifyDataSetChanged();// 刷新适配器
					mypatients_history_list.onRefreshComplete();// 更新数据结束
					progress.dismiss();// 取消读取对话框
				}else{
					mypatients_history_list.onRefreshComplete();// 更新数据结束
					progress.dismiss();// 取消读取对话框
					Toast.makeText(getActivity(), R.string.get_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();// 提示错误
				}
			}
			super.onPostExecute(result);
		}

	}

	/** 开始聊天 */
	private class StartChatAsyncTask extends AsyncTask<Long, String, String> {
		/**
		 * Set by the int constructor; the result is matched back to a row by orderid, not by this
		 * position.
		 */
		private int location;
		private long orderid;
		/**
		 * With this constructor, location stays 0.
		 */
		public StartChatAsyncTask() {
			super();
		}
		public StartChatAsyncTask(int location){
			this.location=location;
		}
		@Override
		protected String doInBackground(Long... params) {
			// Kept in a field so onPostExecute can find the row for this order once the request
			// returns.
			orderid=params[0];
			String path = "api/order/" +orderid+"/start";
			// Sends an empty-body PUT to api/order/{id}/start; on success the reply carries the
			// updated order.
			String reporse = HttpConnect.connectByput("", path,SetHttpHeader.header(getActivity()));// 请求
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			if ("error".equals(result)) {
				progress.dismiss();// 取消读取对话框
				Toast.makeText(getActivity(), R.string.get_error, Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				Gson gson = new Gson();
				OrderReporse reporse = gson.fromJson(result, OrderReporse.class);
				if ("0".equals(reporse.getCode())) {	
					// The order returned by the server replaces the row that now holds the same
					// order id, wherever it sits after any reload.
					for (int i = 0; i < orders.size(); i++) {
						if (orders.get(i).getId() == orderid) {
							orders.set(i, reporse.getObject());
							break;
						}
					}
					myAdapter.notifyDataSetChanged();// 刷新适配器
					mypatients_history_list.onRefreshComplete();// 更新数据结束
					progress.dismiss();// 取消读取对话框
				}else{
					// Only the dialog is dismissed here, since this task starts from a row tap,
					// not from a pull.
					progress.dismiss();// 取消读取对话框
					Toast.makeText(getActivity(), R.string.get_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();// 提示错误
				}
			}
			super.onPostExecute(result);
		}

	}
	/** 订单的适配器 */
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

		@Override
		public View getView(int location, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and holder and then fills it from
			// orders.get(location); convertView is not read.
			ViewHolder viewHolder = new ViewHolder();
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.listview_doctor_workstation_wating,
					null);
			//头像
			viewHolder.doctor_workstation_wating_patient_image=(CircleImageView) view.findViewById(R.id.doctor_workstation_wating_patient_image);
			// 姓名
			viewHolder.doctor_workstation_wating_patient_name= (TextView)view.findViewById(R.id.doctor_workstation_wating_patient_name);
			//性别
			viewHolder.doctor_workstation_wating_patient_sex_im=(ImageView)view.findViewById(R.id.doctor_workstation_wating_patient_sex_im);
			//时间
			viewHolder.time= (TextView)view.findViewById(R.id.time);
			//年龄
			viewHolder.doctor_workstation_wating_patient_age_tv=(TextView)view.findViewById(R.id.doctor_workstation_wating_patient_age_tv);
			//消息
			viewHolder.messagcount=(TextView)view.findViewById(R.id.messagcount);
			//咨询类型
			viewHolder.doctor_workstation_wating_order_type=(TextView)view.findViewById(R.id.doctor_workstation_wating_order_type);
			//病情描述
			viewHolder.skn= (TextView)view.findViewById(R.id.skn);
			//状态
			viewHolder.statues=(TextView)view.findViewById(R.id.statues);
			
			view.setTag(viewHolder);
			Order order =orders.get(location);
			//作值
			if(order.getPatient()!=null){
				if (order.getPatient().getAvatar() != null) {
					ImageLoaderUtils.getInstances()
							.displayImage(order.getPatient().getAvatar(),
									viewHolder.doctor_workstation_wating_patient_image,null,null);
				}
				if (!TextUtils.isEmpty(order.getPatient().getName())) {
					// Names longer than four characters are cut to four plus "...", e.g. a
					// six-character name shows its first four characters followed by "...".
					if (order.getPatient().getName().length() > 4) {
						viewHolder.doctor_workstation_wating_patient_name.setText(order
								.getPatient().getName().subSequence(0, 4) + "...");
					} else {
						viewHolder.doctor_workstation_wating_patient_name.setText(order
								.getPatient().getName());
					}
				}
				// Only 0 and 1 set an icon; any other value keeps whatever the layout defines.
				switch (order.getPatient().getSex()) {
				case 0: // 0-男
					viewHolder.doctor_workstation_wating_patient_sex_im.setImageResource(R.drawable.mail);
					break;
				case 1: // 1-女
					viewHolder.doctor_workstation_wating_patient_sex_im.setImageResource(R.drawable.femail);
					break;
				default:
					break;
				}
				String br= order.getPatient().getBirthday();
				if(br!=null){
					// The birthday is parsed with this pattern and turned into an age text by
					// GetAge; a parse failure is printed and leaves the age field as inflated.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
					try {
						Date date = sdf.parse(br);
						viewHolder.doctor_workstation_wating_patient_age_tv.setText(GetAge.getAge(date));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if(!TextUtils.isEmpty(order.getCreatetime())){
				// The create time is converted by DateUtils and shown in the yyyy/MM/dd pattern;
				// an empty value leaves the field as inflated.
				viewHolder.time.setText(DateUtils.getFormatDateTime(DateUtils.toDate(order.getCreatetime()), "yyyy/MM/dd"));
			}
			// An empty sickness text falls back to a label that points to the consultation
			// details, rather than showing an empty description.
			if(TextUtils.isEmpty(order.getSickness())){
				viewHolder.skn.setText("病情描述：见咨询详情");
			}else{
				viewHolder.skn.setText("病情描述："+order.getSickness());
			}
			// Order types 0, 1 and 2 map to fixed labels; any other value leaves the text as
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
			// Statuses 0 to 6 map to the string resources order_statue0 to order_statue6; other
			// values leave the text as inflated.
			switch(order.getStatus()){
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
			
		
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The status is read at tap time: 0 starts the order on the server and
					// refreshes its row, 3 opens ActivityAdvice with the patient and the order,
					// and any other status opens the chat.
					int status=order.getStatus();
						if(status ==0){
							// The dialog is shown here because StartChatAsyncTask dismisses it in
							// each of its result branches.
							progress.show();
							new StartChatAsyncTask(location).execute(order.getId());
						}else if(status == 3){
					
							PatientInfo patientInfo=order.getPatient();
							Intent intent = new Intent(getActivity(),ActivityAdvice.class);						
							Bundle bundle=new Bundle();
							bundle.putSerializable("patient", patientInfo);
							//私人医生订单
							bundle.putSerializable("adviceorder", (Serializable) orders.get(location));
							intent.putExtras(bundle);
							startActivity(intent);	
						}else{
				    		// The chat partner is built from the order's user, with its name as
				    		// nickname and its bombusername as user name; the order and its id go
				    		// along as extras.
				    		BmobChatUser user = new BmobChatUser();
							user.setNick(order.getUser().getName());
							user.setUsername(order.getUser().getBombusername()); 
							Intent intent = new Intent(getActivity(),ChatActivity.class);
							intent.putExtra("user", user);
							intent.putExtra("orderId", String.valueOf(order.getId()));
							intent.putExtra("order", (Serializable)order);
							startActivity(intent);
				       }
				}
			});
			return view;

		}
	}
	
}
