/*
 * Lets a doctor choose a region, then a hospital in that region, then a department of that
 * hospital, each from its own picker screen started for a result with request codes 1, 2 and 3. An
 * optional "depart" extra prefills all three choices. The current choices are held in fields that
 * onActivityResult updates, and the add button hands the hospital and department back to the
 * caller with result code 1 before closing.
 */
package com.pj.medical.doctor.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pj.medical.R;
import com.pj.medical.patient.activity.main.AllHospitalActivity;
import com.pj.medical.patient.activity.main.CheckCityActivity;
import com.pj.medical.patient.bean.Hospital;
import com.pj.medical.patient.bean.HospitalDepart;
import com.pj.medical.patient.bean.Region;
import com.umeng.analytics.MobclickAgent;

public class FindDepartActivity extends Activity implements View.OnClickListener
{
	private LinearLayout doctor_info_check_doctor_area_li;// 地区
	private LinearLayout doctor_info_check_doctor_hospital_li;// 医院
	private LinearLayout doctor_info_check_doctor_depart_li;// 科室
	private TextView doctor_info_check_doctor_area;// 地区
	private TextView doctor_info_check_doctor_hospital;// 医院
	private TextView doctor_info_check_doctor_depart;// 科室
	private Button add;
	/**
	 * region, hospital and depart hold the current selection; onClick reads the region's id for
	 * the hospital picker and the hospital's id for the department picker.
	 */
	private Region region;
	private Hospital hospital;
	private HospitalDepart depart;
	private ImageView add_depart_re_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_depart);
		// Views must be found before listeners are set and before setview fills them, and getdata
		// must run before setview so the prefilled selection is there to show.
		findview();// 找控件
		setListener();// 设置监听
		getdata();
		setview();// 设置控件内容
	}

	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void findview()
	{
		doctor_info_check_doctor_area_li = (LinearLayout) findViewById(R.id.doctor_info_check_doctor_area_li);
		doctor_info_check_doctor_hospital_li = (LinearLayout) findViewById(R.id.doctor_info_check_doctor_hospital_li);
		doctor_info_check_doctor_depart_li = (LinearLayout) findViewById(R.id.doctor_info_check_doctor_depart_li);
		doctor_info_check_doctor_area = (TextView) findViewById(R.id.doctor_info_check_doctor_area);
		doctor_info_check_doctor_hospital = (TextView) findViewById(R.id.doctor_info_check_doctor_hospital);
		doctor_info_check_doctor_depart = (TextView) findViewById(R.id.doctor_info_check_doctor_depart);
		add = (Button) findViewById(R.id.add);
		add_depart_re_bt=(ImageView) findViewById(R.id.add_depart_re_bt);
	}

	private void getdata()
	{
		// When an existing department is passed in, the region is rebuilt from the hospital's own
		// region id and name, so the hospital picker can be opened without first going through the
		// region picker; the hospital stores the id as a long, hence the narrowing cast to int.
		depart = (HospitalDepart) getIntent().getSerializableExtra("depart");
		if (depart != null)
		{
			hospital = depart.getHospital();
			region = new Region();
			region.setId((int) hospital.getRegionID());
			region.setName(hospital.getRegionName());
		}
	}

	private void setview()
	{
		if (depart != null)
		{
			doctor_info_check_doctor_area.setText(region.getName());
			doctor_info_check_doctor_hospital.setText(hospital.getName());
			doctor_info_check_doctor_depart.setText(depart.getName());
		}
	}

	private void setListener()
	{
		doctor_info_check_doctor_area_li.setOnClickListener(this);
		doctor_info_check_doctor_hospital_li.setOnClickListener(this);
		doctor_info_check_doctor_depart_li.setOnClickListener(this);
		add.setOnClickListener(this);
		add_depart_re_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.doctor_info_check_doctor_area_li:// 选择地区
				// 拉出地区Activity
				Intent intent = new Intent(getApplicationContext(),
						CheckCityActivity.class);
				intent.putExtra("citywww", 2);// 只选到区，不给"全部"
				startActivityForResult(intent, 1);

				break;
			case R.id.doctor_info_check_doctor_hospital_li:// 选择医院
				// A label still equal to the prompt string means no region has been picked or
				// prefilled, so a toast is shown instead of opening the hospital list.
				if (doctor_info_check_doctor_area.getText().toString()
						.equals(getString(R.string.check_doctor_area)))
				{
					Toast.makeText(
							getApplicationContext(),
							R.string.check_doctor_area_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else
				{
					Intent intent1 = new Intent(getApplicationContext(),
							AllHospitalActivity.class);
					// The region id is sent as a long under "regionId", and the picked hospital
					// comes back in onActivityResult under request code 2.
					intent1.putExtra("regionId", (long) region.getId());
					startActivityForResult(intent1, 2);
				}
				break;
			case R.id.doctor_info_check_doctor_depart_li:// 选择科室
				// Same guard one step down: a department can be chosen only after a hospital.
				if (doctor_info_check_doctor_hospital.getText().toString()
						.equals(getString(R.string.check_doctor_hospital)))
				{
					Toast.makeText(
							getApplicationContext(),
							R.string.check_doctor_hospital_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else
				{
					Intent intent2 = new Intent(getApplicationContext(),
							DepartmentActivity.class);
					intent2.putExtra("hospitalId", hospital.getId());
					startActivityForResult(intent2, 3);
				}
				break;

			case R.id.add:
				Intent i = new Intent(getApplicationContext(),
						AddOccpationActivity.class);
				// These may be the prefilled values or ones picked in this screen; depart is null
				// if the hospital was changed and no department was picked afterwards.
				Bundle bundle = new Bundle();
				bundle.putSerializable("hospital", hospital);
				bundle.putSerializable("depart", depart);
				i.putExtras(bundle);
				setResult(1, i);
				finish();

				break;
			case R.id.add_depart_re_bt:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent leaves the current selection and labels unchanged.
		if (data != null)
		{
			switch (requestCode)
			{
				case 1:

					region = (Region) data.getSerializableExtra("region");
					if (region != null)
					{

						doctor_info_check_doctor_area.setText(region.getName());
					}
					break;
				case 2:

					hospital = (Hospital) data.getSerializableExtra("hospital");
					if (hospital != null)
					{
						doctor_info_check_doctor_hospital.setText(hospital
								.getName());
						// A new hospital invalidates the earlier department, so it is cleared
						// along with its label and must be picked again before add.
						depart = null;
						doctor_info_check_doctor_depart.setText("");
					}
					break;
				case 3:
					// 科室
					depart = (HospitalDepart) data.getSerializableExtra("depart");
					if (depart != null)
					{
						doctor_info_check_doctor_depart.setText(depart.getName());
					}
					break;
				default:
					break;
			}
		}
	}
}
