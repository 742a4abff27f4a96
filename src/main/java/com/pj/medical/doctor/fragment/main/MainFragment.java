/*
 * Builds the logged-in doctor's home dashboard: a profile header, visit counts, the doctor's
 * stop-service and clinic dates, and tiles that open other screens or show a "coming soon" toast.
 * onCreateView binds the views, wires the clicks, shows a progress dialog and starts a chain of
 * two requests: the stop-date task and, only if it succeeds, the clinic-date task, which closes
 * the dialog. onStart reads the doctor from the application singleton and onResume fills the
 * header from it, so that read must happen before setview. Coming back from StopTreatmentActivity
 * with request code 10 and result data reruns the same chain.
 */
package com.pj.medical.doctor.fragment.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.activity.MsgActivity;
import com.pj.medical.doctor.activity.main.DepartmentManagementActivity;
import com.pj.medical.doctor.activity.main.OnlineManagementActivity;
import com.pj.medical.doctor.activity.main.StopTreatmentActivity;
import com.pj.medical.doctor.bean.ScheduleDate;
import com.pj.medical.doctor.bean.ScheduleDateReporse;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleSmartImageView;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ShowProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener {
	private ShowProgressDialog progress;// 进度条
	private ImageView msg;
	private CustomApplcation customApplcation;
	/**
	 * Set in onStart and read by setview, which assumes it is non-null.
	 */
	private Doctor doctor;// 存放登录医生对象
	private CircleSmartImageView doctor_modular_mian_image;
	private TextView doctor_modular_mian_name_tv;
	private TextView doctor_modular_mian_title_tv;
	private TextView doctor_modular_mian_hospital_tv;
	private TextView patient_num;
	private TextView today_patient_num;
	private LinearLayout online_management;
	private LinearLayout outpatient_management;
	private LinearLayout stop_reatment;
	private LinearLayout free_reatment;
	private LinearLayout patients_follow;
	private LinearLayout teamwork;
	private LinearLayout plan;
	private TextView total_day;
	private TextView depart_total;

	private TextView month_total;
	private TextView depart_total_num;

	private TextView tingzhen_date;
	private TextView clinic_date;

	private List<String> stopdate = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_doctor_main, container,
				false);
		findview(v);
		setlstener();
		// The dialog shown here stays up until the clinic-date task succeeds or either task fails;
		// the stop-date task does not close it on success.
		progress = ShowProgressDialog.getInstance(getActivity());
		progress.show();
		new GETDoctorstopserviceschedule().execute();

		return v;
	}

	@Override
	public void onStart() {
		// Read on every start so the header uses the doctor object the application holds now; this
		// runs before onResume calls setview.
		customApplcation = CustomApplcation.getInstance();
		doctor = customApplcation.getDoctor();
		super.onStart();

	}

	@Override
	public void onResume() {
		// Runs on each resume, so changes made to the doctor object elsewhere show when this
		// screen comes back.
		setview();

		super.onResume();
	}

	private void findview(View v) {
		doctor_modular_mian_image = (CircleSmartImageView) v
				.findViewById(R.id.doctor_modular_mian_image);
		doctor_modular_mian_name_tv = (TextView) v
				.findViewById(R.id.doctor_modular_mian_name_tv);
		doctor_modular_mian_title_tv = (TextView) v
				.findViewById(R.id.doctor_modular_mian_title_tv);
		doctor_modular_mian_hospital_tv = (TextView) v
				.findViewById(R.id.doctor_modular_mian_hospital_tv);
		patient_num = (TextView) v.findViewById(R.id.patient_num);
		today_patient_num = (TextView) v.findViewById(R.id.today_patient_num);
		online_management = (LinearLayout) v
				.findViewById(R.id.online_management);
		outpatient_management = (LinearLayout) v
				.findViewById(R.id.outpatient_management);
		stop_reatment = (LinearLayout) v.findViewById(R.id.stop_reatment);
		free_reatment = (LinearLayout) v.findViewById(R.id.free_reatment);
		patients_follow = (LinearLayout) v.findViewById(R.id.patients_follow);
		teamwork = (LinearLayout) v.findViewById(R.id.teamwork);
		plan = (LinearLayout) v.findViewById(R.id.plan);
		total_day = (TextView) v.findViewById(R.id.total_day);
		depart_total = (TextView) v.findViewById(R.id.depart_total);

		month_total = (TextView) v.findViewById(R.id.month_total);
		depart_total_num = (TextView) v.findViewById(R.id.depart_total_num);

		tingzhen_date = (TextView) v.findViewById(R.id.tingzhen_date);
		clinic_date = (TextView) v.findViewById(R.id.clinic_date);

		msg = (ImageView) v.findViewById(R.id.msg);
	}

	/**
	 * 设置控件值
	 */
	private void setview() {
		// An empty or null avatar skips the load, so the image view keeps whatever it showed
		// before.
		if (doctor.getAvatar() != null && !"".equals(doctor.getAvatar())) {
			doctor_modular_mian_image.setImageUrl(doctor.getAvatar());
		}
		doctor_modular_mian_name_tv.setText(doctor.getName());
		// Grades 0 to 3 pick a title string; any other grade leaves the title text unchanged.
		switch (doctor.getGrade()) {
		case 0:
			doctor_modular_mian_title_tv
					.setText(getString(R.string.doctor_title0));
			break;
		case 1:
			doctor_modular_mian_title_tv
					.setText(getString(R.string.doctor_title1));
			break;
		case 2:
			doctor_modular_mian_title_tv
					.setText(getString(R.string.doctor_title2));
			break;
		case 3:
			doctor_modular_mian_title_tv
					.setText(getString(R.string.doctor_title3));
			break;

		default:
			break;
		}
		if (doctor.getDepartment() != null) {
			doctor_modular_mian_hospital_tv.setText(doctor.getDepartment()
					.getHospital().getName());
		}
		if (doctor.getProfiler() != null) {
			// patient_num shows the comment count, and today_patient_num shows free plus paid
			// service amounts summed, e.g. 3 free and 5 paid show "8".
			patient_num.setText(doctor.getProfiler().getCommentcount() + "");
			today_patient_num.setText((doctor.getProfiler()
					.getFreeServiceAmount() + doctor.getProfiler()
					.getPaidServiceAmount()) + "");
		}
		System.out.println("doctor.getDoctorStat()" + doctor.getDoctorStat());
		// Each count is written only when non-null, so a missing one keeps its old text; the
		// department label is also inside this check and is not updated when there are no stats.
		if (doctor.getDoctorStat() != null) {
			if (doctor.getDoctorStat().getTodayPatientCount() != null) {
				total_day.setText("" + doctor.getDoctorStat()
						.getTodayPatientCount());// 今日接待人数
			}
			if (doctor.getDoctorStat().getMonthPatientCount() != null) {
				month_total.setText(""
						+ doctor.getDoctorStat().getMonthPatientCount());// 月接待人数
			}
			if (doctor.getDoctorStat().getMonthDepartmentPatientcount() != null) {
				depart_total_num
						.setText(""
								+ doctor.getDoctorStat()
										.getMonthDepartmentPatientcount());// 月度科室接待人数
			}
			if (doctor.getDepartment() != null) {
				depart_total.setText("月度科室就诊量(" + doctor.getDepartment()
						.getName() + ")");
			} else {
				depart_total.setText("月度科室就诊量(请完善个人信息)");
			}
		}
	}

	private void setlstener() {
		online_management.setOnClickListener(this);
		outpatient_management.setOnClickListener(this);
		stop_reatment.setOnClickListener(this);
		free_reatment.setOnClickListener(this);
		msg.setOnClickListener(this);

		patients_follow.setOnClickListener(this);
		teamwork.setOnClickListener(this);
		plan.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.msg:// 消息中心
			Intent msgIntent = new Intent(getActivity(), MsgActivity.class);
			startActivity(msgIntent);
			break;
		case R.id.online_management:// 线上服务管理
			Intent onlineIntent = new Intent(getActivity(),
					OnlineManagementActivity.class);
			startActivity(onlineIntent);
			break;
		case R.id.outpatient_management:// 门诊管理
			Intent outpatientIntent = new Intent(getActivity(),
					DepartmentManagementActivity.class);
			startActivity(outpatientIntent);
			break;
		case R.id.patients_follow:// 患者随访
			Toast.makeText(getActivity(), "此功能正在开发中，敬请期待！", 2000).show();
			break;
		case R.id.teamwork:// 医生团队
			Toast.makeText(getActivity(), "此功能正在开发中，敬请期待！", 2000).show();
			break;
		// Both this case and the next open the same screen, with type 1 here and 2 below, and
		// share request code 10 so that either result reloads both date lists.
		case R.id.stop_reatment:// 停诊
			Intent stopIntent = new Intent(getActivity(),
					StopTreatmentActivity.class);
			stopIntent.putExtra("type", 1);
			startActivityForResult(stopIntent, 10);
			break;
		case R.id.free_reatment:// 出诊
			Intent freeIntent = new Intent(getActivity(),
					StopTreatmentActivity.class);
			freeIntent.putExtra("type", 2);
			startActivityForResult(freeIntent, 10);
			break;
		case R.id.plan:
			Toast.makeText(getActivity(), "此功能正在开发中，敬请期待！", 2000).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A started screen that finishes without result data skips the reload.
		if (data != null && (requestCode == 10)) {// 防止不经该界面的其他页面调用这里 ，导致刷新
			// The instance is fetched again for the current activity before the dialog is reshown.
			progress = ShowProgressDialog.getInstance(getActivity());
			progress.show();
			new GETDoctorstopserviceschedule().execute();
		}
	}

	/**
	 * 获取医生停诊日期
	 * 
	 */
	private class GETDoctorstopserviceschedule extends
			AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			// The screen was left while the request ran: nothing is left to show the answer on.
			if (!isAdded()) {
				return;
			}
			System.out.println(result);
			// A result equal to "error" counts as a failed request; the dialog is closed and a
			// toast is shown.
			if (("error").equals(result)) {
				progress.dismiss();
				Toast.makeText(getActivity(), "获取数据失败！",
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				// The body is parsed twice: first as MyReporse only to read its code, where "0"
				// means success, then as ScheduleDateReporse to get the date list.
				if (("0").equals(gson.fromJson(result, MyReporse.class)
						.getCode())) {
					ScheduleDateReporse reporse = gson.fromJson(result,
							ScheduleDateReporse.class);
					List<ScheduleDate> scheduleDates = reporse.getObject();
					String stop = "";
					// Each date is prefixed with two backspace characters as the separator, so
					// dates A and B give "\b\bA\b\bB" and an empty list gives an empty string.
					for (ScheduleDate s : scheduleDates) {
						stop += ("\b\b")
								+ DateUtils.getDate2(s
										.getScheduleDate());
					}
					tingzhen_date.setText(stop);
					// Started only after the stop dates succeed, so on any failure here the clinic
					// dates are not requested and clinic_date keeps its old text.
					new GETDoctorfreeserviceschedule().execute();
				} else {
					progress.dismiss();
					Toast.makeText(getActivity(), "获取数据失败！",
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread; the doctor id is read from the application singleton, not
			// from the doctor field.
			String path = "api/doctorstopserviceschedule/doctor/"
					+ CustomApplcation.getInstance().getDoctor().getId();
			String reporse = HttpConnect.ConnectByGet(path, getActivity(),
					SetHttpHeader.header());
			return reporse;
		}

	}

	/**
	 * 获取医生出诊日期
	 * 
	 */
	private class GETDoctorfreeserviceschedule extends
			AsyncTask<String, String, String> {

		/**
		 * Second task of the chain; it ends the progress dialog on every path that reaches the
		 * result check.
		 */
		@Override
		protected void onPostExecute(String result) {
			// The screen was left while the request ran: nothing is left to show the answer on.
			if (!isAdded()) {
				return;
			}
			System.out.println(result);
			if (("error").equals(result)) {
				progress.dismiss();
				Toast.makeText(getActivity(), "获取数据失败！",
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				if (("0").equals(gson.fromJson(result, MyReporse.class)
						.getCode())) {
					// Closes the dialog shown in onCreateView or onActivityResult, ending the
					// chain.
					progress.dismiss();
					ScheduleDateReporse reporse = gson.fromJson(result,
							ScheduleDateReporse.class);
					List<ScheduleDate> scheduleDates = reporse.getObject();
					String stop = "";
					// Builds the text in the same backspace-separated form as the stop dates.
					for (ScheduleDate s : scheduleDates) {
						stop += ("\b\b")
								+ DateUtils.getDate2(s
										.getScheduleDate());
					}
					clinic_date.setText(stop);
				} else {
					progress.dismiss();
					Toast.makeText(getActivity(), "获取数据失败！",
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// Same request as the stop-date task but to the free-service schedule endpoint.
			String path = "api/doctorfreeserviceschedule/doctor/"
					+ CustomApplcation.getInstance().getDoctor().getId();
			String reporse = HttpConnect.ConnectByGet(path, getActivity(),
					SetHttpHeader.header());
			return reporse;
		}

	}
}
