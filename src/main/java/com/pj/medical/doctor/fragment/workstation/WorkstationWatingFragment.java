/*
 * Shows a paged list of the doctor's waiting orders and starts an order when it is tapped.
 * GetAsyncTask reloads the first page on every onStart and on pull-down, and LoadMoreAsyncTask
 * appends the next page on pull-up. Both tasks hand their reply to parse, which ends the refresh
 * animation and the progress dialog before it checks the code. The static offset is shared by both
 * tasks: it is reset to 0 for a reload and set to the list size after each successful load. A tap
 * sends the order id to StartChatAsyncTask, which calls the start endpoint and opens ChatActivity
 * with a chat user built from the returned order.
 */
package com.pj.medical.doctor.fragment.workstation;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.pj.medical.patient.bean.Order;
import com.pj.medical.patient.bean.OrderReporse;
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
import java.util.List;

/*
 * 待就诊: the doctor's orders waiting to be answered (status 0). A tap starts the order and opens
 * the chat with its user.
 */
public class WorkstationWatingFragment extends Fragment {
	/**
	 * Static, so it outlives this fragment and is shared by every instance. It holds the number of
	 * orders already loaded, which is also the offset of the next request.
	 */
	private static int offset = 0;
	private PullToRefreshListView doctor_workstation_wating_list;
	private ListView listview;
	/**
	 * Assigned in onStart; parse and the item click both use it, so both rely on onStart having
	 * run first.
	 */
	private ShowProgressDialog progress;
	/**
	 * A reload replaces this list as a whole and load-more appends to it. The adapter reads the
	 * field directly, so notifyDataSetChanged must follow each change.
	 */
	private List<Order> orders = new ArrayList<Order>();
	/**
	 * The adapter reads the field orders rather than a copy, so it sees the new list after a
	 * reload swaps it in.
	 */
	private MyAdapter myAdapter = new MyAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_workstation_wating, container, false);
		doctor_workstation_wating_list = (PullToRefreshListView) v
				.findViewById(R.id.doctor_workstation_wating_list);
		listview = doctor_workstation_wating_list.getRefreshableView();
		// The adapter is set on the inner ListView, so positions reported by its item listener
		// count the header row.
		listview.setAdapter(myAdapter);
		init();
		setlistener();
		return v;
	}

	@Override
	public void onStart() {
		// Reloaded on every start, so an order answered in the chat leaves the list.
		progress = ShowProgressDialog.getInstance(getActivity());
		// parse dismisses the dialog once the reload's reply is handled.
		progress.show();
		new GetAsyncTask().execute();
		super.onStart();
	}

	private void init() {
		// BOTH turns on pull-down, which reloads, and pull-up, which loads the next page;
		// RefreshListener maps each to its task.
		doctor_workstation_wating_list.setMode(PullToRefreshBase.Mode.BOTH);
		// The arguments (true, false) pick the header labels only; (false, true) below picks the
		// footer labels.
		ILoadingLayout startLabels = doctor_workstation_wating_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));
		ILoadingLayout endLabels = doctor_workstation_wating_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));
	}

	private void setlistener() {
		doctor_workstation_wating_list.setOnRefreshListener(new RefreshListener());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the pull-to-refresh header occupies the first position
				progress.show();
				// Tapping the first order gives position 1 and reads orders.get(0). The dialog
				// shown above is dismissed in StartChatAsyncTask's onPostExecute.
				new StartChatAsyncTask().execute(orders.get(position - 1).getId());
			}
		});
	}

	private class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-down restarts from the first page and drops what was loaded before.
			new GetAsyncTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-up asks for the next 20 orders, starting at the current offset.
			new LoadMoreAsyncTask().execute();
		}
	}

	/** 第一页 */
	private class GetAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// offset is reset on the background thread before the path is built, so a reload
			// always asks for offset=0.
			offset = 0;
			// The page size is 20: after a full first page, offset becomes 20 and the next pull-up
			// asks for offset=20&limit=20.
			String path = "api/order/doctororders?offset=" + offset + "&limit=20&status=0";
			return HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
		}

		@Override
		protected void onPostExecute(String result) {
			// The screen was left while the request ran: nothing is left to show the answer on.
			if (!isAdded()) {
				return;
			}
			OrdersReporse reporse = parse(result);
			if (reporse != null) {
				// A null list in a successful reply is replaced with an empty one, so getCount and
				// a later addAll never meet null.
				orders = reporse.getObject() == null ? new ArrayList<Order>() : reporse.getObject();
				// The next page starts after what is shown: 20 orders give offset 20, and 7 orders
				// give offset 7.
				offset = orders.size();
				myAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}

	/** 上拉加载 */
	private class LoadMoreAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// Reads offset as the last successful load left it.
			String path = "api/order/doctororders?offset=" + offset + "&limit=20&status=0";
			return HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
		}

		@Override
		protected void onPostExecute(String result) {
			// The screen was left while the request ran: nothing is left to show the answer on.
			if (!isAdded()) {
				return;
			}
			OrdersReporse reporse = parse(result);
			// A failed or empty reply leaves orders and offset unchanged, so the next pull-up asks
			// for the same offset again.
			if (reporse != null && reporse.getObject() != null) {
				orders.addAll(reporse.getObject());
				// Appending 20 orders to 20 moves offset to 40.
				offset = orders.size();
				myAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}

	/** Ends the refresh and the dialog; returns the list reply on code "0", else toasts and returns null. */
	private OrdersReporse parse(String result) {
		// These two calls run first on every path, so the pull animation and the dialog both end
		// once a reply reaches this method.
		doctor_workstation_wating_list.onRefreshComplete();
		progress.dismiss();
		if (!"error".equals(result)) {
			// Any reply other than the literal "error" is parsed as JSON into the list reply type.
			OrdersReporse reporse = new Gson().fromJson(result, OrdersReporse.class);
			if ("0".equals(reporse.getCode())) {
				return reporse;
			}
		}
		// The toast length comes from a string resource parsed as an int, so that resource must
		// hold only digits.
		Toast.makeText(getActivity(), R.string.get_error,
				Integer.parseInt(getString(R.string.toast_time))).show();
		// null tells both callers to leave the list and offset as they are.
		return null;
	}

	/** 开始就诊, then chat with the order's user */
	private class StartChatAsyncTask extends AsyncTask<Long, String, String> {
		@Override
		protected String doInBackground(Long... params) {
			// Sends a PUT with an empty body; order 42 gives api/order/42/start.
			String path = "api/order/" + params[0] + "/start";
			return HttpConnect.connectByput("", path, SetHttpHeader.header(getActivity()));
		}

		@Override
		protected void onPostExecute(String result) {
			// The screen was left while the request ran: nothing is left to show the answer on.
			if (!isAdded()) {
				return;
			}
			// The dialog is dismissed here rather than through parse, because this reply is a
			// single order, not a list.
			progress.dismiss();
			// "error" maps to null, so both kinds of failure share the toast branch.
			OrderReporse reporse = "error".equals(result) ? null
					: new Gson().fromJson(result, OrderReporse.class);
			if (reporse != null && "0".equals(reporse.getCode())) {
				Order order = reporse.getObject();
				// The chat peer comes from the returned order's user: its name becomes the nick
				// and its bombusername becomes the chat username.
				BmobChatUser user = new BmobChatUser();
				user.setNick(order.getUser().getName());
				user.setUsername(order.getUser().getBombusername());
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("user", user);
				// The id is passed as a String, and the whole order is passed as well.
				intent.putExtra("orderId", String.valueOf(order.getId()));
				intent.putExtra("order", order);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), R.string.get_error,
						Integer.parseInt(getString(R.string.toast_time))).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Rows are built only from orders. getItem and getItemId return fixed placeholders, so callers
	 * index orders themselves, as the click listener does.
	 */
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is never reused.
			View v = LayoutInflater.from(getActivity()).inflate(
					R.layout.listview_doctor_workstation_wating, null);
			CircleImageView image = (CircleImageView) v.findViewById(R.id.doctor_workstation_wating_patient_image);
			TextView name = (TextView) v.findViewById(R.id.doctor_workstation_wating_patient_name);
			ImageView sex = (ImageView) v.findViewById(R.id.doctor_workstation_wating_patient_sex_im);
			TextView age = (TextView) v.findViewById(R.id.doctor_workstation_wating_patient_age_tv);
			TextView type = (TextView) v.findViewById(R.id.doctor_workstation_wating_order_type);
			TextView skn = (TextView) v.findViewById(R.id.skn);
			TextView time = (TextView) v.findViewById(R.id.time);
			TextView statues = (TextView) v.findViewById(R.id.statues);
			Order order = orders.get(position);
			// The patient fields are filled only when a patient is attached; otherwise the row
			// keeps the layout's defaults.
			if (order.getPatient() != null) {
				if (order.getPatient().getAvatar() != null) {
					ImageLoaderUtils.getInstances().displayImage(order.getPatient().getAvatar(), image, null, null);
				}
				String n = order.getPatient().getName();
				if (!TextUtils.isEmpty(n)) {
					// A name longer than 4 characters is cut: a 6-character name shows its first 4
					// followed by "...".
					name.setText(n.length() > 4 ? n.subSequence(0, 4) + "..." : n);
				}
				// Sex values 0 and 1 pick the two icons; any other value leaves the layout's
				// default image.
				switch (order.getPatient().getSex()) {
				case 0:
					sex.setImageResource(R.drawable.mail);
					break;
				case 1:
					sex.setImageResource(R.drawable.femail);
					break;
				}
				String br = order.getPatient().getBirthday();
				if (br != null) {
					try {
						// The pattern ends with a space. If parsing fails, the stack trace is
						// printed and the age text is left as laid out.
						age.setText(GetAge.getAge(new SimpleDateFormat("yyyy-MM-dd ").parse(br)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// An empty or null createtime leaves the time field blank.
			if (!TextUtils.isEmpty(order.getCreatetime())) {
				time.setText(DateUtils.getFormatDateTime(DateUtils.toDate(order.getCreatetime()), "yyyy/MM/dd HH:mm"));
			}
			// An empty sickness shows a fixed hint instead of a bare label.
			skn.setText(TextUtils.isEmpty(order.getSickness()) ? "病情描述：见咨询详情" : "病情描述：" + order.getSickness());
			// Order types 0, 1 and 2 get labels; any other value leaves the type text as laid out.
			switch (order.getOrdertype()) {
			case 0:
				type.setText("免费咨询");
				break;
			case 1:
				type.setText("图文咨询");
				break;
			case 2:
				type.setText("私人医生");
				break;
			}
			// Every row shows the status-0 text, which matches the status=0 filter in both list
			// queries.
			statues.setText(R.string.order_statue0);
			return v;
		}
	}
}
