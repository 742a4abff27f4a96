/*
 * Shows the current doctor's workplaces as a pull-to-refresh list, each row giving the department,
 * the hospital and a weekly grid of clinic slots with prices. The Get task loads the data on every
 * onStart, so coming back from AddOccpationActivity reloads the list; pulling down runs the same
 * task. Get parses the JSON reply, swaps in the new workplace list and notifies MyAdapter, whose
 * getView decodes each workplace's types string into fourteen slot views. The edit button opens
 * AddOccpationActivity with no extras, while a row's update icon opens it with that workplace and
 * the extra type set to 1.
 */
package com.pj.medical.doctor.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.doctor.bean.DoctorWorkplace;
import com.pj.medical.doctor.bean.DoctorWorkplacesReporse;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生主页面-门诊管理-科室管理
 */
public class DepartmentManagementActivity extends Activity implements View.OnClickListener{

	private ImageView outpatient_management_edit_btn,outpatient_management_return_bt;
	private ShowProgressDialog progress;
	private PullToRefreshListView my_occ_listview;
	private List<DoctorWorkplace> doctorWorkplaces = new ArrayList<DoctorWorkplace>();
	/**
	 * setAdapter creates it, and onCreate calls setAdapter before onStart starts the first load,
	 * so the adapter exists by the time Get notifies it.
	 */
	private MyAdapter myAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_department_management);
		findview();
		setview();
		setlistener();
		init();
		setAdapter();
		
		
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
	}
	private void init(){
		// Only pulling from the start is turned on, so onPullDownToRefresh is the only refresh
		// callback that can fire.
		my_occ_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ILoadingLayout loadingLayout =  my_occ_listview.getLoadingLayoutProxy(true, false);
		loadingLayout.setPullLabel(getString(R.string.startLabelspullLabel));// 刚下拉时，显示的提示
		loadingLayout.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时 
		loadingLayout.setReleaseLabel(getString(R.string.releaseLabel));
		
	}
	private void setAdapter(){
		myAdapter = new MyAdapter();
		my_occ_listview.setAdapter(myAdapter);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Loading here instead of in onCreate refreshes the list each time the activity becomes
		// visible again, such as after AddOccpationActivity finishes; each call shows the progress
		// dialog first.
		getdata();
	}
	private void getdata(){
		progress = ShowProgressDialog.getInstance(DepartmentManagementActivity.this);
		progress.show();
		new Get().execute();
	}
	

	private void findview(){
		outpatient_management_edit_btn = (ImageView) findViewById(R.id.outpatient_management_edit_btn);
		outpatient_management_return_bt = (ImageView) findViewById(R.id.outpatient_management_return_bt);
		my_occ_listview = (PullToRefreshListView) findViewById(R.id.my_occ_listview);
	}
	private void setview(){
		
	}
	private void setlistener(){
		outpatient_management_edit_btn.setOnClickListener(this);
		outpatient_management_return_bt.setOnClickListener(this);
		my_occ_listview.setOnRefreshListener(new RefreshListener());
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.outpatient_management_return_bt:
			finish();
			break;

		case R.id.outpatient_management_edit_btn:
			// Started without extras, unlike the row's update icon, so the target gets no
			// workplace to edit.
			Intent intent = new Intent(getApplicationContext(), AddOccpationActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	
	private class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>{

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			new Get().execute();
			
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			
		}
		
	}
	
	private class Get extends AsyncTask<String, String, String>{

		@Override
		protected void onPostExecute(String result) {
			
			// A reply equal to "error" counts as a failed request. Every branch ends the refresh
			// animation and closes the progress dialog.
			if("error".equals(result)){
				my_occ_listview.onRefreshComplete();
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "获取执业点失败！", Integer.parseInt(getString(R.string.toast_time))).show();
			}else {
				Gson gson = new Gson();
				// The reply is parsed twice: first as MyReporse only to read the status code,
				// then, only when that code is "0", as DoctorWorkplacesReporse to get the
				// workplace list.
				MyReporse reporse = gson.fromJson(result, MyReporse.class);
				String code = reporse.getCode();
				if("0".equals(code)){
					DoctorWorkplacesReporse workplacesReporse = gson.fromJson(result, DoctorWorkplacesReporse.class);
					doctorWorkplaces.clear();
					// Replaces the list reference. MyAdapter reads doctorWorkplaces on each call,
					// so it sees the new list after the notify below.
					doctorWorkplaces = workplacesReporse.getObject();
					myAdapter.notifyDataSetChanged();
					my_occ_listview.onRefreshComplete();
					progress.dismiss();
				}else{
					my_occ_listview.onRefreshComplete();
					progress.dismiss();
					Toast.makeText(getApplicationContext(), "获取执业点失败！", Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			
			
			System.out.println(result);
		}

		@Override
		protected String doInBackground(String... params) {

			// Asks for the workplaces of the doctor held by the application singleton, by that
			// doctor's id; no paging parameters are sent.
			String path = "api/doctorworkplace"
					+"?doctorid="+CustomApplcation.getInstance().getDoctor().getId();
			String reporse  = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
		
	}
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return doctorWorkplaces.size();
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

			// Each call inflates a fresh row and ignores convertView, so slot layouts hidden by
			// setview in one row never carry over to another.
			View v = View.inflate(getApplicationContext(), R.layout.listview_my_occ, null);
			TextView my_occ = (TextView) v.findViewById(R.id.my_occ);
			TextView week    = (TextView) v.findViewById(R.id.week);
			TextView day    = (TextView) v.findViewById(R.id.day);
			TextView money   = (TextView) v.findViewById(R.id.money);
			TextView type    = (TextView) v.findViewById(R.id.type);
			
			TextView money12   = (TextView) v.findViewById(R.id.money12);
			TextView type12    = (TextView) v.findViewById(R.id.type12);
			
			TextView week2    = (TextView) v.findViewById(R.id.week2);
			TextView day2    = (TextView) v.findViewById(R.id.day2);
			TextView money2   = (TextView) v.findViewById(R.id.money2);
			TextView type2    = (TextView) v.findViewById(R.id.type2);
			TextView money22   = (TextView) v.findViewById(R.id.money22);
			TextView type22    = (TextView) v.findViewById(R.id.type22);
			
			TextView week3    = (TextView) v.findViewById(R.id.week3);
			TextView day3    = (TextView) v.findViewById(R.id.day3);
			TextView money3   = (TextView) v.findViewById(R.id.money3);
			TextView type3    = (TextView) v.findViewById(R.id.type3);
			TextView money32   = (TextView) v.findViewById(R.id.money32);
			TextView type32    = (TextView) v.findViewById(R.id.type32);
			
			
			TextView week4    = (TextView) v.findViewById(R.id.week4);
			TextView day4    = (TextView) v.findViewById(R.id.day4);
			TextView money4   = (TextView) v.findViewById(R.id.money4);
			TextView type4    = (TextView) v.findViewById(R.id.type4);
			TextView money42   = (TextView) v.findViewById(R.id.money42);
			TextView type42    = (TextView) v.findViewById(R.id.type42);
			
			TextView week5    = (TextView) v.findViewById(R.id.week5);
			TextView day5   = (TextView) v.findViewById(R.id.day5);
			TextView money5   = (TextView) v.findViewById(R.id.money5);
			TextView type5    = (TextView) v.findViewById(R.id.type5);
			TextView money52   = (TextView) v.findViewById(R.id.money52);
			TextView type52    = (TextView) v.findViewById(R.id.type52);
			
			
			TextView week6    = (TextView) v.findViewById(R.id.week6);
			TextView day6    = (TextView) v.findViewById(R.id.day6);
			TextView money6   = (TextView) v.findViewById(R.id.money6);
			TextView type6    = (TextView) v.findViewById(R.id.type6);
			TextView money62   = (TextView) v.findViewById(R.id.money62);
			TextView type62    = (TextView) v.findViewById(R.id.type62);
			
			TextView week7    = (TextView) v.findViewById(R.id.week7);
			TextView day7    = (TextView) v.findViewById(R.id.day7);
			TextView money7   = (TextView) v.findViewById(R.id.money7);
			TextView type7    = (TextView) v.findViewById(R.id.type7);
			TextView money72   = (TextView) v.findViewById(R.id.money72);
			TextView type72    = (TextView) v.findViewById(R.id.type72);
			
			RelativeLayout rl1 = (RelativeLayout) v.findViewById(R.id.li1);
			RelativeLayout rl2 = (RelativeLayout) v.findViewById(R.id.li2);
			RelativeLayout rl3 = (RelativeLayout) v.findViewById(R.id.li3);
			RelativeLayout rl4 = (RelativeLayout) v.findViewById(R.id.li4);
			RelativeLayout rl5 = (RelativeLayout) v.findViewById(R.id.li5);
			RelativeLayout rl6 = (RelativeLayout) v.findViewById(R.id.li6);
			RelativeLayout rl7 = (RelativeLayout) v.findViewById(R.id.li7);
			
			RelativeLayout rl12 = (RelativeLayout) v.findViewById(R.id.li12);
			RelativeLayout rl22 = (RelativeLayout) v.findViewById(R.id.li22);
			RelativeLayout rl32 = (RelativeLayout) v.findViewById(R.id.li32);
			RelativeLayout rl42 = (RelativeLayout) v.findViewById(R.id.li42);
			RelativeLayout rl52 = (RelativeLayout) v.findViewById(R.id.li52);;
			RelativeLayout rl62 = (RelativeLayout) v.findViewById(R.id.li62);
			RelativeLayout rl72 = (RelativeLayout) v.findViewById(R.id.li72);
			final DoctorWorkplace doctorWorkplace = doctorWorkplaces.get(position);
			// Puts the department name and the hospital name together in one text line.
			my_occ.setText(doctorWorkplace.getDepartment().getName() + "\b\b" + doctorWorkplace.getDepartment().getHospital().getName());
			// types holds two digits per weekday, fourteen in all: character 2k is the first slot
			// and 2k+1 the second slot of day k+1. For "12000000000003", day 1 shows an ordinary
			// clinic and then an expert clinic, days 2 to 6 and the first slot of day 7 are
			// hidden, and the second slot of day 7 shows a special-needs clinic. A string shorter
			// than 14 characters makes substring throw.
			String types = doctorWorkplace.getTypes();
			String chetype1 = types.substring(0, 1);
			String chetype12 = types.substring(1, 2);

			String chetype2 = types.substring(2, 3);
			String chetype22 = types.substring(3, 4);

			String chetype3 = types.substring(4, 5);
			String chetype32 = types.substring(5, 6);

			String chetype4 = types.substring(6, 7);
			String chetype42 = types.substring(7, 8);
			
			String chetype5 = types.substring(8, 9);
			String chetype52 = types.substring(9, 10);

			String chetype6 = types.substring(10, 11);
			String chetype62 = types.substring(11, 12);

			String chetype7 = types.substring(12, 13);
			String chetype72 = types.substring(13, 14);
			
			// First slots fill rl1 to rl7 and second slots fill rl12 to rl72, matching the pairs
			// sliced above.
			setview(chetype1, money, type,doctorWorkplace,rl1);
			setview(chetype2, money2, type2,doctorWorkplace,rl2);
			setview(chetype3, money3, type3,doctorWorkplace,rl3);
			setview(chetype4, money4, type4,doctorWorkplace,rl4);
			setview(chetype5, money5, type5,doctorWorkplace,rl5);
			setview(chetype6, money6, type6,doctorWorkplace,rl6);
			setview(chetype7, money7, type7,doctorWorkplace,rl7);
			
			setview(chetype12, money12, type12,doctorWorkplace,rl12);
			setview(chetype22, money22, type22,doctorWorkplace,rl22);
			setview(chetype32, money32, type32,doctorWorkplace,rl32);
			setview(chetype42, money42, type42,doctorWorkplace,rl42);
			setview(chetype52, money52, type52,doctorWorkplace,rl52);
			setview(chetype62, money62, type62,doctorWorkplace,rl62);
			setview(chetype72, money72, type72,doctorWorkplace,rl72);

			
			ImageView update = (ImageView) v.findViewById(R.id.update);
			// The listener captures this row's final doctorWorkplace, so each icon edits its own
			// workplace; the extra type is set to 1 alongside it.
			update.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), AddOccpationActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("doctorWorkplace", doctorWorkplace);
					System.out.println("1"+doctorWorkplace.getTypes());
					intent.putExtras(bundle);
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			});
			return v;
		}
		/**
		 * Fills one slot from one character of types. Codes 1, 2 and 3 pick price, expertprice or
		 * specprice together with the matching clinic label, and any other number hides the slot's
		 * layout. A character that is not a digit makes Integer.parseInt throw
		 * NumberFormatException. Amounts are shown with the "金币" (gold coins) suffix.
		 */
		private void setview(String types,TextView money,TextView type,DoctorWorkplace doctorWorkplace,RelativeLayout rl){

			int type1 = Integer.parseInt(types);
			switch (type1) {
			case 1:
				money.setText(doctorWorkplace.getPrice()+"金币");
				type.setText("普通门诊");
				break;
			case 2:
				money.setText(doctorWorkplace.getExpertprice()+"金币");
				type.setText("专家门诊");
				break;
			case 3:
				money.setText(doctorWorkplace.getSpecprice()+"金币");
				type.setText("特需门诊");
				break;
				default:
					rl.setVisibility(View.GONE);
					break;
			}
		
			
		}
		
	}
	
}
