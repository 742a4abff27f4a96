/*
 * Screen where a patient rates a doctor for a finished order. It reads the Order from the
 * launching intent, fills the doctor and patient views from it, and on submit sends the star
 * rating and comment text as JSON in a background task. onCreate's order matters: getdata must
 * fill order and doctor before setview reads them, and findview must run before setview and
 * setlistener use the views. The modal progress dialog shown at submit is dismissed in the task's
 * onPostExecute on every path.
 */
package com.pj.medical.patient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pj.medical.R;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.Order;
import com.pj.medical.patient.bean.PatientCommentReporse;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.listener.EditTextFocusChangeListene;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.ImageLoaderUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/*
 * @Description: 评价医生界面
 */
public class PatientEvaluationActivity extends Activity implements View.OnClickListener {
	private Order order;
	private Doctor doctor;
	private PatientInfo patient;// 被评论的病人
	private CircleImageView patient_evaluation_doctor_image;// 被评论的医生头像
	private ImageView patient_evaluation_doctor_state_image;// 被评论的医生在线状态
	private TextView patient_evaluation_doctor_state_tv;// 被评论的医生在线状态文字
	private TextView patient_evaluation_doctor_name;// 被评论的医生名字
	private TextView patient_evaluation_doctor_Title;// 被评论的医生职称
	private RatingBar patient_evaluation_doctor_rating;// 被评论的医生星级
	private TextView patient_evaluation_doctor_hospital;// 被评论的医生所在医院
	private TextView patient_evaluation_doctor_department;// 被评论的医生所在科室

	private TextView patient_evaluation_patient_name;// 被评论的病人名字
	private TextView patient_evaluation_type;// 评论的类型
	private RatingBar patient_evaluation__rating;// 评论的星级
	private EditText patient_evaluation_main;// 评论的内容

	private Button go_evaluation;// 提交评论

