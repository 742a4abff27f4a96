/*
 * Lists the user's past consultation orders in a pull-to-refresh list and opens a chat with an
 * order's doctor when a row is tapped. Pulling down runs a task that resets offset and reloads the
 * first page of 20. Pulling up runs a task that fetches the next 20 from offset and appends them.
 * Both tasks parse the JSON reply, set offset to the loaded count and refresh the adapter, which
 * draws each order's doctor, patient, date, status and type. A refresh starts by itself 750 ms
 * after the view is created.
 */
package com.pj.medical.patient.fragment.interrogation;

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

import cn.bmob.im.bean.BmobChatUser;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.Order;
import com.pj.medical.patient.bean.OrdersReporse;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.bean.PatientQueue;
import com.pj.medical.patient.chat.ui.ChatActivity;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryConsultationFragment extends Fragment {
	private PullToRefreshListView my_appointment_listview;
	/**
	 * Backing list that the adapter reads; the pull-down task replaces it with a new list and the
	 * pull-up task appends to it.
	 */
	private List<Order> orders = new ArrayList<Order>();
	private MyAdapter myadaper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_community, container, false);
		findview(v);
		init();
		setApater();
		setlistener();
		// Setting the list refreshing fires onPullDownToRefresh, so the first load runs through
		// the same task as a manual pull.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				my_appointment_listview.setRefreshing();
			}
		}, 750);
		return v;
	}

	private void findview(View v) {
		my_appointment_listview = (PullToRefreshListView) v.findViewById(R.id.article_list);
	}

	private void setApater() {
		myadaper = new MyAdapter();
		my_appointment_listview.setAdapter(myadaper);

	}

	private void setlistener() {
		my_appointment_listview.setOnRefreshListener(new RefreshListener());

		my_appointment_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are one ahead of orders, so position 1 maps to orders[0]; orders
				// without a doctor are ignored.
				Order order = orders.get(position - 1);
				Doctor doctor = order.getDoctor();
				if (doctor == null) {
					return;
				}
				// The chat screen receives the doctor as a chat user built from the doctor's name
				// and chat username. It also receives the patient, the order id as a string, and a
				// PatientQueue holding the order id, patient, doctor and status.
				BmobChatUser user = new BmobChatUser();
				user.setNick(doctor.getName());
				user.setUsername(doctor.getBombusername());
				Intent intent2 = new Intent(getActivity(), ChatActivity.class);
				intent2.putExtra("user", user);
				intent2.putExtra("patient", order.getPatient());
				intent2.putExtra("orderId", String.valueOf(order.getId()));
				Bundle bundle = new Bundle();
				PatientQueue patientQueue = new PatientQueue();
				patientQueue.setOrderid(order.getId());
				patientQueue.setPatient(order.getPatient());
				patientQueue.setDoctor(order.getDoctor());
				patientQueue.setStatus(order.getStatus());
				bundle.putSerializable("patientQueue", patientQueue);
				intent2.putExtras(bundle);
				startActivity(intent2);
			}
		});
	}

	private void init() {

		// BOTH allows pulling from either end; the start proxy labels the pull-down header and the
		// end proxy labels the pull-up footer.
		my_appointment_listview.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = my_appointment_listview.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));

		ILoadingLayout endLabels = my_appointment_listview.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));

	}

	private class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down reloads from the start; pull-up loads the next page.
			new GetMyOrderAsyncTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetMyOrderAsyncTask2().execute();
		}

	}

	/**
	 * Number of orders loaded so far, used as the offset of the next page request; because it is
	 * static, it is shared by every instance of this fragment.
	 */
	private static int offset = 0;

	private class GetMyOrderAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			// The string error is the failure result; any other result is parsed as JSON, where
			// code 0 means success.
			if ("error".equals(result)) {
				Toast.makeText(getActivity(), R.string.get_data_error,
						Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				Gson gson = new Gson();
				OrdersReporse reporse = gson.fromJson(result, OrdersReporse.class);
				if ("0".equals(reporse.getCode())) {
					orders.clear();
					// The field is pointed at the server's list, and the adapter reads the field
					// on each call, so it sees the new list.
					orders = reporse.getObject();
					// For example, a reply of 20 orders sets offset to 20, so the next pull-up
					// requests offset=20&limit=20.
					offset = orders.size();
					myadaper.notifyDataSetChanged();
				} else {
					Toast.makeText(getActivity(), R.string.get_data_error,
							Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			// Reached on both the success and the error paths, so the refresh indicator stops
			// either way.
			my_appointment_listview.onRefreshComplete();
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// offset is reset before the request, so a pull-down always asks for the first 20.
			offset = 0;
			String path = "api/order/historyorders?offset=" + offset + "&limit=20";
			String re = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
			return re;
		}
	}

	private class GetMyOrderAsyncTask2 extends AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String result) {
			if ("error".equals(result)) {
				Toast.makeText(getActivity(), R.string.get_data_error,
						Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				Gson gson = new Gson();
				OrdersReporse reporse = gson.fromJson(result, OrdersReporse.class);
				if ("0".equals(reporse.getCode())) {
					// Appends the next page; for example, 20 loaded plus 13 returned gives offset
					// 33 for the following request.
					orders.addAll(reporse.getObject());
					offset = orders.size();
					myadaper.notifyDataSetChanged();
				} else {
					Toast.makeText(getActivity(), R.string.get_data_error,
							Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			my_appointment_listview.onRefreshComplete();
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// Reads the offset left by the last completed load.
			String path = "api/order/historyorders?offset=" + offset + "&limit=20";
			String re = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
			return re;
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Rows are recycled; a new view is inflated, and its child views cached in a
			// ViewHolder tag, only when no view is passed in.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_myorder1, null);
				holder = new ViewHolder();
				holder.doctor_image = (CircleImageView) convertView.findViewById(R.id.patient_image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.sickness = (TextView) convertView.findViewById(R.id.sickness);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.patient = (TextView) convertView.findViewById(R.id.patient_name);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.statues = (TextView) convertView.findViewById(R.id.statues);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Order order = orders.get(position);
			Doctor doctor = order.getDoctor();
			PatientInfo patientInfo = order.getPatient();
			// Patient name, avatar, doctor name and title are set only when the object or value
			// they come from is present.
			if (patientInfo != null) {
				holder.patient.setText(patientInfo.getName());
			}
			if (doctor != null) {
				if (!TextUtils.isEmpty(doctor.getAvatar())) {
					ImageLoaderUtils.getInstances().displayImage(doctor.getAvatar(), holder.doctor_image, null, null);
				}
				holder.name.setText(doctor.getName());
				if (doctor.getDepartment() != null) {
				// When the department name is empty, the title is the grade label alone in
				// brackets; otherwise it is the department name and grade label joined by a dash.
				// For example, department Surgery with grade 2 gives 【Surgery-doctor_title2 text】.
				// Grades outside 0 to 3 leave the title unchanged.
				if(TextUtils.isEmpty(doctor.getDepartment().getName())){
					switch (doctor.getGrade()) {
					case 0:
						holder.title.setText("【" + getString(R.string.doctor_title0) + "】");
						break;
					case 1:
						holder.title.setText("【" + getString(R.string.doctor_title1) + "】");
						break;
					case 2:
						holder.title.setText("【" + getString(R.string.doctor_title2) + "】");
						break;
					case 3:
						holder.title.setText("【" + getString(R.string.doctor_title3) + "】");
						break;
					default:
						break;
					}
				}else {
					switch (doctor.getGrade()) {
					case 0:
						holder.title.setText("【" + doctor.getDepartment().getName() + "-" + getString(R.string.doctor_title0) + "】");
						break;
					case 1:
						holder.title.setText("【" + doctor.getDepartment().getName() + "-" + getString(R.string.doctor_title1) + "】");
						break;
					case 2:
						holder.title.setText("【" + doctor.getDepartment().getName() + "-" + getString(R.string.doctor_title2) + "】");
						break;
					case 3:
						holder.title.setText("【" + doctor.getDepartment().getName() + "-" + getString(R.string.doctor_title3) + "】");
						break;
					default:
						break;
					}	
				}
				}
			}
				// The description and date are set on every row; the creation time is parsed by
				// DateUtils and shown as year/month/day.
				holder.sickness.setText("病情描述：" + order.getSickness());
				holder.time.setText(DateUtils.getFormatDateTime(DateUtils.toDate(order.getCreatetime()), "yyyy/MM/dd"));
				// Statuses -1 to 6 map to fixed string resources, with -1 mapping to
				// order_statue21; other values leave the previous text.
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
					holder.statues.setText(R.string.order_statue6);
					break;
				default:
					break;
				}
				// Order types 0, 1 and 2 show the free consultation, picture-and-text consultation
				// and private doctor labels.
				switch (order.getOrdertype()) {
				case 0:// 免费
					holder.type.setText("免费咨询");
					break;
				case 1:
					holder.type.setText("图文咨询");
					break;
				case 2:
					holder.type.setText("私人医生");
					break;
				default:
					break;
				}
			return convertView;
		}
	}

	/**
	 * Cached child views of one order row, stored as that row's tag.
	 */
	static class ViewHolder {
		CircleImageView doctor_image;
		TextView name;
		TextView sickness;
		TextView time;
		TextView title;
		TextView statues;
		TextView patient;
		TextView type;
	}
}
