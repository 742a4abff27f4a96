/*
 * Shows the comments patients left for the logged-in doctor in a pull-to-refresh list that loads
 * in pages. onCreateView binds the views, attaches the adapter, starts the first load behind a
 * progress dialog, enables pulling in both directions and sets the refresh listener. Pull-down
 * runs GetAsyncTask, which resets the offset and replaces the list; pull-up runs GetAsyncTask1,
 * which asks from the current offset and appends. Both fetch over HTTP in the background, parse
 * the JSON with Gson on the UI thread, accept only code "0", and then set offset to the list size.
 * MyAdapter draws rows straight from the orders field.
 */
package com.pj.medical.doctor.fragment.mypatients;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.PatientCmtReporse;
import com.pj.medical.patient.bean.PatientComment;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ShowProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的患者--评价
 * 
 */
public class MyPatientsFragment_Assess extends Fragment{
	
	//下拉刷新
	private PullToRefreshListView mypatients_assess_list;
	private ListView listview;
	//显示进度条
	private ShowProgressDialog progress;
	//评价数据集
	private List<PatientComment> orders = new ArrayList<PatientComment>();
	private MyAdapter myAdapter = new MyAdapter();
	//有数据时显示
	private View v1;
	/**
	 * Static, so every instance of this fragment shares one paging position.
	 */
	private static int offset = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mypatients_assess, container, false);
		findview(v);
	    //填充数据
		setAdapter();
		//获取初始数据
		getdata();
		//设置上拉下拉
		init();
		//设置监听
		setlistener();
		return v;
	}
	
	/**
	 * 绑定控件
	 * @param v
	 * 
	 */	
	private void findview(View v){
		mypatients_assess_list = (PullToRefreshListView) v.findViewById(R.id.mypatients_assess_list);
		listview = mypatients_assess_list.getRefreshableView();
		v1 = v.findViewById(R.id.v1);
	}
	
	/**获取数据
	 * 
	 */
	private void getdata() {
		// The same dialog is dismissed by both tasks on success and on failure.
		progress = ShowProgressDialog.getInstance(getActivity());
		progress.show();
		GetAsyncTask task = new GetAsyncTask();
		task.execute();
	}

	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		listview.setAdapter(myAdapter);
	}
	
	/************************************** 监听  ***********************************/
	/**
	 * 设置监听
	 * 
	 */
	private void setlistener() {
		mypatients_assess_list.setOnRefreshListener(new RefreshListener());
	}
	
	/**************************************下拉刷新***********************************/
	private class RefreshListener implements OnRefreshListener2<ListView>{
		//加载更多
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up appends the next page starting at the current offset.
			new GetAsyncTask1().execute();	
		}
		//更新显示
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down reloads from the first page and replaces what is shown.
			new GetAsyncTask().execute();
		}
		
	}
	
	/**
	 * Mode.BOTH turns on both the header and the footer pull; the start labels go to the header
	 * and the end labels to the footer.
	 */
	private void init() {	
		//设置上拉下拉
		mypatients_assess_list.setMode(Mode.BOTH);
		//设置 拉动效果
		//下拉显示内容
		ILoadingLayout startLabels = mypatients_assess_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));
		//上拉显示内容
		ILoadingLayout endLabels = mypatients_assess_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));		
	}
	
	
	/****************************************** GetAsyncTask ***********************/
	/* 
	 * 获取评价数据
	 * 
	 */
	private class GetAsyncTask extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			// Resetting here makes a full refresh start at the first page, whatever was loaded
			// before.
			offset = 0;
			Doctor doctor = CustomApplcation.getInstance().getDoctor();
			// The doctor id comes from the application-wide Doctor, so a doctor must be set before
			// this task runs.
			String path = "api/patientcmt?" + "&doctorid=" + doctor.getId() + "&offset=" + offset;
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			// The string "error" from HttpConnect is taken as a failed request.
			if("error".equals(result)){
				progress.dismiss();
				// The toast duration is read from a string resource and parsed as an int.
				Toast.makeText(getActivity(), R.string.get_error, Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				Gson gson = new Gson();
				PatientCmtReporse reporse = gson.fromJson(result,PatientCmtReporse.class);
				if("0".equals(reporse.getCode())){
					// This replaces the list object; the adapter reads the field on every call, so
					// it sees the new list.
					orders = reporse.getObject();
					// With 10 comments returned, offset becomes 10 and the next pull-up asks for
					// offset=10.
					offset = orders.size();
					// v1 is only made visible here (0 is View.VISIBLE), and only when at least one
					// comment came back.
					if(offset>0){
						v1.setVisibility(0);
					}
					myAdapter.notifyDataSetChanged();
					mypatients_assess_list.onRefreshComplete();
					progress.dismiss();
				}else {
					progress.dismiss();
					Toast.makeText(getActivity(), R.string.get_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}
				
			}
			// Runs on every path, so the refresh indicator stops even after a failed request.
			mypatients_assess_list.onRefreshComplete();
			progress.dismiss();
			super.onPostExecute(result);
		}
		
	}
	
	/****************************************** GetAsyncTask1 ***********************/
	/* 
	 * 加载更多评价数据
	 * 
	 */
	private class GetAsyncTask1 extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			Doctor doctor = CustomApplcation.getInstance().getDoctor();
			// Unlike GetAsyncTask, offset is not reset, so the request continues after the rows
			// already shown.
			String path = "api/patientcmt?" +"&doctorid=" + doctor.getId() + "&offset=" + offset;
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			if("error".equals(result)){
				progress.dismiss();
				Toast.makeText(getActivity(), R.string.get_error, Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				Gson gson = new Gson();
				PatientCmtReporse reporse = gson.fromJson(result,PatientCmtReporse.class);
				if("0".equals(reporse.getCode())){
					// With 10 rows shown and 10 new ones, the list grows to 20 and offset becomes
					// 20.
					orders.addAll(reporse.getObject());
					offset = orders.size();
					myAdapter.notifyDataSetChanged();
					mypatients_assess_list.onRefreshComplete();
					progress.dismiss();
				}else {
					progress.dismiss();
					Toast.makeText(getActivity(), R.string.get_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}
				
			}
			mypatients_assess_list.onRefreshComplete();
			super.onPostExecute(result);
		}
		
	}
	
	/************************************** MyAdapter ***********************-****/
	/**
	 * 自定义填充类
	 * 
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
			// Each call inflates a new row and does not reuse convertView.
			View v = View.inflate(getActivity(), R.layout.listview_mypatients_assess, null);
			TextView mypatients_assess_patient_name = (TextView) v.findViewById(R.id.mypatients_assess_patient_name);
			TextView mypatients_assess_desc = (TextView) v.findViewById(R.id.mypatients_assess_desc);
			TextView mypatients_assess_comment = (TextView) v.findViewById(R.id.mypatients_assess_comment);
			TextView mypatients_assess_time = (TextView) v.findViewById(R.id.mypatients_assess_time);
			RatingBar mypatients_assess_rating = (RatingBar) v.findViewById(R.id.mypatients_assess_rating);
			PatientComment order = orders.get(position);
			// The name is shown only when a patient with a non-empty name exists, and it is cut to
			// 4 characters, so a 6-character name shows its first 4.
			if(order.getPatient()!=null && !TextUtils.isEmpty(order.getPatient().getName())){
				if(order.getPatient().getName().length() > 4){
					mypatients_assess_patient_name.setText(order.getPatient().getName().substring(0, 4));
				} else {
					mypatients_assess_patient_name.setText(order.getPatient().getName());
				}
			}
			mypatients_assess_desc.setText("病情描述："  + order.getSickness());
			mypatients_assess_comment.setText(order.getComment());
			// An empty creation time leaves the time view unset.
			if(!TextUtils.isEmpty(order.getCreateTime())){
				mypatients_assess_time.setText(DateUtils.getFormatDateTime(DateUtils.toDate(order.getCreateTime()), "yyyy/MM/dd HH:mm"));
			}
			
			//5分制
			double i  = order.getRating()/20.0;
			// Taking the first character of the decimal string truncates to whole stars: 4.35
			// gives "4" and 4 stars, and 100 gives 5.0 and 5 stars.
			int j = Integer.parseInt(String.valueOf(i).substring(0,1));
			mypatients_assess_rating.setRating(j);
			return v;
		}
		
	}
}
