/*
 * Edits four profiler values of the stored doctor (the free and paid consultation amounts and the
 * specialist and VIP prices) and saves them with a PUT request. onCreate loads the doctor from the
 * application, shows the current values and attaches the two click listeners. Save fills the
 * profiler from non-empty fields and sends its JSON through the Set task. When the server answers
 * with code 0, the task stores the returned profiler on the doctor and in the application, then
 * closes the screen.
 */
package com.pj.medical.doctor.activity.main;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.doctor.bean.DoctorProfilerReporse;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.DoctorProfiler;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

public class OnlineManagementActivity extends Activity implements View.OnClickListener
{

	private EditText free_consu_et;
	private EditText compen_inter_et;
	private EditText ecpert_inquiry_et;
	private EditText vip_et;
	private Button online_mana_set_bt;
	private ImageView online_management_return_bt;
	private Doctor doctor;
	/**
	 * Starts as the doctor's profiler; after a successful save it holds the profiler from the
	 * server's reply.
	 */
	private DoctorProfiler profiler;
	private CustomApplcation applcation;
	private ShowProgressDialog progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout comes first because findview looks up its views, and setview and setlistener
		// need those views.
		setContentView(R.layout.activity_online_management);
		getdata();
		findview();
		setview();
		setlistener();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void getdata()
	{
		applcation=CustomApplcation.getInstance();
		doctor=applcation.getDoctor();
		// Reads getProfiler directly, so a doctor must already be stored in the application. The
		// profiler itself may be null: setview checks for that, and saving starts a new one.
		profiler=doctor.getProfiler();
	}
	 
	private void findview()
	{
		free_consu_et =(EditText)findViewById(R.id.free_consu_et);
		compen_inter_et =(EditText)findViewById(R.id.compen_inter_et);
		ecpert_inquiry_et =(EditText)findViewById(R.id.ecpert_inquiry_et);
		vip_et =(EditText)findViewById(R.id.vip_et);
		online_mana_set_bt =(Button)findViewById(R.id.online_mana_set_bt); 
		online_management_return_bt = (ImageView)findViewById(R.id.online_management_return_bt); 
  	}
	
	private void setview()
	{
		// With no profiler, the four fields stay empty.
		if(doctor.getProfiler()!=null)
		{
			free_consu_et.setText(String.valueOf(doctor.getProfiler().getFreeServiceAmount()));
			compen_inter_et.setText(String.valueOf(doctor.getProfiler().getPaidServiceAmount()));
			ecpert_inquiry_et.setText(String.valueOf(doctor.getProfiler().getSpecialistServicePrice()));
			vip_et.setText(String.valueOf(doctor.getProfiler().getVipServicePrice()));
		} 
	}
	
	private void setlistener()
	{
		online_mana_set_bt.setOnClickListener(this);
		online_management_return_bt.setOnClickListener(this);
	}
	 

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.online_management_return_bt:
			finish();
			break;
		case R.id.online_mana_set_bt: 
			String free_consu_et_str=free_consu_et.getText().toString().trim();
			String compen_inter_et_str=compen_inter_et.getText().toString().trim();
			String ecpert_inquiry_et_str=ecpert_inquiry_et.getText().toString().trim();
			String vip_et_str=vip_et.getText().toString().trim();
			// An empty field keeps the current value. Amounts must be whole numbers; prices may
			// have decimals, e.g. "88.5". Text that doesn't parse is refused.
			if(profiler==null)
			{
				profiler=new DoctorProfiler();
			}
			// One field that fails to parse stops the whole save: the error toast shows and no
			// request is sent.
			try
			{
				if(!TextUtils.isEmpty(free_consu_et_str))
				{
					profiler.setFreeServiceAmount(Integer.parseInt(free_consu_et_str));
				}
				if(!TextUtils.isEmpty(compen_inter_et_str))
				{
					profiler.setPaidServiceAmount(Integer.parseInt(compen_inter_et_str));
				}
				if(!TextUtils.isEmpty(ecpert_inquiry_et_str))
				{
					profiler.setSpecialistServicePrice(Double.valueOf(ecpert_inquiry_et_str));
				}
				if(!TextUtils.isEmpty(vip_et_str))
				{
					profiler.setVipServicePrice(Double.valueOf(vip_et_str));
				}
			} catch (NumberFormatException e)
			{
				// The toast length is read from the toast_time string resource as an int.
				Toast.makeText(getApplicationContext(), R.string.keep_error, Integer.parseInt(getString(R.string.toast_time)))
				.show();
				break;
			}
			Gson gson=new Gson();
			String json=gson.toJson(profiler);
			// Each path of onPostExecute dismisses this dialog.
			progress=ShowProgressDialog.getInstance(this);
			new Set().execute(json);
			break;
		}
	}
	
	private class Set extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPostExecute(String result)
		{
			System.out.println(result);
			// A reply equal to error counts as a failed request and is not parsed.
			if ("error".equals(result))
			{
				progress.dismiss();
				Toast.makeText(getApplicationContext(), R.string.keep_error, Integer.parseInt(getString(R.string.toast_time)))
				.show();
			} else
			{
				Gson gson=new Gson();
				DoctorProfilerReporse reporse=gson.fromJson(result, DoctorProfilerReporse.class);
				// Comparing from the literal makes a missing code count as failure instead of a
				// crash.
				if("0".equals(reporse.getCode()))
				{
					profiler=reporse.getObject();
					doctor.setProfiler(profiler);
					applcation.setDoctor(doctor);
					progress.dismiss();
					// Finishes before the toast; the toast uses the application context, so it
					// still shows.
					finish();
					Toast.makeText(getApplicationContext(), R.string.keep_ok, Integer.parseInt(getString(R.string.toast_time)))
					.show();
				}else
				{
					progress.dismiss();
					if (TextUtils.isEmpty(reporse.getMsg()))
					{
						Toast.makeText(getApplicationContext(), R.string.keep_error, Integer.parseInt(getString(R.string.toast_time)))
						.show();
					} else
					{
						Toast.makeText(getApplicationContext(), reporse.getMsg(), Integer.parseInt(getString(R.string.toast_time)))
						.show();
					}
				}
			}
			super.onPostExecute(result);
		}
		@Override
		protected String doInBackground(String... params)
		{
			String json=params[0];
			System.out.println(json);
			// Uses the same PUT helper as the service settings screen but sends to the profiler
			// path; the reply text goes to onPostExecute unchanged.
			String path="api/doctor/doctorprofiler";
			String reporse=HttpConnect.connectByput(json, path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
	}
}
