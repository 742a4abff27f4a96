/*
 * Shows the patient behind an order and lets the doctor submit a written conclusion for it.
 * onCreate reads the Order passed in the intent, fills the patient header and wires the submit and
 * close buttons. Submitting rejects empty text, shows the progress dialog and runs SetAdvice,
 * which builds a small JSON body from the order id and the text and sends it to the conclusion
 * endpoint. On a reply with code "0" it opens DoctorMainActivity and finishes this screen; any
 * other outcome only shows an error toast.
 */
package com.pj.medical.doctor.activity.worksattion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pj.medical.R;
import com.pj.medical.doctor.activity.DoctorMainActivity;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.bean.Order;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.tools.GetAge;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class ActivityAdvice extends FragmentActivity {
	/**
	 * 病例诊断信息
	 */

	// 病人头像
	private CircleImageView doctor_advice_patient_image;
	// 病人名字
	private TextView doctor_advice_patient_name;
	// 病人区域（当前城市）
	private TextView doctor_advice_patient_area;
	// 病人性别
	private TextView doctor_advice_patient_sex_tv;
	// 病人年龄
	private TextView doctor_advice_patient_sex_age;
	// 提交诊断按钮
	private Button create_advice_bt;
	// 诊断内容
	private EditText advice_et;
	//关闭当前界面
	private ImageView advice_return_bt;
	
	/**
	 * 从诊断列表获取的值
	 */
	// 订单
	private Order adviceorder;
	// 病人的信息
	private PatientInfo patientInfo;
	/**
	 * Progress dialog fetched and shown by the submit handler and dismissed in each branch of
	 * onPostExecute.
	 */
	private ShowProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		findview();
		getdata();
		setview();
		setlistener();
		// Fetched and dismissed at once, so progress is never null; the submit handler fetches it
		// again before showing it.
		progress = ShowProgressDialog.getInstance(ActivityAdvice.this);
		progress.dismiss();
	}

	//统计时长软件开始运行时执行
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
	
	private void findview() {
		doctor_advice_patient_image = (CircleImageView) findViewById(R.id.doctor_advice_patient_image);
		// 病人名字
		doctor_advice_patient_name = (TextView) findViewById(R.id.doctor_advice_patient_name);
		// 病人区域（当前城市）
		doctor_advice_patient_area = (TextView) findViewById(R.id.doctor_advice_patient_area);
		// 病人性别
		doctor_advice_patient_sex_tv = (TextView) findViewById(R.id.doctor_advice_patient_sex_tv);
		// 病人年龄
		doctor_advice_patient_sex_age = (TextView) findViewById(R.id.doctor_advice_patient_sex_age);
		// 提交诊断按钮
		create_advice_bt = (Button) findViewById(R.id.create_advice_bt);
		// 诊断内容
		advice_et = (EditText) findViewById(R.id.advice_et);
		// 关闭当前界面
		advice_return_bt = (ImageView) findViewById(R.id.advice_return_bt);

	}

	private void getdata() {
		// The launching screen must supply an Order under "adviceorder"; its patient fills the
		// header and its id is sent with the conclusion.
		adviceorder = (Order) getIntent().getSerializableExtra("adviceorder");
		patientInfo = adviceorder.getPatient();
	}

	private void setview() {
		// 头像
		if (patientInfo.getAvatar() != null) {
			ImageLoaderUtils.getInstances().displayImage(patientInfo.getAvatar(),
					doctor_advice_patient_image, null,null);
		}
		// 姓名
		doctor_advice_patient_name.setText(patientInfo.getName());
		// 地区(暂缺)
		// 性别
		switch (patientInfo.getSex()) {
		case 0:
			doctor_advice_patient_sex_tv.setText(R.string.person_sex_boy);
			break;
		case 1:
			doctor_advice_patient_sex_tv.setText(R.string.person_sex_female);
			break;

		default:
			break;
		}
		// 年龄
		if (patientInfo.getBirthday() != null) {
			// The birthday must be in yyyy-MM-dd form, e.g. "1990-05-12"; a parse failure is
			// caught and logged, and the age view keeps its layout text.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date;
			try {
				date = sdf.parse(patientInfo.getBirthday());
				doctor_advice_patient_sex_age.setText(GetAge.getAge(date));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private void setlistener() {

		create_advice_bt.setOnClickListener(new View.OnClickListener() {
			String conclusion;

			@Override
			public void onClick(View v) {
				// Read here only to reject empty input; SetAdvice reads and trims the field again
				// itself, which is why execute() gets no arguments.
				conclusion = advice_et.getText().toString().trim();
				if (TextUtils.isEmpty(conclusion)) {
					Toast.makeText(getApplicationContext(), "请输入建议内容！",
							4000).show();
				}else{
					progress = ShowProgressDialog.getInstance(ActivityAdvice.this);
					progress.show();
					new SetAdvice().execute();
				}
			}
		});

		advice_return_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityAdvice.this.finish();
			}
		});
	}
	
	private class SetAdvice extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			if ("error".equals(result)) {
				progress.dismiss();
				// The toast length comes from the toast_time string resource, which must hold an
				// integer or parseInt throws.
				Toast.makeText(getApplicationContext(), R.string.get_error, Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				Gson gson = new Gson();
				MyReporse myReporse = gson.fromJson(result, MyReporse.class);
				if ("0".equals(myReporse.getCode())) {
					progress.dismiss();
					Toast.makeText(getApplicationContext(), R.string.advice_ok, Integer.parseInt(getString(R.string.toast_time))).show();
					Intent intent = new Intent(getApplicationContext(),
							DoctorMainActivity.class);
					// On success the doctor is sent to DoctorMainActivity with the extra which=2,
					// and this screen is finished so it is not left on the back stack.
					intent.putExtra("which", 2);
					startActivity(intent);
					ActivityAdvice.this.finish();
				} else {
					progress.dismiss();
					Toast.makeText(getApplicationContext(), R.string.get_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}

			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			long id=adviceorder.getId();
			String conclusion=advice_et.getText().toString().trim();
			JsonObject jsonObject=new JsonObject();
			// Body shape: for order id 42 and the text "rest" this yields
			// {"order":{"id":42},"conclusion":"rest"}.
			jsonObject.addProperty("id", id);
			JsonObject jsonObject2=new JsonObject();
			jsonObject2.add("order", jsonObject);
			jsonObject2.addProperty("conclusion",conclusion);
			String json=jsonObject2.toString();
			System.out.println(json);
			String path = "api/order/conclusion";
			String reporse = HttpConnect.ConnectJsonSetHeader(json, path,
					SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
	}

}
