/*
 * Shows the details of one serious-disease order passed in by the starting Intent. onCreate binds
 * the views, reads the SeriousDiseaseOrder extra, then copies its sickness, comments and creation
 * time into the text views. Tapping the li4 row opens SeriousDoctorActivity.
 */
package com.pj.medical.patient.serious.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pj.medical.R;
import com.pj.medical.patient.serious.bean.SeriousDiseaseOrder;
import com.pj.medical.tools.DateUtils;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class SeriousDetialsActivity extends FragmentActivity
{
	private LinearLayout li4;
	private TextView time;
	private TextView free_consu_case_de;
	private TextView comments;
	
	SeriousDiseaseOrder seriousdiseaseorder;


	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		setContentView(R.layout.activity_seriousdiseasedetials);
		
		// findview must run before setview, because setview writes into the TextView fields that
		// findview assigns; getdata only needs the Intent.
		findview();
		getdata();
		setview();
	}

	
	private void findview()
	{
		time = (TextView) findViewById(R.id.time);
		free_consu_case_de = (TextView) findViewById(R.id.free_consu_case_de);
		comments=(TextView) findViewById(R.id.comments);
		
		li4 = (LinearLayout) findViewById(R.id.li4);
		li4.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only the target class is set, so no order data is passed on to the doctor list.
				Intent intent = new Intent(SeriousDetialsActivity.this.getApplicationContext(), SeriousDoctorActivity.class);
				startActivity(intent);
			}
		});
	}

	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with the onPause call so the Umeng analytics agent can time each visit to this
		// screen.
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
		// Null when the starter supplied no extra under this key; setview then leaves every view
		// unchanged.
		seriousdiseaseorder = (SeriousDiseaseOrder) getIntent().getSerializableExtra("seriousdiseaseorder");
	}

	private void setview()
	{
		if(seriousdiseaseorder!=null)
		{
			// Null or empty fields are skipped so the layout's own text stays in place.
			if(! TextUtils.isEmpty(seriousdiseaseorder.getSickness()))
			{
				free_consu_case_de.setText(seriousdiseaseorder.getSickness());
			}
			if(!TextUtils.isEmpty(seriousdiseaseorder.getComments()))
			{
				comments.setText(seriousdiseaseorder.getComments());
			}
			if(seriousdiseaseorder.getCreateTime()!=null)
			{
				// Shown with the pattern year/month/day followed by hours and minutes on a 24-hour
				// clock.
				time.setText(DateUtils.getFormatDateTime(seriousdiseaseorder.getCreateTime(),"yyyy/MM/dd HH:mm"));
			}
			
		}
		
	}
}
