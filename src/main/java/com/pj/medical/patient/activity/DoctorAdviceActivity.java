/*
 * Shows one doctor's-advice record that the launching Intent carries as a serialized
 * OrderConclusion under the key "orderConclusion". onCreate inflates the layout, binds the views,
 * reads the extra, fills the views and then wires the back button. setview needs both earlier
 * steps: it writes into the bound view fields and reads the stored record. The doctor block, both
 * dates and the order type are filled only when the record has an order, while the sickness and
 * conclusion text is always set. onResume and onPause report the page to MobclickAgent analytics.
 */
package com.pj.medical.patient.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pj.medical.R;
import com.pj.medical.patient.bean.OrderConclusion;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ImageLoaderUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 医嘱详情页
 */
public class DoctorAdviceActivity extends Activity{
	
	/**
	 * 启动该Activity所需直接参数
	 */
	private OrderConclusion orderConclusion;
	
	/** 返回按钮 **/
	private ImageView doctor_advice_return_bt;
	/** 医生头像 **/
	private CircleImageView circleimageview_doctor_avatar;
	/** 医生名字 **/
	private TextView textview_doctor_name;
	/** 医生科室 **/
	private TextView textview_department_name;
	/** 医生头衔 **/
	private TextView textview_doctor_title;
	/** 预约时间 **/
	private TextView textview_appointment_time;
	/** 医嘱建议时间 **/
	private TextView textview_advice_time;
	/** 订单类型 **/
	private TextView textview_order_type;
	 
	/**
	 * 病历小节内容
	 * @Fields textview_sickness 病症
	 * @Fields textview_conclusion 治疗方案
	 */
	private TextView textview_sickness , textview_conclusion;
	/**
	 * 基本信息
	 */
	private TextView advice_title,advice_main;
	/**
	 * 医嘱记录创建时间
	 */
	private TextView doctor_advice_create_time;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice_details);
		// Keep this order: setview writes into the fields bound by findview and reads
		// orderConclusion, which getdata sets.
		findview();
		getdata();
		setview();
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
	}

	private void findview()
	{
		this.doctor_advice_return_bt = (ImageView)findViewById(R.id.doctor_advice_return_bt);
		this.circleimageview_doctor_avatar = (CircleImageView)findViewById(R.id.circleimageview_doctor_avatar);
		this.textview_doctor_name = (TextView)findViewById(R.id.textview_doctor_name);
		this.textview_department_name = (TextView)findViewById(R.id.textview_department_name);
		this.textview_doctor_title = (TextView)findViewById(R.id.textview_doctor_title);
		this.textview_sickness = (TextView)findViewById(R.id.textview_sickness);
		this.textview_conclusion = (TextView)findViewById(R.id.textview_conclusion);
		this.textview_order_type = (TextView)findViewById(R.id.textview_order_type);
		this.textview_advice_time = (TextView)findViewById(R.id.textview_advice_time);
		this.textview_appointment_time = (TextView)findViewById(R.id.textview_appointment_time);

	}

	private void getdata()
	{
		Intent intent = getIntent();
		// The caller must put an OrderConclusion under exactly this key; the cast requires that
		// type.
		orderConclusion = (OrderConclusion) intent.getSerializableExtra("orderConclusion");

	}

	@SuppressLint("NewApi")
	private void setview()
	{
		//订单可能为空
		if(orderConclusion.getOrder() != null)
		{
			// Without a doctor, the avatar, name, department and title views keep their layout
			// defaults.
			if(orderConclusion.getOrder().getDoctor() != null)
			{
				//此处获取圆形图头像
				String doctorAvatarUrl = orderConclusion.getOrder().getDoctor().getAvatar();
				ImageLoaderUtils imageLoaderUtils = ImageLoaderUtils.getInstances();
				imageLoaderUtils.displayImage(doctorAvatarUrl,circleimageview_doctor_avatar,  null, null);
				//显示名字
				textview_doctor_name.setText(orderConclusion.getOrder().getDoctor().getName());
				// The department name is set only when the doctor has a department.
				if(orderConclusion.getOrder().getDoctor().getDepartment() != null)
				{
					textview_department_name.setText(orderConclusion.getOrder().getDoctor().getDepartment().getName());
				}
				//设置Grade
				switch (orderConclusion.getOrder().getDoctor().getGrade()) {
				// Grades 0 to 3 map to ascending titles, so grade 2 shows 副主任医师; any other grade
				// leaves the title text as laid out.
				case 0:
					textview_doctor_title.setText("住院医师");
					break;
				case 1:
					textview_doctor_title.setText("主治医师");
					break;
				case 2:
					textview_doctor_title.setText("副主任医师");
					break;
				case 3:
					textview_doctor_title.setText("主任医师");
					break;
				default:
					break;
				}
			}
			//设置预约时间
			String time = orderConclusion.getOrder().getCreatetime();
			// The order's create time is parsed by DateUtils and reformatted as yyyy/MM/dd, so
			// only the day is shown; null or empty text blanks the view.
			if(time!=null && !time.isEmpty()){
				java.util.Date date = DateUtils.toDate(time);
				String appontmentTime = DateUtils.getFormatDateTime(date, "yyyy/MM/dd");
				textview_appointment_time.setText(appontmentTime);
			}else{
				textview_appointment_time.setText("");
			}
			//设置医嘱时间
			String time2 = orderConclusion.getCreatetime();
			// The advice date comes from the conclusion record itself, not the order, but it is
			// still set only inside the order branch.
			if(time2!=null && !time2.isEmpty()){
				java.util.Date date2 = DateUtils.toDate(time2);
				String adviceTime = DateUtils.getFormatDateTime(date2, "yyyy/MM/dd");
				textview_advice_time.setText(adviceTime);
			}else{
				textview_advice_time.setText("");
			}
			//设置订单类型
			switch (orderConclusion.getOrder().getOrdertype()) {
			// Type 0 is free, 1 is image-and-text and 2 is private doctor; any other value leaves
			// the text unchanged.
			case 0:
				textview_order_type.setText("免费订单");
				break;
			case 1:
				textview_order_type.setText("图文订单");
				break;
			case 2:
				textview_order_type.setText("私人医生订单");
				break;
			}
		}
		//设置病症和治疗方案
		textview_sickness.setText(orderConclusion.getSickness());
		// Sickness and conclusion are set even when the record has no order.
		textview_conclusion.setText(orderConclusion.getConclusion());
	}

	private void setlistener()
	{
		// The back button finishes this activity and returns to whichever screen launched it.
		this.doctor_advice_return_bt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}

}
