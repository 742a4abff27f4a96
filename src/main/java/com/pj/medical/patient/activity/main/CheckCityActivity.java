/*
 * Lets the user pick a location in three cascading lists (province, city and region) read from a
 * local SQLite database through the province, city and region DAOs, and returns the choice to the
 * caller as a Serializable extra. onStart attaches the adapters, opens the database and loads the
 * provinces. A province click fills the city list and empties the region list, and a city click
 * fills the region list. Each adapter reads the activity's list fields directly, so every handler
 * changes or replaces a list and then notifies the matching adapter. When the citywww extra is not
 * 2, an entry with id 0 is put first in the city and region lists, and choosing it ends the picker
 * with the parent province or city.
 */
package com.pj.medical.patient.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pj.medical.R;
import com.pj.medical.patient.bean.City;
import com.pj.medical.patient.bean.Province;
import com.pj.medical.patient.bean.Region;
import com.pj.medical.patient.db.MySQLiteOpenHelper;
import com.pj.medical.patient.db.dao.CityDao;
import com.pj.medical.patient.db.dao.ProvinceDao;
import com.pj.medical.patient.db.dao.RegionDao;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CheckCityActivity extends FragmentActivity {
	private ListView provincelist;
	private ListView city_listview;
	private ListView regoin_listview;
	/**
	 * Readable database opened in getdata and handed to every DAO the click handlers create; its
	 * helper is closed in onStop.
	 */
	private SQLiteDatabase db;
	private MySQLiteOpenHelper helper;
	private List<Province> provinces = new ArrayList<Province>();
	private List<City> citys = new ArrayList<City>();
	private List<Region> regions = new ArrayList<Region>();
	/**
	 * Province last clicked; it is returned under "province" when the id-0 city entry is chosen.
	 */
	private Province province;
	/**
	 * City last drilled into; it is returned under "city" when the id-0 region entry is chosen.
	 */
	private City city;
	private int citywhich;
	private MyAdapter2 myAdapter2 = new MyAdapter2();
	private MyAdapter3 myAdapter3 = new MyAdapter3();
	private MyAdapter myAdapter = new MyAdapter();
	private ImageView city_title_return_bt;
	/**
	 * Mode value from the "citywww" extra, -1 if absent; only the value 2 leaves out the id-0
	 * entries in both the city and region lists.
	 */
	private int citywww;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_check_city);
		findview();
		setlistener();
	}

	@Override
	protected void onStart() {
		// Runs on every start, so after onStop has closed the helper, the database is reopened and
		// the province list reloaded.
		setAdapter();
		getdata();
		super.onStart();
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

	@Override
	protected void onStop() {
		// Closes the helper opened in getdata; the next onStart creates a new one.
		if (helper != null) {
			helper.close();
		}
		super.onStop();
	}

	private void findview() {
		provincelist = (ListView) findViewById(R.id.provice_listview);
		city_listview = (ListView) findViewById(R.id.city_listview);
		regoin_listview = (ListView) findViewById(R.id.regoin_listview);
		city_title_return_bt = (ImageView) findViewById(R.id.city_title_return_bt);
	}

	private void setAdapter() {
		provincelist.setAdapter(myAdapter);
		city_listview.setAdapter(myAdapter2);
		regoin_listview.setAdapter(myAdapter3);
	}

	private void setlistener() {
		provincelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CityDao cityDao = new CityDao(db);
				// The city list is rebuilt from scratch, with the id-0 entry added before the
				// query results so it is always row 0 and positions match what the adapter shows.
				citys.clear();
				if (citywww != 2) {
					City city = new City();
					city.setName("全部");
					city.setId(0);
					citys.add(0, city);
				}
				province = provinces.get(position);
				citys.addAll(cityDao.selectAll(
						"province_id=?",
						new String[] { String.valueOf(provinces.get(position)
								.getId()) }));
				// Empties the third column so it does not keep regions from the previous province
				// until a city is clicked.
				regions.clear();
				myAdapter2.notifyDataSetChanged();
				myAdapter3.notifyDataSetChanged();
			}
		});
		city_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Id 0 marks the entry put first in the list, so the whole province is returned
				// and the screen closes instead of loading regions.
				if (citys.get(position).getId() == 0) {
					Intent intent = new Intent(CheckCityActivity.this,
							SearchHospitalActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("province", province);
					intent.putExtras(bundle);
					setResult(0, intent);
					finish();

				} else {
					RegionDao regionDao = new RegionDao(db);
					regions.clear();
					// Same id-0 entry as for cities, here standing for the whole selected city.
					if (citywww != 2) {
						Region region = new Region();
						regions.clear();
						region.setId(0);
						region.setName("全部");
						regions.add(region);
					}
					city = citys.get(position);
					regions.addAll(regionDao.selectAll(
							"city_id=?",
							new String[] { String.valueOf(citys.get(position)
									.getId()) }));
					myAdapter3.notifyDataSetChanged();
				}
			}
		});
		regoin_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Id 0 returns the city last drilled into; any other row returns that region
				// itself, and both branches then close the screen.
				if (regions.get(position).getId() == 0) {
					Intent intent = new Intent(CheckCityActivity.this,
							SearchHospitalActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("city", city);
					intent.putExtras(bundle);
					setResult(0, intent);

				} else {
					Intent intent = new Intent(CheckCityActivity.this,
							SearchHospitalActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("region", regions.get(position));
					intent.putExtras(bundle);
					setResult(0, intent);
				}
				finish();
			}
		});
		// Closes the picker without setting a result.
		city_title_return_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (citywhich == 1) {
					finish();
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * Reads both mode extras before any click can use citywww, then loads every province on the
	 * main thread and refreshes the first column.
	 */
	private void getdata() {
		citywhich = getIntent().getIntExtra("citywhich", -1);
		citywww = getIntent().getIntExtra("citywww", -1);
		helper = new MySQLiteOpenHelper(getApplicationContext());
		db = helper.getReadableDatabase();
		ProvinceDao dao = new ProvinceDao(db);
		provinces = dao.selectAll();
		myAdapter.notifyDataSetChanged();
	}

	private class GetCityAsyncTask extends
			AsyncTask<String, String, List<Province>> {
		@Override
		protected void onPostExecute(List<Province> result) {
			System.out.println(result.size());
			super.onPostExecute(result);
		}

		@Override
		protected List<Province> doInBackground(String... params) {
			helper = new MySQLiteOpenHelper(getApplicationContext());
			db = helper.getReadableDatabase();
			ProvinceDao dao = new ProvinceDao(db);
			provinces = dao.selectAll();
			myAdapter.notifyDataSetChanged();
			return provinces;
		}
	}

	/**
	 * Province column adapter; each getView call inflates a new row and shows the name at that
	 * position in provinces.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return provinces.size();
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
			View v = View.inflate(getApplicationContext(),
					R.layout.listview_city, null);
			TextView textView = (TextView) v.findViewById(R.id.listview_city_tv);
			textView.setText(provinces.get(position).getName());
			return v;
		}
	}

	/**
	 * City column adapter, reading citys the same way, so the id-0 entry shows as the first row
	 * when present.
	 */
	private class MyAdapter2 extends BaseAdapter {

		@Override
		public int getCount() {
			return citys.size();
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
			View v = View.inflate(getApplicationContext(),
					R.layout.listview_city, null);
			TextView textView = (TextView) v.findViewById(R.id.listview_city_tv);
			textView.setText(citys.get(position).getName());
			return v;
		}

	}

	/**
	 * Region column adapter, reading regions the same way.
	 */
	private class MyAdapter3 extends BaseAdapter {

		@Override
		public int getCount() {
			return regions.size();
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
			View v = View.inflate(getApplicationContext(),
					R.layout.listview_city, null);
			TextView textView = (TextView) v.findViewById(R.id.listview_city_tv);
			textView.setText(regions.get(position).getName());
			return v;
		}
	}
}
