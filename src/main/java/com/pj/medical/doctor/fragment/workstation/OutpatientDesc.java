/*
 * Shows one outpatient booking to the doctor and lets the doctor cancel it. onCreate reads the
 * order from a serialized intent extra. Each onResume takes the order's doctor, fills the header
 * and a ten-row list, and sets the button for cancelled, finished or expired orders. Tapping the
 * button shows a progress dialog and starts a background task that sends a PUT setting the order's
 * status to 3. Gson parses the reply: code "0" closes the screen, and any other reply leaves it
 * open with a failure toast.
 */
package com.pj.medical.doctor.fragment.workstation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.doctor.bean.OutpatientOrdersRepose;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.OutpatientOrder;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class OutpatientDesc extends FragmentActivity {
	private CircleImageView doctor_outpatientd_myimage;
	private Button doctor_outpatientd_btn;
	private TextView doctor_outpatientd_name_tv;
	private TextView doctor_outpatientd_title_tv;
	private ListView doctor_outpatientd_listview;
	private ShowProgressDialog progress;
	/**
	 * Only onActivityResult compares against this value.
	 */
	private static final int REQUEST_CODE = 200;
	private ImageView doctor_outpatientd_return_bt;
	/**
	 * Set once in onCreate and read by the header, the list rows and the cancel request, so the
	 * extra must be present or onResume fails on it.
	 */
	private OutpatientOrder order;
	/**
	 * Filled from the order in getdata and read in setview.
	 */
	private Doctor	doctor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_outpatient_desc);
		order = (OutpatientOrder) getIntent().getSerializableExtra("outpatientOrder");

		// Runs once, so the click listeners are attached a single time while onResume may refill
		// the views many times.
		findview();

	}

	@Override
	public void onResume() {
		// getdata must run before setview, which dereferences doctor without a null check.
		getdata();
		setview();
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void findview() {
		this.doctor_outpatientd_myimage = (CircleImageView) this
				.findViewById(R.id.doctor_outpatientd_myimage);// 头像
		this.doctor_outpatientd_btn = (Button) this
				.findViewById(R.id.doctor_outpatientd_btn);// 按钮
		this.doctor_outpatientd_name_tv = (TextView) this
				.findViewById(R.id.doctor_outpatientd_name_tv);// 医生姓名
		this.doctor_outpatientd_title_tv = (TextView) this
				.findViewById(R.id.doctor_outpatientd_title_tv);// 医生类型
		this.doctor_outpatientd_listview = (ListView) this
				.findViewById(R.id.doctor_outpatientd_listview);
		this.doctor_outpatientd_return_bt = (ImageView) this
				.findViewById(R.id.doctor_outpatientd_return_bt);// 返回按钮
		this.doctor_outpatientd_return_bt
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		// 取消预约按钮
		this.doctor_outpatientd_btn
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The task dismisses this dialog on every result path, and the task only
						// starts from here, so progress is always set by then.
						progress = ShowProgressDialog
								.getInstance(OutpatientDesc.this);

	
						progress.show();
						new GetAsyncTask().execute();
					}
				});
	}


	private void getdata() {
		doctor=order.getDoctor();

	}

	private void setview() {
		if (null!= doctor.getAvatar()) {
			ImageLoaderUtils.getInstances().displayImage(doctor.getAvatar(),
					doctor_outpatientd_myimage, null, null);

		}
		this.doctor_outpatientd_name_tv.setText(doctor.getName());
		// A grade outside 0 to 3 leaves the title text as the layout set it.
		switch(doctor.getGrade()){
		case 0:doctor_outpatientd_title_tv.setText(getString(R.string.doctor_title0));break;
		case 1:doctor_outpatientd_title_tv.setText(getString(R.string.doctor_title1));break;
		case 2:doctor_outpatientd_title_tv.setText(getString(R.string.doctor_title2));break;
		case 3:doctor_outpatientd_title_tv.setText(getString(R.string.doctor_title3));break;
		}
		// A new adapter on each resume rebuilds every row from the current order.
		this.doctor_outpatientd_listview.setAdapter(new MyAdapter());
		// setClickable(false) runs after the listener was set, so it turns the button off for
		// these three statuses; any other status keeps it as a live cancel button.
		if(order.getStatus()==3){//已取消
			doctor_outpatientd_btn.setText("已取消");
			doctor_outpatientd_btn.setClickable(false);
		}else if(order.getStatus()==1){//已完成
			doctor_outpatientd_btn.setText("已完成");
			doctor_outpatientd_btn.setClickable(false);
		}else if(order.getStatus()==2){//已过期
			doctor_outpatientd_btn.setText("已过期");
			doctor_outpatientd_btn.setClickable(false);
		}
	}

	// 二维码扫描结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data !=null) {
			switch (requestCode) {

			case REQUEST_CODE:

				switch (resultCode) {
				case RESULT_OK:
					data.getStringExtra("SCAN_RESULT");

					break;
				}
			}
		}

	}
	private class GetAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			// The toast length comes from a string resource parsed as an integer, so that resource
			// must hold digits or parseInt throws.
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(OutpatientDesc.this, "取消门诊预约失败",
						Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				Gson gson = new Gson();
				OutpatientOrdersRepose info = gson.fromJson(result,
						OutpatientOrdersRepose.class);
				// Only code "0" counts as success; every other code, like the "error" result,
				// gives the same failure toast and keeps the activity open.
				if ("0".equals(info.getCode())) {
					progress.dismiss();
					Toast.makeText(OutpatientDesc.this, "取消门诊预约成功",
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
					finish();
	
				} else {
					progress.dismiss();
					Toast.makeText(OutpatientDesc.this, "取消门诊预约失败",
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
			
				}
			}
			super.onPostExecute(result);
		}
		@Override
		protected String doInBackground(String... params) {
			// Status 3 is the code that setview shows as cancelled, so reopening this order would
			// show the disabled button.
			String path = "api/outpatientorder/"+order.getId()+"/status?status=3";
			String reporse = HttpConnect.connectByput(null,
					path,
					SetHttpHeader.header(getApplicationContext()));
	
			
			return reporse;
		}

		
	}
	/**
	 * The fixed row count is 10, indices 0 to 9; index 5 is the divider.
	 */
	private int	listsize = 10;
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listsize;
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
		public View getView(int position, View view, ViewGroup arg2) {
			// No view is reused, so every call inflates a fresh row.
			View listview_doctor_view = null;
		
				TextView listview_personal_tv1 = null;
				TextView listview_personal_tv2 = null;

				// 第5行为分隔线
				if (position == 5) {
					listview_doctor_view = View
							.inflate(OutpatientDesc.this,
									R.layout.listview_personal_itemdriver, null);

				} else {
					listview_doctor_view = View
							.inflate(OutpatientDesc.this,
									R.layout.listview_appoint_desc, null);

					listview_personal_tv1 = (TextView) listview_doctor_view
							.findViewById(R.id.listview_personal_tv1);
					listview_personal_tv2 = (TextView) listview_doctor_view
							.findViewById(R.id.listview_personal_tv2);
				}

				// No case exists for 5, so the null TextViews of the divider row are never
				// touched.
				switch (position) {
				case 0:
					listview_personal_tv1.setText("就诊医院");
					// Each null level leaves the value text empty instead of throwing.
					if(order.getDepartment()!=null){
						if(order.getDepartment().getHospital()!=null){
							listview_personal_tv2.setText(order.getDepartment().getHospital().getName());
						}
					}
					break;
				case 1:
					listview_personal_tv1.setText("就诊科室");
					if(order.getDepartment()!=null){
					listview_personal_tv2.setText(order.getDepartment().getName());
					}
					break;
				case 2:
					listview_personal_tv1.setText("门诊类型");
					// A type outside 0 to 2 (as booked) shows an empty string.
					String type="";
					if(order.getType()==0){
						type="普通门诊";
					}
					if(order.getType()==1){
						type="专家门诊";
					}
					if(order.getType()==2){
						type="特需门诊";
					}
					listview_personal_tv2.setText(type);
					break;
				case 3:
					listview_personal_tv1.setText("门诊时间");
					listview_personal_tv2.setTextColor(Color.RED);
					// Only 0 (morning) and 1 (afternoon) set text, as a yyyy/MM/dd day plus the
					// half-day word; any other value leaves the cell blank.
					switch(order.getAmpm()){
					case 0:listview_personal_tv2.setText(DateUtils.getFormatDateTime(
							DateUtils.toDate(order.getOrdertime()), "yyyy/MM/dd") +" "+"上午");break;
					case 1:listview_personal_tv2.setText(DateUtils.getFormatDateTime(
							DateUtils.toDate(order.getOrdertime()), "yyyy/MM/dd") +" "+"下午");break;
					}
					break;
		
				case 4:
					listview_personal_tv1.setText("挂号费用");
					listview_personal_tv2.setTextColor(Color.RED);
					// The price is shown as a number followed by the coin suffix, e.g. 20 becomes
					// "20金币".
					listview_personal_tv2.setText(String.valueOf(order.getPrice())
							+ "金币");
					System.out.println("order.getPrice()"+order.getPrice());
					break;


				case 6:
					listview_personal_tv1.setText("就诊人员");
					listview_personal_tv2.setTextColor(Color.RED);
					// Names longer than four characters are cut to the first four, so a
					// six-character name shows only its first four.
					if(order.getPatient().getName().length()>4){
					listview_personal_tv2.setText(order.getPatient().getName().subSequence(0, 4));
					}else{
						listview_personal_tv2.setText(order.getPatient().getName());
					}
					break;
				case 7:
					listview_personal_tv1.setText("联系电话");
					listview_personal_tv2.setTextColor(Color.RED);
					if(!TextUtils.isEmpty(order.getPatient().getMobile())){
					listview_personal_tv2.setText(order.getPatient().getMobile());
					}
					break;
				case 8:
					listview_personal_tv1.setText("身份证号");
					listview_personal_tv2.setTextColor(Color.RED);
					if(!TextUtils.isEmpty(order.getPatient().getIdcard())){
					// When the app type is 1, an ID longer than 12 characters shows its first 12
					// characters and then "***", so an 18-character ID hides its last six; any
					// other type, or an ID of 12 characters or fewer, shows it in full.
					if(CustomApplcation.getInstance().getType()==1){
					if(order.getPatient().getIdcard().length()>12){
					listview_personal_tv2.setText(order.getPatient().getIdcard().subSequence(0, 12)+"***");
					}else{
						listview_personal_tv2.setText(order.getPatient().getIdcard());
					}
					}else{
						listview_personal_tv2.setText(order.getPatient().getIdcard());
					}
					}
					break;
				case 9:
					listview_personal_tv1.setText("支付方式");
					listview_personal_tv2.setText("去医院支付");
					break;


					}
			
			return listview_doctor_view;
		}
	}

}
