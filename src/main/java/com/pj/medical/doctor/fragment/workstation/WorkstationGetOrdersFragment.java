/*
 * Shows a doctor the list of unassigned orders and lets the doctor accept one. onCreateView wires
 * the pull-to-refresh list, adapter, labels and listener, and each onStart loads the first page
 * with GetAsyncTask. Pulling down repeats that load, and pulling up runs GetAsyncTask1 to append
 * from the static offset. Confirming a row's accept dialog stores the ids in static fields and
 * runs GetAsyncTask3, which PUTs the acceptance. On code "0" it chains SetGroupid, which PUTs a
 * chat group id and then reloads the list.
 */
package com.pj.medical.doctor.fragment.workstation;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.bean.Order;
import com.pj.medical.patient.bean.OrderReporse;
import com.pj.medical.patient.bean.OrdersReporse;
import com.pj.medical.patient.chat.BmobChatManager;
import com.pj.medical.patient.chat.view.dialog.DialogTips;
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

/*
 * 抢单
 */
public class WorkstationGetOrdersFragment extends Fragment {

	/**
	 * Replaced by getdata and by each accept confirmation; every task's onPostExecute dismisses
	 * whichever instance is current.
	 */
	private ShowProgressDialog progress;
	private CustomApplcation customApplcation = CustomApplcation.getInstance();

	private PullToRefreshListView doctor_workstation_getorders_list;
	/**
	 * The adapter reads this field on every call, so GetAsyncTask can swap in the server's list
	 * object and the rows still follow it.
	 */
	private List<Order> orders = new ArrayList<>();

	/**
	 * Count of orders already shown, sent as the page start by GetAsyncTask1. It is static, so
	 * every instance of this fragment shares one value.
	 */
	private static int offset = 0;

