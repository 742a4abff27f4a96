/*
 * Lists doctors in a pull-to-refresh list that can be filtered by a location (region, city or
 * province), a hospital and a department type. Each filter is picked in a separate screen started
 * for a result, and onActivityResult stores the choice and reloads the first page. GetDoctor
 * builds a GET query from the static filter ids and the location objects, then replaces the list
 * with the response. GetDoctor2 sends the same query from the current offset and appends the new
 * rows. Both tasks update the shared doctors list and offset, which Myadpater reads to draw each
 * row.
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
import com.pj.medical.patient.bean.DepartmentType;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.DoctorsReporse;
import com.pj.medical.patient.bean.Hospital;
import com.pj.medical.patient.bean.Province;
import com.pj.medical.patient.bean.Region;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 查找医生
 *
 */
@SuppressLint("NewApi")
public class FindDoctorActivity extends FragmentActivity implements
		View.OnClickListener {

	private LinearLayout regoin_li;
	private LinearLayout hospital_li;
	private LinearLayout department_li;
	private TextView regoin_tv;
	private TextView hospital_tv;
	private TextView department_tv;
	private PullToRefreshListView doctor_listview;
	/**
	 * Static, so the value is shared by every instance of this screen. It holds the number of
	 * doctors loaded so far and is sent as the paging start by GetDoctor2.
	 */
	private static int offset = 0;
	/**
	 * A value of -1 means no filter is chosen. These ids are static and outlive the activity, so
	 * onCreate resets them before the first load.
	 */
	private static long regionId = -1;
	private static long hospitalId = -1;
	private static long departmentId = -1;
	/**
	 * GetDoctor replaces this list and GetDoctor2 appends to it. The adapter and the item click
	 * handler index into it directly.
	 */
	private List<Doctor> doctors = new ArrayList<Doctor>();
	private Myadpater myAdapter;
	private ShowProgressDialog progress;
	private Region region;
	private City city;
	private Province province;
	private ImageView search_image, find_doctor_title_return_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_doctor);

        findview();
		// The filters are reset after findview and before getdata, so the first query always goes
		// out with all three ids at -1.
		regionId = -1;
		hospitalId = -1;
		departmentId = -1;
		init();
		setAdapter();
		getdata();
		setlistener();
	}
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Shows the shared progress dialog and starts a first-page load with the current filters.
	 * GetDoctor dismisses the dialog when it finishes.
	 */
	private void getdata() {
		// 获取数据
		 progress = ShowProgressDialog.getInstance(this);
		 progress.show();
		new GetDoctor().execute(regionId, hospitalId, departmentId);

	}

	private void findview() {
		// 找到控件id
		doctor_listview = (PullToRefreshListView) findViewById(R.id.doctor_listview);
		regoin_li = (LinearLayout) findViewById(R.id.regoin_li);
		hospital_li = (LinearLayout) findViewById(R.id.hospital_li);
		department_li = (LinearLayout) findViewById(R.id.department_li);
		regoin_tv = (TextView) findViewById(R.id.regoin_tv);
		hospital_tv = (TextView) findViewById(R.id.hospital_tv);
		department_tv = (TextView) findViewById(R.id.department_tv);
		search_image = (ImageView) findViewById(R.id.search_image);
		find_doctor_title_return_bt = (ImageView) findViewById(R.id.find_doctor_title_return_bt);
	}

	private void setAdapter() {
		// 设置adapter
		myAdapter = new Myadpater();
		doctor_listview.setAdapter(myAdapter);
	}

	/**
	 * Mode BOTH turns on both gestures: pulling down reloads page one and pulling up loads the
	 * next page (see ListviewOnRefreshListener).
	 */
	private void init() {
		//设置上拉刷新和下拉加载的模式
		doctor_listview.setMode(PullToRefreshBase.Mode.BOTH);
		// getLoadingLayoutProxy(true, false) returns only the header (pull-down) labels. The call
		// with (false, true) below returns only the footer (pull-up) labels.
		ILoadingLayout startLabels = doctor_listview.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));

		ILoadingLayout endLabels = doctor_listview.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));
	}

	private void setlistener() {
		
		doctor_listview.setOnRefreshListener(new ListviewOnRefreshListener());
		doctor_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(),
						DoctorInfoActivity.class);
				Bundle bundle = new Bundle();
				// Click positions here run one ahead of indexes in doctors, so position - 1
				// selects the clicked doctor. The doctor is passed to DoctorInfoActivity as a
				// Serializable extra.
				bundle.putSerializable("doctor", (Serializable) doctors.get(position - 1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		regoin_li.setOnClickListener(this);
		hospital_li.setOnClickListener(this);
		department_li.setOnClickListener(this);
		search_image.setOnClickListener(this);
		find_doctor_title_return_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Picking a filter uses request codes that onActivityResult matches: 1 for location, 2 for
		// hospital and 3 for department. The search button and the back button need no result.
		switch (v.getId()) {
		case R.id.find_doctor_title_return_bt:
			finish();
			break;
		case R.id.regoin_li:
			Intent intent = new Intent(getApplicationContext(),
					CheckCityActivity.class);
			startActivityForResult(intent, 1);

			break;
		case R.id.hospital_li:

			Intent intent1 = new Intent(getApplicationContext(),
					AllHospitalActivity.class);
			// Passes the most specific location chosen, checked in this order: region id, then
			// city id, then province id, then the current regionId (-1 if none was ever chosen).
			if (region == null) {
				if (city != null) {
					intent1.putExtra("cityId", city.getId());
				} else {
					if (province != null) {
						intent1.putExtra("provinceId", province.getId());
					} else {
						intent1.putExtra("regionId", regionId);
					}
				}
			} else {
				intent1.putExtra("regionId", regionId);
			}

			startActivityForResult(intent1, 2);
			break;
		case R.id.department_li:

			Intent intent3 = new Intent(getApplicationContext(),
					DepartmentActivity.class);
			// Passes the current hospitalId, which is -1 when no hospital is chosen, so the
			// department list can be limited to that hospital.
			intent3.putExtra("hospitalId", hospitalId);
			startActivityForResult(intent3, 3);

			break;
		case R.id.search_image:
			Intent intent2 = new Intent(getApplicationContext(),
					SearchHospitalActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("region", region);
			intent2.putExtras(bundle);
			startActivity(intent2);
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A null data intent, for example when the picker closes without a choice, leaves every
		// filter unchanged and skips the reload.
		if (data != null) {
			switch (requestCode) {
			case 1:
				// A result carries only one of region, city or province. When region is absent,
				// city is read, and province is read only if city is also absent. The query
				// builders check region first, so a stale city or province is ignored while region
				// is set.
				region = (Region) data.getSerializableExtra("region");
				if (region == null) {
					city = (City) data.getSerializableExtra("city");
					if (city != null) {
						regoin_tv.setText(city.getName());
					} else {
						province = (Province) data
								.getSerializableExtra("province");
						regoin_tv.setText(province.getName());

					}

				} else {
					// regionId changes only when a region is picked. A city or province pick
					// leaves it untouched, but the query then uses cityId or provinceId instead.
					regionId = region.getId();
					regoin_tv.setText(region.getName());
				}
				// A new location drops the hospital filter, because the hospital may not belong to
				// it. The department filter is kept.
				hospitalId = -1;
				hospital_tv.setText("医院");

				// 获取数据
				progress = ShowProgressDialog.getInstance(this);
				progress.show();
				new GetDoctor().execute(regionId, hospitalId, departmentId);

				break;
			case 2:
				Hospital hospital = (Hospital) data
						.getSerializableExtra("hospital");
				hospital_tv.setText(hospital.getName());
				// Only the hospital id changes here. The reload keeps the current location and
				// department.
				hospitalId = hospital.getId();
				// 获取数据
				progress = ShowProgressDialog.getInstance(this);
				progress.show();
				new GetDoctor().execute(regionId, hospitalId, departmentId);
				break;
			case 3:
				DepartmentType depart = (DepartmentType) data
						.getSerializableExtra("depart");
				department_tv.setText(depart.getName());
				// The department type id is sent as departmentTypeId in the list query.
				departmentId = depart.getId();
				// 获取数据
				progress = ShowProgressDialog.getInstance(this);
				progress.show();
				new GetDoctor().execute(regionId, hospitalId, departmentId);
				break;

			default:
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Adapts the doctors field. A fresh row is inflated on every call, so convertView is never
	 * reused.
	 */
	private class Myadpater extends BaseAdapter {

		@Override
		public int getCount() {
			return doctors.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId are not used for lookups. Click handling reads doctors
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = View.inflate(getApplicationContext(),
					R.layout.listview_my_doctor, null);
			CircleImageView my_doctor_doctor_image = (CircleImageView) v
					.findViewById(R.id.my_doctor_doctor_image);
			ImageView my_doctor_doctor_state_image = (ImageView) v
					.findViewById(R.id.my_doctor_doctor_state_image);
			TextView my_doctor_doctor_state_tv = (TextView) v
					.findViewById(R.id.my_doctor_doctor_state_tv);

			TextView my_doctor_doctor_name = (TextView) v
					.findViewById(R.id.my_doctor_doctor_name);
			TextView my_doctor_doctor_Title = (TextView) v
					.findViewById(R.id.my_doctor_doctor_Title);

			RatingBar my_doctor_doctor_rating = (RatingBar) v
					.findViewById(R.id.my_doctor_doctor_rating);
			TextView recommended_index = (TextView) v
					.findViewById(R.id.recommended_index);
			TextView my_doctor_resume = (TextView) v
					.findViewById(R.id.my_doctor_resume);

			TextView my_doctor_hosipital = (TextView) v
					.findViewById(R.id.my_doctor_hosipital);
			
			LinearLayout priceli = (LinearLayout) v
					.findViewById(R.id.priceli);
			View pricev = v
					.findViewById(R.id.pricev);
			// The price block and the title are made visible for every row. The price text is
			// filled in only when a profiler is present.
			pricev.setVisibility(View.VISIBLE);
			TextView price = (TextView) v
					.findViewById(R.id.price);

			Doctor doctor = doctors.get(position);
			my_doctor_doctor_Title.setVisibility(View.VISIBLE);
			priceli.setVisibility(View.VISIBLE);
			// The avatar is loaded only for a non-empty URL. Otherwise the layout's default image
			// remains.
			if (doctor.getAvatar() != null && !"".equals(doctor.getAvatar())) {
				ImageLoaderUtils.getInstances().displayImage(
						doctor.getAvatar(), my_doctor_doctor_image, null,
						null);
			}
			my_doctor_doctor_name.setText(doctor.getName());
			if (doctor.getDepartment() != null) {
				if (doctor.getDepartment().getHospital() != null) {
					my_doctor_hosipital.setVisibility(View.VISIBLE);
					my_doctor_hosipital.setText(doctor.getDepartment()
							.getHospital().getName());

				}
				// Without a department name only the grade title is shown. With one, it is shown
				// as "department-title". Grades outside 0 to 3 leave the title text as the layout
				// sets it.
				if (TextUtils.isEmpty(doctor.getDepartment().getName())) {
					// 无科室名时只显示职称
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

				} else {
					switch (doctor.getGrade()) {
					case 0:
						my_doctor_doctor_Title.setText(doctor.getDepartment()
								.getName()
								+ "-"
								+ getString(R.string.doctor_title0));
						break;
					case 1:
						my_doctor_doctor_Title.setText(doctor.getDepartment()
								.getName()
								+ "-"
								+ getString(R.string.doctor_title1));
						break;

					case 2:
						my_doctor_doctor_Title.setText(doctor.getDepartment()
								.getName()
								+ "-"
								+ getString(R.string.doctor_title2));
						break;
					case 3:
						my_doctor_doctor_Title.setText(doctor.getDepartment()
								.getName()
								+ "-"
								+ getString(R.string.doctor_title3));
						break;

					}

				}
			}

			// 医生推荐指数评论
			if (doctor.getProfiler() != null) {
				// Shows the rating's integer part as the recommendation index, and the profiler's
				// expertise after the "good at" label.
				recommended_index
						.setText((int) doctor.getProfiler().getRating() + "");
				my_doctor_resume.setText(getString(R.string.good_at) + ":"
						+ doctor.getProfiler().getExpert());

				// Converts the rating to stars by dividing it by 20 and keeping the first
				// character of the decimal string. For example, a rating of 85 gives 4.25, then
				// "4", then 4 stars.
				double i = doctor.getProfiler().getRating() / 20;
				System.out.println(i);
				int j = Integer.parseInt(String.
						valueOf(i).substring(0, 1));
				
				my_doctor_doctor_rating.setRating(j);
				price.setText(doctor.getProfiler().getSpecialistServicePrice()+
						"元/次");
			}

			// 医生在线状态
			my_doctor_doctor_state_tv.setVisibility(View.VISIBLE);
			my_doctor_doctor_state_image.setVisibility(View.VISIBLE);
			// Online codes 0 to 3 map to label/icon pairs, and only code 1 uses the online icon.
			// Any other code, or a null online record, leaves the layout defaults.
			if(doctor.getOnline()!=null){
				switch (doctor.getOnline().getOnline()) {
				case 0:
					my_doctor_doctor_state_tv.setText(R.string.offline);
					my_doctor_doctor_state_image
							.setImageResource(R.drawable.notonline);
					break;
				case 1:
					my_doctor_doctor_state_tv.setText(R.string.online);
					my_doctor_doctor_state_image
							.setImageResource(R.drawable.online);
					break;
				case 2:
					my_doctor_doctor_state_tv.setText(R.string.notonline);
					my_doctor_doctor_state_image
							.setImageResource(R.drawable.notonline);
					break;
				case 3:
					my_doctor_doctor_state_tv.setText(R.string.busy);
					my_doctor_doctor_state_image
							.setImageResource(R.drawable.notonline);
					break;
	
				default:
					break;
				}
			}

			return v;
		}
	}

	private class ListviewOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		/**
		 * Pull-down reloads page one with GetDoctor, which resets offset to 0.
		 */
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 往下拉动
			// 获取数据
			new GetDoctor()
					.execute(regionId, hospitalId, departmentId);

		}

		/**
		 * Pull-up fetches the next page with GetDoctor2, starting at offset, which equals the
		 * number of doctors already listed.
		 */
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 加载更多
			new GetDoctor2().execute(regionId, hospitalId, departmentId);

		}
	}

	/**
	 * Loads the next page of up to 10 doctors from the current offset and appends it to doctors.
	 */
	private class GetDoctor2 extends AsyncTask<Long, String, String> {

		@Override
		protected void onPostExecute(String result) {
			// HttpConnect returns the string "error" when the request fails. The pull indicator is
			// then closed and a toast is shown, with its duration read from a string resource.
			if ("error".equals(result)) {
				doctor_listview.onRefreshComplete();
				progress.dismiss();
				Toast.makeText(getApplicationContext(), R.string.get_data_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				DoctorsReporse doctorsReporse = gson.fromJson(result,
						DoctorsReporse.class);
				if ("0".equals(doctorsReporse.getCode())) {
					// Appending first and then setting offset to the new size makes the next
					// pull-up continue right after the last loaded row.
					doctors.addAll(doctorsReporse.getObject());
					offset = doctors.size();
					myAdapter.notifyDataSetChanged();
					doctor_listview.onRefreshComplete();
				} else {
					doctor_listview.onRefreshComplete();
					progress.dismiss();
					Toast.makeText(getApplicationContext(),
							R.string.get_data_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}

			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(Long... params) {
			// 获取数据
			long regionId = params[0];
			long hospitalId = params[1];
			long departmentId = params[2];
			String path;
			// Chooses the location parameter in the same order as the hospital picker: region,
			// then city, then province, then the bare regionId (-1 if unset). Each query also
			// sends hospitalId, departmentTypeId, offset and limit=10.
			if (region != null) {
				path = "api/doctor/list?regionId=" + regionId + "&hospitalId="
						+ hospitalId + "&departmentTypeId=" + departmentId
						+ "&offset=" + offset + "&limit=10";

			} else {
				if (city != null) {
					path = "api/doctor/list?hospitalId=" + hospitalId
							+ "&departmentTypeId=" + departmentId + "&offset="
							+ offset + "&cityId=" + city.getId() + "&limit=10";

				} else {
					if (province != null) {
						path = "api/doctor/list?hospitalId=" + hospitalId
								+ "&departmentTypeId=" + departmentId
								+ "&offset=" + offset + "&provinceId="
								+ province.getId() + "&limit=10";
					} else {
						path = "api/doctor/list?regionId=" + regionId
								+ "&hospitalId=" + hospitalId
								+ "&departmentTypeId=" + departmentId
								+ "&offset=" + offset + "&limit=10";
					}

				}

			}

			// Runs on the background thread. The headers come from SetHttpHeader for this context.
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

	}

	/**
	 * Loads the first page of up to 10 doctors for the current filters and replaces the whole
	 * list. It is used at startup, after each filter change and on pull-down.
	 */
	private class GetDoctor extends AsyncTask<Long, String, String> {

		@Override
		protected void onPostExecute(String result) {
			if ("error".equals(result)) {
				doctor_listview.onRefreshComplete();
				progress.dismiss();
				Toast.makeText(getApplicationContext(), R.string.get_data_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				DoctorsReporse doctorsReporse = gson.fromJson(result,
						DoctorsReporse.class);
				if ("0".equals(doctorsReporse.getCode())) {
					// The list reference is replaced by the response's list, so the adapter, which
					// reads the field, shows the new rows. Offset then becomes that list's size
					// for the next pull-up.
					doctors.clear();
					doctors = doctorsReporse.getObject();
					offset = doctors.size();

					myAdapter.notifyDataSetChanged();

					doctor_listview.onRefreshComplete();
					progress.dismiss();
				} else {
					doctor_listview.onRefreshComplete();
					progress.dismiss();
					Toast.makeText(getApplicationContext(),
							R.string.get_data_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}

			}
			super.onPostExecute(result);
		}

		/**
		 * Resets the shared offset to 0 before building the query, so this task always requests
		 * the first page, whatever GetDoctor2 has loaded.
		 */
		@Override
		protected String doInBackground(Long... params) {
			// 获取数据
			offset = 0;
			long regionId = params[0];
			long hospitalId = params[1];
			long departmentId = params[2];
			String path;
			// The location precedence matches GetDoctor2, so both tasks query the same filter set.
			if (region != null) {
				path = "api/doctor/list?regionId=" + regionId + "&hospitalId="
						+ hospitalId + "&departmentTypeId=" + departmentId
						+ "&offset=" + offset + "&limit=10";

			} else {
				if (city != null) {
					path = "api/doctor/list?hospitalId=" + hospitalId
							+ "&departmentTypeId=" + departmentId + "&offset="
							+ offset + "&cityId=" + city.getId() + "&limit=10";

				} else {
					if (province != null) {
						path = "api/doctor/list?hospitalId=" + hospitalId
								+ "&departmentTypeId=" + departmentId
								+ "&offset=" + offset + "&provinceId="
								+ province.getId() + "&limit=10";
					} else {
						path = "api/doctor/list?regionId=" + regionId
								+ "&hospitalId=" + hospitalId
								+ "&departmentTypeId=" + departmentId
								+ "&offset=" + offset + "&limit=10";
					}

				}

			}
			System.out.println(path);
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

	}

}
