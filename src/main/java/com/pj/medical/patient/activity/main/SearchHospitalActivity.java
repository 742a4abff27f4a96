/*
 * Shows a searchable, paged list of doctors filtered by an area picked on another screen. onCreate
 * finds the views, wires the listeners, sets up pull-to-refresh in both directions and starts the
 * first search. The search button and a pull-down run GetAsyncTask, which restarts at offset 0 and
 * replaces the list; a pull-up runs GetAsyncTask2, which asks for the next ten from the current
 * offset and appends them. Both tasks read the shared region, city, province and offset fields and
 * the search box text, and Myadpater draws the doctors list they fill. Picking an area only
 * updates those fields and the label, so the new area takes effect on the next search.
 */
package com.pj.medical.patient.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.bean.City;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.DoctorsReporse;
import com.pj.medical.patient.bean.Hospital;
import com.pj.medical.patient.bean.Province;
import com.pj.medical.patient.bean.Region;
import com.pj.medical.patient.listener.EditTextFocusChangeListene;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 医生列表界面
 * 
 */
@SuppressLint("NewApi")
public class SearchHospitalActivity extends FragmentActivity implements
		View.OnClickListener {
	private PullToRefreshListView search_hosipital_listview;
	private LinearLayout area_bt;// 区域选择按钮
	private TextView area_tv;// 区域名称
	private EditText search_hosipital_et;
	private ListView listview;
	private ImageView my_consultation_title_return_bt;
	private ImageView search_image;// 搜索按钮
	/**
	 * Replaced in getdata by the "region" extra of the starting intent, which may be null; null
	 * sends the search to the city, province or default branch.
	 */
	private Region region=new Region();
	private List<Hospital> hospitals=new ArrayList<Hospital>();
	private Myadpater myAdapter = new Myadpater();
	/**
	 * Static, so it is shared by every instance of this activity. It holds how many doctors are
	 * loaded and is the offset the next page request starts from.
	 */
	private static int offset = 0;
	/**
	 * Only this list feeds the adapter, and the tasks may assign a new list to the field; the
	 * adapter reads the field on each call, so it always sees the current list.
	 */
	private List<Doctor> doctors=new ArrayList<Doctor>();
	private ShowProgressDialog progress;
	private City city;
	private Province province;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: listeners, adapter and labels all use the views found by findview,
		// and getdata needs area_tv and the progress dialog ready.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consultation);
		findview();
		setlistener();
		setAdapter();
		init();
		getdata();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with MobclickAgent.onPause below, so the analytics library can time each visit to
		// this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 功能为：获取数据
	 */
	private void getdata() {
		region = (Region)getIntent().getSerializableExtra("region");
		progress = ShowProgressDialog.getInstance(this);
		progress.show();
		// With no region in the intent, the label keeps its layout text and the search falls
		// through to the city, province or default branch.
		if(region!=null)
		{
		  area_tv.setText(region.getName());
		}		
		new GetAsyncTask().execute();
	}

	/** 实例化控件 */
	private void findview() {
		area_bt = (LinearLayout) findViewById(R.id.area_bt);
		area_tv = (TextView) findViewById(R.id.area_tv);
		search_image=(ImageView) findViewById(R.id.search_image);
		search_hosipital_et=(EditText) findViewById(R.id.search_hosipital_et);
		search_hosipital_listview = (PullToRefreshListView) findViewById(R.id.search_hosipital_listview);
        listview=search_hosipital_listview.getRefreshableView();
		my_consultation_title_return_bt = (ImageView) findViewById(R.id.my_consultation_title_return_bt);
	}

	/** 设置监听 */
	private void setlistener() {
		area_bt.setOnClickListener(this);
		search_image.setOnClickListener(this);
		search_hosipital_et.setOnFocusChangeListener(new EditTextFocusChangeListene(search_hosipital_et));
		search_hosipital_listview.setOnRefreshListener(new RefreshListener());
		my_consultation_title_return_bt.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						DepartmentActivity.class);
			    intent.putExtra("hospital",(Serializable)hospitals.get(arg2-1));
				startActivity(intent);
			}
		});
		// This is the listener left on the list. The row position is reduced by one to turn the
		// reported row into an index in doctors; the tapped doctor is passed as the "doctor"
		// extra.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				{
					Intent intent = new Intent(getApplicationContext(),
							DoctorInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("doctor", (Serializable)doctors.get(arg2-1));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		listview.setAdapter(myAdapter);
	}

	/** 点击事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_consultation_title_return_bt:
			finish();
			break;
		case R.id.area_bt:
			Intent intent = new Intent(this, CheckCityActivity.class);
			// Request code 0 is the case that onActivityResult handles; choosing an area there
			// does not search again by itself.
			startActivityForResult(intent, 0);
			break;
		case R.id.search_image://搜索
			progress = ShowProgressDialog.getInstance(this);
			progress.show();
			new GetAsyncTask().execute();
			break;
		}

	}

	/**
	 * 实例化下拉刷新控件
	 */
	private void init() {
		// BOTH turns on pull-down (first page again) and pull-up (next page), and each direction
		// gets its own labels below.
		search_hosipital_listview.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = search_hosipital_listview
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));
		ILoadingLayout endLabels = search_hosipital_listview
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));
	}

	/** 选择不同城市后功能为：返回与选择城市相对应的数据 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result, such as leaving the picker without choosing, leaves the current area and
		// label as they are.
		if (data != null) {
			switch (requestCode) {
			case 0:
				// The picker's extras are checked in order: region first, then city, then
				// province. The first one present sets the label, and the tasks use the same order
				// when building the request.
				region=(Region) data.getSerializableExtra("region");
				if(region==null)
				{
					city = (City)data.getSerializableExtra("city");
					if(city!=null)
					{
						area_tv.setText(city.getName());
					}
					else
					{
						province=(Province)data.getSerializableExtra("province");
						// Reached only when neither a region nor a city came back, so a "province"
						// extra is expected here.
						area_tv.setText(province.getName());
					}
				}
				else
				{
				area_tv.setText(region.getName());
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 内部类实现OnRefreshListener2接口
	private class RefreshListener implements PullToRefreshBase.OnRefreshListener2 {

		/**
		 * 下拉刷新时调用该方法
		 */
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			new GetAsyncTask().execute();
		}

		/**
		 * 上拉加载时调用该方法
		 */
		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			new GetAsyncTask2().execute();
		}
	}

	/** 从第一页重新搜索医生 */
	private class GetAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			// HttpConnect's result is the literal "error" on failure; otherwise it is JSON with a
			// code, where "0" means success.
			if (!"error".equals(result)) {
				Gson gson = new Gson();
				DoctorsReporse repose = gson.fromJson(result,DoctorsReporse.class);
				if ("0".equals(repose.getCode())) {
					// The dialog is dismissed on every branch, because both the search button and
					// startup show it before running this task.
					progress.dismiss();
					if (repose.getObject().size() != 0) {
						doctors.clear();
					    // The list is replaced, not appended to, and offset becomes its size; for
					    // example, 10 results give offset 10 for the next pull-up.
					    doctors=repose.getObject();
						offset = doctors.size();
						myAdapter.notifyDataSetChanged();
					} else {
						doctors.clear();
						Toast.makeText(getApplicationContext(), "没有搜索到符合条件的医生", 10000).show();
						myAdapter.notifyDataSetChanged();
					}
					// Every branch must call onRefreshComplete, or a pull-down would leave the
					// refresh header spinning.
					search_hosipital_listview.onRefreshComplete();
				} else {
					progress.dismiss();
					search_hosipital_listview.onRefreshComplete();
					Toast.makeText(getApplicationContext(), R.string.get_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
			} else {
				progress.dismiss();
				search_hosipital_listview.onRefreshComplete();
				Toast.makeText(getApplicationContext(), R.string.get_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... arg0) {
			String search=search_hosipital_et.getText().toString().trim();
			String path="";
			// Reset before the path is built, so this task always asks for the first page whatever
			// the last pull-up loaded.
			offset = 0;
			try {
				if(region==null)
				{
					if(city!=null)
					{
						// The keyword is URL-encoded twice, so the server gets its percent signs
						// encoded too; for example, a space becomes "+" after the first pass and
						// "%2B" after the second.
						path = "api/hospital/searchdoctor?cityID="+city.getId()+ "&offset=" + offset+ "&limit=10&keyword="+URLEncoder.encode(URLEncoder.encode(search,"utf-8"),"utf-8");
					}
					else
					{
					
					   if(province!=null)
					   {
					       path = "api/hospital/searchdoctor?provinceID="+province.getId()+ "&offset=" + offset+ "&limit=10&keyword="+URLEncoder.encode(URLEncoder.encode(search,"utf-8"),"utf-8");
					   }
					   else
					   {
						   // With no region, city or province chosen, regionID -1 is sent.
						   path = "api/hospital/searchdoctor?regionID="+-1+ "&offset=" + offset+ "&limit=10&keyword="+URLEncoder.encode(URLEncoder.encode(search,"utf-8"),"utf-8");
					   }
					}
				}
				else
				{
				    path = "api/hospital/searchdoctor?regionID="+region.getId()+ "&offset=" + offset+ "&limit=10&keyword="+URLEncoder.encode(URLEncoder.encode(search,"utf-8"),"utf-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			System.out.println(path);
			String reporse = HttpConnect.ConnectByGet2(
					path,
					SetHttpHeader
							.header(getApplicationContext()));
			return reporse;
		}

	}

	/** 加载下一页医生 */
	private class GetAsyncTask2 extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			if (!"error".equals(result)) {
				Gson gson = new Gson();
				DoctorsReporse repose = gson.fromJson(result,DoctorsReporse.class);
				if ("0".equals(repose.getCode())) {
					// Appends the next page; offset grows by the page size, e.g. 10 to 20 after
					// ten more doctors, and an empty page leaves it unchanged.
					doctors.addAll(repose.getObject());
					offset = doctors.size();
					myAdapter.notifyDataSetChanged();
					search_hosipital_listview.onRefreshComplete();
				} else {
					// No progress dialog is shown for paging, so only the pull-up footer has to be
					// stopped here.
					search_hosipital_listview.onRefreshComplete();
					Toast.makeText(getApplicationContext(), R.string.get_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
			} else {
				search_hosipital_listview.onRefreshComplete();
				Toast.makeText(getApplicationContext(), R.string.get_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... arg0) {
			// This uses the current search box text, so editing the box between pages changes the
			// keyword while the offset keeps counting from the earlier results.
			String search = search_hosipital_et.getText().toString().trim();
			String path="";
			try {
				if(region==null)
				{
					if(city!=null)
					{
						// Same area order and double encoding as GetAsyncTask, but with the offset
						// left as the last search or page set it.
						path = "api/hospital/searchdoctor?cityID="+city.getId()+ "&offset=" + offset+ "&limit=10&keyword="+URLEncoder.encode(URLEncoder.encode(search,"utf-8"),"utf-8");
					}
					else
					{
					
				      if(province!=null)
				      {
				        path = "api/hospital/searchdoctor?provinceID="+province.getId()+ "&offset=" + offset+ "&limit=10&keyword="+URLEncoder.encode(URLEncoder.encode(search,"utf-8"),"utf-8");
				      }
				      else
				      {
				    	  path = "api/hospital/searchdoctor?regionID="+-1+ "&offset=" + offset+ "&limit=10&keyword="+URLEncoder.encode(URLEncoder.encode(search,"utf-8"),"utf-8");
				      }
					}
				}
				else
				{
				    path = "api/hospital/searchdoctor?regionID="+region.getId()+ "&offset=" + offset+ "&limit=10&keyword="+URLEncoder.encode(URLEncoder.encode(search,"utf-8"),"utf-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			System.out.println(path);
			String reporse = HttpConnect.ConnectByGet2(
					path,
					SetHttpHeader
							.header(getApplicationContext()));
			return reporse;
		}

	}

	/** 适配器 */
	private class Myadpater extends BaseAdapter {

		@Override
		public int getCount() {
			return doctors.size();
		}

		@Override
		public Object getItem(int position) {
			// The click handler reads doctors directly, so getItem and getItemId are not used by
			// this screen.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is ignored, so no text or image
			// from an earlier doctor carries over into the row.
			View v = View.inflate(getApplicationContext(),R.layout.listview_my_doctor, null);
			CircleImageView my_doctor_doctor_image = (CircleImageView) v
					.findViewById(R.id.my_doctor_doctor_image);// 用户头像
			ImageView my_doctor_doctor_state_image = (ImageView) v.findViewById(R.id.my_doctor_doctor_state_image);// 在线状态
			TextView my_doctor_doctor_state_tv = (TextView) v.findViewById(R.id.my_doctor_doctor_state_tv);// 在线状态文字
			TextView my_doctor_doctor_name = (TextView) v.findViewById(R.id.my_doctor_doctor_name);// 名字
			TextView my_doctor_doctor_Title = (TextView) v.findViewById(R.id.my_doctor_doctor_Title);// 医生职称
			RatingBar my_doctor_doctor_rating = (RatingBar) v
					.findViewById(R.id.my_doctor_doctor_rating);// 分数
			TextView recommended_index = (TextView) v.findViewById(R.id.recommended_index);// 推荐指数
			TextView my_doctor_resume = (TextView) v.findViewById(R.id.my_doctor_resume);// 擅长
			TextView my_doctor_hosipital = (TextView) v.findViewById(R.id.my_doctor_hosipital);// 所属医院
			LinearLayout priceli= (LinearLayout) v.findViewById(R.id.priceli);
			View pricev=v.findViewById(R.id.pricev);
			pricev.setVisibility(View.VISIBLE);
			TextView price= (TextView) v.findViewById(R.id.price);
			priceli.setVisibility(View.VISIBLE);
			my_doctor_doctor_Title.setVisibility(View.VISIBLE);
		    Doctor doctor=doctors.get(position);
		    if(doctor.getAvatar()!=null&&!"".equals(doctor.getAvatar()))
		    {
		    	ImageLoaderUtils.getInstances().displayImage(doctor.getAvatar(), my_doctor_doctor_image,null, null);
		    }
		    my_doctor_doctor_name.setText(doctor.getName());
		    if(doctor.getDepartment()!=null)
		    {
		    	if(doctor.getDepartment().getHospital()!=null)
		    	{
		    		my_doctor_hosipital.setVisibility(View.VISIBLE);
		    		my_doctor_hosipital.setText(doctor.getDepartment().getHospital().getName());
		    	}
		    	// Grades 0 to 3 pick a title string; with a department name it becomes
		    	// "name-title". Any other grade, or a null department, leaves the title as the
		    	// layout text.
		    	if(TextUtils.isEmpty(doctor.getDepartment().getName()))
		    	{
		    		   switch (doctor.getGrade()) {
							case 0:
								my_doctor_doctor_Title.setText(getString(R.string.doctor_title0));
								break;
							case 1:
								my_doctor_doctor_Title.setText(getString(R.string.doctor_title1));
								break;
							case 2:
								my_doctor_doctor_Title.setText(getString(R.string.doctor_title2));
								break;
							case 3:
								my_doctor_doctor_Title.setText(getString(R.string.doctor_title3));
								break;
							default:
								break;
							}
		    	}
		    	else
		    	{
		    		   switch (doctor.getGrade()) {
							case 0:
								my_doctor_doctor_Title.setText(doctor.getDepartment().getName()+"-"+getString(R.string.doctor_title0));
								break;
							case 1:
								my_doctor_doctor_Title.setText(doctor.getDepartment().getName()+"-"+getString(R.string.doctor_title1));
								break;
							case 2:
								my_doctor_doctor_Title.setText(doctor.getDepartment().getName()+"-"+getString(R.string.doctor_title2));
								break;
							case 3:
								my_doctor_doctor_Title.setText(doctor.getDepartment().getName()+"-"+getString(R.string.doctor_title3));
								break;
							default:
								break;
							}
		    	}
		    }	    
		     if(doctor.getProfiler()!=null)
		     {
		    	 // The recommendation index shows the rating with its decimals cut off.
		    	 recommended_index.setText((int) doctor.getProfiler().getRating()+"");
		    	 my_doctor_resume.setText(getString(R.string.good_at)+":"+doctor.getProfiler().getExpert());
		    	 // Stars come from the first character of rating/20.0; for example, rating 87
		    	 // gives 4.35, then "4", then 4 stars, and rating 100 gives 5.0, then 5 stars.
		    	 double i=doctor.getProfiler().getRating()/20.0;
		    	 System.out.println(i);
		    	 int j=Integer.parseInt(String.valueOf(i).substring(0, 1));
		    	 my_doctor_doctor_rating.setRating(j);
		    	 price.setText(doctor.getProfiler().getSpecialistServicePrice()+"元/次");
		     }
		     my_doctor_doctor_state_tv.setVisibility(View.VISIBLE);
		     my_doctor_doctor_state_image.setVisibility(View.VISIBLE);
		     if(doctor.getOnline()!=null)
		     {
		    	 // Only state 1 uses the online icon; states 0, 2 and 3 share the not-online icon
		    	 // with different labels, and other values leave the layout defaults.
		    	 switch (doctor.getOnline().getOnline()) {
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

					default:
						break;
					}
		     }
			return v;
		}
	}
}
