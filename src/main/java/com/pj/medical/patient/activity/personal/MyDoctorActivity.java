/*
 * Shows the signed-in user's doctors in a pull-to-refresh list, loaded page by page from
 * "api/doctor/mydoctors" with an offset. onCreate wires the views, adapter, intent extra and
 * listeners, then triggers a refresh after 750 ms, so the first page loads through the same
 * pull-down path. Pull-down runs GetMyDoctorAsyncTask, which resets the offset to 0 and replaces
 * the list. Pull-up runs UpMyDoctorAsyncTask, which appends from the current offset. Both tasks
 * parse the JSON with Gson on the UI thread, set the offset to the list size and notify the
 * adapter, which builds each row from the shared doctors list; tapping a row opens
 * DoctorInfoActivity for that doctor.
 */
package com.pj.medical.patient.activity.personal;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.activity.main.DoctorInfoActivity;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.MyDoctorReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.ImageLoaderUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的医生Activity
 */
@SuppressLint("NewApi")
public class MyDoctorActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * The adapter and both tasks share this list. The refresh task swaps in the server's list
	 * object, so other code must always read it through this field and never keep an old
	 * reference.
	 */
	private List<Doctor> doctors = new ArrayList<Doctor>();
	private PullToRefreshListView my_doctor_listview;
	private ListView listView;
	/**
	 * Static, so one paging position is shared by every instance of this activity. After each
	 * successful load it equals doctors.size(): after a first page of 10 doctors it is 10, and the
	 * next pull-up requests offset=10.
	 */
	private static int offset = 0;
	private Myadpater myAdapter = new Myadpater();
	private ImageView my_doctor_title_return_bt;
	private boolean isfirst = true;
	private ProgressDialog progressDialog;
	/**
	 * Taken from the launching intent, or -1 when the extra is missing, and passed unchanged to
	 * DoctorInfoActivity.
	 */
	private int myDoctor;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_my_doctor);
		// findview must run first, because init, setadapter and listener all use the views it
		// looks up; listener also needs the listView set by setadapter.
		findview();
		init(); // 初始化配置
		setadapter();
		getdata();
		listener();

		// setRefreshing shows the header and calls the refresh listener's pull-down method, which
		// is the only place the first page is loaded.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				my_doctor_listview.setRefreshing();
			}
		}, 750);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking; it is paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 控件查询
	 */
	private void findview() {
		my_doctor_listview = (PullToRefreshListView) findViewById(R.id.my_doctor_listview);
		my_doctor_title_return_bt = (ImageView) findViewById(R.id.my_doctor_title_return_bt);
	}

	
	/**
	 * 从上一个activity获得数据
	 */
	private void getdata(){
		myDoctor = getIntent().getIntExtra("myDoctor", -1);
	}
	/**
	 * 设置适配器
	 */
	private void setadapter() {
		// The adapter and the item click listener go on the inner ListView, not on the
		// pull-to-refresh wrapper.
		listView = my_doctor_listview.getRefreshableView();
		listView.setAdapter(myAdapter);
	}

	/**
	 * 设置监听器
	 */
	private void listener() {
		my_doctor_listview
				.setOnRefreshListener(new ListviewOnRefreshListener());
		my_doctor_title_return_bt.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(),
						DoctorInfoActivity.class);
				intent.putExtra("fromwhere", 2);
				intent.putExtra("myDoctor", myDoctor);
				Bundle bundle = new Bundle();
				// position 包含下拉刷新的头部，需减 1
				bundle.putSerializable("doctor", (Serializable) doctors.get(position-1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	/**
	 * 配置下来刷新上拉加载
	 */
	private void init() {
		// BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
		// onPullUpToRefresh of ListviewOnRefreshListener.
		my_doctor_listview.setMode(PullToRefreshBase.Mode.BOTH);
		// The proxy for (true, false) covers only the header labels, and the proxy for (false,
		// true) covers only the footer labels.
		ILoadingLayout startLabels = my_doctor_listview.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));

		ILoadingLayout endLabels = my_doctor_listview.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));

	}

	/**
	 * pulltorefresh控件监听器，用于监听下拉刷新,上拉加载
	 */
	private class ListviewOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Each pull creates a new task, because an AsyncTask instance can be executed only
			// once.
			new GetMyDoctorAsyncTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new UpMyDoctorAsyncTask().execute();
		}
	}

	/**
	 * 初始我的医生
	 */
	private class GetMyDoctorAsyncTask extends AsyncTask<String, String, String> {


		@Override
		protected void onPostExecute(String result) {
			// The string "error" from the request is treated as a failure. Every branch calls
			// onRefreshComplete, so the loading header or footer never stays spinning.
			if ("error".equals(result)) {
				// The toast duration is parsed from a string resource, so that resource must hold
				// an integer or parseInt throws.
				Toast.makeText(getApplicationContext(),R.string.get_my_doctor_error, Integer.parseInt(getString(R.string.toast_time))).show();
				my_doctor_listview.onRefreshComplete();
			} else {
				Gson gson = new Gson();
				MyDoctorReporse reporse = gson.fromJson(result,
						MyDoctorReporse.class);				
				// Code "0" means success. Any other code shows the same toast as a network
				// failure.
				if ("0".equals(reporse.getCode())) {
					// The old list is cleared before being replaced, so a null object leaves an
					// empty list and an offset of 0.
					doctors.clear();
					if (reporse.getObject() != null) {
						doctors = reporse.getObject();
					}
					offset = doctors.size();
					myAdapter.notifyDataSetChanged();
					my_doctor_listview.onRefreshComplete();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.get_my_doctor_error,
							Integer.parseInt(getString(R.string.toast_time))).show();
					my_doctor_listview.onRefreshComplete();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// The offset is reset here, so a pull-down always fetches the first page whatever was
			// loaded before.
			offset = 0;
			String path = "api/doctor/mydoctors?offset=" + offset;
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
	}

	/**
	 * 上拉加载更多的我的医生
	 */
	private class UpMyDoctorAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String result) {
			if ("error".equals(result)) {
				my_doctor_listview.onRefreshComplete();
				Toast.makeText(getApplicationContext(),
						R.string.get_my_doctor_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				MyDoctorReporse reporse = gson.fromJson(result,
						MyDoctorReporse.class);
				// On success the page is appended. A null object leaves offset and adapter
				// unchanged; an empty page adds nothing, so the next pull-up asks for the same
				// offset again.
				if ("0".equals(reporse.getCode())) {
					if (reporse.getObject() != null) {
						doctors.addAll(reporse.getObject());
						offset = doctors.size();
						myAdapter.notifyDataSetChanged();
					}
					my_doctor_listview.onRefreshComplete();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.get_my_doctor_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
					my_doctor_listview.onRefreshComplete();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// This reads the static offset set by the last successful load.
			String path = "api/doctor/mydoctors?offset=" + offset;
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
	}

	/**
	 * 我的医生列表adapter
	 */
	private class Myadpater extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count is the list size. The pull-to-refresh header is not counted here,
			// which is why the click handler subtracts 1.
			return doctors.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders; the click handler reads doctors directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			View v = View
					.inflate(getApplicationContext(),
							R.layout.listview_my_doctor, null);
			CircleImageView my_doctor_doctor_image = (CircleImageView) v
					.findViewById(R.id.my_doctor_doctor_image);
			ImageView my_doctor_doctor_state_image = (ImageView) v
					.findViewById(R.id.my_doctor_doctor_state_image);
			TextView my_doctor_doctor_state_tv = (TextView) v
					.findViewById(R.id.my_doctor_doctor_state_tv);
			TextView my_doctor_doctor_name = (TextView) v
					.findViewById(R.id.my_doctor_doctor_name);
			TextView my_doctor_doctor_Title = (TextView) v
					.findViewById(R.id.my_doctor_doctor_Title);
			RatingBar my_doctor_doctor_rating = (RatingBar) v
					.findViewById(R.id.my_doctor_doctor_rating);
			TextView recommended_index = (TextView) v
					.findViewById(R.id.recommended_index);
			TextView my_doctor_resume = (TextView) v
					.findViewById(R.id.my_doctor_resume);
			TextView my_doctor_hosipital = (TextView) v
					.findViewById(R.id.my_doctor_hosipital);
			Doctor doctor = doctors.get(position);

			my_doctor_doctor_Title.setVisibility(View.VISIBLE);
			// 头像
			if (doctor.getAvatar() != null && !"".equals(doctor.getAvatar())) {
				ImageLoaderUtils
						.getInstances()
						.displayImage(doctor.getAvatar(),
								my_doctor_doctor_image, null, null);
			}
			// 姓名
			my_doctor_doctor_name.setText(doctor.getName());
			
			// The title is built from the department name and grade. For example, department
			// "Cardiology" with grade 2 gives "Cardiology-" plus doctor_title2, and an empty name
			// gives doctor_title2 alone. A grade outside 0–3, or no department, leaves the
			// layout's text.
			if (doctor.getDepartment() != null) {
			if(TextUtils.isEmpty(doctor.getDepartment().getName())){
				switch (doctor.getGrade()) {
				case 0:
					my_doctor_doctor_Title.setText(getString(R.string.doctor_title0));
					break;
				case 1:
					my_doctor_doctor_Title.setText(getString(R.string.doctor_title1));
					break;
				case 2:
					my_doctor_doctor_Title.setText(getString(R.string.doctor_title2));
					break;
				case 3:
					my_doctor_doctor_Title.setText(getString(R.string.doctor_title3));
					break;
				}
			}else{
				switch (doctor.getGrade()) {
				case 0:
					my_doctor_doctor_Title.setText(doctor.getDepartment().getName()+"-"+getString(R.string.doctor_title0));
					break;
				case 1:
					my_doctor_doctor_Title.setText(doctor.getDepartment().getName()+"-"+getString(R.string.doctor_title1));
					break;
				case 2:
					my_doctor_doctor_Title.setText(doctor.getDepartment().getName()+"-"+getString(R.string.doctor_title2));
					break;
				case 3:
					my_doctor_doctor_Title.setText(doctor.getDepartment().getName()+"-"+getString(R.string.doctor_title3));
					break;
				}
			}
			}
			// 科室-职称
			if(doctor.getDepartment() != null){
				// The hospital name is shown only when the department has a hospital. The title
				// switch below repeats the one above and sets the same text.
				if(doctor.getDepartment().getHospital() != null){
					my_doctor_hosipital.setVisibility(View.VISIBLE);
					my_doctor_hosipital.setText(doctor
							.getDepartment().getHospital().getName());
				}
				 
				if(TextUtils.isEmpty(doctor.getDepartment().getName())){
					switch (doctor.getGrade()) {
					case 0:
						my_doctor_doctor_Title.setText(getString(R.string.doctor_title0));
						break;
					case 1:
						my_doctor_doctor_Title.setText(getString(R.string.doctor_title1));
						break;
					case 2:
						my_doctor_doctor_Title.setText(getString(R.string.doctor_title2));
						break;
					case 3:
						my_doctor_doctor_Title.setText(getString(R.string.doctor_title3));
						break;
					}
				}else{
					switch (doctor.getGrade()) {
					case 0:
						my_doctor_doctor_Title.setText(doctor.getDepartment().getName()+"-"+getString(R.string.doctor_title0));
						break;
					case 1:
						my_doctor_doctor_Title.setText(doctor.getDepartment().getName()+"-"+getString(R.string.doctor_title1));
						break;
					case 2:
						my_doctor_doctor_Title.setText(doctor.getDepartment().getName()+"-"+getString(R.string.doctor_title2));
						break;
					case 3:
						my_doctor_doctor_Title.setText(doctor.getDepartment().getName()+"-"+getString(R.string.doctor_title3));
						break;
					}
				}
				 
			}
			if (doctor.getProfiler() != null) {
				// 推荐指数
				recommended_index.setText(String.valueOf((int) doctor
						.getProfiler().getRating()));
				// 擅长
				my_doctor_resume.setText(getString(R.string.good_at)+":"+doctor
						.getProfiler().getExpert());
				// The rating is divided by 20 and only the first character of the decimal string
				// is kept as whole stars. For example, 87 gives 4.35, so 4 stars, and 100 gives
				// 5.0, so 5 stars. This relies on the quotient having one digit before the point.
				double i = doctor.getProfiler().getRating() / 20.0;
				System.out.println(i);
				int j = Integer.parseInt(String.valueOf(i).substring(0, 1));
				my_doctor_doctor_rating.setRating(j);
			}
			// 医生在线状况
			if (doctor.getOnline()!= null) {
				// Online codes 0 and 2 show different texts with the same offline icon, 1 shows
				// online and 3 shows busy. Any other code leaves the layout defaults.
				switch (doctor.getOnline().getOnline()) {
				case 0:
					my_doctor_doctor_state_tv.setText(R.string.offline);
					my_doctor_doctor_state_image
							.setImageResource(R.drawable.notonline);
					break;
				case 1:
					my_doctor_doctor_state_tv.setText(R.string.online);
					my_doctor_doctor_state_image
							.setImageResource(R.drawable.online);
					break;
				case 2:
					my_doctor_doctor_state_tv.setText(R.string.notonline);
					my_doctor_doctor_state_image
							.setImageResource(R.drawable.notonline);
					break;
				case 3:
					my_doctor_doctor_state_tv.setText(R.string.busy);
					my_doctor_doctor_state_image
							.setImageResource(R.drawable.notonline);
					break;
				}
			}

			return v;
		}

	}

	@Override
	public void onClick(View v) {
		// The only handled click is the title's return button, which closes the activity.
		switch (v.getId()) {
		case R.id.my_doctor_title_return_bt:
			finish();
			break;
		default:
			break;
		}
	}

}
