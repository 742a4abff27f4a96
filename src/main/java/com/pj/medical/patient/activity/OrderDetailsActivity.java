/*
 * Shows one order's details to the patient and lets them act on it. onCreate reads the serialized
 * Order from the intent, fills the doctor, patient, status, type and price views, and attaches the
 * status-timeline adapter. Each onStart then fetches fresh details in GetOrdeDetail, which
 * replaces order, doctor, patient and conclusion, resets buttons and rebuilds the timeline. Clicks
 * either change the order status through SetStatuesAsyncTask, which re-runs GetOrdeDetail on
 * success, or open payment, chat, advice or evaluation screens. The static waitState and lastState
 * fields carry what the wait and last buttons do between the status switches that set them and
 * onClick, which reads them.
 */
package com.pj.medical.patient.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.im.bean.BmobChatUser;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.patient.PatientEvaluationActivity;
import com.pj.medical.patient.activity.main.PayActivity;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.bean.Order;
import com.pj.medical.patient.bean.OrderConclusion;
import com.pj.medical.patient.bean.OrderDetailsReporse;
import com.pj.medical.patient.bean.OrderExecuteLog;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.bean.PatientQueue;
import com.pj.medical.patient.chat.ui.ChatActivity;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.tools.Utility;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 订单详情页面
 *
 */
@SuppressLint("NewApi")
public class OrderDetailsActivity extends FragmentActivity implements View.OnClickListener {
	private Button wating_order, cancel_order, viewing_session, view_recommendation, order_details_last;// 按钮
	private TextView order_details_doctor_name, order_details_patient_name, order_details_satues, order_type, order_money,
			order_details_doctor_state_tv, order_details_doctor_Title, order_details_doctor_hospital,
			order_details_doctor_department;// 文本Textview
	private RatingBar order_details_doctor_rating;// 医生星级
	private CircleImageView order_details_doctor_image;// 医生头像
	private ImageView order_details_title_return_bt, order_details_doctor_state_image;
	private ListView order_statues_time_li;// listview 显示订单状态
	private MyAdaper myAdapter;// 订单状态适配器
	/**
	 * Static, so the value is shared by every instance of this screen. It is set by setview, by
	 * GetOrdeDetail, by the cancel dialog and by SetStatuesAsyncTask after a successful change;
	 * onClick reads it to choose the request.
	 */
	private static int waitState = 0;// 用于判断是否是设置等待还是激活接诊
	// 0等待
	// 1激活
	// 3取消订单
	private OrderConclusion orderConclusion;

	// 判断是哪一种状况
	// 0进入对话
	// 1评价
	// 2无操作
	private static int lastState = 0;// 判断最后了的状态是哪种情况
	private Order order;// 订单
	private Doctor doctor;// 医生
	private PatientInfo patient;// 病人信息
	/**
	 * Holds the log list exactly as the server returned it, or null if the response had none.
	 */
	private List<OrderExecuteLog> logs = new ArrayList<OrderExecuteLog>();// 订单执行
	/**
	 * The adapter's backing list: a copy of logs plus placeholder steps for states not yet
	 * reached. It is cleared and refilled on each refresh, so the adapter keeps the same list
	 * instance.
	 */
	private List<OrderExecuteLog> mylogs = new ArrayList<OrderExecuteLog>();// 订单执行

	/**
	 * JSON of the charge object written by GetCharge and read by GetPayStatues to get its "id".
	 * Being static, it outlives this instance.
	 */
	private static String charjson;

	/**
	 * Replaced on each show; every network task's onPostExecute dismisses it on its error and
	 * success paths, except SetStatuesAsyncTask's success path, which leaves that to the
	 * GetOrdeDetail it starts.
	 */
	private ShowProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Order matters: findview must bind the view fields before setview, setAdapter and
		// setlistener use them, and getdata must set order before setview dereferences it.
		setContentView(R.layout.activity_order_details);
		// 获取数据
		findview();
		getdata();
		setview();
		setAdapter();
		setlistener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
	
