/*
 * Lists the patient's queue entries, one row per doctor. Each row shows the entry's position in
 * that doctor's queue and lets the patient postpone, reactivate or cancel the entry, or open its
 * order. Two background tasks fetch api/queue and api/queue/pos in parallel into the fields
 * patientQueueing and ratings, and the adapter combines the two whenever either arrives. Pull-down
 * refresh and every successful status change restart both fetches. A row click fetches the full
 * order and opens the order details screen with it. One progress dialog field is shared by all
 * tasks: it is shown before work starts and dismissed in the result handlers.
 */
package com.pj.medical.patient.activity.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.activity.OrderDetailsActivity;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.bean.Order;
import com.pj.medical.patient.bean.OrderReporse;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.bean.PatientQueue;
import com.pj.medical.patient.bean.PatientQueueReporse;
import com.pj.medical.patient.bean.QueuePO;
import com.pj.medical.patient.bean.QueuePOsReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的排队
 * 
 * @Description: 显示我排队的所有医生
 */
@SuppressLint("NewApi")
public class MyQueuingActivity extends FragmentActivity implements
		OnClickListener {

	private PullToRefreshListView my_quening_listview;
	private ListView myListview;
	private MyAdapter myAdapter;
	private ImageView my_queue_title_return_bt;
	// 用户排队集合
	private List<PatientQueue> patientQueueing = new ArrayList<PatientQueue>();
	/**
	 * Reassigned each time work starts; a result handler dismisses whichever instance the field
	 * holds at that moment.
	 */
	private ShowProgressDialog progressDialog;
	// 排名
	private Map<Long, List<QueuePO>> ratings;
	// 接收从上一个页面传过来的值
	private int myQueuing;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_my_queuing);
		// findview must run before setadapter and init, which use my_quening_listview, and
		// setadapter must run before setlistener, which needs myListview.
		findview();
		setadapter();
		init();
		getdata();
		setlistener();
	}

	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics SDK can track time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void findview() {
		my_quening_listview = (PullToRefreshListView) findViewById(R.id.my_quening_listview);
		my_queue_title_return_bt = (ImageView) findViewById(R.id.my_queue_title_return_bt);

	}

	/**
	 * 获取数据并显示进度框
	 */
	private void getdata() {
		// This dialog is dismissed by GetMyQueningAsyncTask's result handler, not by GetRankings.
		progressDialog = ShowProgressDialog.getInstance(this);
		progressDialog.show();
		// 获取医生轮候
		new GetMyQueningAsyncTask().execute("0");
		// 获取排名
		new GetRankings().execute();
		// 获取从上个页面传过来的值
		Intent intent = getIntent();
		// Defaults to -1 when the starting intent carries no such extra.
		myQueuing = intent.getIntExtra("myQueuing", -1);
	}

	private void setadapter() {
		// The adapter is attached to the inner ListView hosted by the pull-to-refresh wrapper, not
		// to the wrapper itself.
		myListview = my_quening_listview.getRefreshableView();
		myAdapter = new MyAdapter();
		myListview.setAdapter(myAdapter);
	}

	/**
	 * listview下拉刷新的设置
	 */
	private void init() {
		// Only pull-down refresh is enabled, so onPullUpToRefresh is not reached with this mode.
		my_quening_listview.setMode(Mode.PULL_FROM_START);
		ILoadingLayout startLabels = my_quening_listview
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));// 下来达到一定距离时，显示的提示
	}

	/**
	 * 给ListView 设置事件
	 */
	private void setlistener() {
		// listview下拉刷新调用监听器
		my_quening_listview
				.setOnRefreshListener(new ListviewOnRefreshListener2());
		my_queue_title_return_bt.setOnClickListener(this);
		my_quening_listview.onRefreshComplete();
		// 点击每个listview的监听
		myListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is reduced by one before indexing patientQueueing, so the row
				// at position 1 opens the order of the first entry.
				progressDialog = ShowProgressDialog
						.getInstance(MyQueuingActivity.this);
				progressDialog.show();
				// 点击得到这个订单的所有信息
				new GetOrder().execute(patientQueueing.get(position - 1)
						.getOrderid());
			}
		});
	}

	/**
	 * listview上拉或者下拉加载的事件
	 */
	private class ListviewOnRefreshListener2 implements
			OnRefreshListener2<ListView> {

		/**
		 * Restarts both fetches; GetMyQueningAsyncTask ends the refresh animation in every branch,
		 * while GetRankings ends it only on success.
		 */
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// 获取医生轮候
			new GetMyQueningAsyncTask().execute("0");
			// 获取排名
			new GetRankings().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.my_queue_title_return_bt:
			finish();
			break;
		}
	}

	/**
	 * 医生在轮候中列表
	 */
	private class GetMyQueningAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			// The HTTP helper's result is compared with the literal "error" to detect a failed
			// request; that branch clears the dialog and the refresh state and shows a toast whose
			// duration is parsed from a string resource.
			if ("error".equals(result)) {
				progressDialog.dismiss();
				my_quening_listview.onRefreshComplete();
				Toast.makeText(
						getApplicationContext(),
						R.string.get_my_quening_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				// 把数据转成bean
				Gson gson = new Gson();
				PatientQueueReporse reporse = gson.fromJson(result,
						PatientQueueReporse.class);
				// Code "0" means success; a null object keeps the previous list on screen instead
				// of clearing it.
				if (reporse.getCode().equals("0")) {
					if(reporse.getObject()!=null){
					patientQueueing =  reporse.getObject();
					myAdapter.notifyDataSetChanged();
					System.out.println(patientQueueing);
				}
					my_quening_listview.onRefreshComplete();
					progressDialog.dismiss();
				} else {
					progressDialog.dismiss();
					my_quening_listview.onRefreshComplete();
					Toast.makeText(
							getApplicationContext(),
							R.string.get_my_quening_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}

			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// Type "0" selects the queue list; any other value selects the rankings endpoint that
			// GetRankings also calls.
			String type = params[0];
			// 请求http轮询的接口
			String path;
			// type为0时获取轮候列表，否则获取排名
			if ("0".equals(type)) {
				path = "api/queue";
			} else {
				path = "api/queue/pos";
			}
			// 获取http请求结果
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader
					.header(getApplicationContext()));
			return reporse;
		}

	}

	/**
	 * 获取订单详情
	 */
	private class GetOrder extends AsyncTask<Long, String, String> {

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			// The dialog is dismissed before parsing, so a failed request or a non-zero code
			// leaves the user on this list without a message.
			progressDialog.dismiss();
			if (!"error".equals(result)) {
				Gson gson = new Gson();
				OrderReporse orderReporse = gson.fromJson(result,
						OrderReporse.class);
				// 根据订单id获取一个订单信息正确返回
				if ("0".equals(orderReporse.getCode())) {
					// 得到订单信息
					Order order = orderReporse.getObject();
					Intent intent = new Intent(getApplicationContext(),
							OrderDetailsActivity.class);
					Bundle bundle = new Bundle();
					// The whole Order is passed as a Serializable extra under the key "order".
					bundle.putSerializable("order", order);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(Long... params) {
			long id = params[0];
			// 请求订单的接口
			String path = "api/order/" + id;
			System.out.println(path);
			// 获取http请求结果
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader
					.header(getApplicationContext()));
			return reporse;
		}

	}

	/**
	 * 列表中的适配器
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the field on every call, so the lists the tasks assign are picked up after
			// notifyDataSetChanged.
			return patientQueueing.size();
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
					R.layout.listview_my_queuing, null);
			CircleImageView my_queuing_doctor_image = (CircleImageView) v
					.findViewById(R.id.my_queuing_doctor_image);
			final ImageView my_queuing_doctor_state_image = (ImageView) v
					.findViewById(R.id.my_queuing_doctor_state_image);
			TextView my_queuing_doctor_state_tv = (TextView) v
					.findViewById(R.id.my_queuing_doctor_state_tv);
			TextView my_quening_doctor_name = (TextView) v
					.findViewById(R.id.my_quening_doctor_name);
			TextView my_quening_doctor_Title = (TextView) v
					.findViewById(R.id.my_quening_doctor_Title);
			TextView my_quening_doctor_hospital = (TextView) v
					.findViewById(R.id.my_quening_doctor_hospital);
			TextView my_quening_doctor_department = (TextView) v
					.findViewById(R.id.my_quening_doctor_department);
			TextView my_quening_Patient_name = (TextView) v
					.findViewById(R.id.my_quening_Patient_name);
			TextView my_quening_ranking = (TextView) v
					.findViewById(R.id.my_quening_ranking);
			RatingBar my_queue_doctor_rating = (RatingBar) v
					.findViewById(R.id.my_queue_doctor_rating);
			Button delayed = (Button) v.findViewById(R.id.wating_order);
			Button cancel_order = (Button) v.findViewById(R.id.cancel_order);
			// 得到当前位置的正在排队的用户
			final PatientQueue patientQueue = patientQueueing.get(position);
			// 把医生信息提取出来
			Doctor doctor = patientQueue.getDoctor();
			PatientInfo patientInfo = patientQueue.getPatient();
			// 有头像再去加载
			if (doctor.getAvatar() != null && !"".equals(doctor.getAvatar())) {
				// 加载头像
				ImageLoaderUtils.getInstances().displayImage(
						doctor.getAvatar(), my_queuing_doctor_image, null, null);
			}
			// 医生名字
			my_quening_doctor_name.setText(doctor.getName());
			// 医生职称
			switch (doctor.getGrade()) {
			// Grades 0 to 3 map to title strings; any other grade leaves the layout's default
			// text.
			case 0:
				my_quening_doctor_Title
						.setText(getString(R.string.doctor_title0));
				break;
			case 1:
				my_quening_doctor_Title
						.setText(getString(R.string.doctor_title1));
				break;
			case 2:
				my_quening_doctor_Title
						.setText(getString(R.string.doctor_title2));
				break;
			case 3:
				my_quening_doctor_Title
						.setText(getString(R.string.doctor_title3));
				break;
			}
			// 医生所在科室以及医院
			if (doctor.getDepartment() != null
					&& doctor.getDepartment().getHospital() != null) {
				// Hospital and department names are joined by two backspace characters; without a
				// department or hospital, the text stays as inflated.
				my_quening_doctor_hospital.setText(doctor.getDepartment()
						.getHospital().getName()
						+ "\b\b"
						+ doctor.getDepartment().getName());
			}
			// 患者姓名
			if (patientInfo.getName().length() >= 4) {
				// Names of four or more characters are cut to their first four, e.g. a
				// six-character name shows only its first four characters.
				my_quening_Patient_name.setText(patientInfo.getName()
						.subSequence(0, 4));
			} else {
				my_quening_Patient_name.setText(patientInfo.getName());
			}
			if (ratings != null) {

				// Looks up this doctor's queue by doctor id; a null list, or no order id that
				// matches, leaves the rank text unset.
				List<QueuePO> queuePOs = ratings.get(doctor.getId());

				long orderid = patientQueue.getOrderid();
				if (queuePOs != null) {
					for (int j = 0; j < queuePOs.size(); j++) {
						// The rank is the one-based index of this order in the doctor's list, e.g.
						// a match at index 2 shows 3.
						if (orderid == queuePOs.get(j).getId()) {
							// 设置排名数字
							my_quening_ranking.setText(j + 1 + "");
							break;
						} 
					}

				}

			}
			if (doctor.getProfiler() != null) {// 雷达图不为空
				// The profiler rating is divided by 20 and cut to its leading digit to give whole
				// stars, e.g. 87 becomes 4.35, then "4", then 4 stars.
				double i = doctor.getProfiler().getRating() / 20.0;// 平均值
				String j = String.valueOf(i);
				j = j.substring(0, 1);
				my_queue_doctor_rating.setRating(Integer.parseInt(j));
			}

			if (doctor.getOnline() != null) {

				// 医生的状态
				switch (doctor.getOnline().getOnline()) {
				// Only status 1 uses the online drawable; 0, 2 and 3 differ in text only, and any
				// other value keeps the layout defaults.
				case 0:
					my_queuing_doctor_state_tv.setText(R.string.offline);
					my_queuing_doctor_state_image
							.setImageResource(R.drawable.notonline);
					break;
				case 1:
					my_queuing_doctor_state_tv.setText(R.string.online);
					my_queuing_doctor_state_image
							.setImageResource(R.drawable.online);
					break;
				case 2:
					my_queuing_doctor_state_tv.setText(R.string.notonline);
					my_queuing_doctor_state_image
							.setImageResource(R.drawable.notonline);
					break;
				case 3:
					my_queuing_doctor_state_tv.setText(R.string.busy);
					my_queuing_doctor_state_image
							.setImageResource(R.drawable.notonline);
					break;
				default:
					break;

				}

			}
			// 为推迟按钮设置文本
			if (patientQueue.getStatus() == 0) {
				// Status 0 offers postpone and status 2 offers activate; other statuses keep the
				// button's layout text.
				delayed.setText("推迟");
			} else if (patientQueue.getStatus() == 2) {
				delayed.setText("激活");
			}
			// 推迟按钮的监听
			delayed.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					progressDialog = ShowProgressDialog
							.getInstance(MyQueuingActivity.this);
					progressDialog.show();
					String statues = "";
					// Toggles between statuses 0 and 2; for any other status an empty status value
					// is sent.
					if (patientQueue.getStatus() == 0) {
						statues = "2";
					} else if (patientQueue.getStatus() == 2) {
						statues = "0";
					}

					new SetStatuesAsyncTask().execute(patientQueue
							.getOrderid() + "", statues);
				}
			});
			cancel_order.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					progressDialog = ShowProgressDialog
							.getInstance(MyQueuingActivity.this);
					progressDialog.show();
					// Cancelling sends status 6 for this order.
					new SetStatuesAsyncTask().execute(patientQueue.getOrderid()
							+ "", "6");
				}
			});
			return v;
		}
	}

	/**
	 * 推迟、激活或者取消订单
	 */
	private class SetStatuesAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			if (!"error".equals(result)) {
				// 把数据转成bean
				Gson gson = new Gson();
				MyReporse myReporse = gson.fromJson(result, MyReporse.class);
				// On success the dialog stays up, and the GetMyQueningAsyncTask started here
				// dismisses it when the refreshed list arrives; the server's message is toasted in
				// both cases.
				if ("0".equals(myReporse.getCode())) {
					// 获取医生轮候
					new GetMyQueningAsyncTask().execute("0");
					// 获取排名
					new GetRankings().execute();
					Toast.makeText(getApplicationContext(), myReporse.getMsg(),
							Integer.parseInt(getString(R.string.toast_time))).show();
				} else {
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), myReporse.getMsg(),
							Integer.parseInt(getString(R.string.toast_time))).show();
				}
			} else {
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String orderid = params[0];
			// For example, order 15 with status 2 gives api/order/15/status?status=2, sent through
			// connectByput.
			String statues = params[1];
			// 请求修改订单状态的接口
			String path = "api/order/" + orderid + "/status?status=" + statues;
			// 获取http请求结果
			String reporse = HttpConnect.connectByput("", path, SetHttpHeader
					.header(getApplicationContext()));
			return reporse;
		}
	}

	/**
	 * 获取排名
	 */
	private class GetRankings extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			if (!"error".equals(result)) {
				Gson gson = new Gson();
				QueuePOsReporse reporse = gson.fromJson(result,
						QueuePOsReporse.class);
				// On success the new map replaces the old one and rows are redrawn with ranks; a
				// failure keeps the previous ranks and leaves the dialog to the queue task.
				if ("0".equals(reporse.getCode())) {
					ratings = reporse.getObject();
					myAdapter.notifyDataSetChanged();
					my_quening_listview.onRefreshComplete();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// 请求http轮询的接口
			String path = "api/queue/pos";
			// 获取http请求结果
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader
					.header(getApplicationContext()));
			return reporse;
		}
	}
}
