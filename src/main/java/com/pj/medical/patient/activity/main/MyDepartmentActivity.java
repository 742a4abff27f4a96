/*
 * Lists department types fetched from "api/departmenttype" in a pull-to-refresh list and hands the
 * tapped one back to the caller. One GetDepartmentAsyncTask runs on create behind a progress
 * dialog, and a new one starts on each pull. Its onPostExecute stops both indicators and, on code
 * "0", replaces the list that MyAdapter reads. A tap puts the department in a "department" extra,
 * sets the result and finishes.
 */
package com.pj.medical.patient.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.bean.MyDepartmentReporse;
import com.pj.medical.patient.bean.SimpleDepartment;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyDepartmentActivity extends Activity {
	private PullToRefreshListView search_department_listview;
	private ImageView search_departmenttitle_return_bt;
	private MyAdapter myAdapter;
	private ShowProgressDialog progress;
	private List<SimpleDepartment> lists = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_department);
		// Created before getdata because getdata shows it at once.
		progress = ShowProgressDialog.getInstance(this);
		//绑定控件ID
		findview();
		// The task result is delivered on the main thread after onCreate returns, so myAdapter is
		// already set by the time onPostExecute uses it.
		getdata();
		// 设置适配器
		setAdapter();
		// 设置监听
		setlistenner();
	}

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 页面统计onResume
		 */
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
	   super.onPause();
	   /**
     	 * 页面统计onPause
     	 */
	   MobclickAgent.onPause(this);
	}
	
	private void findview() {
		search_department_listview = (PullToRefreshListView) findViewById(R.id.search_department_listview);
		search_departmenttitle_return_bt = (ImageView) findViewById(R.id.search_departmenttitle_return_bt);
	}
	private void getdata() {
		progress.show();
		new GetDepartmentAsyncTask().execute();
	}
	
	private void setAdapter() {
		myAdapter = new MyAdapter();
		search_department_listview.setAdapter(myAdapter);
	}

	private void setlistenner() {
		search_department_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull reloads without showing the progress dialog; onPostExecute still calls
				// dismiss on it.
				new GetDepartmentAsyncTask().execute();
			}
		});
		search_department_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// 列表有下拉刷新头部，位置需减一
				SimpleDepartment department = lists.get(position-1);
				Intent intent = new Intent(getApplicationContext(),FreeConsultation.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("department", department);
				intent.putExtras(bundle);
				// The chosen department travels in the extras under result code 0.
				setResult(0, intent);
				finish();
			}
		});
		
		search_departmenttitle_return_bt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
	}
	private class GetDepartmentAsyncTask extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... params) 
		{
			String path = "api/departmenttype";
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			// Both indicators stop before the result is checked, so they also stop on an "error"
			// result or a non-zero code.
			progress.dismiss();
			search_department_listview.onRefreshComplete();
			if (!"error".equals(result)) 
			{
				Gson gson = new Gson();
				MyDepartmentReporse myDepartmentReporse = gson.fromJson(result, MyDepartmentReporse.class);
				if ("0".equals(myDepartmentReporse.getCode())) 
				{
					// The field is replaced rather than filled in, and the adapter reads the field
					// on each call, so it sees the new list; on a non-zero code the old list
					// stays.
					lists = myDepartmentReporse.getObject();
					myAdapter.notifyDataSetChanged();
				}
			}
			super.onPostExecute(result);
		}
	}
	private class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount() 
		{
			return lists.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Each row is inflated fresh; convertView is not reused.
			View itemView = View.inflate(getApplicationContext(), R.layout.listview_depart, null);
			TextView depart_name = (TextView) itemView.findViewById(R.id.depart_name);
			depart_name.setText(lists.get(position).getName());
			return itemView;
		}
		
	}
}