	private MyAdapter myAdapter = new MyAdapter();
	private android.widget.ListView listview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_workstation_getorders,
				container, false);
		// findview must run first because setAdapter, init and setlistener all use the list fields
		// it assigns.
		findview(v);
		setAdapter();
		init();
		setlistener();

		return v;
	}

	private void findview(View v) {
		doctor_workstation_getorders_list = (PullToRefreshListView) v
				.findViewById(R.id.doctor_workstation_getorders_list);
		listview = doctor_workstation_getorders_list.getRefreshableView();
	}

	@Override
	public void onStart() {
		// Runs on every start, so returning to this screen reloads the first page and drops any
		// pages appended before.
		getdata();
		super.onStart();
	}

	private void getdata() {
		progress = ShowProgressDialog.getInstance(getActivity());
		// The pull-to-refresh paths show no dialog of their own, but their tasks still call
		// dismiss on this instance.
		progress.show();
		new GetAsyncTask().execute();
	}

	private void setAdapter() {
		listview.setAdapter(myAdapter);
	}

	private void setlistener() {
		doctor_workstation_getorders_list.setOnRefreshListener(new RefreshListener());
	}

	/*
	 * 初始化
	 */
	private void init() {
		// BOTH enables the header, which triggers onPullDownToRefresh, and the footer, which
		// triggers onPullUpToRefresh.
		doctor_workstation_getorders_list.setMode(PullToRefreshBase.Mode.BOTH);
		// The (true, false) proxy affects only the pull-down header, and the (false, true) proxy
		// below affects only the pull-up footer.
		ILoadingLayout startLabels = doctor_workstation_getorders_list
				.getLoadingLayoutProxy(true, false);

		// 设置下拉相关的文本提示
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));

		// 上拉相关的文本设置
		ILoadingLayout endLabels = doctor_workstation_getorders_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from orders inside getView, so no item or id is exposed
			// through the adapter.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated for each call; convertView is not reused.
			View v = View.inflate(WorkstationGetOrdersFragment.this.getActivity(), R.layout.listview_doctor_workstation_getorders, null);
			CircleImageView doctor_workstation_getorders_image = (CircleImageView) v.findViewById(R.id.doctor_workstation_getorders_image);// 患者头像
			TextView doctor_workstation_getorders_name = (TextView) v.findViewById(R.id.doctor_workstation_getorders_name);// 患者名字
			ImageView doctor_workstation_getorders_sex_im = (ImageView) v.findViewById(R.id.doctor_workstation_getorders_sex_im);// 性别
			TextView doctor_workstation_getorders_age_tv = (TextView) v.findViewById(R.id.doctor_workstation_getorders_age_tv);// 年龄
			TextView doctor_workstation_getorders_desc = (TextView) v.findViewById(R.id.doctor_workstation_getorders_desc);// 描述
			Button doctor_workstation_getorders_bt = (Button) v.findViewById(R.id.doctor_workstation_getorders_bt);// 接单按钮
			TextView create_time = (TextView) v.findViewById(R.id.create_time);

			// Keeps the button from taking focus, so the ListView row itself can still receive
			// touches.
			doctor_workstation_getorders_bt.setFocusable(false);
			
			final Order order = orders.get(position);
			if (order != null) {
				if (order.getPatient() != null) {
					if (order.getPatient().getAvatar() != null) {
						ImageLoaderUtils.getInstances().displayImage(order.getPatient().getAvatar(), doctor_workstation_getorders_image,
										null, null);
					}
					if (!TextUtils.isEmpty(order.getPatient().getName())) {
						// Names longer than four characters are cut to their first four: a
						// six-character name shows only characters 0 to 3.
						if (order.getPatient().getName().length() > 4) {
							doctor_workstation_getorders_name.setText(order.getPatient().getName()
									.subSequence(0, 4));
						} else {
							doctor_workstation_getorders_name.setText(order.getPatient().getName());
						}
					}

					// Sex 0 picks the mail drawable and 1 the femail drawable; any other value
					// leaves the layout's own image.
					switch (order.getPatient().getSex()) {
					case 0:
						doctor_workstation_getorders_sex_im.setImageResource(R.drawable.mail);
						break;
					case 1:
						doctor_workstation_getorders_sex_im
								.setImageResource(R.drawable.femail);

						break;

					default:
						break;
					}
					String br = order.getPatient().getBirthday();
					if (br != null) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
						// If the birthday does not parse, the exception is only printed and the
						// age text stays as inflated.
						try {
							Date date = sdf.parse(br);
							doctor_workstation_getorders_age_tv.setText(GetAge.getAge(date));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
				doctor_workstation_getorders_desc.setText("病情描述："
						+ order.getSickness());
				
				// The server time string is converted by DateUtils and shown as, for example,
				// 2020/01/05 08:30.
				if(!TextUtils.isEmpty(order.getCreatetime())){
					create_time.setText(DateUtils.getFormatDateTime(DateUtils.toDate(order.getCreatetime()), "yyyy/MM/dd HH:mm"));
				}

				doctor_workstation_getorders_bt.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The dialog shows the sickness text with the buttons 接单 and 取消. Its title
						// is the patient name plus 的详情描述; with no patient, String.valueOf gives
						// "null" as the name.
						DialogTips  dialog=new DialogTips(WorkstationGetOrdersFragment.this.getActivity(), order.getSickness(), "接单", "取消", new StringBuilder(String.valueOf(order.getPatient() == null ? null : order.getPatient().getName())).append("的详情描述").toString(), true);
						dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// GetAsyncTask3 reads the target through these static fields, not
								// through the order it is given, so they must be set before
								// execute.
								orderID = order.getId();
								doctorID = customApplcation.getDoctor().getId();
								// The dialog is fetched here but not shown; GetAsyncTask3
								// dismisses it when the PUT returns.
								progress=ShowProgressDialog.getInstance(WorkstationGetOrdersFragment.this.getActivity());
								new GetAsyncTask3(order).execute();
								
							}
						});
						dialog.SetOnCancelListener(new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				});
			}

			return v;
		}

	}

	/*
	 * 抢单
	 */
	private static long doctorID = 0;
	/**
	 * Holds the order most recently confirmed in the dialog; together with doctorID it forms the
	 * accept URL.
	 */
	private static long orderID = 0;

	/**
	 * Sends the acceptance for orderID by doctorID as a PUT with no body.
	 */
	private class GetAsyncTask3 extends AsyncTask<String, String, String> {

		private Order order;

		public GetAsyncTask3(Order order) {
			super();
			this.order = order;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("accept" + result);
			// "error" is the result handled as a failure to reach the server. Any other result is
			// parsed as JSON.
			// A screen left while the request ran shows no toast, but an accepted order still
			// goes on to get its chat group id.
			if ("error".equals(result)) {// 未连接到服务器
				progress.dismiss();
				if (isAdded()) {
					Toast.makeText(getActivity(), R.string.get_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}

			} else {
				Gson gson = new Gson();
				MyReporse myReporse = gson.fromJson(result, MyReporse.class);
				// Code "0" means the order was taken. The same JSON is parsed again as
				// OrderReporse to get the accepted order, whose user and doctor SetGroupid needs.
				if ("0".equals(myReporse.getCode())) {// 抢单成功
					progress.dismiss();
					OrderReporse orderReporse = gson.fromJson(result,OrderReporse.class);
					Order order = orderReporse.getObject();
					// The order id becomes SetGroupid's params[0].
					new SetGroupid(order).execute(String.valueOf(order.getId()));
					
				} else if ("3000005".equals(myReporse.getCode())) {
					progress.dismiss();
					if (isAdded()) {
						Toast.makeText(getActivity(), myReporse.getMsg(), Integer.parseInt(getString(R.string.toast_time))).show();
					}
				} else {
					progress.dismiss();
					if (isAdded()) {
						Toast.makeText(getActivity(), myReporse.getMsg(), Integer.parseInt(getString(R.string.toast_time))).show();
					}
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {

			// Clears the shared page offset; the reload that follows a successful accept sets it
			// again.
			offset = 0;
			String path = "api/order/" + orderID
					+ "/accept?doctorID=" + doctorID;
			String reporse = HttpConnect.connectByput(null, path,
					SetHttpHeader.header(WorkstationGetOrdersFragment.this
							.getActivity()));
			return reporse;
		}

	}

	/*
	 * 获取数据
	 */

	private class GetAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			// The screen was left while the request ran: nothing is left to show the answer on.
			if (!isAdded()) {
				return;
			}
			System.out.println(result);
			if ("error".equals(result)) {// 未连接到服务器
				progress.dismiss();
				doctor_workstation_getorders_list.onRefreshComplete();
				Toast.makeText(getActivity(), R.string.get_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();

			} else {
				Gson gson = new Gson();
				MyReporse myReporse = gson.fromJson(result, MyReporse.class);
				// Code "0" with a null object is the empty case: the list is cleared and the
				// no-orders message is shown.
				if ("0".equals(myReporse.getCode())) {
					// When code is "0" and the object is null, the list is emptied and the empty
					// message is shown.
					if (myReporse.getObject() == null) {
						orders.clear();
						myAdapter.notifyDataSetChanged();
						progress.dismiss();
						doctor_workstation_getorders_list.onRefreshComplete();
						Toast.makeText(WorkstationGetOrdersFragment.this
								.getActivity(), "暂时没有适合您的订单！", Integer
								.parseInt(getString(R.string.toast_time)))
								.show();
					}else{
					OrdersReporse ordersReporse = gson.fromJson(result,OrdersReporse.class);
					orders.clear();
					// The old list is replaced by the server's. With 10 orders returned, offset
					// becomes 10, and the next pull-up asks for offset=10.
					orders = ordersReporse.getObject();
					offset = orders.size();
					myAdapter.notifyDataSetChanged();
					doctor_workstation_getorders_list.onRefreshComplete();
					progress.dismiss();
					}
				} else {
					progress.dismiss();
					doctor_workstation_getorders_list.onRefreshComplete();
					Toast.makeText(WorkstationGetOrdersFragment.this
							.getActivity(), "暂时没有适合您的订单！", Integer
							.parseInt(getString(R.string.toast_time)))
							.show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {

			// Reset before the path is built, so this task always requests the first page.
			offset = 0;
			String path = "api/order/freeorders?offset=" + offset;
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(WorkstationGetOrdersFragment.this.getActivity()));
			return reporse;
		}
	}

	/*
	 * 获取数据
	 */

	private class GetAsyncTask1 extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			// The screen was left while the request ran: nothing is left to show the answer on.
			if (!isAdded()) {
				return;
			}
			System.out.println(result);
			if ("error".equals(result)) {// 未连接到服务器
				progress.dismiss();
				doctor_workstation_getorders_list.onRefreshComplete();
				Toast.makeText(getActivity(), R.string.get_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();

			} else {
				Gson gson = new Gson();
				OrdersReporse ordersReporse = gson.fromJson(result,
						OrdersReporse.class);
				if ("0".equals(ordersReporse.getCode())) {
					if (ordersReporse.getObject() != null) {
						// Appends the next page. With 10 shown and 10 returned, offset becomes 20.
						// A null object leaves both the list and offset unchanged.
						orders.addAll(ordersReporse.getObject());
					}
					offset = orders.size();
					myAdapter.notifyDataSetChanged();
					doctor_workstation_getorders_list.onRefreshComplete();
					progress.dismiss();
				} else {
					progress.dismiss();
					doctor_workstation_getorders_list.onRefreshComplete();
					Toast.makeText(getActivity(), R.string.get_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// Uses offset as left by the last load, so results come after the orders already
			// shown.
			String path = "api/order/freeorders?offset=" + offset;
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(WorkstationGetOrdersFragment.this
							.getActivity()));
			return reporse;
		}
	}

	/*
	 * 监听器
	 */
	private class RefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Reloads from offset 0 and replaces the list.
			new GetAsyncTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Fetches the page after the shown orders and appends it.
			new GetAsyncTask1().execute();
		}
	}

	private class SetGroupid extends AsyncTask<String, String, String> {

		private Order order;

		public SetGroupid(Order order) {
			super();
			this.order = order;
		}

		@Override
		protected String doInBackground(String... params) {
			String orderid = params[0];
			// The group id joins the user's Bombusername, the doctor's Bombusername and the order
			// id. For example, "ab", "cd" and order 42 give "abcd42"; a null name turns into the
			// text "null".
			String groupId = String.valueOf(order.getUser().getBombusername())
					+ String.valueOf(order.getDoctor().getBombusername())
					+ String.valueOf(orderid);
			String path = "api/order/" + orderid + "/groupid?groupid=" + groupId;
			System.out.println(path);
			// The group id is sent as a query parameter of a PUT with an empty body.
			String reporse = HttpConnect.connectByput2("", path, SetHttpHeader.header(WorkstationGetOrdersFragment.this.getActivity()),null);
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The screen was left while the request ran: nothing is left to show the answer on.
			if (!isAdded()) {
				return;
			}
			// Any result other than "error" counts as success. GetAsyncTask3 already dismissed the
			// progress before this task ran, so an "error" result is only printed.
			if (!"error".equals(result)) {
				// Obtains the chat manager for this activity before success is reported.
				BmobChatManager.getInstance(WorkstationGetOrdersFragment.this.getActivity());
				progress.dismiss();
				Toast.makeText(WorkstationGetOrdersFragment.this.getActivity(), "接单成功", Integer.parseInt(getString(R.string.toast_time))).show();
				// Reloads from offset 0 so the order just taken can be cleared from the list;
				// GetAsyncTask dismisses the progress again when it returns.
				new GetAsyncTask().execute();
			}
			
			System.out.println(result);
		}

	}
}