	private ImageView patient_evaluation_title_return_bt;// 返回按钮
	/**
	 * Created anew on each valid submit; SetRating's onPostExecute dismisses it on every outcome.
	 */
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_evaluation);
		getdata();
		findview();
		setview();
		setlistener();
	}

	private void getdata() {
		// Requires the intent to carry a Serializable Order under "order"; without it order is
		// null and order.getDoctor() throws NullPointerException.
		order = (Order) getIntent().getSerializableExtra("order");
		doctor = order.getDoctor();
		patient = order.getPatient();

	}

	private void findview() {
		patient_evaluation_doctor_image = (CircleImageView) findViewById(R.id.patient_evaluation_doctor_image);
		patient_evaluation_doctor_state_image = (ImageView) findViewById(R.id.patient_evaluation_doctor_state_image);
		patient_evaluation_doctor_state_tv = (TextView) findViewById(R.id.patient_evaluation_doctor_state_tv);
		patient_evaluation_doctor_name = (TextView) findViewById(R.id.patient_evaluation_doctor_name);
		patient_evaluation_doctor_Title = (TextView) findViewById(R.id.patient_evaluation_doctor_Title);
		patient_evaluation_doctor_rating = (RatingBar) findViewById(R.id.patient_evaluation_doctor_rating);
		patient_evaluation_doctor_hospital = (TextView) findViewById(R.id.patient_evaluation_doctor_hospital);
		patient_evaluation_doctor_department = (TextView) findViewById(R.id.patient_evaluation_doctor_department);

		patient_evaluation_patient_name = (TextView) findViewById(R.id.patient_evaluation_patient_name);
		patient_evaluation_type = (TextView) findViewById(R.id.patient_evaluation_type);
		patient_evaluation__rating = (RatingBar) findViewById(R.id.patient_evaluation__rating);
		patient_evaluation_main = (EditText) findViewById(R.id.patient_evaluation_main);

		go_evaluation = (Button) findViewById(R.id.go_evaluation);

		patient_evaluation_title_return_bt = (ImageView) findViewById(R.id.patient_evaluation_title_return_bt);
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

	private void setview() {
		// With no doctor, every doctor view keeps its layout default, and only the patient name
		// and order type are filled in.
		if (doctor != null) {
			// 设置头像
			if (!TextUtils.isEmpty(doctor.getAvatar())) {
				ImageLoaderUtils.getInstances().displayImage(doctor.getAvatar(), patient_evaluation_doctor_image,
						null, null);
			}

			// 设置在线状态
			if (doctor.getOnline() != null) {
				// Codes 0–3 each set a text and an icon, but only code 1 uses the online icon; any
				// other code leaves both views unchanged.
				switch (doctor.getOnline().getOnline()) {
				case 0:// 离线状态
					patient_evaluation_doctor_state_tv.setText(R.string.offline);
					patient_evaluation_doctor_state_image.setImageResource(R.drawable.notonline);
					break;
				case 1:// 可服务
					patient_evaluation_doctor_state_tv.setText(R.string.online);
					patient_evaluation_doctor_state_image.setImageResource(R.drawable.online);
					break;
				case 2:// 不可服务
					patient_evaluation_doctor_state_tv.setText(R.string.notonline);
					patient_evaluation_doctor_state_image.setImageResource(R.drawable.notonline);
					break;
				case 3:// 忙状态
					patient_evaluation_doctor_state_tv.setText(R.string.busy);
					patient_evaluation_doctor_state_image.setImageResource(R.drawable.notonline);
					break;

				default:
					break;
				}
			}

			// 设置名字
			if (doctor.getName().length() > 4) {
				patient_evaluation_doctor_name.setText(doctor.getName().substring(0, 4));
			} else {
				patient_evaluation_doctor_name.setText(doctor.getName());
			}

			// 设置职称
			if (doctor.getDepartment() != null) {
				// With an empty department name the title shows only the grade text; otherwise it
				// is "department-grade". A grade outside 0–3 leaves the title unset.
				if (TextUtils.isEmpty(doctor.getDepartment().getName())) {
					switch (doctor.getGrade()) {
					case 0:
						patient_evaluation_doctor_Title.setText(getString(R.string.doctor_title0));
						break;
					case 1:
						patient_evaluation_doctor_Title.setText(getString(R.string.doctor_title1));
						break;
					case 2:
						patient_evaluation_doctor_Title.setText(getString(R.string.doctor_title2));
						break;
					case 3:
						patient_evaluation_doctor_Title.setText(getString(R.string.doctor_title3));
						break;

					default:
						break;
					}
				}else{
					switch (doctor.getGrade()) {
					case 0:
						patient_evaluation_doctor_Title.setText(doctor.getDepartment().getName() + "-"
								+ getString(R.string.doctor_title0));
						break;
					case 1:
						patient_evaluation_doctor_Title.setText(doctor.getDepartment().getName() + "-"
								+ getString(R.string.doctor_title1));
						break;
					case 2:
						patient_evaluation_doctor_Title.setText(doctor.getDepartment().getName() + "-"
								+ getString(R.string.doctor_title2));
						break;
					case 3:
						patient_evaluation_doctor_Title.setText(doctor.getDepartment().getName() + "-"
								+ getString(R.string.doctor_title3));
						break;

					default:
						break;
					}
				}
			}
			// 设置星级
			if (doctor.getProfiler() != null) {
				// Divides the stored rating by 20 to get a 0–5 value, then takes the first
				// character of its decimal string as whole stars, which equals the floor for
				// values from 0 up to 10. For example, 87 gives 4.35, then "4.35", then 4 stars,
				// and 100 gives 5.0, then 5.
				double d = doctor.getProfiler().getRating() / 20d;
				int s = Integer.parseInt(String.valueOf(d).substring(0, 1));
				patient_evaluation_doctor_rating.setRating(s);
			}
			// 设置医院和科室
			if (doctor.getDepartment() != null) {
				// Assumes the department always has a hospital; a null hospital throws here.
				patient_evaluation_doctor_hospital.setText(doctor.getDepartment().getHospital().getName());
				patient_evaluation_doctor_department.setText(doctor.getDepartment().getName());
			}
		}

		// 设置病人信息
		if (order.getPatient() != null) {
			// Patient names get the same four-character truncation as the doctor's name.
			if (order.getPatient().getName().length() > 4) {
				patient_evaluation_patient_name.setText(order.getPatient().getName().substring(0, 4));
			} else {
				patient_evaluation_patient_name.setText(order.getPatient().getName());
			}
		}

		// 设置评论的类型
		switch (order.getOrdertype()) {
		case 0:
			patient_evaluation_type.setText(R.string.doctor_interrogation_free);
			break;
		case 1:
			patient_evaluation_type.setText(R.string.doctor_interrogation_nomal);
			break;
		case 2:
			patient_evaluation_type.setText(R.string.doctor_interrogation_vip);
			break;

		default:
			break;
		}
	}

	private void setlistener() {
		patient_evaluation_main.setOnFocusChangeListener(new EditTextFocusChangeListene(patient_evaluation_main));
		go_evaluation.setOnClickListener(this);
		patient_evaluation_title_return_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.patient_evaluation_title_return_bt:
			this.finish();
			break;
		case R.id.go_evaluation:
			float rating = patient_evaluation__rating.getRating();
			String main = patient_evaluation_main.getText().toString().trim();
			// A missing star rating and a blank comment (after trimming) both show the same
			// evaluation_empty message.
			if (rating == 0f) {
				Toast.makeText(getApplicationContext(), R.string.evaluation_empty,
						Integer.parseInt(getString(R.string.toast_time))).show();
			} else if (TextUtils.isEmpty(main)) {
				Toast.makeText(getApplicationContext(), R.string.evaluation_empty,
						Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				progress = new ProgressDialog(PatientEvaluationActivity.this);
				progress.setMessage(getString(R.string.loading));
				// Touching outside the dialog does not dismiss it, so the user cannot easily
				// interact with the form while the request runs.
				progress.setCanceledOnTouchOutside(false);
				progress.show();
				JsonObject  userjsonObject = new JsonObject();
				userjsonObject.addProperty("comment", main);
				userjsonObject.addProperty("orderid", order.getId());
				// Scales stars back up to the same 0–100 range that setview divides by 20, so 3.5
				// stars is sent as 70.
				userjsonObject.addProperty("rating", rating*20);
				String jsonstr = userjsonObject.toString();
				// The network call runs off the main thread; progress is assigned above before the
				// task starts, so onPostExecute can always dismiss it.
				new SetRating().execute(jsonstr);
			}

			break;

		default:
			break;
		}
	}
	
	/**
	 * Posts the comment JSON and handles the reply on the main thread; doInBackground returns the
	 * raw response text.
	 */
	private class SetRating extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			// The literal string "error" is treated as a failed request; any other result is
			// parsed as JSON.
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), R.string.get_data_error,
						Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				Gson gson = new Gson();
				PatientCommentReporse patientCommentReporse= gson.fromJson(result, PatientCommentReporse.class);
				String Code = patientCommentReporse.getCode();
				// Only code "0" counts as success; any other code gets the same generic error
				// toast as a failed request.
				if ("0".equals(Code)) {
					progress.dismiss();
					Toast.makeText(getApplicationContext(), R.string.order_statue41,
							Integer.parseInt(getString(R.string.toast_time))).show();
					CustomApplcation instance = CustomApplcation.getInstance();
					// On success it calls the application's exit and cleanActivitys before closing
					// this screen.
					instance.exit();
					instance.cleanActivitys();
					PatientEvaluationActivity.this.finish();
				} else {
					progress.dismiss();
					Toast.makeText(getApplicationContext(), R.string.get_data_error,
							Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}

			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String jsonstr = params[0];
			// Relative endpoint path, passed to HttpConnect together with the header built from
			// the application context.
			String urlstr = "api/patientcmt";
			String header = SetHttpHeader.header(getApplicationContext());
			String httpConnectResultString = HttpConnect.ConnectJsonSetHeader(jsonstr, urlstr, header);
			return httpConnectResultString;
		}

	}
}
