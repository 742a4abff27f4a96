/*
 * Builds the doctor's home screen: a banner carousel, five statistics fields and eleven tappable
 * entries that open other screens. onCreateView binds the views and listeners, then starts
 * GetBanner, then attaches MyAdapter to the ViewFlow. GetBanner fetches "api/ad/doctor" off the
 * main thread and parses the reply twice with Gson: first for the status code and message, then,
 * on success, for the banners and statistics. It then replaces `doctorbanners` and refreshes the
 * adapter. onResume and onPause report page start and end to Umeng analytics.
 */
package com.pj.medical.doctor.fragment.main;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.pj.medical.R;
import com.pj.medical.activity.ActivityWebView;
import com.pj.medical.community.activity.MyCollectionActivity;
import com.pj.medical.community.activity.PublishMessageActivity;
import com.pj.medical.doctor.activity.DoctorMainActivity;
import com.pj.medical.doctor.activity.main.DepartmentManagementActivity;
import com.pj.medical.doctor.activity.main.IncomeActivity;
import com.pj.medical.doctor.activity.main.MyAppointActivity;
import com.pj.medical.doctor.activity.main.OnlineManagement2Activity;
import com.pj.medical.doctor.activity.main.StopTreatmentActivity;
import com.pj.medical.doctor.bean.DocorBannerReporse;
import com.pj.medical.doctor.bean.DoctorBanner;
import com.pj.medical.patient.activity.personal.MyInviteActivity;
import com.pj.medical.patient.bean.DoctorStatV1;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class MainFragment2 extends Fragment implements View.OnClickListener {
	private ViewFlow advertising_viewflow;
	private CircleFlowIndicator advertising_viewflowindic;
	private MyAdapter myAdapter;
	private LinearLayout li_online;
	private LinearLayout serious_li;
	private LinearLayout add_li;
	private LinearLayout li_online_management;
	private LinearLayout stop_li;
	private LinearLayout income;
	private LinearLayout public_li;
	private LinearLayout collection_li;
	private TextView todayPatientCount;//(number) － 今日问诊人数 
	private TextView monthPatientCount;//(number) － 本月问诊人数 
	private TextView patientCount;//(number) － 接诊人数
	private TextView rating;//(number) － 服务评分
	private TextView platformAvgRating;//(number) － 平台平均评分
	private LinearLayout guide;
	private LinearLayout recomdli;
	private LinearLayout li41;
	/**
	 * Obtained from ShowProgressDialog.getInstance. Every result branch of GetBanner that runs
	 * while the fragment is attached dismisses it.
	 */
	private ShowProgressDialog showprogressdialog;
	/**
	 * Replaced wholesale by GetBanner on success. MyAdapter reads this field on each call, so the
	 * new list takes effect after notifyDataSetChanged.
	 */
	private List<DoctorBanner> doctorbanners = new ArrayList<DoctorBanner>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_doctor_main2,
				container, false);
		findview(v);
		setlistener();
		getdata();
		setadapter();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page time covers only the visible
		// period.
		MobclickAgent.onPageStart("DoctorMainScreen"); //统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DoctorMainScreen");
	}
	private void findview(View v) {
		li_online = (LinearLayout) v.findViewById(R.id.li_online);
		serious_li = (LinearLayout) v.findViewById(R.id.serious_li);
		add_li = (LinearLayout) v.findViewById(R.id.add_li);
		li_online_management = (LinearLayout) v
				.findViewById(R.id.li_online_management);
		stop_li = (LinearLayout) v.findViewById(R.id.stop_li);
		income = (LinearLayout) v.findViewById(R.id.income);
		advertising_viewflow = (ViewFlow) v
				.findViewById(R.id.advertising_viewflow);
		advertising_viewflowindic = (CircleFlowIndicator) v
				.findViewById(R.id.advertising_viewflowindic);
		// Linking the indicator makes its dots follow whichever banner the ViewFlow shows.
		advertising_viewflow.setFlowIndicator(advertising_viewflowindic);
		
		todayPatientCount = (TextView) v.findViewById(R.id.todayPatientCount);
		monthPatientCount = (TextView) v.findViewById(R.id.monthPatientCount);
		patientCount = (TextView) v.findViewById(R.id.patientCount);
		rating = (TextView) v.findViewById(R.id.rating);
		platformAvgRating = (TextView) v.findViewById(R.id.platformAvgRating);
		
		guide = (LinearLayout) v.findViewById(R.id.guide);
		recomdli = (LinearLayout) v.findViewById(R.id.recomdli);
		li41= (LinearLayout) v.findViewById(R.id.li41);
		public_li = (LinearLayout) v.findViewById(R.id.public_li);
		collection_li= (LinearLayout) v.findViewById(R.id.collection_li);
	}

	private void getdata() {
		showprogressdialog = ShowProgressDialog.getInstance(getActivity());
		// The task finishes later on the main thread, so setadapter has already run by the time
		// onPostExecute uses myAdapter.
		new GetBanner().execute();
	}

	private void setadapter() {
		myAdapter = new MyAdapter();
		advertising_viewflow.setAdapter(myAdapter);
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return doctorbanners.size();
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
		 * Each call inflates a fresh banner view. A null banner yields a blank view with no click
		 * handler. An empty picture URL leaves the image unset.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = View.inflate(getActivity(),
					R.layout.viewflow_advertising, null);
			ImageView viewflow_advertising_image = (ImageView) v
					.findViewById(R.id.viewflow_advertising_image);

			final DoctorBanner doctorBanner = doctorbanners.get(position);
			if (doctorBanner != null) {
				if (!TextUtils.isEmpty(doctorBanner.getPicUrl())) {

					ImageLoaderUtils.getInstances().displayImage(
							doctorBanner.getPicUrl(),
							viewflow_advertising_image, null, null);
				}
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A tap opens the link only when the banner has a non-empty link URL and
						// DoctorMainActivity.which is 1. It passes type 3, while the guide entry
						// below uses type 1 for the same web view.
						if (!TextUtils.isEmpty(doctorBanner.getLinkUrl())
								&& DoctorMainActivity.which == 1) {
							Intent intent7 = new Intent(getActivity(),
									ActivityWebView.class);
							intent7.putExtra("type", 3);
							intent7.putExtra("url", doctorBanner.getLinkUrl());
							startActivity(intent7);
						}
					}
				});
			}
			return v;
		}

	}
	/**
	 * Fetches banner and statistics data. doInBackground returns the raw reply string, and the
	 * literal "error" marks a failed request.
	 */
	private class GetBanner extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			String path = "api/ad/doctor";
			String reporse = HttpConnect.ConnectByGet(path,SetHttpHeader.header(getActivity()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			// The screen was left while the request ran: nothing is left to show the answer on.
			if (!isAdded()) {
				return;
			}
			super.onPostExecute(result);
			System.out.println("GetBanner" + result);
			if ("error".equals(result)) {
				showprogressdialog.dismiss();
				Toast.makeText(getActivity(), "获取数据失败", 4000).show();
			} else {
				// First pass reads only the code and message. Code "0" means success; any other
				// code shows the server's message, or a generic failure text when it is empty.
				MyReporse reporse = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create().fromJson(result,
						MyReporse.class);
				String code=reporse.getCode();
				if("0".equals(code)){
				// Second pass over the same JSON with the full response type, which carries the
				// banner list and the statistics.
				DocorBannerReporse myreporse = new GsonBuilder().setDateFormat(
					"yyyy-MM-dd HH:mm:ss").create().fromJson(result,
					DocorBannerReporse.class);
				doctorbanners= myreporse.getObject().getBanners();
				DoctorStatV1 doctorStat=myreporse.getObject().getDoctorStat();
				// Prefixing "" turns the number into a String. Passing a bare int to setText would
				// instead be taken as a string resource id.
				todayPatientCount.setText(""+doctorStat.getTodayPatientCount());
				monthPatientCount.setText(""+doctorStat.getMonthPatientCount());
				patientCount.setText(""+doctorStat.getPatientCount());
				// intValue drops any fraction, so a rating of 87.6 shows as "87%". The platform
				// average is treated the same way.
				rating.setText(doctorStat.getRating().intValue()+"%");
				platformAvgRating.setText(doctorStat.getPlatformAvgRating().intValue()+"%");
				// Must follow the list swap so the ViewFlow re-reads the new count and items.
				myAdapter.notifyDataSetChanged();
				showprogressdialog.dismiss();
				}else{
					showprogressdialog.dismiss();
					if(TextUtils.isEmpty(reporse.getMsg())){
						Toast.makeText(getActivity(), "获取数据失败", 4000).show();
					}else{
						Toast.makeText(getActivity(), reporse.getMsg(), 4000).show();
					}
				}
			}
		
			
		}
		
	}

	/**
	 * All eleven entry layouts route to the single onClick below.
	 */
	private void setlistener() {
		li_online.setOnClickListener(this);
		serious_li.setOnClickListener(this);
		add_li.setOnClickListener(this);
		li_online_management.setOnClickListener(this);
		stop_li.setOnClickListener(this);
		income.setOnClickListener(this);
		guide.setOnClickListener(this);
		recomdli.setOnClickListener(this);
		li41.setOnClickListener(this);
		public_li.setOnClickListener(this);
		collection_li.setOnClickListener(this);
	}

	/**
	 * Dispatches on view id. Both online entries open OnlineManagement2Activity and differ only in
	 * the "type" extra (1 or 2). li41 shows a not-yet-open toast instead of starting a screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 线上管理
		case R.id.li_online:
			Intent intent = new Intent(getActivity(),
					OnlineManagement2Activity.class);
			intent.putExtra("type", 1);
			getActivity().startActivity(intent);
			break;
		// 严肃问诊管理
		case R.id.serious_li:
			Intent intent2 = new Intent(getActivity(),
					OnlineManagement2Activity.class);
			intent2.putExtra("type", 2);
			getActivity().startActivity(intent2);
			break;
		// 随访管理
		case R.id.add_li:
			Intent intent3 = new Intent(getActivity(),
					MyAppointActivity.class);
			getActivity().startActivity(intent3);
			break;
		// 科室管理
		case R.id.li_online_management:
			Intent intent4 = new Intent(getActivity(),
					DepartmentManagementActivity.class);
			startActivity(intent4);
			break;
		// 分组统筹
		case R.id.stop_li:
			Intent intent5 = new Intent(getActivity(),
					StopTreatmentActivity.class);
			startActivity(intent5);
			break;
		// 收入管理
		case R.id.income:
			Intent intent6 = new Intent(getActivity(), IncomeActivity.class);
			startActivity(intent6);
			break;
		// 新手指导
		case R.id.guide:
			Intent intent7 = new Intent(getActivity(), ActivityWebView.class);
			intent7.putExtra("type", 1);
			startActivity(intent7);
			break;
		// 推荐人
		case R.id.recomdli:
			Intent myInviteIntent = new Intent(getActivity(), MyInviteActivity.class);
			startActivity(myInviteIntent);
			break;
		case R.id.li41:
			Toast.makeText(getActivity(), "此功能正在开发中，尚未开放！", 4000).show();
		break;
		case R.id.public_li:
			Intent intent9 = new Intent(getActivity(), PublishMessageActivity.class);
			startActivity(intent9);
		break;
		case R.id.collection_li:
			Intent intent10 = new Intent(getActivity(), MyCollectionActivity.class);
			startActivity(intent10);
		break;
		default:
			break;
		}

	}
	

}
