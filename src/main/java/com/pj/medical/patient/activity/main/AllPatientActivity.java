/*
 * Lists the user's saved patients so one can be chosen for the doctor passed in the intent, then
 * acts according to the "type" extra. onCreate reads the type and doctor, attaches GridviewAdapter
 * and installs the click handlers, and onStart reloads patientInfos from the local SQLite database
 * each time the screen becomes visible. Tapping a row with type 0 posts an order for that doctor
 * and patient through the Appointment task and closes on success, type 3 returns the patient with
 * result code 1, and types 1 and 2 only show a not-available toast. GetPaitent fetches the patient
 * list from the server by user ID and also stores it in the application object.
 */
package com.pj.medical.patient.activity.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.GetCommonPatientRepose;
import com.pj.medical.patient.bean.OrderReporse;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.db.MySQLiteOpenHelper;
import com.pj.medical.patient.db.dao.PatientDao;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ImageLoaderUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class AllPatientActivity extends FragmentActivity implements android.view.View.OnClickListener {

	/**
	 * Order type from the intent; it is -1 when the extra is absent, in which case row taps match
	 * no case and do nothing.
	 */
	private int type;
	
	private Doctor doctor;
	
	/**
	 * Replaced wholesale by onStart and GetPaitent; the adapter reads this field on each call, so
	 * it always shows the latest reference.
	 */
	private List<PatientInfo> patientInfos = new ArrayList<PatientInfo>();
	
	private ProgressDialog progressDialog;
	
	private ListView all_paitent_listview;
	
	private ImageView all_patient_return_bt;
	
	private GridviewAdapter gridviewAdapter = new GridviewAdapter();
	
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_allpatient);
		findview();
		
		// type and doctor are read here so the click handler and the Appointment task can use them
		// later.
		getdata();
		
		setAdapter();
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

	/**
	 * onStart follows onCreate and also runs each time the user returns to this screen, so any
	 * change to the stored patients shows up then.
	 */
	@Override
	public void onStart() {
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(
				getApplicationContext());
		SQLiteDatabase db = helper.getWritableDatabase();
		PatientDao dao = new PatientDao(db);
		// The query result replaces the list, and the helper is closed before the adapter is told
		// to redraw.
		patientInfos = dao.query(null, null);
		helper.close();
		gridviewAdapter.notifyDataSetChanged();
		super.onStart();
	}
	
	private void findview(){
		all_paitent_listview=(ListView) findViewById(R.id.all_paitent_listview);
		all_patient_return_bt=(ImageView) findViewById(R.id.all_patient_return_bt);
	}
	
	private void setAdapter(){
		all_paitent_listview.setAdapter(gridviewAdapter);
	}
	
	private void setlistener(){
		all_patient_return_bt.setOnClickListener(this);
		all_paitent_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
				switch (type) {
				case 0:
					//普通
					PatientInfo patientInfo = patientInfos.get(position);
					// Both IDs are passed as strings and arrive as params[0] and params[1] in
					// Appointment.doInBackground.
					new Appointment().execute(doctor.getId()+"",patientInfo.getId()+"");
					break;
				case 1:
					//预约专家
					Toast.makeText(getApplicationContext(), R.string.no_function, Integer.parseInt(getString(R.string.toast_time))).show();
					break;
				case 2:
					//二人服务
					Toast.makeText(getApplicationContext(), R.string.no_function, Integer.parseInt(getString(R.string.toast_time))).show();
					break;
					
				// Type 3 books nothing; the chosen patient goes back under the key "patient" with
				// result code 1.
				case 3:
					Intent  intent =new Intent(getApplicationContext(), FreeConsultation.class);
					
					 Bundle bundle=new Bundle();
					 bundle.putSerializable("patient", patientInfos.get(position));
					 intent.putExtras(bundle);
					 setResult(1,intent);
					 finish();
					break;
				}
				
			}
			
		});
		
	}
	
	private void getdata(){
		Intent  intent=getIntent();
		type=intent.getIntExtra("type", -1);
		doctor=(Doctor) intent.getSerializableExtra("doctor");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_patient_return_bt:
			finish();
			break;

		default:
			break;
		}
	}
	
	private class GridviewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Both branches yield the list size, so an empty list gives 0 rows.
			return patientInfos.size() != 0 ? patientInfos.size() : 0;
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

			// A fresh row is inflated for every position without reusing convertView.
			View view = View.inflate(getApplicationContext(),R.layout.gridview_common_paitent, null);
			
			ImageView common_patient_image = (ImageView) view.findViewById(R.id.common_patient_image);
			
			TextView common_patient_name = (TextView) view.findViewById(R.id.common_paitent_name);
			
			ImageView button = (ImageView) view.findViewById(R.id.to_update_paitent_info);
			
			TextView ship=(TextView) view.findViewById(R.id.common_paitent_ship);
			// This screen only picks a patient, so the row layout's edit icon here and its delete
			// button further down are both hidden.
			button.setVisibility(View.GONE);
			Button delete_paitent_info = (Button) view.findViewById(R.id.delete_paitent_info);

			final PatientInfo info = patientInfos.get(position);
			
			/**
			 * type 0代表本人，1代表家人，2代表朋友，3代表其它
			 */
			switch (info.getType()) {
			case 0:
				ship.setText("（本人）");
				
				break;
			case 1:
				ship.setText("（家人）");
				
				break;
			case 2: 
				ship.setText("（朋友）");
				
				break;
			case 3:
				ship.setText("（其他）");
				
				break;

			// Any type outside 0 to 3 gets the same label as 3.
			default:
				ship.setText("（其他）");
				break;
			}

			ImageLoaderUtils.getInstances().displayImage(info.getAvatar(),common_patient_image, null, null);
			common_patient_name.setText(info.getName());
			
			delete_paitent_info.setVisibility(View.GONE);
			
			return view ;
		}
		
	}

	// 预约服务, 提交订单
	private class Appointment extends AsyncTask<String, String, String>{

		@Override
		protected void onPostExecute(String result) {
			  // The literal "error" is treated as a failed request and gets the appointment-error
			  // toast.
			  if("error".equals(result)){
				  Toast.makeText(getApplicationContext(), R.string.appointment_error, Integer.parseInt(getString(R.string.toast_time))).show();
				  
				  
			  }else{
				  
				  Gson gson=new Gson();
				  
				  OrderReporse reporse=gson.fromJson(result, OrderReporse.class);
				  // Only code "0" counts as a booked order; after the success toast the screen
				  // closes.
				  if("0".equals(reporse.getCode())){
					  
					  Toast.makeText(getApplicationContext(), R.string.appointment_ok, Integer.parseInt(getString(R.string.toast_time))).show();
					  new Intent(getApplicationContext(),DoctorInfoActivity.class);

					  
					 
					 	  Bundle bundle=new Bundle();
						  bundle.putSerializable("doctor", doctor);
							 
						  finish();
 					  
					  
				  }else{
					  Toast.makeText(getApplicationContext(), R.string.appointment_error, Integer.parseInt(getString(R.string.toast_time))).show();
				  }
			  }
			 super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			
			String reponse = null;
			String doctorid=params[0];
			String paitentid=params[1];
			
			try {
				
				// The body posted to api/order has the shape
				// {"price":...,"ordertype":type,"doctor":{"id":...},"patient":{"id":...}}, with
				// both IDs kept as strings.
				JSONObject j=new JSONObject();
				j.put("id", doctorid);
				JSONObject jo=new JSONObject();
				jo.put("id", paitentid);
				
				double price = 0 ;
				
				// Price follows the type: 0 is free, 1 takes the doctor's specialist price and 2
				// the VIP price, each only when the doctor has a profiler, otherwise it stays 0.
				// The click handler starts this task only for type 0, so the price sent from there
				// is 0.
				switch (type) {
				case 0:
					price = 0;
					break;

				case 1:
					if (doctor.getProfiler() != null) {
						price = doctor.getProfiler().getSpecialistServicePrice();
					}
					break;

				case 2:
					if (doctor.getProfiler() != null) {
						price = doctor.getProfiler().getVipServicePrice();
					}
					break;

				default:
					break;
				}
				
				JSONObject object=new JSONObject();
				object.put("price", price);
				object.put("ordertype", type);
				object.put("doctor", j);
				object.put("patient", jo);
				
				String string="api/order";
				
				System.out.println( object.toString());
				// The JSON is sent together with the headers built by SetHttpHeader.
				reponse = HttpConnect.ConnectJsonSetHeader(object.toString(), string, SetHttpHeader.header(getApplicationContext()));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Stays null if building the JSON or the request throws.
			return reponse;
		}
		
	}
	
	/**
	 * Loads the patients for the user ID in params[0] from api/patient.
	 */
	private class GetPaitent extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			if ("error".equals(result)) {
				Toast.makeText(getApplicationContext(),
						R.string.get_common_paitent_error, Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				Gson gson = new Gson();

				GetCommonPatientRepose reponse = gson.fromJson(result,
						GetCommonPatientRepose.class);

				if ("0".equals(reponse.getCode())) {
					patientInfos = reponse.getObject();
					// The fetched list is also stored on the application object, and the adapter
					// then redraws from the replaced field.
					CustomApplcation.getInstance().setPatientInfos(patientInfos);
					gridviewAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.get_common_paitent_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String userid = params[0];
			String path = "api/patient?userId=" + userid;
			String repose = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getApplicationContext()));
			System.out.println(repose);
			return repose;
		}
	}
	
}