	@Override
	protected void onStart() {
		
		// Runs on every start, including returning from chat, advice or evaluation screens, so the
		// details and timeline are refreshed each time the screen becomes visible.
		progress = ShowProgressDialog.getInstance(this);
		progress.show();
		new GetOrdeDetail().execute();
		
		super.onStart();
	}

	private void getdata() {
		// The "order" extra is required; without it order is null and the next line throws a
		// NullPointerException.
		order = (Order) getIntent().getSerializableExtra("order");
		doctor = order.getDoctor();
		patient = order.getPatient();
	}

	/**
	 * 初始化控件
	 */
	private void findview() {
		order_details_doctor_image = (CircleImageView) findViewById(R.id.order_details_doctor_image);
		order_details_doctor_state_image = (ImageView) findViewById(R.id.order_details_doctor_state_image);
		order_details_doctor_state_tv = (TextView) findViewById(R.id.order_details_doctor_state_tv);
		order_details_doctor_name = (TextView) findViewById(R.id.order_details_doctor_name);
		order_details_doctor_Title = (TextView) findViewById(R.id.order_details_doctor_Title);
		order_details_doctor_hospital = (TextView) findViewById(R.id.order_details_doctor_hospital);
		order_details_doctor_department = (TextView) findViewById(R.id.order_details_doctor_department);
		
		order_details_patient_name = (TextView) findViewById(R.id.order_details_patient_name);
		order_details_satues = (TextView) findViewById(R.id.order_details_satues);
		
		order_details_doctor_rating = (RatingBar) findViewById(R.id.order_details_doctor_rating);
		order_type = (TextView) findViewById(R.id.order_type);
		order_money = (TextView) findViewById(R.id.order_money);
		order_statues_time_li = (ListView) findViewById(R.id.order_statues_time_li);

		wating_order = (Button) findViewById(R.id.wating_order);
		cancel_order = (Button) findViewById(R.id.cancel_order);
		viewing_session = (Button) findViewById(R.id.viewing_session);
		view_recommendation = (Button) findViewById(R.id.view_recommendation);
		order_details_title_return_bt = (ImageView) findViewById(R.id.order_details_title_return_bt);
		order_details_last = (Button) findViewById(R.id.order_details_last);

	}

	/**
	 * 控件点击事件
	 */
	private void setlistener() {
		wating_order.setOnClickListener(this);
		cancel_order.setOnClickListener(this);
		viewing_session.setOnClickListener(this);
		view_recommendation.setOnClickListener(this);
		order_details_title_return_bt.setOnClickListener(this);
		order_details_last.setOnClickListener(this);
	}

	private void setAdapter() {
		myAdapter = new MyAdaper();
		order_statues_time_li.setAdapter(myAdapter);
		// At this point mylogs is still empty; the height is measured again in GetOrdeDetail after
		// the server data fills the list.
		Utility.setListViewHeightBasedOnChildren(order_statues_time_li);
	}

