/*
 * Lists serious-disease doctors fetched page by page from the server in a pull-to-refresh list.
 * Pulling down runs GetMyDoctorAsyncTask, which resets the static offset to 0 and replaces the
 * doctors list; pulling up runs UpMyDoctorAsyncTask, which requests from the current offset and
 * appends. Both tasks download on a background thread and parse the JSON with Gson on the UI
 * thread, then set offset to the list size and refresh Myadpater, which builds one row per doctor.
 * Tapping a row opens DoctorDetials2Activity with that doctor; the return button finishes the
 * screen.
 */
package com.pj.medical.patient.serious.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.activity.main.DoctorDetials2Activity;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.MyDoctorReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.ImageLoaderUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SeriousDoctorActivity extends FragmentActivity implements View.OnClickListener
{
	/**
	 * Static, so its value is shared by every instance of this activity and carries from one
	 * instance to the next while the process lives; it holds how many doctors are loaded and is
	 * sent with the next pull-up request.
	 */
	private static int offset = 0;
	
	/**
	 * Replaced wholesale by a pull-down result and appended to by a pull-up result; the adapter
	 * and the click handler read this field each time, so they see the new list after a
	 * replacement.
	 */
	private List<Doctor> doctors = new ArrayList<Doctor>();
	private PullToRefreshListView my_doctor_listview;
	private ListView listView;
	private ImageView my_doctor_title_return_bt;
	private Myadpater myAdapter = new Myadpater();
	private TextView my_doctor_title_tx;
	private int myDoctor;
	private ProgressDialog progressDialog;
	private boolean isfirst=true;

	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		setContentView(R.layout.activity_my_doctor);
		// init and setadapter need my_doctor_listview from findview, and listener needs listView,
		// which setadapter fetches, so these calls must keep this order.
		findview();// 找布局
		init();//设置刷新
		setadapter();// 设置适配器
		getdata();
		listener();// 设置监听
		
		// onCreate itself starts no download; after 750 ms the list is put into its refreshing
		// state, and the first page of doctors comes through the refresh listener set in
		// listener().
		new Handler().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
			my_doctor_listview.setRefreshing();	
			}
		}, 750);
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

	// 找布局
	private void findview()
	{
		my_doctor_listview = (PullToRefreshListView) findViewById(R.id.my_doctor_listview);
		my_doctor_title_return_bt=(ImageView)findViewById(R.id.my_doctor_title_return_bt);
		my_doctor_title_tx=(TextView)findViewById(R.id.my_doctor_title_tx);
		my_doctor_title_tx.setText("康源重疾名医");
	}
	
	private void getdata()
	{
		myDoctor=getIntent().getIntExtra("myDoctor", -1);
	}
	
	// 设置适配器
	private void setadapter()
	{
		listView = my_doctor_listview.getRefreshableView();
		listView.setAdapter(myAdapter);
	}
	
	private void listener()
	{
		my_doctor_listview.setOnRefreshListener(new ListviewOnRefreshListener());
		my_doctor_title_return_bt.setOnClickListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The doctor is sent as a Serializable extra; getItem returns null, so the doctors
				// list is indexed here directly.
				Intent intent=new Intent(SeriousDoctorActivity.this.getApplicationContext(),DoctorDetials2Activity.class);
				Bundle bundle=new Bundle();
				// 位置0是下拉刷新的头部
				bundle.putSerializable("doctor",(Serializable)doctors.get(position-1));
				intent.putExtras(bundle);
				startActivity(intent);
			}});
		
	}
	
	
	// 设置刷新提示
	private void init()
	{
		// BOTH enables the pull-down header and the pull-up footer, each calling the matching
		// method of ListviewOnRefreshListener; getLoadingLayoutProxy(true, false) returns the
		// header labels and (false, true) the footer labels, so each set of texts goes to one end.
		my_doctor_listview.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = my_doctor_listview.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));// 刚下拉时，显示的提示-
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时-
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));// 下来达到一定距离时，显示的提示-
		ILoadingLayout endLabels = my_doctor_listview.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));// 刚上拉时，显示的提示-
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时-
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));// 上拉达到一定距离时，显示的提示-

	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Only the return button is registered with this listener, so other ids fall through
		// unhandled.
		case R.id.my_doctor_title_return_bt:
			this.finish();
			break;
		}

	}
	
	
	private class GetMyDoctorAsyncTask extends AsyncTask<String, String, String>
	{

		@Override
		protected String doInBackground(String... params)
		{
			// Resetting offset makes a pull-down fetch the first page, whatever was loaded before.
			offset=0;
			// The query carries offset and the litmit parameter of 10; the headers come from
			// SetHttpHeader for the application context.
			String path="api/doctor/seriousDiseaseDoctorList?offset="+offset+"&litmit=10";
			String reporse=HttpConnect.ConnectByGet(path, SetHttpHeader.header(SeriousDoctorActivity.this
					.getApplicationContext()));
			return reporse;
		}
		@Override
		protected void onPostExecute(String result)
		{
			// HttpConnect.ConnectByGet reports failure with the string error; every branch below
			// ends with onRefreshComplete so the refresh indicator is dismissed.
			if ("error".equals(result))
			{
				// The Toast length is a number stored as a string resource and parsed here.
				Toast.makeText(SeriousDoctorActivity.this.getApplicationContext(), R.string.get_my_doctor_error,
						Integer.parseInt(SeriousDoctorActivity.this.getString(R.string.toast_time))).show();
				my_doctor_listview.onRefreshComplete();
			}
			else
			{
				Gson gson = new Gson();

				MyDoctorReporse reporse = gson.fromJson(result, MyDoctorReporse.class);
				// Code 0 means success; any other code shows the same error toast as a failed
				// request.
				if ("0".equals(reporse.getCode()))
				{
					// Clearing first means a success with a null object leaves an empty list
					// rather than the old one.
					doctors.clear();
					if (reporse.getObject() != null)
					{
						doctors = reporse.getObject();
					}
					
					// offset becomes the number of doctors now held, e.g. 10 after a full first
					// page, so the next pull-up asks from 10.
					offset = doctors.size();
					myAdapter.notifyDataSetChanged();
					my_doctor_listview.onRefreshComplete();
				}
				else
				{
					Toast.makeText(SeriousDoctorActivity.this.getApplicationContext(), R.string.get_my_doctor_error,
							Integer.parseInt(SeriousDoctorActivity.this.getString(R.string.toast_time))).show();
					my_doctor_listview.onRefreshComplete();
				}
			}
			super.onPostExecute(result);
		}
	
	}
	
	private class ListviewOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>
	{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
				// Each pull starts a new task instance, because an AsyncTask can be executed only
				// once.
				new GetMyDoctorAsyncTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{	
				new UpMyDoctorAsyncTask().execute();
		}

	}
	
	private class UpMyDoctorAsyncTask extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			// Uses the shared offset as set by the last successful load; with 10 doctors loaded
			// the request starts at offset 10.
			String path="api/doctor/seriousDiseaseDoctorList?offset="+offset+"&litmit=10";
			String reporse=HttpConnect.ConnectByGet(path, SetHttpHeader.header(SeriousDoctorActivity.this
						.getApplicationContext()));
			return reporse;
		}
		@Override
		protected void onPostExecute(String result)
		{
			if ("error".equals(result))
			{
				Toast.makeText(SeriousDoctorActivity.this.getApplicationContext(), R.string.get_my_doctor_error,
						Integer.parseInt(SeriousDoctorActivity.this.getString(R.string.toast_time))).show();
				my_doctor_listview.onRefreshComplete();
			}
			else
			{
				Gson gson = new Gson();
				MyDoctorReporse reporse = gson.fromJson(result, MyDoctorReporse.class);

				if ("0".equals(reporse.getCode()))
				{
					// A null object adds nothing and leaves offset as it was, so the next pull-up
					// repeats the same request.
					if (reporse.getObject() != null)
					{
						doctors.addAll(reporse.getObject());
						offset = doctors.size();
						myAdapter.notifyDataSetChanged();
					}
					my_doctor_listview.onRefreshComplete();
				}
				else
				{
					Toast.makeText(SeriousDoctorActivity.this.getApplicationContext(), R.string.get_my_doctor_error,
							Integer.parseInt(SeriousDoctorActivity.this.getString(R.string.toast_time))).show();
					my_doctor_listview.onRefreshComplete();
				}
			}
			super.onPostExecute(result);
		}
	}
	
		private class Myadpater extends BaseAdapter
		{
			public int getCount()
			{
				return doctors.size();
			}

			/**
			 * Always null; the click handler reads the doctors list instead.
			 */
			public Object getItem(int position)
			{
				return null;
			}

			public long getItemId(int position)
			{
				return 0;
			}

			public View getView(int position, View convertView, ViewGroup parent)
			{
				// A new row is inflated on every call and convertView is not reused, so no view
				// state carries over between rows.
				View v = View.inflate(SeriousDoctorActivity.this.getApplicationContext(), R.layout.listview_my_doctor, null);
				CircleImageView my_doctor_doctor_image = (CircleImageView) v.findViewById(R.id.my_doctor_doctor_image);// 头像
				ImageView my_doctor_doctor_state_image = (ImageView) v.findViewById(R.id.my_doctor_doctor_state_image);// 在线状态颜色
				TextView my_doctor_doctor_state_tv = (TextView) v.findViewById(R.id.my_doctor_doctor_state_tv);// 在线状态文字
				TextView my_doctor_doctor_name = (TextView) v.findViewById(R.id.my_doctor_doctor_name);// 医生姓名
				TextView my_doctor_doctor_Title = (TextView) v.findViewById(R.id.my_doctor_doctor_Title);// 医生职称

				RatingBar my_doctor_doctor_rating=(RatingBar)v.findViewById(R.id.my_doctor_doctor_rating);//推荐指数的星星
				TextView recommended_index=(TextView)v.findViewById(R.id.recommended_index);//推荐指数的文字
				TextView my_doctor_resume = (TextView) v.findViewById(R.id.my_doctor_resume);// 履历
				TextView my_doctor_hosipital = (TextView) v.findViewById(R.id.my_doctor_hosipital);// 医院

				Doctor doctor = doctors.get(position);
					my_doctor_doctor_Title.setVisibility(View.VISIBLE);
					// Avatar loading is skipped for null or empty URLs, leaving the layout's
					// default image.
					if (doctor.getAvatar() != null && !"".equals(doctor.getAvatar()))
					{
						ImageLoaderUtils.getInstances().displayImage(doctor.getAvatar(), my_doctor_doctor_image, null, null);
					}
					my_doctor_doctor_name.setText(doctor.getName());
					
					// The title is the grade text alone when the department is missing or unnamed,
					// and otherwise the department name, a hyphen and the grade text; for a
					// department named Cardiology and grade 2 it reads Cardiology- followed by the
					// doctor_title2 string. Grades other than 0 to 3 leave the title text unset.
					if(doctor.getDepartment()==null || TextUtils.isEmpty(doctor.getDepartment().getName()))
					{
						switch (doctor.getGrade())
						{
						case 0:
							my_doctor_doctor_Title.setText(SeriousDoctorActivity.this.getString(R.string.doctor_title0));
							break;
						case 1:
							my_doctor_doctor_Title.setText(SeriousDoctorActivity.this.getString(R.string.doctor_title1));
							break;
						case 2:
							my_doctor_doctor_Title.setText(SeriousDoctorActivity.this.getString(R.string.doctor_title2));
							break;
						case 3:
							my_doctor_doctor_Title.setText(SeriousDoctorActivity.this.getString(R.string.doctor_title3));
							break;
						}
					}
					else
					{
						switch (doctor.getGrade())
						{
						case 0:
							my_doctor_doctor_Title.setText(doctor.getDepartment().getName()+"-"+SeriousDoctorActivity.this.getString(R.string.doctor_title0));
							break;
						case 1:
							my_doctor_doctor_Title.setText(doctor.getDepartment().getName()+"-"+SeriousDoctorActivity.this.getString(R.string.doctor_title1));
							break;
						case 2:
							my_doctor_doctor_Title.setText(doctor.getDepartment().getName()+"-"+SeriousDoctorActivity.this.getString(R.string.doctor_title2));
							break;
						case 3:
							my_doctor_doctor_Title.setText(doctor.getDepartment().getName()+"-"+SeriousDoctorActivity.this.getString(R.string.doctor_title3));
							break;
						}
					}
					
					// With a department present, the hospital line is made visible only when a
					// hospital is attached, and the title is set by the same department-name and
					// grade rule as above.
					if(doctor.getDepartment()!=null)
					{
						if(doctor.getDepartment().getHospital()!=null)
						{
							my_doctor_hosipital.setVisibility(View.VISIBLE);
							my_doctor_hosipital.setText(doctor.getDepartment().getHospital().getName());
						}
						
						if(TextUtils.isEmpty(doctor.getDepartment().getName()))
						{
							switch (doctor.getGrade())
							{
							case 0:
								my_doctor_doctor_Title.setText(SeriousDoctorActivity.this.getString(R.string.doctor_title0));
								break;
							case 1:
								my_doctor_doctor_Title.setText(SeriousDoctorActivity.this.getString(R.string.doctor_title1));
								break;
							case 2:
								my_doctor_doctor_Title.setText(SeriousDoctorActivity.this.getString(R.string.doctor_title2));
								break;
							case 3:
								my_doctor_doctor_Title.setText(SeriousDoctorActivity.this.getString(R.string.doctor_title3));
								break;
							}
						}
						else
						{
							switch (doctor.getGrade())
							{
							case 0:
								my_doctor_doctor_Title.setText(doctor.getDepartment().getName()+"-"+SeriousDoctorActivity.this.getString(R.string.doctor_title0));
								break;
							case 1:
								my_doctor_doctor_Title.setText(doctor.getDepartment().getName()+"-"+SeriousDoctorActivity.this.getString(R.string.doctor_title1));
								break;
							case 2:
								my_doctor_doctor_Title.setText(doctor.getDepartment().getName()+"-"+SeriousDoctorActivity.this.getString(R.string.doctor_title2));
								break;
							case 3:
								my_doctor_doctor_Title.setText(doctor.getDepartment().getName()+"-"+SeriousDoctorActivity.this.getString(R.string.doctor_title3));
								break;
							}
						}
					}

					if(doctor.getProfiler()!=null)
					{
						// The number beside the stars is the rating with its fraction dropped,
						// e.g. 87.6 shows 87.
						recommended_index.setText((int) doctor.getProfiler().getRating()+"");
						my_doctor_resume.setText(SeriousDoctorActivity.this.getString(R.string.good_at)+":"+doctor.getProfiler().getExpert());
						
						// 百分制评分换算成星星数，取整数位
						double i=doctor.getProfiler().getRating()/20.0;
						System.out.println(i);
						// For a rating of 87 the division gives 4.35, whose first character 4
						// becomes the star count; a rating of 100 gives 5.0 and 5 stars.
						int j=Integer.parseInt(String.valueOf(i).substring(0, 1));
						my_doctor_doctor_rating.setRating(j);
					}
					
					// States 0 to 3 pick the label and icon, with only state 1 using the online
					// icon; other values, or a null online record, leave the layout defaults.
					if(doctor.getOnline()!=null)
					{	
					switch (doctor.getOnline().getOnline())
					{
					case 0:
						my_doctor_doctor_state_tv.setText(R.string.offline);
						my_doctor_doctor_state_image.setImageResource(R.drawable.notonline);
						break;
					case 1:
						my_doctor_doctor_state_tv.setText(R.string.online);
						my_doctor_doctor_state_image.setImageResource(R.drawable.online);
						break;
					case 2:
						my_doctor_doctor_state_tv.setText(R.string.notonline);
						my_doctor_doctor_state_image.setImageResource(R.drawable.notonline);
						break;
					case 3:
						my_doctor_doctor_state_tv.setText(R.string.busy);
						my_doctor_doctor_state_image.setImageResource(R.drawable.notonline);
						break;
					}
					}
					return v;
				}
			}
		}
