/*
 * Edits a patient's health indicators and saves them to the server: blood type, blood pressure,
 * lipid and sugar levels, allergies, history, current medicine, notes, height and weight. onCreate
 * binds the views, fills the four dropdowns, wires the listeners and then prefills every field
 * from the PatientInfo passed in the intent. Pressing the submit button copies the fields back
 * into that same PatientInfo, validates them, serializes it with Gson and sends it by PUT from a
 * background task. When the server answers with code "0", the returned record replaces the local
 * one, is written to the SQLite patient table, and the screen closes.
 */
package com.pj.medical.patient.activity.paient;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.bean.PatientInfoRepose;
import com.pj.medical.patient.db.MySQLiteOpenHelper;
import com.pj.medical.patient.db.dao.PatientDao;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CustomSinnper;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HealthIndexActivity extends Activity implements View.OnClickListener {

	private CustomSinnper boold_sinnper;
	private CustomSinnper bloodPressure_sinnper;
	private CustomSinnper bloodLipid_sinnper;
	private CustomSinnper bloodSugar_sinnper;
	private EditText allergic;
	private EditText medicalHistory;
	private EditText currentMedicine;
	private EditText comments;
	private Button addPersonHealth;
	private EditText health_index_height;
	private EditText weight_index_weight;
	private ImageView health_index_return_bt;
	/**
	 * Shared by getdata, onClick and the task: it is the record shown on screen, is changed on
	 * submit, and is replaced by the server's copy on success.
	 */
	private PatientInfo patientInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//pan the window when the soft keyboard shows
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_health_index);
		findview();
		// setadaptar runs before getdata, so each dropdown already has its list of choices when
		// getdata writes the stored value into it.
		setadaptar();
		setonclick();
		getdata();
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void findview(){	
		boold_sinnper = (CustomSinnper) findViewById(R.id.boold_sinnper);
		bloodPressure_sinnper = (CustomSinnper) findViewById(R.id.bloodPressure_sinnper);
		bloodLipid_sinnper = (CustomSinnper) findViewById(R.id.bloodLipid_sinnper);
		bloodSugar_sinnper = (CustomSinnper) findViewById(R.id.bloodSugar_sinnper);
		allergic = (EditText) findViewById(R.id.allergic);
		medicalHistory = (EditText) findViewById(R.id.medicalhistory);
		currentMedicine = (EditText) findViewById(R.id.currentmedicine);
		comments = (EditText) findViewById(R.id.comments);
		addPersonHealth = (Button) findViewById(R.id.addpersonhealth);
		health_index_height = (EditText) findViewById(R.id.health_index_height);
		weight_index_weight = (EditText) findViewById(R.id.weight_index_weight);
		health_index_return_bt = (ImageView) findViewById(R.id.health_index_return_bt);
		//没有第二用户时隐藏提交按钮
		if(CustomApplcation.getInstance().getUser_2()==null){
			// INVISIBLE rather than GONE keeps the button's space in the layout, so the form does
			// not shift when it is hidden.
			addPersonHealth.setVisibility(View.INVISIBLE);
		}
	}
	private void getdata(){
		// getdata requires the "patientInfo" extra; without it, the getHeight call below throws a
		// NullPointerException.
		patientInfo = (PatientInfo) getIntent().getSerializableExtra("patientInfo");
		System.out.println(patientInfo);
		// A height or weight of 0 counts as unset and leaves the field empty; a height of 175 is
		// shown as "175".
		if(patientInfo.getHeight()!=0){
			health_index_height.setText(new StringBuilder().append(patientInfo.getHeight()).toString());
		}if(patientInfo.getWeight()!=0){
			weight_index_weight.setText(new StringBuilder().append(patientInfo.getWeight()).toString());
		}
		// Text fields are prefilled only for non-empty values, so null or "" keep whatever the
		// layout shows by default.
		if(!TextUtils.isEmpty(patientInfo.getBlood())){
			boold_sinnper.setText(patientInfo.getBlood());
		}
		if(!TextUtils.isEmpty(patientInfo.getBloodPressure())){
			bloodPressure_sinnper.setText(patientInfo.getBloodPressure());
		}
		if(!TextUtils.isEmpty(patientInfo.getBloodLipid())){
			bloodLipid_sinnper.setText(patientInfo.getBloodLipid());
		}
		if(!TextUtils.isEmpty(patientInfo.getBloodSugar())){
			bloodSugar_sinnper.setText(patientInfo.getBloodSugar());
		}
		if(!TextUtils.isEmpty(patientInfo.getAllergic())){
			allergic.setText(patientInfo.getAllergic());
		}
		if(!TextUtils.isEmpty(patientInfo.getMedicalHistory())){
			medicalHistory.setText(patientInfo.getMedicalHistory());
		}
		if(!TextUtils.isEmpty(patientInfo.getCurrentMedicine())){
			currentMedicine.setText(patientInfo.getCurrentMedicine());
		}
		if(!TextUtils.isEmpty(patientInfo.getComments())){
			comments.setText(patientInfo.getComments());
		}
		
	}
	private void setonclick(){
	    // Each dropdown listener only logs the chosen item; the selection is read back from the
	    // dropdown's text at submit time, not stored here.
	    boold_sinnper.setOnItemSeletedListener(new CustomSinnper.OnItemSeletedListener() {
			@Override
			public void onItemSeleted(AdapterView<?> parent, View view, int position, long id) {
				Object obj =  parent.getItemAtPosition(position);
				Log.i("mainActivity onitemseleted", obj+"");
			}
		});
	    bloodPressure_sinnper.setOnItemSeletedListener(new CustomSinnper.OnItemSeletedListener() {
			@Override
			public void onItemSeleted(AdapterView<?> parent, View view, int position, long id) {
				Object obj =  parent.getItemAtPosition(position);
				Log.i("mainActivity onitemseleted", obj+"");
			}
		});
	    bloodSugar_sinnper.setOnItemSeletedListener(new CustomSinnper.OnItemSeletedListener() {
			@Override
			public void onItemSeleted(AdapterView<?> parent, View view, int position, long id) {
				Object obj =  parent.getItemAtPosition(position);
				Log.i("mainActivity onitemseleted", obj+"");
			}
		});
	    bloodLipid_sinnper.setOnItemSeletedListener(new CustomSinnper.OnItemSeletedListener() {
			@Override
			public void onItemSeleted(AdapterView<?> parent, View view, int position, long id) {
				Object obj =  parent.getItemAtPosition(position);
				Log.i("mainActivity onitemseleted", obj+"");
			}
		});
	    addPersonHealth.setOnClickListener(this);
	    health_index_return_bt.setOnClickListener(this);
	}
	/**
	 * Choice lists for the four dropdowns, filled once by setadaptar; each BooldSinnperAdapter
	 * holds a reference to its list, not a copy.
	 */
	private List<String> boolds =new ArrayList<String>();
	private List<String> bloodPressures =new ArrayList<String>();
	private List<String> bloodLipids =new ArrayList<String>();
	private List<String> bloodSugars =new ArrayList<String>();
	private void setadaptar(){
		boolds.add(getString(R.string.boold_A));
		boolds.add(getString(R.string.boold_AB));
		boolds.add(getString(R.string.boold_B));
		boolds.add(getString(R.string.boold_O));
		boold_sinnper.setAdapter(new BooldSinnperAdapter(boolds));
		
		// The three measurement lists begin with the no_blood string, while the blood-type list
		// has no such entry.
		bloodPressures.add(getString(R.string.no_blood));
		bloodPressures.add(getString(R.string.bloodpressure_normal));
		bloodPressures.add(getString(R.string.bloodpressure_high));
		bloodPressures.add(getString(R.string.bloodpressure_low));
		bloodPressure_sinnper.setAdapter(new BooldSinnperAdapter(bloodPressures));
		
		bloodLipids.add(getString(R.string.no_blood));
		bloodLipids.add(getString(R.string.bloodlipid_normal));
		bloodLipids.add(getString(R.string.bloodlipid_high));
		bloodLipids.add(getString(R.string.bloodlipid_low));
		bloodLipid_sinnper.setAdapter(new BooldSinnperAdapter(bloodLipids));
		
		bloodSugars.add(getString(R.string.no_blood));
		bloodSugars.add(getString(R.string.bloodsugar_normal));
		// Sugar lists low before high, unlike pressure and lipid; the order only affects display,
		// because the chosen text, not its position, is what gets saved.
		bloodSugars.add(getString(R.string.bloodsugar_low));
		bloodSugars.add(getString(R.string.bloodsugar_high));
		bloodSugar_sinnper.setAdapter(new BooldSinnperAdapter(bloodSugars));
	}
	/**
	 * Created on submit and dismissed by the task in every branch of onPostExecute.
	 */
	private ShowProgressDialog progressDialog = null;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.health_index_return_bt:
			finish();
			break;
		//添加健康指标
		case R.id.addpersonhealth:
			// The dropdown and text values are written into patientInfo before any validation, so
			// a refused submit still leaves these values in the in-memory record.
			String booldSinnperStr = boold_sinnper.getText().toString();		
			String bloodPressureSinnperStr = bloodPressure_sinnper.getText().toString();				
			String bloodLipidSinnperStr = bloodLipid_sinnper.getText().toString();				
			String bloodSugarSinnperStr = bloodSugar_sinnper.getText().toString();
			String allergicStr = allergic.getText().toString();			
			String medicalHistoryStr = medicalHistory.getText().toString();				
            String currentMedicineStr = currentMedicine.getText().toString();				
			String commentsStr = comments.getText().toString();
			String healthIndexHeightStr = health_index_height.getText().toString();		
			String weightIndexWeightStr = weight_index_weight.getText().toString();
			patientInfo.setBlood(booldSinnperStr);
			patientInfo.setBloodPressure(bloodPressureSinnperStr);
			patientInfo.setBloodLipid(bloodLipidSinnperStr);
			patientInfo.setBloodSugar(bloodSugarSinnperStr);
			patientInfo.setAllergic(allergicStr);
			patientInfo.setMedicalHistory(medicalHistoryStr);
			patientInfo.setCurrentMedicine(currentMedicineStr);
			patientInfo.setComments(commentsStr);
			// An empty height keeps the previous value. Otherwise, input of four or more
			// characters is refused and the rest must parse as an int: "175" becomes 175, "1750"
			// is refused by length and "17a" by NumberFormatException.
			if(!TextUtils.isEmpty(healthIndexHeightStr)){
				if(healthIndexHeightStr.length()>=4){
					Toast.makeText(getApplicationContext(), "请如实填写您的身高！", 4000).show();
					return;
				}
				try {
					patientInfo.setHeight(Integer.parseInt(healthIndexHeightStr));
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), "请如实填写您的身高！", 4000).show();
					return;
				}
			}
			// Weight follows the same rule as height: empty keeps the old value, and four or more
			// characters or a non-integer is refused.
			if(!TextUtils.isEmpty(weightIndexWeightStr)){
				if(weightIndexWeightStr.length()>=4){
					Toast.makeText(getApplicationContext(), "请如实填写您的体重！", 4000).show();
					return;
				}
				try {
					patientInfo.setWeight(Integer.parseInt(weightIndexWeightStr));
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), "请如实填写您的体重！", 4000).show();
					return;
				}
			}
			// The three free-text fields are limited to 100 characters: exactly 100 passes and 101
			// is refused. Allergies are not length-checked.
			if(!TextUtils.isEmpty(medicalHistoryStr)&&medicalHistoryStr.length()>100){
				Toast.makeText(getApplicationContext(), "大病史内容不能超过100字", 4000).show();
				return;
			}
			if(!TextUtils.isEmpty(currentMedicineStr)&&currentMedicineStr.length()>100){
				Toast.makeText(getApplicationContext(), "当前使用情况不能超过100字", 4000).show();
				return;
			}
			if(!TextUtils.isEmpty(commentsStr)&&commentsStr.length()>100){
				Toast.makeText(getApplicationContext(), "备注内容不能超过100字", 4000).show();
				return;
			}
			// Serialization happens only after every check passes, so the JSON carries all the
			// updated fields; the id travels separately to build the URL.
			Gson gson = new Gson(); 
			String patientjson = gson.toJson(patientInfo);
			progressDialog =ShowProgressDialog.getInstance(this);
			progressDialog.show();
			// The id is passed as the second parameter, which doInBackground reads back by casting
			// to Integer.
			new SetHeaithIndexAsyncTask().execute(patientjson,patientInfo.getId());
			break;
		default:
			break;
		}
	}
	private class SetHeaithIndexAsyncTask extends AsyncTask<Object, String,String>{

		@Override
		protected void onPostExecute(String result) {
			// A reply equal to "error" is treated as a failed request; anything else is parsed as
			// PatientInfoRepose JSON.
			if("error".equals(result)){
				progressDialog.dismiss();
				// The toast duration comes from the toast_time string resource, which must hold an
				// integer or parseInt throws.
				Toast.makeText(getApplicationContext(), R.string.add_health_index_error, Integer.parseInt(getString(R.string.toast_time))).show();
			}else{
				Gson gson = new Gson();
				PatientInfoRepose infoRepose = gson.fromJson(result, PatientInfoRepose.class);
				// Only code "0" counts as success; any other code shows the same error toast as a
				// failed request.
				if("0".equals(infoRepose.getCode())){
					progressDialog.dismiss();
					 // The server's returned record replaces the edited one, so the local database
					 // stores what the server sent back.
					 patientInfo = infoRepose.getObject();
					//更新本地数据库
					MySQLiteOpenHelper sqLiteOpenHelper =new MySQLiteOpenHelper(getApplicationContext());
					SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
					PatientDao patientDao = new PatientDao(db);
					try {
						// Updates the row whose id matches; the helper is closed in finally so the
						// database is released even if update throws.
						patientDao.update("id=?", new String[]{String.valueOf(patientInfo.getId())}, patientInfo);
					} finally {
						sqLiteOpenHelper.close();
					}
					//提示
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), R.string.addmedicalrecord_ok, Integer.parseInt(getString(R.string.toast_time))).show();
					HealthIndexActivity.this.finish();
					
				}else{
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), R.string.add_health_index_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(Object... params) {
			String json = (String) params[0];
			System.out.println(json);
			// The path is built from the id, e.g. id 42 gives api/patient/42; the JSON body and
			// the header from SetHttpHeader go with the PUT.
			int id = (Integer)params[1];
			String path = "api/patient/"+id;
			String header = SetHttpHeader.header(getApplicationContext());
			String repose = HttpConnect.connectByput(json, path, header);
			System.out.println(repose);
			return repose;
		}
		
	}
	/**
	 * Adapter shared by the four dropdowns. Item id equals position, and getView inflates a new
	 * row on each call instead of reusing convertView, showing the string at that position.
	 */
	public class BooldSinnperAdapter extends BaseAdapter{
		private List<String> lists ;
		public BooldSinnperAdapter(List<String> lists){

			this.lists =lists;
		}
		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v =View.inflate(getApplicationContext(), R.layout.listview_spinner, null);
			TextView tv = (TextView) v.findViewById(R.id.listview_spinner_tv);
			tv.setText(lists.get(position));
			return v;
		}
		
	}
}
