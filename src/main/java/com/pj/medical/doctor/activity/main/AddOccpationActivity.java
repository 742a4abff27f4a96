/*
 * Lets a doctor add, edit or delete a practice location: a hospital department, three consultation
 * fees, and a 14-cell grid of clinic slots that each hold a fee type. onCreate binds the views,
 * reads any passed-in DoctorWorkplace, and in edit mode fills the form from it. Taps on the grid
 * cells toggle the fee type chosen in the radio group, and tapping the location row opens
 * FindDepartActivity, whose result sets the hospital and department. Saving packs the grid into a
 * 14-digit string, serializes the workplace with Gson and starts the Set (POST) or Update (PUT)
 * task. The delete button starts the delete task after a confirmation; each task dismisses the
 * shared progress dialog and closes the screen on code "0".
 */
package com.pj.medical.doctor.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.doctor.bean.DoctorWorkplace;
import com.pj.medical.doctor.bean.DoctorWorkplaceReporse;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.Hospital;
import com.pj.medical.patient.bean.HospitalDepart;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 添加执业点
 * 
 */
public class AddOccpationActivity extends Activity implements View.OnClickListener {

	private RadioGroup rg1;
	private RadioButton rb1, rb2, rb3;
	private TextView tatv1, tatv2, tatv3, tatv4, tatv5, tatv6, tatv7;
	private TextView tatv12, tatv22, tatv32, tatv42, tatv52, tatv62, tatv72;
	/**
	 * Fee type that a tap on an empty grid cell will place: 1 is 普, 2 is 专 and 3 is 特. It starts
	 * at 1 and is updated by the rg1 listener.
	 */
	private int checkeced = 1;
	private LinearLayout repacae_occupation;
	private TextView now_hosi_depar;
	private TextView outpatient_management_tx;
	private Hospital hospital;
	private HospitalDepart depart;
	/**
	 * Value held by each top-row grid cell: 0 for empty, otherwise 1 to 3 as in checkeced. The
	 * values are kept in step with the text in the matching tatvN view.
	 */
	private int type1 = 0, type2 = 0, type3 = 0, type4 = 0, type5 = 0,
			type6 = 0, type7 = 0;
	/**
	 * Values for the second-row cells tatv12 to tatv72, with the same 0 to 3 meaning. When saving,
	 * the two rows are interleaved into the types string.
	 */
	private int type12 = 0, type22 = 0, type32 = 0, type42 = 0, type52 = 0,
			type62 = 0, type72 = 0;
	// 添加和删除
	private Button addbt, delete;
	/**
	 * One dialog field shared by every network path. It is assigned just before a task starts, and
	 * each branch of that task's onPostExecute dismisses it.
	 */
	private ShowProgressDialog progress;
	private EditText outpatient_type1_et, outpatient_type2_et,
			outpatient_type3_et;
	private ImageView Occupation_return_bt;
	private int price, expertprice, specprice;
	/**
	 * Left null when adding, so saving creates a new instance. In edit mode this is the passed-in
	 * object, so its id is kept for the PUT and DELETE paths.
	 */
	private DoctorWorkplace doctorWorkplace;
	// 判断执业点是修改还是添加
	private int updatetype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of these calls matters: setview reads both the views bound by findview and the
		// data loaded by getdata, so it must run after them.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_add_occupation);
		findview();
		getdata();
		setview();
		setListener();

	}

	private void getdata() {
		// 接受医生执业点
		doctorWorkplace = (DoctorWorkplace) getIntent().getSerializableExtra(
				"doctorWorkplace");
		System.out.println(doctorWorkplace);
		// The type extra is read only when a workplace was passed. When adding, updatetype stays
		// 0, so setview does nothing and the Set task is used.
		if (doctorWorkplace != null) {
			updatetype = getIntent().getIntExtra("type", -1);
			// Both hospital and department come from the workplace's department. Because of this,
			// an unchanged edit can be saved without reopening FindDepartActivity.
			hospital = doctorWorkplace.getDepartment().getHospital();
			depart = doctorWorkplace.getDepartment();
		}

	}

	protected void onResume() {
		super.onResume();
		// Reports this screen to the Umeng analytics agent. The agent needs each onResume call to
		// be paired with the onPause call below.
		MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void setview() {
		// Runs only when updatetype is 1. That is the only case in which the delete button is made
		// visible here and the fields are pre-filled.
		if (updatetype == 1) {
			outpatient_management_tx.setText("修改执业点");
			// 显示删除按钮
			delete.setVisibility(View.VISIBLE);
			// 显示该执业点的科室，医院，和挂号费
			now_hosi_depar.setText(depart.getName() + "\b\b" + hospital.getName());
			outpatient_type1_et.setText(doctorWorkplace.getPrice() + "");
			outpatient_type2_et.setText(doctorWorkplace.getExpertprice() + "");
			outpatient_type3_et.setText(doctorWorkplace.getSpecprice() + "");
			// 取出医生的门诊类型并且根据类型修改字体样式和颜色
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

			// Each returned digit is stored back into its field. A later tap on that cell then
			// clears it rather than filling it again.
			type1 = setchecktext(tatv1, chetype1);
			type2 = setchecktext(tatv2, chetype2);
			type3 = setchecktext(tatv3, chetype3);
			type4 = setchecktext(tatv4, chetype4);
			type5 = setchecktext(tatv5, chetype5);
			type6 = setchecktext(tatv6, chetype6);
			type7 = setchecktext(tatv7, chetype7);

			type12 = setchecktext(tatv12, chetype12);
			type22 = setchecktext(tatv22, chetype22);
			type32 = setchecktext(tatv32, chetype32);
			type42 = setchecktext(tatv42, chetype42);
			type52 = setchecktext(tatv52, chetype52);
			type62 = setchecktext(tatv62, chetype62);
			type72 = setchecktext(tatv72, chetype72);

		}
	}

	/**
	 * Parses a single-digit string and paints the cell with the matching label and colour. For "0"
	 * no case matches, so the view is left as it is and 0 is returned. A non-numeric character
	 * makes Integer.parseInt throw.
	 */
	private int setchecktext(TextView v, String type) {
		int type1 = Integer.parseInt(type);
		switch (type1) {
		case 1:
			type1 = 1;
			v.setText("普");
			v.setTextColor(Color.BLACK);
			break;
		case 2:
			type1 = 2;
			v.setText("专");
			v.setTextColor(Color.rgb(83, 145, 85));
			break;
		case 3:
			type1 = 3;
			v.setText("特");
			v.setTextColor(Color.rgb(229, 134, 180));
			break;
		}
		return type1;
	}

	private void findview() {
		delete = (Button) findViewById(R.id.delete);
		Occupation_return_bt = (ImageView) findViewById(R.id.Occupation_return_bt);
		repacae_occupation = (LinearLayout) findViewById(R.id.repacae_occupation);
		now_hosi_depar = (TextView) findViewById(R.id.now_hosi_depar);
		addbt = (Button) findViewById(R.id.addbt);
		outpatient_type1_et = (EditText) findViewById(R.id.outpatient_type1_et);
		outpatient_type2_et = (EditText) findViewById(R.id.outpatient_type2_et);
		outpatient_type3_et = (EditText) findViewById(R.id.outpatient_type3_et);
		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);
		rb3 = (RadioButton) findViewById(R.id.rb3);
		rg1 = (RadioGroup) findViewById(R.id.rg1);
		tatv1 = (TextView) findViewById(R.id.tatv1);
		tatv2 = (TextView) findViewById(R.id.tatv2);
		tatv3 = (TextView) findViewById(R.id.tatv3);
		tatv4 = (TextView) findViewById(R.id.tatv4);
		tatv5 = (TextView) findViewById(R.id.tatv5);
		tatv6 = (TextView) findViewById(R.id.tatv6);
		tatv7 = (TextView) findViewById(R.id.tatv7);

		tatv12 = (TextView) findViewById(R.id.tatv12);
		tatv22 = (TextView) findViewById(R.id.tatv22);
		tatv32 = (TextView) findViewById(R.id.tatv32);
		tatv42 = (TextView) findViewById(R.id.tatv42);
		tatv52 = (TextView) findViewById(R.id.tatv52);
		tatv62 = (TextView) findViewById(R.id.tatv62);
		tatv72 = (TextView) findViewById(R.id.tatv72);

		outpatient_management_tx = (TextView) findViewById(R.id.outpatient_management_tx);// 修改执业点tx

	}

	private void setListener() {
		tatv1.setOnClickListener(this);
		tatv2.setOnClickListener(this);
		tatv3.setOnClickListener(this);
		tatv4.setOnClickListener(this);
		tatv5.setOnClickListener(this);
		tatv6.setOnClickListener(this);
		tatv7.setOnClickListener(this);
		tatv12.setOnClickListener(this);
		tatv22.setOnClickListener(this);
		tatv32.setOnClickListener(this);
		tatv42.setOnClickListener(this);
		tatv52.setOnClickListener(this);
		tatv62.setOnClickListener(this);
		tatv72.setOnClickListener(this);
		repacae_occupation.setOnClickListener(this);
		addbt.setOnClickListener(this);
		delete.setOnClickListener(this);
		Occupation_return_bt.setOnClickListener(this);
		// Keeps checkeced in step with the selected radio button. Cells that are already filled
		// keep the type they had when they were tapped.
		rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (group.getCheckedRadioButtonId()) {
				case R.id.rb1:
					checkeced = 1;
					break;
				case R.id.rb2:
					checkeced = 2;
					break;
				case R.id.rb3:
					checkeced = 3;
					break;
				}

			}
		});
	}

	/**
	 * Toggles one grid cell and returns its new value, which the caller must store in the matching
	 * field. For example, with checkeced 2 a tap on an empty cell returns 2 and shows green "专"; a
	 * second tap returns 0 and blanks the text in white.
	 */
	private int setTexview(TextView v, int type) {
		if (type == 0) {
			switch (checkeced) {
			case 1:
				type = 1;
				v.setText("普");
				v.setTextColor(Color.BLACK);
				break;
			case 2:
				type = 2;
				v.setText("专");
				v.setTextColor(Color.rgb(83, 145, 85));
				break;
			case 3:
				type = 3;
				v.setText("特");
				v.setTextColor(Color.rgb(229, 134, 180));
				break;

			}
		} else {
			type = 0;
			v.setText("");
			v.setTextColor(Color.WHITE);
		}
		return type;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tatv1:
			type1 = setTexview(tatv1, type1);
			break;
		case R.id.tatv2:
			type2 = setTexview(tatv2, type2);
			break;
		case R.id.tatv3:
			type3 = setTexview(tatv3, type3);
			break;
		case R.id.tatv4:
			type4 = setTexview(tatv4, type4);
			break;
		case R.id.tatv5:
			type5 = setTexview(tatv5, type5);
			break;
		case R.id.tatv6:
			type6 = setTexview(tatv6, type6);
			break;
		case R.id.tatv7:
			type7 = setTexview(tatv7, type7);
			break;

		case R.id.tatv12:
			type12 = setTexview(tatv12, type12);
			break;
		case R.id.tatv22:
			type22 = setTexview(tatv22, type22);
			break;
		case R.id.tatv32:
			type32 = setTexview(tatv32, type32);
			break;
		case R.id.tatv42:
			type42 = setTexview(tatv42, type42);
			break;
		case R.id.tatv52:
			type52 = setTexview(tatv52, type52);
			break;
		case R.id.tatv62:
			type62 = setTexview(tatv62, type62);
			break;
		case R.id.tatv72:
			type72 = setTexview(tatv72, type72);
			break;
		// 当选择医院和科室
		case R.id.repacae_occupation:
			Intent intent = new Intent(getApplicationContext(),
					FindDepartActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("depart", depart);
			intent.putExtras(bundle);
			this.startActivityForResult(intent, 1);
			break;
		// 添加执业点
		case R.id.addbt:
			// Checks run in order and only the first failure is toasted. The three fees must be
			// non-blank, and the location label must differ from the check_hosi_depart placeholder
			// string.
			if (TextUtils.isEmpty(outpatient_type1_et.getText().toString()
					.trim())) {
				Toast.makeText(getApplicationContext(),
						"普通门诊费用不能为空！",
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else if (TextUtils.isEmpty(outpatient_type2_et.getText()
					.toString().trim())) {
				Toast.makeText(getApplicationContext(),
						"专家门诊费用不能为空！",
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else if (TextUtils.isEmpty(outpatient_type3_et.getText()
					.toString().trim())) {
				Toast.makeText(getApplicationContext(),
						"特需门诊费用不能为空！",
						Integer.parseInt(getString(R.string.toast_time)))
						.show();

			} else if (now_hosi_depar.getText().toString()
					.equals(getString(R.string.check_hosi_depart))) {
				Toast.makeText(getApplicationContext(),
						"当前执业点不能为空！",
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			}

			else {
				// Builds 14 digits by interleaving the two rows column by column. For example,
				// only tatv1 set to 普 gives "10000000000000", and tatv12 set to 特 as well gives
				// "13000000000000".
				String checktype = String.valueOf(type1) + String.valueOf(type12) + String.valueOf(type2)
						+ String.valueOf(type22) + String.valueOf(type3) + String.valueOf(type32)+ String.valueOf(type4)
						+ String.valueOf(type42) + String.valueOf(type5) + String.valueOf(type52)
						+ String.valueOf(type6) +String.valueOf(type62) + String.valueOf(type7)+String.valueOf(type72);
				System.out.println("type1"+type1);
				System.out.println(checktype);

				if (doctorWorkplace == null) {
					doctorWorkplace = new DoctorWorkplace();
				}

				doctorWorkplace.setDepartment(depart);
				// Each fee is parsed as an int after trimming. Blank values are already rejected
				// above, but text that is not an integer makes parseInt throw.
				doctorWorkplace.setPrice(Integer.parseInt(outpatient_type1_et
						.getText().toString().trim()));
				doctorWorkplace.setExpertprice(Integer
						.parseInt(outpatient_type2_et.getText().toString()
								.trim()));
				doctorWorkplace.setSpecprice(Integer
						.parseInt(outpatient_type3_et.getText().toString()
								.trim()));

				// The logged-in doctor from the application singleton is attached to every save,
				// whether it is an add or an update.
				doctorWorkplace.setDoctor(CustomApplcation.getInstance()
						.getDoctor());
				doctorWorkplace.setTypes(checktype);
				Gson gson = new Gson();
				String json = gson.toJson(doctorWorkplace);
				progress = ShowProgressDialog.getInstance(this);
				progress.show();
				// Update needs the existing id for its path. Set posts the new workplace without
				// an id.
				if (updatetype == 1) {
					new Update().execute(json, String.valueOf(doctorWorkplace
							.getId()));
				} else {
					new Set().execute(json);
				}
			}
			break;
		case R.id.Occupation_return_bt:
			finish();
			break;
		case R.id.delete:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("是否删除！");
			builder.setTitle("删除");
			// The delete request is sent only after this positive button is pressed. It uses the
			// id of the workplace passed in for editing.
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					progress = ShowProgressDialog
							.getInstance(AddOccpationActivity.this);
					progress.show();
					new delete()
							.execute(String.valueOf(doctorWorkplace.getId()));
				}
			});
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results with resultCode 1 and non-null data are used. The fields are always
		// reassigned, but the label changes only when both hospital and department are non-null.
		if (data != null) {
			if (resultCode == 1) {
				hospital = (Hospital) data.getSerializableExtra("hospital");
				depart = (HospitalDepart) data.getSerializableExtra("depart");
				if (depart != null && hospital != null) {
					// The label puts hospital before department here, while setview writes
					// department first.
					now_hosi_depar.setText(hospital.getName() + "\b\b"
							+ depart.getName());
				}
			}
		}
	}

	/**
	 * POSTs a new workplace and reports the outcome. The input parameter is the workplace
	 * serialized as JSON.
	 */
	private class Set extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			// 网络故障
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "添加执业点失败！",
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				MyReporse myReporse = gson.fromJson(result, MyReporse.class);
				System.out.println(myReporse.getCode());
				// 操作成功
				if ("0".equals(myReporse.getCode())) {
					DoctorWorkplaceReporse workplaceReporse = gson.fromJson(
							result, DoctorWorkplaceReporse.class);
					workplaceReporse.getObject();
					progress.dismiss();
					finish();
					Toast.makeText(getApplicationContext(),
							"添加执业点成功！",
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else if ("4000003".equals(myReporse.getCode())) {
					progress.dismiss();
					Toast.makeText(getApplicationContext(),
							myReporse.getMsg(),
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else {
					progress.dismiss();
					Toast.makeText(getApplicationContext(), "添加执业点失败！",
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}

			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String json = params[0];
			String path = "api/doctorworkplace";
			// Runs off the main thread. The request headers come from SetHttpHeader, and the raw
			// response string is returned to onPostExecute.
			String reporse = HttpConnect.ConnectJsonSetHeader(json, path,
					SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
	}

	/**
	 * PUTs the edited workplace. params[0] is the JSON body and params[1] is the workplace id,
	 * which is appended to the path.
	 */
	private class Update extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			// 网络故障
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "修改执业点失败！",
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				MyReporse myReporse = gson.fromJson(result, MyReporse.class);
				System.out.println(myReporse.getCode());
				// 操作成功
				if ("0".equals(myReporse.getCode())) {
					progress.dismiss();
					finish();
					Toast.makeText(getApplicationContext(),
							"修改执业点成功！",
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else if ("4000003".equals(myReporse.getCode())) {
					progress.dismiss();
					Toast.makeText(getApplicationContext(),
							myReporse.getMsg(),
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else if ("4000002".equals(myReporse.getCode())) {
					progress.dismiss();
					Toast.makeText(getApplicationContext(),
							myReporse.getMsg(),
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else {
					progress.dismiss();
					Toast.makeText(getApplicationContext(),
							"修改执业点失败！",
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String json = params[0];
			System.out.println(json);
			String id = params[1];
			String path = "api/doctorworkplace/" + id;
			System.out.println(path);
			String reporse = HttpConnect.connectByput(json, path,
					SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
	}

	/**
	 * Sends a DELETE for the id in params[0]. Code "0" closes the screen; any other response shows
	 * the generic failure toast.
	 */
	private class delete extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			System.out.println(delete+"result");
			// 网络故障
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "删除执业点失败！",
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				MyReporse myReporse = gson.fromJson(result, MyReporse.class);
				System.out.println(myReporse.getCode());
				// 操作成功
				if ("0".equals(myReporse.getCode())) {
					progress.dismiss();
					finish();
					Toast.makeText(getApplicationContext(),
							"删除执业点成功！",
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else {
					progress.dismiss();
					Toast.makeText(getApplicationContext(),
							"删除执业点失败！",
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String id = params[0];
			// Uses the same resource path as Update, so the HTTP method alone tells the server
			// which operation is wanted.
			String path = "api/doctorworkplace/" + id;
			String reporse = HttpConnect.connectByDelete(path,
					SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
	}

}
