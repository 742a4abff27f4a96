/*
 * Shows the doctors of one hospital department in a pull-to-refresh list and opens a doctor's
 * detail screen when a row is tapped. The department and hospital come in as serializable intent
 * extras, and GetAsyncTask uses the department id to fetch doctors with an HTTP GET. The JSON
 * reply is parsed with Gson into the shared doctors list, which MyAdapter reads on every redraw.
 * getdata must run before any fetch, because doInBackground reads depart, and the progress dialog
 * it shows is dismissed in onPostExecute.
 */
package com.pj.medical.patient.activity.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.Hospital;
import com.pj.medical.patient.bean.HospitalDepart;
import com.pj.medical.patient.bean.MyDoctorReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.ImageLoaderUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DoctorActivity extends Activity {
	
	private PullToRefreshListView doctor_listview; 
	private ListView listview;
	private ImageView doctor_title_return_bt;
	
	private HospitalDepart depart;
	private Hospital hospital;
	private ProgressDialog progress;
	
	/**
	 * Backing list for MyAdapter and the item click handler; onPostExecute replaces it as a whole
	 * instead of appending.
	 */
	private List<Doctor> doctors = new ArrayList<Doctor>();
	
	/**
	 * Built at field initialisation so setadapter can attach it before any data has arrived;
	 * getCount returns 0 until then.
	 */
	private MyAdapter myAdapter = new MyAdapter(); 
	
	/**
	 * Static, so every instance of this screen shares them; nothing here changes them, so each
	 * request asks for the first 250 doctors.
	 */
	private static int offset = 0;
	private static int limit = 250;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor);
		
		// findview must come first because setadapter and listener use the views it looks up;
		// getdata sets depart synchronously before it starts the task.
		findview();
		setadapter();
		getdata();
		listener();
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
	
	private void findview()
	{
		doctor_listview = (PullToRefreshListView) findViewById(R.id.doctor_listview);
		listview = doctor_listview.getRefreshableView();
		doctor_title_return_bt = (ImageView) findViewById(R.id.doctor_title_return_bt);
	}
	
	private void setadapter()
	{
		listview.setAdapter(myAdapter);
	}
	
	private void listener()
	{
		// Each pull starts a new fetch that replaces the whole list rather than loading another
		// page.
		doctor_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetAsyncTask().execute();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), DoctorInfoActivity.class);
				intent.putExtra("fromwhere", 4);
				Bundle bundle = new Bundle();
				// the pull-to-refresh header occupies position 0
				bundle.putSerializable("doctor", doctors.get(position-1));
				bundle.putSerializable("depart", depart);
				bundle.putSerializable("hospital", hospital);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		doctor_title_return_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Shows a progress dialog that cannot be closed by touching outside it, then reads the intent
	 * extras and starts the first fetch.
	 */
	private void getdata()
	{
		progress = new ProgressDialog(this);
		progress.setMessage(getString(R.string.loading));
		progress.setCanceledOnTouchOutside(false);
		progress.show();
		
		Intent intent = getIntent();
		depart =(HospitalDepart) intent.getSerializableExtra("depart");
		hospital = (Hospital) intent.getSerializableExtra("hospital");
		new GetAsyncTask().execute();
	}

	/**
	 * Runs the GET off the UI thread and updates the list and dialog back on the UI thread.
	 */
	private class GetAsyncTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPostExecute(String result) {
			// Runs before the result is checked, so the pull header stops spinning whether the
			// fetch worked or not.
			doctor_listview.onRefreshComplete();
			// The reply is compared against the literal string "error" to detect a failed request
			// before any JSON parsing.
			if("error".equals(result))
			{
				progress.dismiss();
				Toast.makeText(getApplicationContext(),
						R.string.get_error, Integer
								.parseInt(getString(R.string.toast_time)))
						.show();
			}
			else 
			{
				Gson gson = new Gson();
				MyDoctorReporse reporse = gson.fromJson(result, MyDoctorReporse.class);
				
				// Only a response code of "0" is treated as success; any other code shows the same
				// error toast as a failed request.
				if("0".equals(reporse.getCode()))
				{
					// An empty result keeps the doctors already shown instead of clearing the
					// list.
					if(reporse.getObject().size()!=0) {
						doctors = reporse.getObject();
						myAdapter.notifyDataSetChanged();
					}
					progress.dismiss();
				}
				else {
					progress.dismiss();
					Toast.makeText(getApplicationContext(),
							R.string.get_error, Integer
									.parseInt(getString(R.string.toast_time)))
							.show();
				}
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// Builds a relative query path; for department id 7 this gives
			// "api/doctor?departmentID=7&offset=0&limit=250".
			String path = "api/doctor?departmentID="+depart.getId()+"&offset="+offset+"&limit="+limit;
			
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getApplicationContext()));
			
			return reporse;
		}
		
	}
	
	/**
	 * Row count comes straight from doctors; the click handler reads doctors directly, so getItem
	 * and getItemId are not used.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return doctors.size();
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
			// Inflates a new row on every call instead of reusing convertView, so the lookups
			// below run for each row shown.
			View v = View.inflate(getApplicationContext(), R.layout.listview_my_doctor, null);
			CircleImageView my_doctor_doctor_image = (CircleImageView) v.findViewById(R.id.my_doctor_doctor_image);
			ImageView my_doctor_doctor_state_image = (ImageView) v.findViewById(R.id.my_doctor_doctor_state_image);
			TextView my_doctor_doctor_state_tv = (TextView) v.findViewById(R.id.my_doctor_doctor_state_tv);
			TextView my_doctor_doctor_name = (TextView) v.findViewById(R.id.my_doctor_doctor_name);
			TextView my_doctor_doctor_Title = (TextView) v.findViewById(R.id.my_doctor_doctor_Title);
			RatingBar my_doctor_doctor_rating = (RatingBar) v.findViewById(R.id.my_doctor_doctor_rating);
			TextView recommended_index = (TextView) v.findViewById(R.id.recommended_index);
			TextView my_doctor_resume = (TextView) v.findViewById(R.id.my_doctor_resume);
			
			Doctor doctor  = doctors.get(position);
			
			// The image loader is only called when the avatar URL is non-null and non-empty, so
			// the layout's default image stays otherwise.
			if(doctor.getAvatar()!=null&&!"".equals(doctor.getAvatar()))
			{
				ImageLoaderUtils.getInstances().displayImage(doctor.getAvatar(), my_doctor_doctor_image, null, null);
			}
			
			my_doctor_doctor_name.setText(doctor.getName());
			
			// Grades 0 to 3 each map to a title string; any other grade leaves the title as the
			// layout sets it.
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
			}
			
			
			if(doctor.getProfiler()!=null)
			{
				recommended_index.setText(doctor.getProfiler().getRating()+"");
				my_doctor_resume.setText(getString(R.string.good_at)+":"+doctor.getProfiler().getExpert());
				// rating is on a 0-100 scale; the bar shows whole stars out of 5
				double i = (double)doctor.getProfiler().getRating()/(double)20;
				System.out.println(i);
				// Takes the first character of the decimal text as the star count; a rating of 87
				// gives 4.35, then "4", so 4 stars, and a rating of 100 gives 5.0, so 5 stars.
				int j = Integer.parseInt(String.valueOf(i).substring(0, 1));
				my_doctor_doctor_rating.setRating(j);
				
			}
			
			if(doctor.getOnline()!=null)
			{
				// States 0, 2 and 3 all use the not-online icon and differ only in their label;
				// only state 1 shows the online icon.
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
				}
			}
			return v;
		}
		
	}
}
