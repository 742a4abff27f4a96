/*
 * Shows one doctor's profile and, for each of the doctor's workplaces fetched from the server, a
 * grid of seven days with a morning and an afternoon clinic slot each, then books the slot the
 * user taps. onCreate binds the views and reads the doctor, queue entry, patient and mode from the
 * launching intent. It then starts the Get task, fills the header and attaches MyAdapter, and Get
 * later swaps in the workplace list and refreshes the adapter. Each slot button holds a Listener
 * that checks the patient's ID card and mobile number, then runs Createoutpatientorder when the
 * intent's type is 1 and CreateAppointment otherwise. The progress field is shared by every task
 * and is dismissed on each result branch of their onPostExecute.
 */
package com.pj.medical.patient.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.im.bean.BmobChatUser;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.doctor.bean.DoctorWorkplace;
import com.pj.medical.doctor.bean.DoctorWorkplacesReporse;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.bean.Order;
import com.pj.medical.patient.bean.OutpatientOrder;
import com.pj.medical.patient.bean.OutpatientOrderReporse;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.bean.PatientQueue;
import com.pj.medical.patient.chat.AppointmentMsg;
import com.pj.medical.patient.chat.BmobChatManager;
import com.pj.medical.patient.chat.SetBelongId;
import com.pj.medical.patient.chat.bean.PJMsg;
import com.pj.medical.patient.chat.ui.ChatActivity;
import com.pj.medical.patient.db.MySQLiteOpenHelper;
import com.pj.medical.patient.db.dao.PatientDao;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.IdcardUtils;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.GetNowTime;
import com.pj.medical.tools.GetWeek;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class DoctorAppointmentActivity extends FragmentActivity {
	private ImageView doctor_info_return_bt;
	private Doctor doctor;// 医生信息
	private CircleImageView doctor_image;// 执业头像
	private TextView doctor_info_name;// 执业名字
	private TextView doctor_info_title;// 执业职称（主任医生等）
	private TextView doctor_info_hospital;// 执业医院
	private TextView doctor_info_diagnosiscount;// 问诊人次
	private ImageView doctor_info_authentication_image;
	private TextView doctor_info_authentication;// 认证与否
	private ShowProgressDialog progress;// 加载动画
	/**
	 * Replaced rather than filled in place when Get succeeds. MyAdapter reads this field on every
	 * call, so it sees the new list after notifyDataSetChanged.
	 */
	private List<DoctorWorkplace> doctorWorkplaces = new ArrayList<DoctorWorkplace>();
	private ListView appoint_list;
	private MyAdapter myAdapter;
	/**
	 * Supplies the order id, the patient id for the local lookup and the chat ids whenever type1
	 * isn't 1.
	 */
	private PatientQueue patientQueue;// 患者信息
	private BmobChatUser targetUser;// 医生的im账号信息
	/**
	 * Used only when type1 is 1, both for the ID card and mobile checks and as the patient id in
	 * the request.
	 */
	private PatientInfo patient;// 疾病档案信息
	/**
	 * Read with a default of -1. Only the value 1 routes a tap to Createoutpatientorder; any other
	 * value, including a missing extra, goes through patientQueue and CreateAppointment.
	 */
	private int type1;// 预约类型，是否是来自门诊预约页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findview must run first because setview writes into the bound views. getdata can start
		// Get before setAdapter creates myAdapter, because Get's onPostExecute is delivered on the
		// main thread, which it can only reach after onCreate returns.
		setContentView(R.layout.activity_doctor_appointment);
		// 找到控件
		findview();
		// 获取数据
		getdata();
		// 设置数据
		setview();
		// 设置适配器
		setAdapter();
		// 设置监听
		setListenner();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化控件
	 */
	private void findview() {
		doctor_image = (CircleImageView) findViewById(R.id.doctor_info_image);
		doctor_info_name = (TextView) findViewById(R.id.doctor_info_name);
		doctor_info_title = (TextView) findViewById(R.id.doctor_info_title);
		doctor_info_hospital = (TextView) findViewById(R.id.doctor_info_hospital);
		doctor_info_diagnosiscount = (TextView) findViewById(R.id.doctor_info_diagnosiscount);
		doctor_info_authentication = (TextView) findViewById(R.id.doctor_info_authentication);
		doctor_info_authentication_image = (ImageView) findViewById(R.id.doctor_info_authentication_image);
		appoint_list = (ListView) findViewById(R.id.appoint_list);
		doctor_info_return_bt = (ImageView) findViewById(R.id.doctor_info_return_bt);
	}

	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		// One adapter instance backs the list for the life of the activity; Get refreshes it
		// instead of installing a new one.
		myAdapter = new MyAdapter();
		appoint_list.setAdapter(myAdapter);
	}

	/**
	 * 设置监听
	 */
	private void setListenner() {
		doctor_info_return_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void getdata() {
		Intent intent = getIntent();
		// The doctor extra is required: getdata dereferences it for the id below, and setview
		// reads it without a null check.
		this.doctor = (Doctor) intent.getSerializableExtra("doctor");
		this.patientQueue = (PatientQueue) intent.getSerializableExtra("patientQueue");
		this.targetUser = (BmobChatUser) intent.getSerializableExtra("targetUser");
		this.patient = (PatientInfo) intent.getSerializableExtra("patient");
		this.type1 = intent.getIntExtra("type", -1);
		// The dialog stays up until Get's onPostExecute dismisses it on success, on a server
		// failure or on a connection error.
		progress = ShowProgressDialog.getInstance(this);
		progress.show();
		// The doctor id is the only parameter, and Get puts it into the query string.
		new Get().execute(new String[] { String.valueOf(doctor.getId()) });
	}

	/**
	 * 设置数据
	 */
	private void setview() {
		// 医生头像
		if (!TextUtils.isEmpty(doctor.getAvatar())) {
			// Without an avatar URL the view keeps whatever image the layout gives it.
			ImageLoaderUtils.getInstances().displayImage(doctor.getAvatar(), doctor_image, null, null);
		}
		// 医生名字
		if (doctor.getName().length() > 4) {
			// Names longer than four characters are cut to their first three, so a five-character
			// name shows three characters while a four-character name is shown whole.
			doctor_info_name.setText(doctor.getName().substring(0, 3));
		} else {
			doctor_info_name.setText(doctor.getName());
		}
		// 医生职务
		switch (doctor.getGrade()) {
		// Grades 0 to 3 map to four title strings; any other grade leaves the title text as the
		// layout set it.
		case 0:
			doctor_info_title.setText(getString(R.string.doctor_title0));
			break;
		case 1:
			doctor_info_title.setText(getString(R.string.doctor_title1));
			break;
		case 2:
			doctor_info_title.setText(getString(R.string.doctor_title2));
			break;
		case 3:
			doctor_info_title.setText(getString(R.string.doctor_title3));
			break;

		default:
			break;
		}
		// 医生医院
		if (doctor.getDepartment() != null)
			doctor_info_hospital.setText(doctor.getDepartment().getHospital().getName());
		// 问诊人次
		if (doctor.getProfiler() != null)
			doctor_info_diagnosiscount.setText(String.valueOf(doctor.getProfiler().getDiagnosiscount()));
		// 认证状态
		switch (doctor.getStatus()) {
		// Statuses 0 to 2 pick the authentication text; any other value leaves the layout's text
		// in place.
		case 0:
			doctor_info_authentication.setText(R.string.doctor_statues0);
			break;
		case 1:
			doctor_info_authentication.setText(R.string.doctor_statues1);
			break;
		case 2:
			doctor_info_authentication.setText(R.string.doctor_statues2);
			break;
		default:
			break;
		}
		// 好评率（医生综合评分取百分比）
		if (doctor.getProfiler() != null) {
			double i = doctor.getProfiler().getRating() / 20.0;
			System.out.println(i);
			Integer.parseInt(String.valueOf(i).substring(0, 1));
		}

	}

	// 获取医生执业点
	private class Get extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String doctorid = params[0];
			String pathString = "api/doctorworkplace?doctorid=" + doctorid;// 传参
			// HttpConnect returns the response body as a string, or the literal "error", which
			// onPostExecute treats as a connection failure.
			String reporse = HttpConnect.ConnectByGet(pathString, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			// 连接错误
			if ("error".equals(result)) {
				progress.dismiss();
				// The toast duration comes from a string resource parsed as an int, so that
				// resource must hold a number; the other tasks read it the same way.
				Toast.makeText(getApplicationContext(), "获取执业点失败！",
						Integer.parseInt(getString(R.string.toast_time))).show();

				// 服务器返回数据
			} else {
				Gson gson = new Gson();
				// The text is first parsed into the generic MyReporse only to read code; the typed
				// DoctorWorkplacesReporse is parsed from the same text once code is "0".
				MyReporse reporse = gson.fromJson(result, MyReporse.class);
				// 返回成功
				if ("0".equals(reporse.getCode())) {
					// 解析json
					DoctorWorkplacesReporse doctorWorkplacesReporse = gson.fromJson(result,
							DoctorWorkplacesReporse.class);
					// clear() empties the old list and the next line points the field at the
					// server's list; getCount reads the field, so notifyDataSetChanged picks up
					// the new size.
					doctorWorkplaces.clear();
					doctorWorkplaces = doctorWorkplacesReporse.getObject();
					myAdapter.notifyDataSetChanged();
					progress.dismiss();
				} else {
					progress.dismiss();
					Toast.makeText(getApplicationContext(), "获取执业点失败！",
							Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			System.out.println(result);
		}

	}

	/**
	 * Draws one row per workplace. getItem and getItemId return fixed values, and each row wires
	 * its own slot buttons rather than relying on item clicks.
	 */
	private class MyAdapter extends BaseAdapter {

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

			// A fresh row is inflated on every call and convertView is ignored, so all the lookups
			// below run each time a row is drawn.
			View v = View.inflate(getApplicationContext(), R.layout.listview_doctor_appointment, null);
			// Each of the seven days has two slots. setview gives the views without a trailing 2
			// ampm 0, the morning slot, and the views ending in 2 ampm 1, the afternoon slot.
			RelativeLayout rl1 = (RelativeLayout) v.findViewById(R.id.rl1);
			RelativeLayout rl2 = (RelativeLayout) v.findViewById(R.id.rl2);
			RelativeLayout rl3 = (RelativeLayout) v.findViewById(R.id.rl3);
			RelativeLayout rl4 = (RelativeLayout) v.findViewById(R.id.rl4);
			RelativeLayout rl5 = (RelativeLayout) v.findViewById(R.id.rl5);
			RelativeLayout rl6 = (RelativeLayout) v.findViewById(R.id.rl6);
			RelativeLayout rl7 = (RelativeLayout) v.findViewById(R.id.rl7);
			RelativeLayout rl12 = (RelativeLayout) v.findViewById(R.id.rl12);
			RelativeLayout rl22 = (RelativeLayout) v.findViewById(R.id.rl22);
			RelativeLayout rl32 = (RelativeLayout) v.findViewById(R.id.rl32);
			RelativeLayout rl42 = (RelativeLayout) v.findViewById(R.id.rl42);
			RelativeLayout rl52 = (RelativeLayout) v.findViewById(R.id.rl52);
			RelativeLayout rl62 = (RelativeLayout) v.findViewById(R.id.rl62);
			RelativeLayout rl72 = (RelativeLayout) v.findViewById(R.id.rl72);
			TextView date1 = (TextView) v.findViewById(R.id.date1);
			TextView day1 = (TextView) v.findViewById(R.id.day1);
			TextView type1 = (TextView) v.findViewById(R.id.type1);
			TextView money1 = (TextView) v.findViewById(R.id.money1);
			TextView week1 = (TextView) v.findViewById(R.id.week1);
			TextView date12 = (TextView) v.findViewById(R.id.date12);
			TextView day12 = (TextView) v.findViewById(R.id.day12);
			TextView type12 = (TextView) v.findViewById(R.id.type12);
			TextView money12 = (TextView) v.findViewById(R.id.money12);
			TextView week12 = (TextView) v.findViewById(R.id.week12);
			TextView date2 = (TextView) v.findViewById(R.id.date2);
			TextView day2 = (TextView) v.findViewById(R.id.day2);
			TextView type2 = (TextView) v.findViewById(R.id.type2);
			TextView money2 = (TextView) v.findViewById(R.id.money2);
			TextView week2 = (TextView) v.findViewById(R.id.week2);
			TextView date22 = (TextView) v.findViewById(R.id.date22);
			TextView day22 = (TextView) v.findViewById(R.id.day22);
			TextView type22 = (TextView) v.findViewById(R.id.type22);
			TextView money22 = (TextView) v.findViewById(R.id.money22);
			TextView week22 = (TextView) v.findViewById(R.id.week22);
			TextView date3 = (TextView) v.findViewById(R.id.date3);
			TextView day3 = (TextView) v.findViewById(R.id.day3);
			TextView type3 = (TextView) v.findViewById(R.id.type3);
			TextView money3 = (TextView) v.findViewById(R.id.money3);
			TextView week3 = (TextView) v.findViewById(R.id.week3);
			TextView date32 = (TextView) v.findViewById(R.id.date32);
			TextView day32 = (TextView) v.findViewById(R.id.day32);
			TextView type32 = (TextView) v.findViewById(R.id.type32);
			TextView money32 = (TextView) v.findViewById(R.id.money32);
			TextView week32 = (TextView) v.findViewById(R.id.week32);
			TextView date4 = (TextView) v.findViewById(R.id.date4);
			TextView day4 = (TextView) v.findViewById(R.id.day4);
			TextView type4 = (TextView) v.findViewById(R.id.type4);
			TextView money4 = (TextView) v.findViewById(R.id.money4);
			TextView week4 = (TextView) v.findViewById(R.id.week4);
			TextView date42 = (TextView) v.findViewById(R.id.date42);
			TextView day42 = (TextView) v.findViewById(R.id.day42);
			TextView type42 = (TextView) v.findViewById(R.id.type42);
			TextView money42 = (TextView) v.findViewById(R.id.money42);
			TextView week42 = (TextView) v.findViewById(R.id.week42);
			TextView date5 = (TextView) v.findViewById(R.id.date5);
			TextView day5 = (TextView) v.findViewById(R.id.day5);
			TextView type5 = (TextView) v.findViewById(R.id.type5);
			TextView money5 = (TextView) v.findViewById(R.id.money5);
			TextView week5 = (TextView) v.findViewById(R.id.week5);
			TextView date52 = (TextView) v.findViewById(R.id.date52);
			TextView day52 = (TextView) v.findViewById(R.id.day52);
			TextView type52 = (TextView) v.findViewById(R.id.type52);
			TextView money52 = (TextView) v.findViewById(R.id.money52);
			TextView week52 = (TextView) v.findViewById(R.id.week52);
			TextView date6 = (TextView) v.findViewById(R.id.date6);
			TextView day6 = (TextView) v.findViewById(R.id.day6);
			TextView type6 = (TextView) v.findViewById(R.id.type6);
			TextView money6 = (TextView) v.findViewById(R.id.money6);
			TextView week6 = (TextView) v.findViewById(R.id.week6);
			TextView date62 = (TextView) v.findViewById(R.id.date62);
			TextView day62 = (TextView) v.findViewById(R.id.day62);
			TextView type62 = (TextView) v.findViewById(R.id.type62);
			TextView money62 = (TextView) v.findViewById(R.id.money62);
			TextView week62 = (TextView) v.findViewById(R.id.week62);
			TextView date7 = (TextView) v.findViewById(R.id.date7);
			TextView day7 = (TextView) v.findViewById(R.id.day7);
			TextView type7 = (TextView) v.findViewById(R.id.type7);
			TextView money7 = (TextView) v.findViewById(R.id.money7);
			TextView hosi_name = (TextView) v.findViewById(R.id.hosi_name);
			TextView week7 = (TextView) v.findViewById(R.id.week7);
			TextView date72 = (TextView) v.findViewById(R.id.date72);
			TextView day72 = (TextView) v.findViewById(R.id.day72);
			TextView type72 = (TextView) v.findViewById(R.id.type72);
			TextView money72 = (TextView) v.findViewById(R.id.money72);
			TextView week72 = (TextView) v.findViewById(R.id.week72);
			Button appointment_bt1 = (Button) v.findViewById(R.id.appointment_bt1);
			Button appointment_bt2 = (Button) v.findViewById(R.id.appointment_bt2);
			Button appointment_bt3 = (Button) v.findViewById(R.id.appointment_bt3);
			Button appointment_bt4 = (Button) v.findViewById(R.id.appointment_bt4);
			Button appointment_bt5 = (Button) v.findViewById(R.id.appointment_bt5);
			Button appointment_bt6 = (Button) v.findViewById(R.id.appointment_bt6);
			Button appointment_bt7 = (Button) v.findViewById(R.id.appointment_bt7);
			Button appointment_bt12 = (Button) v.findViewById(R.id.appointment_bt12);
			Button appointment_bt22 = (Button) v.findViewById(R.id.appointment_bt22);
			Button appointment_bt32 = (Button) v.findViewById(R.id.appointment_bt32);
			Button appointment_bt42 = (Button) v.findViewById(R.id.appointment_bt42);
			Button appointment_bt52 = (Button) v.findViewById(R.id.appointment_bt52);
			Button appointment_bt62 = (Button) v.findViewById(R.id.appointment_bt62);
			Button appointment_bt72 = (Button) v.findViewById(R.id.appointment_bt72);

			DoctorWorkplace doctorWorkplace = doctorWorkplaces.get(position);
			hosi_name.setText(doctorWorkplace.getDepartment().getName() + "\b\b"
					+ doctorWorkplace.getDepartment().getHospital().getName());
			// types holds two digits per weekday, morning then afternoon. The slicing below reads
			// up to index 14, so a shorter string throws StringIndexOutOfBoundsException.
			String types = doctorWorkplace.getTypes();
			// The arithmetic treats weektype as 1 to 7 and uses (weektype - 1) * 2 as today's
			// offset into types. Column k passes k - 1 to getbefore2 for its date and week label,
			// paired with the slice k - 1 weekdays past today's.
			int weektype = GetWeek.getWeekOfDate1(GetNowTime.getbefore2(0));// 查询今天是周几
			System.out.println(weektype);
			// Column 1 is today; its slice cannot wrap, so it is taken directly.
			setview(types.substring((weektype - 1) * 2, weektype * 2), day1, money1, type1, doctorWorkplace, rl1, week1,
					GetWeek.getWeekOfDate(GetNowTime.getbefore2(0)), date1, GetNowTime.getbefore2(0), appointment_bt1,
					day12, money12, type12, rl12, week12, appointment_bt12, date12);
			// Later columns step two characters per day and wrap past the end of types:
			// setweektype wraps the start and setweektype2 the end. With weektype 6, today is
			// 10..12, this column gets 12..14 (end forced because the unwrapped start is 12), the
			// next 0..2, then 2..4.
			setview(types.substring(setweektype(weektype * 2), setweektype2((weektype + 1) * 2, weektype * 2)), day2,
					money2, type2, doctorWorkplace, rl2, week2, GetWeek.getWeekOfDate(GetNowTime.getbefore2(1)), date2,
					GetNowTime.getbefore2(1), appointment_bt2, day22, money22, type22, rl22, week22, appointment_bt22,
					date22);
			// Each remaining column repeats the pattern with the offset raised by one day.
			setview(types.substring(setweektype((weektype + 1) * 2), setweektype2((weektype + 2) * 2, (weektype + 1) * 2)),
					day3, money3, type3, doctorWorkplace, rl3, week3, GetWeek.getWeekOfDate(GetNowTime.getbefore2(2)), date3,
					GetNowTime.getbefore2(2), appointment_bt3, day32, money32, type32, rl32, week32, appointment_bt32, date32);
			setview(types.substring(setweektype((weektype + 2) * 2), setweektype2((weektype + 3) * 2, (weektype + 2) * 2)),
					day4, money4, type4, doctorWorkplace, rl4, week4, GetWeek.getWeekOfDate(GetNowTime.getbefore2(3)), date4,
					GetNowTime.getbefore2(3), appointment_bt4, day42, money42, type42, rl42, week42, appointment_bt42, date42);
			setview(types.substring(setweektype((weektype + 3) * 2), setweektype2((weektype + 4) * 2, (weektype + 3) * 2)),
					day5, money5, type5, doctorWorkplace, rl5, week5, GetWeek.getWeekOfDate(GetNowTime.getbefore2(4)), date5,
					GetNowTime.getbefore2(4), appointment_bt5, day52, money52, type52, rl52, week52, appointment_bt52, date52);
			setview(types.substring(setweektype((weektype + 4) * 2), setweektype2((weektype + 5) * 2, (weektype + 4) * 2)),
					day6, money6, type6, doctorWorkplace, rl6, week6, GetWeek.getWeekOfDate(GetNowTime.getbefore2(5)), date6,
					GetNowTime.getbefore2(5), appointment_bt6, day62, money62, type62, rl62, week62, appointment_bt62, date62);
			setview(types.substring(setweektype((weektype + 5) * 2), setweektype2((weektype + 6) * 2, (weektype + 5) * 2)),
					day7, money7, type7, doctorWorkplace, rl7, week7, GetWeek.getWeekOfDate(GetNowTime.getbefore2(6)), date7,
					GetNowTime.getbefore2(6), appointment_bt7, day72, money72, type72, rl72, week72, appointment_bt72, date72);
			return v;
		}

		/**
		 * Wraps a start offset once by 14, so 14..27 become 0..13. Callers pass at most (weektype
		 * + 5) * 2, which is 24 for weektype 7 and stays below 28.
		 */
		private int setweektype(int type) {
			System.out.println(type);
			if (type >= 14) {
				type = type - 14;
			}
			System.out.println(type);
			return type;
		}

		/**
		 * Wraps an end offset like setweektype, except that an unwrapped start of exactly 12 means
		 * the last weekday pair, whose end must be 14 and not the wrapped 0. (14, 12) returns 14,
		 * while (28, 26) reaches 14 through the subtraction alone.
		 */
		private int setweektype2(int type, int beforetype) {
			System.out.println(type);
			if (type >= 14) {
				type = type - 14;
			}
			if (beforetype == 12) {
				type = 14;
			}
			System.out.println(type);
			return type;
		}

		/**
		 * Binds one day. The first digit of the two-character slice drives the morning slot and
		 * the second the afternoon slot. 0 hides the slot, while 1, 2 and 3 show normal, expert or
		 * special clinic with the matching price and a Listener whose type is the digit minus one.
		 * Other digits leave the slot visible with no listener, and a non-digit throws
		 * NumberFormatException.
		 */
		private void setview(String types, TextView day, TextView money, TextView type, DoctorWorkplace doctorWorkplace,
				RelativeLayout rl, TextView week, String weekstr, TextView date, String datestr, Button appointment_bt,
				TextView day2, TextView money2, TextView type2, RelativeLayout rl2, TextView week2, Button appointment_bt2,
				TextView date2) {
			int types1 = Integer.parseInt(types.substring(0, 1));
			// Week and date are written before the switch, so a hidden slot gets them too.
			week.setText(weekstr);
			date.setText(datestr);
			switch (types1) {
			case 0:
				rl.setVisibility(android.view.View.GONE);
				break;
			case 1:
				type.setText("普通门诊");
				money.setText(doctorWorkplace.getPrice() + "");
				// ampm 0 marks the morning booking; the listener keeps the plain date and the week
				// label for the booking message.
				appointment_bt.setOnClickListener(new Listener(0, 0, datestr, weekstr, doctorWorkplace));
				break;
			case 2:
				type.setText("专家门诊");
				money.setText(doctorWorkplace.getExpertprice() + "");
				appointment_bt.setOnClickListener(new Listener(0, 1, datestr, weekstr, doctorWorkplace));
				break;
			case 3:
				type.setText("特需门诊");
				money.setText(doctorWorkplace.getSpecprice() + "");
				appointment_bt.setOnClickListener(new Listener(0, 2, datestr, weekstr, doctorWorkplace));
				break;
			default:
				break;
			}
			int types2 = Integer.parseInt(types.substring(1, 2));
			week2.setText(weekstr);
			date2.setText(datestr);
			switch (types2) {
			case 0:
				rl2.setVisibility(android.view.View.GONE);
				break;
			case 1:
				type2.setText("普通门诊");
				money2.setText(doctorWorkplace.getPrice() + "");
				// ampm 1 marks the afternoon booking; otherwise this switch mirrors the morning
				// one.
				appointment_bt2.setOnClickListener(new Listener(1, 0, datestr, weekstr, doctorWorkplace));
				break;
			case 2:
				type2.setText("专家门诊");
				money2.setText(doctorWorkplace.getExpertprice() + "");
				appointment_bt2.setOnClickListener(new Listener(1, 1, datestr, weekstr, doctorWorkplace));
				break;
			case 3:
				type2.setText("特需门诊");
				money2.setText(doctorWorkplace.getSpecprice() + "");
				appointment_bt2.setOnClickListener(new Listener(1, 2, datestr, weekstr, doctorWorkplace));
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Holds one slot's choice until it is tapped: ampm, the clinic type (0 normal, 1 expert, 2
	 * special, as the adapter assigns them), the date and the workplace.
	 */
	public class Listener implements View.OnClickListener {
		private int ampm;
		private int type;
		private String ordertime;
		private String ordertime1;
		private String weekstr;
		private DoctorWorkplace doctorWorkplace;

		public Listener(int ampm, int type, String ordertime, String weekstr, DoctorWorkplace doctorWorkplace) {
			this.ampm = ampm;
			this.type = type;
			// The server payload gets the date with a midnight time appended, while ordertime1
			// keeps the bare date for the message text.
			this.ordertime = ordertime + " 00:00:00";
			this.weekstr = weekstr;
			this.ordertime1 = ordertime;
			this.doctorWorkplace = doctorWorkplace;
		}

		@Override
		public void onClick(View v) {
			// 来自预约界面的预约
			if (type1 == 1) {
				// A booking started from the outpatient page. The doctor and patient are new
				// objects with only their id set, rather than the objects read from the intent.
				OutpatientOrder outpatientOrder = new OutpatientOrder();
				outpatientOrder.setType(type);
				outpatientOrder.setAmpm(ampm);
				outpatientOrder.setOrdertime(ordertime);
				outpatientOrder.setDepartment(doctorWorkplace.getDepartment());
				Doctor doctor = new Doctor();
				doctor.setId(DoctorAppointmentActivity.this.doctor.getId());
				PatientInfo patientInfo = new PatientInfo();
				patientInfo.setId(patient.getId());
				outpatientOrder.setPatient(patientInfo);
				outpatientOrder.setDoctor(doctor);
				System.out.println(patient);

				// 验证患者身份证号，电话号码
				Gson gson = new Gson();
				// Serialized before the checks, but nothing is sent unless every check below
				// passes.
				String json = gson.toJson(outpatientOrder);
				// The checks run in this order: ID card present, ID card valid, mobile present,
				// mobile exactly 11 characters. The first failure shows a toast and the tap does
				// nothing more.
				if (TextUtils.isEmpty(patient.getIdcard())) {
					Toast.makeText(getApplicationContext(), "您的身份证号码为空，请补全身份证号码!", 1000).show();
				} else if (!IdcardUtils.validateCard(patient.getIdcard())) {
					Toast.makeText(getApplicationContext(), "病人的身份证号码不合法，请重新输入", 1000).show();
				} else if (TextUtils.isEmpty(patient.getMobile())) {
					Toast.makeText(getApplicationContext(), "病人的电话号码为空，请补全病人的电话号码!", 1000).show();
				} else if (patient.getMobile().length() != 11) {
					Toast.makeText(getApplicationContext(), "病人的电话号码不合法，请重新输入!", 1000).show();
				} else {
					// Reassigns the shared progress field so the task's onPostExecute dismisses
					// this dialog.
					progress = ShowProgressDialog.getInstance(DoctorAppointmentActivity.this);
					progress.show();
					// The bare date goes to the task, while the JSON already holds the date with
					// the time appended.
					new Createoutpatientorder(ampm, type, ordertime1, weekstr).execute(new String[] { json });
				}
			} else {
				// Otherwise the booking attaches to the existing order from patientQueue, and no
				// doctor or patient is set on the request.
				OutpatientOrder outpatientOrder = new OutpatientOrder();
				Order order = new Order();
				order.setId(patientQueue.getOrderid());
				outpatientOrder.setOrder(order);
				outpatientOrder.setDepartment(doctorWorkplace.getDepartment());
				outpatientOrder.setType(type);
				outpatientOrder.setAmpm(ampm);
				outpatientOrder.setOrdertime(ordertime);
				Gson gson = new Gson();
				String json = gson.toJson(outpatientOrder);

				// 验证患者身份证号，电话号码
				MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(getApplicationContext());
				// The patient's details come from the local database by patientQueue's patient id.
				// The helper is closed right after the query, before the returned list is read.
				SQLiteDatabase database = mySQLiteOpenHelper.getWritableDatabase();
				PatientDao dao = new PatientDao(database);
				List<PatientInfo> patientInfos = dao.query("id=?",
						new String[] { String.valueOf(patientQueue.getPatient().getId()) });
				mySQLiteOpenHelper.close();
				System.out.println(patientInfos);
				// get(0) needs the lookup to have found a row, since an empty list throws
				// IndexOutOfBoundsException. The checks then follow the same order as in the other
				// branch.
				if (TextUtils.isEmpty(patientInfos.get(0).getIdcard())) {
					Toast.makeText(getApplicationContext(), "病人的身份证号码为空，请补全病人的身份证号码!", 1000).show();
				} else if (!IdcardUtils.validateCard(patientInfos.get(0).getIdcard())) {
					Toast.makeText(getApplicationContext(), "病人的身份证号码不合法，请重新输入", 1000).show();
				} else if (TextUtils.isEmpty(patientInfos.get(0).getMobile())) {
					Toast.makeText(getApplicationContext(), "病人的电话号码为空，请补全病人的电话号码!", 1000).show();
				} else if (patientInfos.get(0).getMobile().length() != 11) {
					Toast.makeText(getApplicationContext(), "病人的电话号码不合法，请重新输入!", 1000).show();
				} else {
					progress = ShowProgressDialog.getInstance(DoctorAppointmentActivity.this);
					progress.show();
					// Uses the same progress reassignment as the other branch so CreateAppointment
					// can dismiss this dialog.
					new CreateAppointment(ampm, type, ordertime1, weekstr).execute(new String[] { json });
				}

			}

		}

	}

	/**
	 * Posts an order linked to the existing queue order and, on success, returns a chat message
	 * describing the booking to the calling activity. The constructor arguments are used only to
	 * build that message text.
	 */
	private class CreateAppointment extends AsyncTask<String, String, String> {
		private int ampm;
		private int type;
		private String ordertime;
		private String weekstr;

		public CreateAppointment(int ampm, int type, String ordertime, String weekstr) {
			this.ampm = ampm;
			this.type = type;
			this.ordertime = ordertime;
			this.weekstr = weekstr;

		}

		@Override
		protected String doInBackground(String... params) {
			String json = params[0];
			System.out.println(json);
			String path = "api/outpatientorder";
			String reporse = HttpConnect.ConnectJsonSetHeader(json, path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			super.onPostExecute(result);
			// 连接错误
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "预约门诊失败！", Integer.parseInt(getString(R.string.toast_time)))
						.show();

				// 服务器返回数据
			} else {
				Gson gson = new Gson();
				MyReporse reporse = gson.fromJson(result, MyReporse.class);
				// 返回成功
				if ("0".equals(reporse.getCode())) {
					// 解析json
					OutpatientOrderReporse outpatientOrderReporse = gson.fromJson(result,
							OutpatientOrderReporse.class);
					// The returned order supplies the order id and the department and hospital
					// names for the message.
					OutpatientOrder outpatientOrder = outpatientOrderReporse.getObject();
					System.out.println(outpatientOrder);
					// 组装im消息
					String targetId = patientQueue.getDoctor().getBombusername();
					// A stored group id is used as is. Without one, the id joins the two chat ids
					// in lexicographic order plus the order id, so either side builds the same
					// string: ids "d1" and "p9" with order 7 give "d1p97" whichever of them is the
					// target.
					String conversationId = patientQueue.getGroupid();
					if (TextUtils.isEmpty(conversationId)) {
						if (targetId.compareTo(SetBelongId.belongId()) < 0) {
							conversationId = targetId + SetBelongId.belongId() + patientQueue.getOrderid();
						} else {
							conversationId = SetBelongId.belongId() + targetId + patientQueue.getOrderid();
						}

					}
					// Types 0 to 2 map to the clinic names the adapter shows. Any other value
					// leaves typestr null, and string concatenation then writes "null" into the
					// content.
					String typestr = null;
					switch (type) {
					case 0:
						typestr = "普通门诊";
						break;
					case 1:
						typestr = "专家门诊";
						break;
					case 2:
						typestr = "特需门诊";
						break;
					default:
						break;
					}
					BmobChatManager.getInstance(DoctorAppointmentActivity.this);
					PJMsg pjMsg = new PJMsg();
					pjMsg.setBelongId(SetBelongId.belongId());
					// ampm 0 adds morning and 1 adds afternoon; any other value adds nothing.
					String some = "";
					switch (ampm) {
					case 0:
						some = "上午";
						break;
					case 1:
						some = "下午";
						break;
					default:
						break;
					}
					// Content reads the patient name, date, week label and half-day, then the
					// hospital, department and clinic type.
					pjMsg.setContent(patientQueue.getPatient().getName() + "预约了" + ordertime + "  " + weekstr + some + " "
							+ outpatientOrder.getDepartment().getHospital().getName() + "  "
							+ outpatientOrder.getDepartment().getName() + "  " + typestr);
					pjMsg.setMsgType(5);
					pjMsg.setSystemMsg(1);
					pjMsg.setConversationId(conversationId);
					// The app data carries the new outpatient order's id, built through
					// AppointmentMsg.show.
					pjMsg.setAppdata(AppointmentMsg.show(outpatientOrder.getId()));
					progress.dismiss();
					Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("pjMsg", pjMsg);
					intent.putExtras(bundle);
					// -1 is Activity.RESULT_OK. The intent only carries the pjMsg extra back to
					// the caller and is not started here.
					setResult(-1, intent);
					finish();
					// Shown through the application context, so it still works after finish() has
					// been called.
					Toast.makeText(getApplicationContext(), "预约门诊成功！", Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else {
					progress.dismiss();
					Toast.makeText(getApplicationContext(), "预约门诊失败！",
							Integer.parseInt(getString(R.string.toast_time))).show();

				}
			}
		}

	}

	// 创建门诊
	private class Createoutpatientorder extends AsyncTask<String, String, String> {
		private int ampm;
		private int type;
		private String ordertime;
		private String weekstr;

		public Createoutpatientorder(int ampm, int type, String ordertime, String weekstr) {
			this.ampm = ampm;
			this.type = type;
			this.ordertime = ordertime;
			this.weekstr = weekstr;

		}

		@Override
		protected String doInBackground(String... params) {
			// Posts the standalone order to the create endpoint; on success the screen simply
			// closes with no result data.
			String json = params[0];
			String path = "api/outpatientorder/create";
			String reporse = HttpConnect.ConnectJsonSetHeader(json, path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			// 连接错误
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "预约门诊失败！", Integer.parseInt(getString(R.string.toast_time)))
						.show();

				// 服务器返回数据
			} else {
				Gson gson = new Gson();
				MyReporse reporse = gson.fromJson(result, MyReporse.class);
				// 返回成功
				if ("0".equals(reporse.getCode())) {
					progress.dismiss();
					finish();
					Toast.makeText(getApplicationContext(), "预约门诊成功！", Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else {
					progress.dismiss();
					// On failure the server's msg is shown when present, and a generic failure
					// text is shown otherwise.
					if (TextUtils.isEmpty(reporse.getMsg())) {
						Toast.makeText(getApplicationContext(), "预约门诊失败！",
								Integer.parseInt(getString(R.string.toast_time))).show();
					} else {
						Toast.makeText(getApplicationContext(), reporse.getMsg(),
								Integer.parseInt(getString(R.string.toast_time))).show();
					}
				}
			}
		}
	}
}