	private void setview() {

		// A null doctor means no doctor is attached to the order yet: the screen shows the
		// free-consultation label and the department type instead, and hides the wait button.
		if (doctor != null) {
			if (!TextUtils.isEmpty(doctor.getAvatar())) {
				ImageLoaderUtils.getInstances().displayImage(doctor.getAvatar(), order_details_doctor_image, null, null);
			}

			if (doctor.getOnline() != null) {
				// Online codes 0 to 3 pick a text and icon; codes 0, 2 and 3 all use the
				// not-online icon, and any other value leaves the layout defaults.
				switch (doctor.getOnline().getOnline()) {
				case 0:// doctor_statues_offline
					order_details_doctor_state_tv.setText(R.string.offline);
					order_details_doctor_state_image.setImageResource(R.drawable.notonline);
					break;
				case 1:
					order_details_doctor_state_tv.setText(R.string.online);
					order_details_doctor_state_image.setImageResource(R.drawable.online);
					break;
				case 2:
					order_details_doctor_state_tv.setText(R.string.notonline);
					order_details_doctor_state_image.setImageResource(R.drawable.notonline);
					break;
				case 3:
					order_details_doctor_state_tv.setText(R.string.busy);
					order_details_doctor_state_image.setImageResource(R.drawable.notonline);
					break;

				default:
					break;
				}
			}

			order_details_doctor_name.setText(doctor.getName());
			if (doctor.getProfiler() != null) {
				// The rating is scaled by 20 and its first character becomes the whole-star count,
				// e.g. rating 87 gives 4.35, "4", 4 stars, and rating 100 gives 5.0, 5 stars;
				// fractions are dropped, not rounded.
				double cc = doctor.getProfiler().getRating() / 20.0;
				int fist = Integer.parseInt(String.valueOf(cc).substring(0, 1));
				order_details_doctor_rating.setRating(fist);
			}

			if (doctor.getDepartment() != null) {
				if (doctor.getDepartment().getHospital() != null) {
					order_details_doctor_hospital.setText(doctor.getDepartment().getHospital().getName());
				}

				if (doctor.getDepartment() != null) {

					// With an empty department name only the grade string is shown; otherwise it
					// reads "department-grade". Grades outside 0 to 3 leave the title unchanged.
					if (TextUtils.isEmpty(doctor.getDepartment().getName())) {
						switch (doctor.getGrade()) {
						case 0:
							order_details_doctor_Title.setText(getString(R.string.doctor_title0));
							break;
						case 1:
							order_details_doctor_Title.setText(getString(R.string.doctor_title1));
							break;
						case 2:
							order_details_doctor_Title.setText(getString(R.string.doctor_title2));
							break;
						case 3:
							order_details_doctor_Title.setText(getString(R.string.doctor_title3));
							break;

						default:
							break;
						}
					} else {
						
						switch (doctor.getGrade()) {
						case 0:
							order_details_doctor_Title.setText(doctor.getDepartment().getName() + "-"
									+ getString(R.string.doctor_title0));
							break;
						case 1:
							order_details_doctor_Title.setText(doctor.getDepartment().getName() + "-"
									+ getString(R.string.doctor_title1));
							break;
						case 2:
							order_details_doctor_Title.setText(doctor.getDepartment().getName() + "-"
									+ getString(R.string.doctor_title2));
							break;
						case 3:
							order_details_doctor_Title.setText(doctor.getDepartment().getName() + "-"
									+ getString(R.string.doctor_title3));
							break;

						default:
							break;
						}
					}

				}
			}
		} else {
			order_details_satues.setText(R.string.wait_order);
			order_details_doctor_name.setText(R.string.free_consultation);
			if (order.getDepartmenttype() != null) {
				order_details_doctor_department.setText(order.getDepartmenttype().getName());
			}
			wating_order.setVisibility(View.INVISIBLE);
		}

		if (order.getPatient() != null) {
			// Names longer than four characters are cut to their first four, e.g. a six-character
			// name shows only its first four characters.
			if (order.getPatient().getName().length() > 4) {
				order_details_patient_name.setText(order.getPatient().getName().substring(0, 4));
			} else {
				order_details_patient_name.setText(order.getPatient().getName());
			}
		}

		// Initial button setup from the intent's copy of the order, before the server refresh.
		// waitState 0 makes the wait button request a delay and 1 a reactivation. Status -1
		// relabels viewing_session with the pay label and statuses 4 and 5 with the advice label;
		// onClick dispatches on those exact labels.
		switch (order.getStatus()) {
		case -1:// 待支付
			wating_order.setVisibility(View.INVISIBLE);
			order_details_satues.setText(R.string.order_statue21);
			waitState = 0;
			viewing_session.setVisibility(View.VISIBLE);
			viewing_session.setText("前去付款");
			break;
		case 0:
			wating_order.setText(R.string.delayed);
			waitState = 0;
			order_details_satues.setText(R.string.order_statue0);
			break;
		case 1:
			wating_order.setVisibility(View.INVISIBLE);
			cancel_order.setVisibility(View.INVISIBLE);
			order_details_satues.setText(R.string.order_statue1);
			break;
		case 2:// 挂起
			wating_order.setText(R.string.activation);
			waitState = 1;
			order_details_satues.setText(R.string.order_statue2);
			break;
		case 3:
			wating_order.setVisibility(View.INVISIBLE);
			cancel_order.setVisibility(View.INVISIBLE);
			order_details_satues.setText(R.string.order_statue3);
			break;
		case 4:
			wating_order.setVisibility(View.INVISIBLE);
			cancel_order.setVisibility(View.INVISIBLE);
			order_details_satues.setText(R.string.order_statue4);
			viewing_session.setVisibility(View.VISIBLE);
			viewing_session.setText("查看建议");
			break;
		case 5:
			wating_order.setVisibility(View.INVISIBLE);
			cancel_order.setVisibility(View.INVISIBLE);
			order_details_satues.setText(R.string.order_statue5);
			viewing_session.setVisibility(View.VISIBLE);
			viewing_session.setText("查看建议");
			break;

		case 6:
			wating_order.setVisibility(View.INVISIBLE);
			cancel_order.setVisibility(View.INVISIBLE);
			order_details_satues.setText(R.string.order_statue6);
			break;

		default:
			break;
		}
		// Order types other than 0, 1 and 2 leave the type text as laid out.
		switch (order.getOrdertype()) {
		// 订单类型：0 免费，1 标准，2 VIP
		case 0:
			order_type.setText(R.string.doctor_interrogation_free);
			break;
		case 1:
			order_type.setText(R.string.doctor_interrogation_nomal);
			break;
		case 2:
			order_type.setText(R.string.doctor_interrogation_vip);
			break;
		}
		order_money.setText(order.getPrice() + "");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_details_title_return_bt:
			finish();
			break;
		// waitState 0 sends OrderStatusDelay; any other value, including 3 left by a cancel, sends
		// OrderStatusWait. The status travels as a string query parameter.
		case R.id.wating_order:
			progress = ShowProgressDialog.getInstance(this);
			progress.show();
			if (waitState == 0) {// 等待
				new SetStatuesAsyncTask().execute(Order.OrderStatusDelay + "");
			} else {
				new SetStatuesAsyncTask().execute(Order.OrderStatusWait + "");// 激活
			}
			break;
		case R.id.cancel_order:// 取消订单
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.is_cancel_order);
			builder.setTitle(R.string.prompt);

			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					progress = ShowProgressDialog.getInstance(OrderDetailsActivity.this);
					progress.show();
					// Marks the request as a cancel so that, on success, SetStatuesAsyncTask hides
					// both the wait and cancel buttons instead of toggling the label.
					waitState = 3;
					new SetStatuesAsyncTask().execute(Order.OrderStatusCancelled + "");
				}
			});

			builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			});
			builder.create().show();
			break;
		case R.id.viewing_session:// 查看对话
			// The branch is chosen by the button's current text, so the labels assigned in setview
			// act as the switch. The pay label hands the order to PayActivity and closes this
			// screen; the advice label opens DoctorAdviceActivity; any other text opens the chat.
			if (viewing_session.getText().toString().trim().equals("前去付款")) {
				Intent i = new Intent(getApplicationContext(), PayActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("order", order);
				i.putExtras(b);
				startActivity(i);
				finish();
			} else if(viewing_session.getText().toString().trim().equals("查看建议")){
				Intent i = new Intent(getApplicationContext(), DoctorAdviceActivity.class);
				Bundle b = new Bundle();
				// orderConclusion is null until a GetOrdeDetail response with code "0" has set it.
				b.putSerializable("orderConclusion", orderConclusion);
				i.putExtras(b);
				startActivity(i);
			}else{
				// The chat needs the doctor's nickname and chat username, the patient, the order
				// id as a string, and a PatientQueue carrying the order id, patient, doctor and
				// current status.
				Doctor doctor = order.getDoctor();
				BmobChatUser user = new BmobChatUser();
				user.setNick(doctor.getName());
				user.setUsername(doctor.getBombusername());
				Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
				intent.putExtra("user", user);
				intent.putExtra("patient", order.getPatient());
				intent.putExtra("orderId", String.valueOf(order.getId()));
				Bundle bundle = new Bundle();
				PatientQueue patientQueue = new PatientQueue();
				patientQueue.setOrderid(order.getId());
				patientQueue.setPatient(patient);
				patientQueue.setDoctor(order.getDoctor());
				patientQueue.setStatus(order.getStatus());
				bundle.putSerializable("patientQueue", patientQueue);
				intent.putExtras(bundle);
				startActivity(intent);
			}

			break;
		case R.id.view_recommendation:// 查看建议

			Intent iii = new Intent(getApplicationContext(), DoctorAdviceActivity.class);
			Bundle bbb = new Bundle();
			// Same hand-off as the advice branch above; it passes whatever conclusion the last
			// successful refresh stored, possibly null.
			bbb.putSerializable("orderConclusion", orderConclusion);
			iii.putExtras(bbb);
			startActivity(iii);

			break;
		case R.id.order_details_last:// 对话
			// lastState is set only by GetOrdeDetail: 0 (status 1) opens the chat, 1 (status 4)
			// asks for confirmation and then opens the evaluation screen, and 2 (statuses 3, 5 and
			// 6) makes the button do nothing.
			if (lastState == 0) {
				Doctor doctor = order.getDoctor();
				BmobChatUser user = new BmobChatUser();
				user.setNick(doctor.getName());
				user.setUsername(doctor.getBombusername());
				Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
				intent.putExtra("user", user);
				intent.putExtra("patient", order.getPatient());
				intent.putExtra("orderId", String.valueOf(order.getId()));
				Bundle bundle = new Bundle();
				PatientQueue patientQueue = new PatientQueue();
				patientQueue.setOrderid(order.getId());
				patientQueue.setPatient(patient);
				patientQueue.setDoctor(order.getDoctor());
				patientQueue.setStatus(order.getStatus());
				bundle.putSerializable("patientQueue", patientQueue);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (lastState == 1) {
				AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				builder2.setMessage(R.string.is_do);
				builder2.setTitle(R.string.prompt);

				builder2.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(getApplicationContext(), PatientEvaluationActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("order", order);
						i.putExtras(b);
						startActivity(i);
					}
				});

				builder2.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
				builder2.create().show();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 设置订单状态 修改等待与激活订单
	 * 
	 */
	private class SetStatuesAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// The single parameter is the target status as text, e.g. "2", giving a path like
			// api/order/{id}/status?status=2 sent as a PUT with an empty body.
			String statues = params[0];
			String path = "api/order/" + order.getId() + "/status?status=" + statues;

			String reporse = HttpConnect.connectByput("", path, SetHttpHeader.header((getApplicationContext()))); // 网络错误
																													// error
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			// HttpConnect signals a network failure with the literal "error"; anything else is
			// parsed as a MyReporse.
			if (!"error".equals(result)) {
				Gson gson = new Gson();
				MyReporse myReporse = gson.fromJson(result,
						MyReporse.class);
				if ("0".equals(myReporse.getCode())) {
					// On success the state flips so the next press sends the opposite request,
					// e.g. waitState 0 sent a delay, becomes 1 and the button now reads
					// activation.
					if (waitState == 0) {
						waitState = 1;
						wating_order.setText(R.string.activation);
					} else if (waitState == 1) {
						waitState = 0;
						wating_order.setText(R.string.delayed);
					} else if (waitState == 3) {
						wating_order.setVisibility(View.INVISIBLE);
						cancel_order.setVisibility(View.INVISIBLE);
					}
					// The refresh dismisses the progress dialog left open here and resets buttons
					// from the server's view of the order. The toast duration comes from the
					// toast_time string resource parsed as an int.
					new GetOrdeDetail().execute();
					Toast.makeText(getApplicationContext(), myReporse.getMsg(),
							Integer.parseInt(getString(R.string.toast_time))).show();
				} else {
					progress.dismiss();
					Toast.makeText(getApplicationContext(), myReporse.getMsg(),
							Integer.parseInt(getString(R.string.toast_time))).show();
				}
			} else {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), R.string.get_data_error,
						Integer.parseInt(getString(R.string.toast_time))).show();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 订单状态listview适配器
	 * 
	 */
	private class MyAdaper extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts mylogs, so the placeholder future steps appended in GetOrdeDetail show as
			// rows too.
			return mylogs.size();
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
			// Inflates a fresh row on every call and ignores convertView.
			View v = View.inflate(getApplicationContext(), R.layout.listview_order_statues_time, null);
			View order_details_li_top = v.findViewById(R.id.order_details_li_top);
			View order_details_li_bom = v.findViewById(R.id.order_details_li_bom);
			ImageView order_details_li_status = (ImageView) v.findViewById(R.id.order_details_li_status);
			TextView order_details_li_statues_tv = (TextView) v.findViewById(R.id.order_details_li_statues_tv);
			TextView order_details_li_time = (TextView) v.findViewById(R.id.order_details_li_time);
			LinearLayout order_details_li_time_ll = (LinearLayout) v.findViewById(R.id.order_details_li_time_ll);

			// The first row hides its upper connector and the last row hides its lower one; with a
			// single row both are hidden, leaving a lone status dot.
			if (position == 0) {
				order_details_li_top.setVisibility(View.INVISIBLE);
			}
			if (position == mylogs.size() - 1) {
				order_details_li_bom.setVisibility(View.INVISIBLE);
			}
			OrderExecuteLog log = mylogs.get(position);
			System.out.println(log);
			// Real log entries carry an operation time and are highlighted with that time;
			// placeholder entries have none, so they get the normal icon and the time area
			// collapses.
			if (!TextUtils.isEmpty(log.getOperationtime())) {
				order_details_li_status.setImageResource(R.drawable.order_status_highlight);
				order_details_li_time.setText(log.getOperationtime());
			} else {
				order_details_li_status.setImageResource(R.drawable.order_status_normal);
				order_details_li_time_ll.setVisibility(View.GONE);
			}
			// Log statuses use their own strings: 0, 4 and 5 map to different texts than the
			// status header uses for the same codes, and unknown codes leave the row text empty.
			switch (log.getNewstatus()) {
			case -1:
				order_details_li_statues_tv.setText(R.string.order_statue11);
				break;
			case 0:
				order_details_li_statues_tv.setText(R.string.order_statue7);
				break;
			case 1:
				order_details_li_statues_tv.setText(R.string.order_statue1);
				break;
			case 2:
				order_details_li_statues_tv.setText(R.string.order_statue2);
				break;
			case 3:
				order_details_li_statues_tv.setText(R.string.order_statue3);
				break;
			case 4:
				order_details_li_statues_tv.setText(R.string.order_statue31);
				break;
			case 5:
				order_details_li_statues_tv.setText(R.string.order_statue41);
				break;
			case 6:
				order_details_li_statues_tv.setText(R.string.order_statue6);
				break;

			default:
				break;
			}
			return v;
		}

	}

	private class GetOrdeDetail extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Fetches the full order, its conclusion and its execution logs with a GET to
			// api/order/{id}/detail.
			String path = "api/order/" + order.getId() + "/detail";
			String re = HttpConnect.ConnectByGet(path, SetHttpHeader.header((getApplicationContext())));
			return re;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("GetOrdeDetail" + result);
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), R.string.get_data_error,
						Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				Gson gson = new Gson();
				OrderDetailsReporse reporse = gson.fromJson(result, OrderDetailsReporse.class);
				// Only code "0" counts as success; the response then replaces order, doctor,
				// patient and conclusion, so later clicks use server data rather than the intent's
				// copy.
				if ("0".equals(reporse.getCode())) {
					order = reporse.getObject().getOrder();
					doctor = order.getDoctor();
					patient = order.getPatient();
					orderConclusion = reporse.getObject().getConclusion();

					// Only type, price, status and timeline are refreshed here; the doctor header
					// set in setview keeps its values from the intent's order.
					switch (order.getOrdertype()) {
					// 订单类型：0 免费，1 标准，2 VIP
					case 0:
						order_type.setText(R.string.doctor_interrogation_free);
						break;
					case 1:
						order_type.setText(R.string.doctor_interrogation_nomal);
						break;
					case 2:
						order_type.setText(R.string.doctor_interrogation_vip);
						break;
					}
					order_money.setText(order.getPrice() + "");

					// Mirrors setview's status switch but also drives the last button. Case -1
					// only relabels the wait button and resets waitState, leaving the visibility
					// setview chose.
					switch (order.getStatus()) {
					case -1:
						wating_order.setText(R.string.delayed);
						waitState = 0;
						break;
					case 0:
						wating_order.setVisibility(View.VISIBLE);
						wating_order.setText(R.string.delayed);
						waitState = 0;
						order_details_satues.setText(R.string.order_statue0);
						break;
					case 1:
						wating_order.setVisibility(View.INVISIBLE);
						cancel_order.setVisibility(View.INVISIBLE);
						order_details_satues.setText(R.string.order_statue1);
						order_details_last.setVisibility(View.VISIBLE);
						lastState = 0;
						order_details_last.setText(R.string.order_statue1);
						break;
					case 2:
						wating_order.setText(R.string.activation);
						waitState = 1;
						order_details_satues.setText(R.string.order_statue2);
						break;
					case 3:
						wating_order.setVisibility(View.INVISIBLE);
						cancel_order.setVisibility(View.INVISIBLE);
						order_details_satues.setText(R.string.order_statue3);
						order_details_last.setVisibility(View.VISIBLE);
						lastState = 2;
						order_details_last.setText(R.string.order_statue3);
						break;
					case 4:
						wating_order.setVisibility(View.INVISIBLE);
						cancel_order.setVisibility(View.INVISIBLE);
						order_details_satues.setText(R.string.order_statue4);
						order_details_last.setVisibility(View.VISIBLE);
						lastState = 1;
						order_details_last.setText(R.string.interrogation_statues41);
						break;
					case 5:
						wating_order.setVisibility(View.INVISIBLE);
						cancel_order.setVisibility(View.INVISIBLE);
						order_details_satues.setText(R.string.order_statue5);
						order_details_last.setVisibility(View.VISIBLE);
						lastState = 2;
						order_details_last.setText(R.string.order_statue5);
						break;

					case 6:
						wating_order.setVisibility(View.INVISIBLE);
						cancel_order.setVisibility(View.INVISIBLE);
						order_details_satues.setText(R.string.order_statue6);
						order_details_last.setVisibility(View.VISIBLE);
						lastState = 2;
						order_details_last.setText(R.string.order_statue6);
						viewing_session.setVisibility(View.GONE);
						break;

					default:
						break;
					}
					// mylogs is cleared before refilling so repeated refreshes after each onStart
					// or status change do not duplicate rows.
					logs = reporse.getObject().getLogs();
					mylogs.clear();
					if (logs != null) {
						mylogs.addAll(logs);
					}
					// Pads the timeline with the steps still ahead of the last recorded status.
					// Last -1, 0 or 2 adds 1, 4 and 5; last 1 or 3 adds 4 and 5; last 4 adds 5; 5,
					// 6 and higher add nothing. E.g. logs [-1, 0] become five rows [-1, 0, 1, 4,
					// 5], the last three unhighlighted.
					if (logs != null && logs.size() > 0) {
						OrderExecuteLog lastlog = logs.get(logs.size() - 1);
						if (lastlog.getNewstatus() == (-1) || lastlog.getNewstatus() == 0 || lastlog.getNewstatus() == 2) {
							OrderExecuteLog log1 = new OrderExecuteLog();
							log1.setNewstatus(1);
							mylogs.add(log1);
							OrderExecuteLog log2 = new OrderExecuteLog();
							log2.setNewstatus(4);
							mylogs.add(log2);
							OrderExecuteLog log3 = new OrderExecuteLog();
							log3.setNewstatus(5);
							mylogs.add(log3);
						} else if (lastlog.getNewstatus() <= 3) {
							OrderExecuteLog log2 = new OrderExecuteLog();
							log2.setNewstatus(4);
							mylogs.add(log2);
							OrderExecuteLog log3 = new OrderExecuteLog();
							log3.setNewstatus(5);
							mylogs.add(log3);
						} else if (lastlog.getNewstatus() <= 4) {
							OrderExecuteLog log3 = new OrderExecuteLog();
							log3.setNewstatus(5);
							mylogs.add(log3);
						}
					}
					myAdapter.notifyDataSetChanged();
					// The row count may have changed, so the list height is re-measured after
					// notifying the adapter.
					Utility.setListViewHeightBasedOnChildren(order_statues_time_li);
					progress.dismiss();
				} else {
					progress.dismiss();
					Toast.makeText(getApplicationContext(), R.string.get_data_error,
							Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			super.onPostExecute(result);
			super.onPostExecute(result);
		}

	}

	private class GetCharge extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// params[0] must be a Long order id. It is posted with a channel value as form pairs
			// to api/pxx/pay.
			long id = (Long) params[0];
			String path = "api/pxx/pay";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			BasicNameValuePair nameidValuePair = new BasicNameValuePair("orderid", String.valueOf(id));
			BasicNameValuePair nameidValuePair2 = new BasicNameValuePair("channel", "33333");
			nameValuePairs.add(nameidValuePair);
			nameValuePairs.add(nameidValuePair2);
			String object = HttpConnect.ConnectByNameValuePairSetHeader(nameValuePairs, path,
					SetHttpHeader.header(getApplicationContext()));
			return object;
		}

		@Override
		protected void onPostExecute(Object result) {
			System.out.println("result" + result);

			if (!"error".equals(result)) {
				Gson gson = new Gson();
				MyReporse myReporse = gson.fromJson(result.toString(), MyReporse.class);
				// The response's object is turned back into JSON, kept in charjson for
				// verification, and handed to the payment entry activity under the CHARGE extra
				// key.
				charjson = gson.toJson(myReporse.getObject());
				System.out.println(charjson);
				Intent intent = new Intent();
				String packageName = OrderDetailsActivity.this.getPackageName();
				ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
				intent.setComponent(componentName);
				intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charjson);
				// Request code 1 ties the payment result to the case handled in onActivityResult.
				startActivityForResult(intent, 1);
			}

			super.onPostExecute(result);
		}

	}

	private class GetPayStatues extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... string) {

			String path = null;
			try {
				// Builds api/pxx/verify?orderid=…&chargeid=… from the current order id and the
				// "id" field of the stored charge JSON; if that JSON cannot be parsed, path stays
				// null.
				JSONObject object = new JSONObject(charjson);
				path = "api/pxx/verify?orderid=" + order.getId() + "&chargeid=" + object.get("id");
			} catch (Exception e) {
				e.printStackTrace();
			}
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			// A network "error" keeps the screen open with a toast; any parsed reply closes it,
			// with a success or failure toast depending on code "0".
			if ("error".equals(result)) {
				Toast.makeText(getApplicationContext(), R.string.pay_error,
						Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				Gson gson = new Gson();
				MyReporse myReporse = gson.fromJson(result, MyReporse.class);
				if ("0".equals(myReporse.getCode())) {
					Toast.makeText(getApplicationContext(), R.string.pay_ok,
							Integer.parseInt(getString(R.string.toast_time))).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), R.string.pay_error,
							Integer.parseInt(getString(R.string.toast_time))).show();
					finish();
				}
			}
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Request code 1 comes from GetCharge. Only a "success" pay_result triggers server
			// verification through GetPayStatues; any other value shows the pay error toast and
			// keeps the screen open.
			String result = data.getExtras().getString("pay_result");
			/**
			 * 处理返回值 "success" - payment succeed "fail" - payment failed "cancel" -
			 * user canceld "invalid" - payment plugin not installed
			 */
			String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
			String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
			System.out.println("dddddddddddddddddd" + result);
			System.out.println(errorMsg);
			System.out.println(extraMsg);
			if ("success".equals(result)) {
				new GetPayStatues().execute();
			} else {
				Toast.makeText(getApplicationContext(), R.string.pay_error,
						Integer.parseInt(getString(R.string.toast_time))).show();
			}

			break;

		default:
			break;
		}
		// Other request codes fall through to the superclass without handling here.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
