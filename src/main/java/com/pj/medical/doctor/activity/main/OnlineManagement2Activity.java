/*
 * Lets a doctor switch four online services on or off, set their amounts and prices, and save them
 * with a PUT request. onCreate loads the stored doctor and fills the switches and fields from its
 * profiler. It then attaches listeners, and each switch listener mirrors its state into an int
 * flag. The weekly-to-yearly VIP prices and the serious-disease prices do not come from text
 * fields; they arrive as maps through DoctorProEvent on the EventBus. On save, onClick merges
 * fields, flags and maps into a profiler copy and passes its JSON to the Set task, which on
 * success replaces the doctor's profiler in the application.
 */
package com.pj.medical.doctor.activity.main;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.doctor.bean.DoctorProEvent;
import com.pj.medical.doctor.bean.DoctorProfilerReporse;
import com.pj.medical.doctor.fragment.main.PrivateDoctorPriceDialogFragment;
import com.pj.medical.doctor.fragment.main.SeriousPriceDialogFragment;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.DoctorProfiler;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;
import com.zcw.togglebutton.ToggleButton;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class OnlineManagement2Activity extends FragmentActivity implements View.OnClickListener
{
	private ToggleButton image_check;
	private EditText image_price_ed;
	private EditText image_num_ed;
	private ToggleButton add_check;
	private EditText add_price;
	private EditText add_num;
	private ToggleButton private_check;
	private EditText private_num;
	private ToggleButton serious_check;
	private EditText serious_num;
	private ImageView all_patient_return_bt;
	private Button add_case_ok;
	private String image_pricestr;
	private String image_numstr;
	private String add_pricestr;
	private String add_numstr;
	private String private_numstr;
	private String serious_numstr;
	private DoctorProfiler doctorProfiler;
	private Doctor doctor;
	private int type;
	private LinearLayout private_li;
	private LinearLayout serious_li;
	/**
	 * Latest VIP price map from a DoctorProEvent of type 1. Save reads it by the keys weekstr,
	 * monthstr, quarterstr, halfyearstr and yearstr; while it is empty, those prices are sent as
	 * they were.
	 */
	private Map<String, Double> privatemap=new HashMap<String, Double>();
	/**
	 * Latest serious-disease price map from a DoctorProEvent of type 0. Save reads it by the keys
	 * specialstr, bedstr and treatmentstr.
	 */
	private Map<String, Double> seriousmap=new HashMap<String, Double>();
	private ShowProgressDialog showprogressdialog;
	/**
	 * These four flags, not the switches, are what save writes into the profiler; setview and the
	 * toggle listeners keep them in step with the switches.
	 */
	private int isimage=0;//0关，1开
	private int isadd=0;//0关，1开
	private int isprivate=0;//0关，1开
	private int isserious=0;//0关，1开
	
	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		// getdata runs first so type and doctorProfiler are ready for setview. The layout must be
		// set before findview, and every later step uses the views that findview looks up.
		getdata();
		setcontentview();
		findview();
		init();
		setview();
		setlistenner();
		// Registered last and unregistered in onDestroy, so onEvent can arrive at any time while
		// the screen exists.
		EventBus.getDefault().register(this);
	}
	
	/**
	 * EventBus calls this by its name for each posted DoctorProEvent. The new map replaces the
	 * previous one wholesale, so only the last event of each type counts. A type other than 0 or 1
	 * is ignored.
	 */
	public void onEvent(DoctorProEvent doctorproevent)
	{
		if(doctorproevent.getType()==1)
		{
			privatemap=doctorproevent.getMap();
			System.out.println(privatemap);
		}else if(doctorproevent.getType()==0)
		{
			seriousmap=doctorproevent.getMap();
			System.out.println(seriousmap);
		}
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	private void getdata()
	{
		// Is -1 when the intent carries no type; only 2 changes anything, in setview.
		type = getIntent().getIntExtra("type", -1);
		// doctor may be null here. doctorProfiler then stays null, setview leaves the fields
		// blank, and save is refused.
		doctor=CustomApplcation.getInstance().getDoctor();
		if(doctor!=null)
		{
			doctorProfiler=doctor.getProfiler();
			System.out.println(doctorProfiler);
		}
	}
	
	private void findview()
	{
		image_check = (ToggleButton) findViewById(R.id.image_check);
		image_price_ed = (EditText) findViewById(R.id.image_price_ed);
		image_num_ed = (EditText) findViewById(R.id.image_num_ed);
		add_check = (ToggleButton) findViewById(R.id.add_check);
		add_price = (EditText) findViewById(R.id.add_price);
		add_num = (EditText) findViewById(R.id.add_num);
		private_check = (ToggleButton) findViewById(R.id.private_check);
		private_num = (EditText) findViewById(R.id.private_num);
		private_li = (LinearLayout) findViewById(R.id.private_li);
		serious_check = (ToggleButton) findViewById(R.id.serious_check);
		serious_num = (EditText) findViewById(R.id.serious_num);
		serious_li = (LinearLayout) findViewById(R.id.serious_li);
		all_patient_return_bt = (ImageView) findViewById(R.id.all_patient_return_bt);
		add_case_ok = (Button) findViewById(R.id.add_case_ok);
	}
	
	private void init()
	{
		// When a profiler exists, setview sets each switch again with setToggleOn or setToggleOff,
		// so the state left here only shows when there is none.
		image_check.toggle();
		image_check.toggle(true);
		add_check.toggle();
		add_check.toggle(true);
		private_check.toggle();
		private_check.toggle(true);
		serious_check.toggle();
		serious_check.toggle(true);
	}
	
	private void setview()
	{
		// Type 2 puts the cursor in the serious-disease amount field.
		if(type==2)
		{
			serious_num.setFocusable(true);
			serious_num.setFocusableInTouchMode(true);
			serious_num.requestFocus();
		}
		System.out.println(doctorProfiler);
		// The outpatient price can't be typed into, but it still shows the profiler value and is
		// sent back on save.
		add_price.setFocusableInTouchMode(false);
		add_price.setFocusable(false);
		if (doctorProfiler != null)
		{
			// Only 1 and 0 are handled. Any other value leaves the switch as init left it, the
			// flag at 0, and both fields empty.
			if (doctorProfiler.getIsOpenSpecialistService()==1)
			{
				image_check.setToggleOn();
				isimage=1;
				image_price_ed.setText(String.valueOf(doctorProfiler.getSpecialistServicePrice()));
				image_num_ed.setText(String.valueOf(doctorProfiler.getSpecialistServiceAmount()));
			} else if (doctorProfiler.getIsOpenSpecialistService()==0)
			{
				isimage=0;
				image_check.setToggleOff();
				image_price_ed.setText(String.valueOf(doctorProfiler.getSpecialistServicePrice()));
				image_num_ed.setText(String.valueOf(doctorProfiler.getSpecialistServiceAmount()));
			}

			if (doctorProfiler.getIsOpenOutpatientService()==1)
			{
				isadd=1;
				add_check.setToggleOn();
				add_price.setText(String.valueOf(doctorProfiler.getOutpatientServicePrice()));
				add_num.setText(String.valueOf(doctorProfiler.getOutpatientServiceAmount()));
			} else if (doctorProfiler.getIsOpenOutpatientService()==0)
			{
				isadd=0;
				add_check.setToggleOff();
				add_price.setText(String.valueOf(doctorProfiler.getOutpatientServicePrice()));
				add_num.setText(String.valueOf(doctorProfiler.getOutpatientServiceAmount()));
			}

			// The VIP and serious-disease rows show only an amount. Their prices are set only from
			// privatemap and seriousmap at save.
			if (doctorProfiler.getIsOpenVipService()==1)
			{
				isprivate=1;
				private_check.setToggleOn();
				private_num.setText(String.valueOf(doctorProfiler.getVipServiceAmount()));
			} else if(doctorProfiler.getIsOpenVipService()==0)
			{
				isprivate=0;
				private_check.setToggleOff();
				private_num.setText(String.valueOf(doctorProfiler.getVipServiceAmount()));
			}

			if (doctorProfiler.getIsOpenSeriousDisease()==1)
			{
				isserious=1;
				serious_check.setToggleOn();
				serious_num.setText(String.valueOf(doctorProfiler.getSeriousDiseaseAmount()));
			} else if(doctorProfiler.getIsOpenSeriousDisease()==0)
			{
				isserious=0;
				serious_check.setToggleOff();
				serious_num.setText(String.valueOf(doctorProfiler.getSeriousDiseaseAmount()));
			}
		}
	}

	/**
	 * Listeners are attached after setview, so its setToggleOn and setToggleOff calls reach no
	 * callback; setview sets the flags itself.
	 */
	private void setlistenner()
	{
		private_li.setOnClickListener(this);
		serious_li.setOnClickListener(this);
		image_check.setOnToggleChanged(new ToggleButton.OnToggleChanged(){
			@Override
			public void onToggle(boolean on){
				if(on){
					isimage=1;
				}else{
					isimage=0;
				}
			}
		});
		add_check.setOnToggleChanged(new ToggleButton.OnToggleChanged(){
			@Override
			public void onToggle(boolean on){
				if(on){
					isadd=1;
				}else{
					isadd=0;
				}
			}
		});
		private_check.setOnToggleChanged(new ToggleButton.OnToggleChanged(){
			@Override
			public void onToggle(boolean on){
				if(on){
					isprivate=1;
				}else{
					isprivate=0;
				}
			}
		});
		serious_check.setOnToggleChanged(new ToggleButton.OnToggleChanged(){
			@Override
			public void onToggle(boolean on){
				if(on){
					isserious=1;
				}else{
					isserious=0;
				}
			}
		});
		all_patient_return_bt.setOnClickListener(this);
		add_case_ok.setOnClickListener(this);
	}
	
	private void setcontentview()
	{
		setContentView(R.layout.activity_online_management2);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Tapping the VIP or serious-disease row opens the matching price dialog; both dialogs use
		// the fragment tag dd.
		case R.id.private_li:
			PrivateDoctorPriceDialogFragment privatedoctorpricedialogfragment=new PrivateDoctorPriceDialogFragment();
			privatedoctorpricedialogfragment.show(getSupportFragmentManager(), "dd");
			break;
		case R.id.serious_li:
			SeriousPriceDialogFragment dialogFragment=new SeriousPriceDialogFragment();
			dialogFragment.show(getSupportFragmentManager(), "dd");
			break;
		case R.id.all_patient_return_bt:
			finish();
			break;
		case R.id.add_case_ok:
			// Without a stored doctor there is no profiler to copy, so nothing is sent.
			if(doctor==null)
			{
				Toast.makeText(getApplicationContext(), "信息设置失败！", 4000).show();
				break;
			}
			// The typed values go into a copy; only the profiler the server accepts is kept.
			doctorProfiler=new Gson().fromJson(new Gson().toJson(doctor.getProfiler()), DoctorProfiler.class);
			image_pricestr=image_price_ed.getText().toString().trim();
			image_numstr=image_num_ed.getText().toString().trim();
			add_pricestr=add_price.getText().toString().trim();
			add_numstr=add_num.getText().toString().trim();
			private_numstr=private_num.getText().toString().trim();
			serious_numstr=serious_num.getText().toString().trim();
			// An empty field keeps the value copied from the stored profiler. Prices parse as
			// double and amounts as int, e.g. "12.5" gives 12.5 and "30" gives 30.
			if(!TextUtils.isEmpty(image_pricestr))
			{
				doctorProfiler.setSpecialistServicePrice(Double.valueOf(image_pricestr));
			}
			if(!TextUtils.isEmpty(image_numstr))
			{
				doctorProfiler.setSpecialistServiceAmount(Integer.parseInt(image_numstr));
			}
			if(!TextUtils.isEmpty(add_pricestr))
			{
				doctorProfiler.setOutpatientServicePrice(Double.valueOf(add_pricestr));
			}
			if(!TextUtils.isEmpty(add_numstr))
			{
				doctorProfiler.setOutpatientServiceAmount(Integer.parseInt(add_numstr));
			}
			if(!TextUtils.isEmpty(private_numstr))
			{
				doctorProfiler.setVipServiceAmount(Integer.parseInt(private_numstr));
			}
			if(!TextUtils.isEmpty(serious_numstr))
			{
				doctorProfiler.setSeriousDiseaseAmount(Integer.parseInt(serious_numstr));
			}
			// The open flags are always written, even when every text field was left empty.
			doctorProfiler.setIsOpenSpecialistService(isimage);
			doctorProfiler.setIsOpenOutpatientService(isadd);
			doctorProfiler.setIsOpenVipService(isprivate);
			doctorProfiler.setIsOpenSeriousDisease(isserious);
			// Each price is set only if its key is present. For example, a map holding just
			// monthstr=200.0 sets the monthly VIP price to 200.0 and leaves the other four as
			// copied.
			if(privatemap.size()>0){
				if(privatemap.containsKey("weekstr"))
				{
					doctorProfiler.setVipWeeklyPrice(privatemap.get("weekstr"));
				}
				if(privatemap.containsKey("monthstr"))
				{
					doctorProfiler.setVipMonthlyPrice(privatemap.get("monthstr"));
				}
				if(privatemap.containsKey("quarterstr"))
				{
					doctorProfiler.setVipQuarterlyPrice(privatemap.get("quarterstr"));
				}
				if(privatemap.containsKey("halfyearstr"))
				{
					doctorProfiler.setVipHalfYearPrice(privatemap.get("halfyearstr"));
				}
				if(privatemap.containsKey("yearstr"))
				{
					doctorProfiler.setVipYearPrice(privatemap.get("yearstr"));
				}
			}
			if(seriousmap.size()>0)
			{
				if(seriousmap.containsKey("specialstr"))
				{
					doctorProfiler.setSdOutpatientPrice(seriousmap.get("specialstr"));
				}
				if(seriousmap.containsKey("bedstr"))
				{
					doctorProfiler.setSdBedOrderPrice(seriousmap.get("bedstr"));
				}
				if(seriousmap.containsKey("treatmentstr"))
				{
					doctorProfiler.setSdOutCallPrice(seriousmap.get("treatmentstr"));
				}
			}
			String json=new Gson().toJson(doctorProfiler);
			// Each path of onPostExecute dismisses this dialog.
			showprogressdialog=ShowProgressDialog.getInstance(this);
			new Set().execute(json);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the profiler JSON on a background thread and applies the reply on the main thread.
	 */
	private class Set extends AsyncTask<String, String, String>
	{

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			System.out.println(result);
			// A reply equal to error counts as a failed request and is not parsed.
			if ("error".equals(result))
			{
				showprogressdialog.dismiss();
				Toast.makeText(getApplicationContext(), "信息设置失败！", 4000).show();
			} else
			{
				// First parsed as MyReporse only for code and msg. On code 0 the same text is
				// parsed again as DoctorProfilerReporse to get the saved profiler.
				MyReporse myReporse=new Gson().fromJson(result, MyReporse.class);
				if(myReporse.getCode().equals("0"))
				{
					DoctorProfilerReporse doctorProfilerReporse=new Gson().fromJson(result, DoctorProfilerReporse.class);
					// The server's profiler, not the local copy, becomes the doctor's, and the
					// doctor is stored back in the application.
					doctor.setProfiler(doctorProfilerReporse.getObject());
					CustomApplcation.getInstance().setDoctor(doctor);
					showprogressdialog.dismiss();
					Toast.makeText(getApplicationContext(), "信息设置成功！", 4000).show();
					finish();
				}else
				{
					showprogressdialog.dismiss();
					// Shows the server message when there is one, otherwise the generic failure
					// text.
					if (TextUtils.isEmpty(myReporse.getMsg()))
					{
						Toast.makeText(getApplicationContext(), "信息设置失败！", 4000).show();
					} else
					{
						Toast.makeText(getApplicationContext(), myReporse.getMsg(), 4000).show();
					}
				}
			}
		}

		@Override
		protected String doInBackground(String... params)
		{
			String json=params[0];
			String path="api/doctor/doctorservicesettings";
			// PUT with the headers built by SetHttpHeader; the reply text is returned as is for
			// onPostExecute.
			String reporse=HttpConnect.connectByput(json, path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
		
	}
	

}
