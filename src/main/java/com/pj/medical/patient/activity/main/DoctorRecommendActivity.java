/*
 * Shows doctors grouped by department in a pull-to-refresh list. A background GET fetches a map
 * from department name to doctors; empty departments are dropped, the remaining names are sorted
 * with Chinese collation, and "其他" is moved to the end. Each row shows up to the first five
 * doctors of its department. Tapping a doctor fetches the full record in a second background task
 * and opens a details screen, and tapping the row's more control opens a department screen. The
 * keys list and newmaps map are shared by the fetch task and the adapter and are rebuilt together
 * before notifyDataSetChanged, while one progress field is shown before each request and dismissed
 * in every branch of onPostExecute.
 */
package com.pj.medical.patient.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.doctor.bean.DoctorReprose;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.DoctorPO;
import com.pj.medical.patient.bean.DoctorPOsReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("NewApi")
public class DoctorRecommendActivity extends FragmentActivity {
    /**
     * Pull-to-refresh wrapper around the ListView. The adapter is attached to it, and each result
     * branch of GetMoreDoctor stops its refresh spinner with onRefreshComplete.
     */
    private PullToRefreshListView doctor_more_listview;
	private ImageView doctors_recommend_return_bt;
	/**
	 * Raw response map, which can include departments whose doctor list is empty. It is replaced
	 * wholesale on each successful fetch and is read only to build newmaps.
	 */
	private Map<String, List<DoctorPO>> maps=new HashMap<String, List<DoctorPO>>();
    /**
     * Holds only departments with at least one doctor, so getView never sees a list of size zero.
     */
    private Map<String,List<DoctorPO>> newmaps=new HashMap<String, List<DoctorPO>>();
	private MyAdapter myAdapter;
	/**
	 * Display order of departments: position i shows newmaps.get(keys.get(i)). It holds exactly
	 * the keys of newmaps, so getCount, which uses newmaps.size(), agrees with it.
	 */
	private List<String> keys=new ArrayList<String>();
	/**
	 * Shared by both request tasks. Each initial load or doctor click assigns a dialog here, and
	 * the matching onPostExecute dismisses whatever dialog this field holds at that moment.
	 */
	private ShowProgressDialog	progress;

	/**
	 * Views are looked up and the adapter is attached before the first request starts, so the list
	 * stays empty until GetMoreDoctor fills keys and newmaps. The result is delivered on the main
	 * thread after onCreate returns, so init and the listeners are in place before any data
	 * arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctors_recommend);
        doctor_more_listview=(PullToRefreshListView) findViewById(R.id.doctor_more_listview);
		doctors_recommend_return_bt=(ImageView) findViewById(R.id.doctors_recommend_return_bt);
		myAdapter=new MyAdapter();
		doctor_more_listview.setAdapter(myAdapter);
		getdata();
		init();
		doctor_more_listview.setOnRefreshListener(new RefreshListener());
		// The back image just closes this screen.
		doctors_recommend_return_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DoctorRecommendActivity.this.finish();
			}
		});

	}
    /**
     * Paired with the onPause call below so the analytics library can measure how long this screen
     * is visible.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Used for the initial load only. The dialog is shown first because GetMoreDoctor dismisses
     * progress when it completes. Pull-to-refresh starts the task directly without a new dialog.
     */
    private void getdata() {
       progress=ShowProgressDialog.getInstance(DoctorRecommendActivity.this);
		progress.show();
		new GetMoreDoctor().execute();
	}
	/**
	 * Fetches every department with its doctors. doInBackground returns the raw response text, and
	 * a result equal to "error" is treated as a failed request in onPostExecute.
	 */
	private class GetMoreDoctor extends AsyncTask<String, String ,String>{
		@Override
		protected String doInBackground(String... params) {
			String path="api//ad/moreDoctorsByCategory";
			// Runs off the main thread, with request headers built by SetHttpHeader from the
			// application context.
			String reporse=HttpConnect.ConnectByGet(path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
		@Override
		protected void onPostExecute(String result) {
			// On failure the dialog and the refresh spinner are both stopped before the toast, so
			// a failed pull does not leave the list stuck in its refreshing state.
			if("error".equals(result)){
				progress.dismiss();
				doctor_more_listview.onRefreshComplete();
				// The toast duration is the integer parsed from the toast_time string resource. A
				// value that is not a number would throw NumberFormatException here.
				Toast.makeText(getApplicationContext(), R.string.get_data_error, Integer.parseInt(getString(R.string.toast_time))).show();
			}else{
				Gson gson=new Gson();
				DoctorPOsReporse reporse = gson.fromJson(result, DoctorPOsReporse.class);
				// Only code "0" counts as success. Any other code takes the same path as a failed
				// request.
				if("0".equals(reporse.getCode())){
					// maps is cleared before it is replaced, and newmaps and keys are emptied, so
					// no department from an earlier load survives a refresh.
					maps.clear();
					newmaps.clear();
				     maps=reporse.getObject();
					keys.clear();
					//判断如果是空列表就移除此键
					for(Map.Entry<String, List<DoctorPO>> entry : maps.entrySet()){
						List<DoctorPO> lists=entry.getValue();
						// Empty departments are left out of both newmaps and keys, which keeps the
						// two in step. Example: {A:[d1], B:[]} gives newmaps {A:[d1]} and keys
						// [A].
						if(lists.size()>0){
							newmaps.put(entry.getKey(), lists);
							keys.add(entry.getKey());
						}
					}
					//排除“其他”，排序将排除的添加到最后面
					boolean isother=false;
					String other="其他";
					if(keys.contains(other)){
						// isother records whether "其他" was present, so it is appended back only
						// when the response contained it.
						isother=true;
						keys.remove(other);
					}
					// The list is converted to an array so Arrays.sort can apply the Collator.
					// Passing a zero-length array lets toArray allocate one of the right size.
					String[] keysarray=new String[0];
					keysarray=keys.toArray(keysarray);
					// A Collator for Locale.CHINA orders names by that locale's collation rules
					// rather than by raw char values. Example: keys [B, 其他, A] becomes [B, A], is
					// sorted to [A, B], and then gets 其他 appended, giving [A, B, 其他].
					Comparator<Object> comparator=Collator.getInstance(java.util.Locale.CHINA);
					Arrays.sort(keysarray, comparator);
					// Arrays.asList returns a fixed-size view, so it is copied into an ArrayList.
					// Without the copy, keys.add below would throw UnsupportedOperationException.
					keys=Arrays.asList(keysarray);
					keys=new ArrayList<String>(keys);
					if(isother){
						keys.add(other);
					}
					// keys and newmaps are both complete at this point, so the adapter redraws
					// with a matching count and order.
					myAdapter.notifyDataSetChanged();
					doctor_more_listview.onRefreshComplete();
				     progress.dismiss();
				}else{
					progress.dismiss();
					doctor_more_listview.onRefreshComplete();
					Toast.makeText(getApplicationContext(), R.string.get_data_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}

			}
			super.onPostExecute(result);		
		}
		
	}
	/**
	 * Builds one row per department. Each row has five fixed doctor slots, li1 to li5; slots
	 * beyond the list size are hidden, and the row's title and more control come from the
	 * department key.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return newmaps.size();
		}

		@Override
		public Object getItem(int position) {
			// getView looks up rows by position through keys, so no item object or stable id is
			// provided.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not used, so each row starts
			// from the layout's default text, images and visibility.
			View v=View.inflate(getApplicationContext(), R.layout.listview_fragment, null);
			final String key=keys.get(position);
			final List<DoctorPO> lists=newmaps.get(key);
			// size is at least 1 because newmaps holds only non-empty lists.
			int size=lists.size();
			LinearLayout li1=(LinearLayout) v.findViewById(R.id.li1);
			LinearLayout li2=(LinearLayout) v.findViewById(R.id.li2);
			LinearLayout li3=(LinearLayout) v.findViewById(R.id.li3);
			LinearLayout li4=(LinearLayout) v.findViewById(R.id.li4);
			LinearLayout li5=(LinearLayout) v.findViewById(R.id.li5);
			CircleImageView main_doctor_image1=(CircleImageView) v.findViewById(R.id.main_doctor_image1);
			TextView main_my_doctor_name1=(TextView) v.findViewById(R.id.main_my_doctor_name1);
			TextView main_doctor_title1=(TextView)v.findViewById(R.id.main_doctor_title1);
			CircleImageView main_doctor_image2=(CircleImageView) v.findViewById(R.id.main_doctor_image2);
			TextView main_my_doctor_name2=(TextView) v.findViewById(R.id.main_my_doctor_name2);
			TextView main_doctor_title2=(TextView)v.findViewById(R.id.main_doctor_title2);
			CircleImageView main_doctor_image3=(CircleImageView) v.findViewById(R.id.main_doctor_image3);
			TextView main_my_doctor_name3=(TextView) v.findViewById(R.id.main_my_doctor_name3);
			TextView main_doctor_title3=(TextView)v.findViewById(R.id.main_doctor_title3);
			CircleImageView main_doctor_image4=(CircleImageView) v.findViewById(R.id.main_doctor_image4);
			TextView main_my_doctor_name4=(TextView) v.findViewById(R.id.main_my_doctor_name4);
			TextView main_doctor_title4=(TextView)v.findViewById(R.id.main_doctor_title4);
			CircleImageView main_doctor_image5=(CircleImageView) v.findViewById(R.id.main_doctor_image5);
			TextView main_my_doctor_name5=(TextView) v.findViewById(R.id.main_my_doctor_name5);
			TextView main_doctor_title5=(TextView)v.findViewById(R.id.main_doctor_title5);
			TextView departname=(TextView) v.findViewById(R.id.depart_name);
			RelativeLayout more_doctor=(RelativeLayout) v.findViewById(R.id.more_doctor);
			departname.setText(key);
			// The case is picked by the number of doctors: case n fills slots 1 to n and hides the
			// rest. Example: a department with 3 doctors fills slots 1 to 3 from lists.get(0) to
			// lists.get(2) and sets li4 and li5 to GONE.
			switch (size){
				case 1:
					DoctorPO doctorPO1=lists.get(0);
					// A null avatar skips loading and leaves whatever image the layout declares.
					if(doctorPO1.getAvatar()!=null){
						ImageLoaderUtils.getInstances().displayImage(doctorPO1.getAvatar(), main_doctor_image1,null,null);
					}
					main_my_doctor_name1.setText(doctorPO1.getName());
					// The null check is needed because switching on a null boxed grade would throw
					// NullPointerException on unboxing. Grades 0 to 3 pick doctor_title0 to
					// doctor_title3, and any other number leaves the layout's default text.
					if(doctorPO1.getGrade()!=null){
						switch (doctorPO1.getGrade()){
							case 0:
								main_doctor_title1.setText(getString(R.string.doctor_title0));
								break;
							case 1:
								main_doctor_title1.setText(getString(R.string.doctor_title1));
								break;
							case 2:
								main_doctor_title1.setText(getString(R.string.doctor_title2));
								break;
							case 3:
								main_doctor_title1.setText(getString(R.string.doctor_title3));
								break;
							default:break;
						}
					}
					// Hidden slots are GONE, so their click listeners below cannot fire and never
					// index past the end of a one-item list.
					li2.setVisibility(View.GONE);
					li3.setVisibility(View.GONE);
					li4.setVisibility(View.GONE);
					li5.setVisibility(View.GONE);
					break;
				case 2:
					DoctorPO doctorPO21=lists.get(0);
					if(doctorPO21.getAvatar()!=null){
						ImageLoaderUtils.getInstances().displayImage(doctorPO21.getAvatar(), main_doctor_image1,null,null);		
					}
					main_my_doctor_name1.setText(doctorPO21.getName());
					if(doctorPO21.getGrade()!=null){
						switch (doctorPO21.getGrade()){
							case 0:
								main_doctor_title1.setText(getString(R.string.doctor_title0));
								break;
							case 1:
								main_doctor_title1.setText(getString(R.string.doctor_title1));
								break;
							case 2:
								main_doctor_title1.setText(getString(R.string.doctor_title2));
								break;
							case 3:
								main_doctor_title1.setText(getString(R.string.doctor_title3));
								break;
							default:break;
						}
					}
					// Slot k always shows lists.get(k-1); here the second doctor goes to slot 2.
					DoctorPO doctorPO22=lists.get(1);
					if(doctorPO22.getAvatar()!=null){
						ImageLoaderUtils.getInstances().displayImage(doctorPO22.getAvatar(), main_doctor_image2,null,null);		
					}
					main_my_doctor_name2.setText(doctorPO22.getName());
					if(doctorPO22.getGrade()!=null){
						switch (doctorPO22.getGrade()){
							case 0:
								main_doctor_title2.setText(getString(R.string.doctor_title0));
								break;
							case 1:
								main_doctor_title2.setText(getString(R.string.doctor_title1));
								break;
							case 2:
								main_doctor_title2.setText(getString(R.string.doctor_title2));
								break;
							case 3:
								main_doctor_title2.setText(getString(R.string.doctor_title3));
								break;
							default:break;
						}
					}
					// With two doctors, slots 3 to 5 are hidden.
					li3.setVisibility(View.GONE);
					li4.setVisibility(View.GONE);
					li5.setVisibility(View.GONE);
					break;
				case 3:
					DoctorPO doctorPO31=lists.get(0);
					if(doctorPO31.getAvatar()!=null){
						ImageLoaderUtils.getInstances().displayImage(doctorPO31.getAvatar(), main_doctor_image1,null,null);		
					}
					main_my_doctor_name1.setText(doctorPO31.getName());
					if(doctorPO31.getGrade()!=null){
						switch (doctorPO31.getGrade()){
							case 0:
								main_doctor_title1.setText(getString(R.string.doctor_title0));
								break;
							case 1:
								main_doctor_title1.setText(getString(R.string.doctor_title1));
								break;
							case 2:
								main_doctor_title1.setText(getString(R.string.doctor_title2));
								break;
							case 3:
								main_doctor_title1.setText(getString(R.string.doctor_title3));
								break;
							default:break;
						}
					}
					DoctorPO doctorPO32=lists.get(1);
					if(doctorPO32.getAvatar()!=null){
						ImageLoaderUtils.getInstances().displayImage(doctorPO32.getAvatar(), main_doctor_image2,null,null);		 
					}
					main_my_doctor_name2.setText(doctorPO32.getName());
					if(doctorPO32.getGrade()!=null){
						switch (doctorPO32.getGrade()){
							case 0:
								main_doctor_title2.setText(getString(R.string.doctor_title0));
								break;
							case 1:
								main_doctor_title2.setText(getString(R.string.doctor_title1));
								break;
							case 2:
								main_doctor_title2.setText(getString(R.string.doctor_title2));
								break;
							case 3:
								main_doctor_title2.setText(getString(R.string.doctor_title3));
								break;
							default:break;
						}
					}
					DoctorPO doctorPO33=lists.get(2);
					if(doctorPO33.getAvatar()!=null){
						ImageLoaderUtils.getInstances().displayImage(doctorPO33.getAvatar(), main_doctor_image3,null,null);		
					}
					main_my_doctor_name3.setText(doctorPO33.getName());
					if(doctorPO33.getGrade()!=null){
						switch (doctorPO33.getGrade()){
							case 0:
								main_doctor_title3.setText(getString(R.string.doctor_title0));
								break;
							case 1:
								main_doctor_title3.setText(getString(R.string.doctor_title1));
								break;
							case 2:
								main_doctor_title3.setText(getString(R.string.doctor_title2));
								break;
							case 3:
								main_doctor_title3.setText(getString(R.string.doctor_title3));
								break;
							default:break;
						}
					}
					// With three doctors, only slots 4 and 5 are hidden.
					li4.setVisibility(View.GONE);
					li5.setVisibility(View.GONE);
					break;
				case 4:
					DoctorPO doctorPO41=lists.get(0);
					if(doctorPO41.getAvatar()!=null){
						ImageLoaderUtils.getInstances().displayImage(doctorPO41.getAvatar(), main_doctor_image1,null,null);		
					}
					main_my_doctor_name1.setText(doctorPO41.getName());
					if(doctorPO41.getGrade()!=null){
						switch (doctorPO41.getGrade()){
							case 0:
								main_doctor_title1.setText(getString(R.string.doctor_title0));
								break;
							case 1:
								main_doctor_title1.setText(getString(R.string.doctor_title1));
								break;
							case 2:
								main_doctor_title1.setText(getString(R.string.doctor_title2));
								break;
							case 3:
								main_doctor_title1.setText(getString(R.string.doctor_title3));
								break;
							default:break;
						}
					}
					DoctorPO doctorPO42=lists.get(1);
					if(doctorPO42.getAvatar()!=null){
						ImageLoaderUtils.getInstances().displayImage(doctorPO42.getAvatar(), main_doctor_image2,null,null);		 
					}
					main_my_doctor_name2.setText(doctorPO42.getName());
					if(doctorPO42.getGrade()!=null){
						switch (doctorPO42.getGrade()){
							case 0:
								main_doctor_title2.setText(getString(R.string.doctor_title0));
								break;
							case 1:
								main_doctor_title2.setText(getString(R.string.doctor_title1));
								break;
							case 2:
								main_doctor_title2.setText(getString(R.string.doctor_title2));
								break;
							case 3:
								main_doctor_title2.setText(getString(R.string.doctor_title3));
								break;
							default:break;
						}
					}
					DoctorPO doctorPO43=lists.get(2);
					if(doctorPO43.getAvatar()!=null){
						ImageLoaderUtils.getInstances().displayImage(doctorPO43.getAvatar(), main_doctor_image3,null,null);		
					}
					main_my_doctor_name3.setText(doctorPO43.getName());
					if(doctorPO43.getGrade()!=null){
						switch (doctorPO43.getGrade()){
							case 0:
								main_doctor_title3.setText(getString(R.string.doctor_title0));
								break;
							case 1:
								main_doctor_title3.setText(getString(R.string.doctor_title1));
								break;
							case 2:
								main_doctor_title3.setText(getString(R.string.doctor_title2));
								break;
							case 3:
								main_doctor_title3.setText(getString(R.string.doctor_title3));
								break;
							default:break;
						}
					}
					DoctorPO doctorPO44=lists.get(3);
					if(doctorPO44.getAvatar()!=null){
						ImageLoaderUtils.getInstances().displayImage(doctorPO44.getAvatar(), main_doctor_image4,null,null);		
					}
					main_my_doctor_name4.setText(doctorPO44.getName());
					if(doctorPO44.getGrade()!=null){
						switch (doctorPO44.getGrade()){
							case 0:
								main_doctor_title4.setText(getString(R.string.doctor_title0));
								break;
							case 1:
								main_doctor_title4.setText(getString(R.string.doctor_title1));
								break;
							case 2:
								main_doctor_title4.setText(getString(R.string.doctor_title2));
								break;
							case 3:
								main_doctor_title4.setText(getString(R.string.doctor_title3));
								break;
							default:break;
						}
					}
					 // With four doctors, only slot 5 is hidden.
					 li5.setVisibility(View.GONE);
					break;
				case 5:
					DoctorPO doctorPO51=lists.get(0);
					if(doctorPO51.getAvatar()!=null){
						ImageLoaderUtils.getInstances().displayImage(doctorPO51.getAvatar(), main_doctor_image1,null,null);		
					}
					main_my_doctor_name1.setText(doctorPO51.getName());
					if(doctorPO51.getGrade()!=null){
						switch (doctorPO51.getGrade()){
							case 0:
								main_doctor_title1.setText(getString(R.string.doctor_title0));
								break;
							case 1:
								main_doctor_title1.setText(getString(R.string.doctor_title1));
								break;
							case 2:
								main_doctor_title1.setText(getString(R.string.doctor_title2));
								break;
							case 3:
								main_doctor_title1.setText(getString(R.string.doctor_title3));
								break;
							default:break;
						}
					}
					DoctorPO doctorPO52=lists.get(1);
					if(doctorPO52.getAvatar()!=null){
						ImageLoaderUtils.getInstances().displayImage(doctorPO52.getAvatar(), main_doctor_image2,null,null);		 
					}
					main_my_doctor_name2.setText(doctorPO52.getName());
					if(doctorPO52.getGrade()!=null){
						switch (doctorPO52.getGrade()){
							case 0:
								main_doctor_title2.setText(getString(R.string.doctor_title0));
								break;
							case 1:
								main_doctor_title2.setText(getString(R.string.doctor_title1));
								break;
							case 2:
								main_doctor_title2.setText(getString(R.string.doctor_title2));
								break;
							case 3:
								main_doctor_title2.setText(getString(R.string.doctor_title3));
								break;
							default:break;
						}
					}
					DoctorPO doctorPO53=lists.get(2);
					if(doctorPO53.getAvatar()!=null){
						ImageLoaderUtils.getInstances().displayImage(doctorPO53.getAvatar(), main_doctor_image3,null,null);		
					}
					main_my_doctor_name3.setText(doctorPO53.getName());
					if(doctorPO53.getGrade()!=null){
						switch (doctorPO53.getGrade()){
							case 0:
								main_doctor_title3.setText(getString(R.string.doctor_title0));
								break;
							case 1:
								main_doctor_title3.setText(getString(R.string.doctor_title1));
								break;
							case 2:
								main_doctor_title3.setText(getString(R.string.doctor_title2));
								break;
							case 3:
								main_doctor_title3.setText(getString(R.string.doctor_title3));
								break;
							default:break;
						}
					}
					DoctorPO doctorPO54=lists.get(3);
					if(doctorPO54.getAvatar()!=null){
						ImageLoaderUtils.getInstances().displayImage(doctorPO54.getAvatar(), main_doctor_image4,null,null);		
					}
					main_my_doctor_name4.setText(doctorPO54.getName());
					if(doctorPO54.getGrade()!=null){
						switch (doctorPO54.getGrade()){
							case 0:
								main_doctor_title4.setText(getString(R.string.doctor_title0));
								break;
							case 1:
								main_doctor_title4.setText(getString(R.string.doctor_title1));
								break;
							case 2:
								main_doctor_title4.setText(getString(R.string.doctor_title2));
								break;
							case 3:
								main_doctor_title4.setText(getString(R.string.doctor_title3));
								break;
							default:break;
						}
					}
					DoctorPO doctorPO55=lists.get(4);
					if(doctorPO55.getAvatar()!=null){
						ImageLoaderUtils.getInstances().displayImage(doctorPO55.getAvatar(), main_doctor_image5,null,null);		 
					}
					main_my_doctor_name5.setText(doctorPO55.getName());
					if(doctorPO55.getGrade()!=null){
						switch (doctorPO55.getGrade()){
							case 0:
								main_doctor_title5.setText(getString(R.string.doctor_title0));
								break;
							case 1:
								main_doctor_title5.setText(getString(R.string.doctor_title1));
								break;
							case 2:
								main_doctor_title5.setText(getString(R.string.doctor_title2));
								break;
							case 3:
								main_doctor_title5.setText(getString(R.string.doctor_title3));
								break;
							default:break;
						}
					}
					// All five slots are filled, so nothing is hidden.
					break;
			// Lists longer than five fill all five slots here, like a list of five.
			default:
				 // Doctors after index 4 are not shown in this row.
				 DoctorPO doctorPO61=lists.get(0);
				if(doctorPO61.getAvatar()!=null){
					ImageLoaderUtils.getInstances().displayImage(doctorPO61.getAvatar(), main_doctor_image1,null,null);		
				}
				main_my_doctor_name1.setText(doctorPO61.getName());
				if(doctorPO61.getGrade()!=null){
					switch (doctorPO61.getGrade()){
						case 0:
							main_doctor_title1.setText(getString(R.string.doctor_title0));
							break;
						case 1:
							main_doctor_title1.setText(getString(R.string.doctor_title1));
							break;
						case 2:
							main_doctor_title1.setText(getString(R.string.doctor_title2));
							break;
						case 3:
							main_doctor_title1.setText(getString(R.string.doctor_title3));
							break;
						default:break;
					}
				}
				DoctorPO doctorPO62=lists.get(1);
				if(doctorPO62.getAvatar()!=null){
					ImageLoaderUtils.getInstances().displayImage(doctorPO62.getAvatar(), main_doctor_image2,null,null);		 
				}
				main_my_doctor_name2.setText(doctorPO62.getName());
				if(doctorPO62.getGrade()!=null){
					switch (doctorPO62.getGrade()){
						case 0:
							main_doctor_title2.setText(getString(R.string.doctor_title0));
							break;
						case 1:
							main_doctor_title2.setText(getString(R.string.doctor_title1));
							break;
						case 2:
							main_doctor_title2.setText(getString(R.string.doctor_title2));
							break;
						case 3:
							main_doctor_title2.setText(getString(R.string.doctor_title3));
							break;
						default:break;
					}
				}
				DoctorPO doctorPO63=lists.get(2);
				if(doctorPO63.getAvatar()!=null){
					ImageLoaderUtils.getInstances().displayImage(doctorPO63.getAvatar(), main_doctor_image3,null,null);		
				}
				main_my_doctor_name3.setText(doctorPO63.getName());
				if(doctorPO63.getGrade()!=null){
					switch (doctorPO63.getGrade()){
						case 0:
							main_doctor_title3.setText(getString(R.string.doctor_title0));
							break;
						case 1:
							main_doctor_title3.setText(getString(R.string.doctor_title1));
							break;
						case 2:
							main_doctor_title3.setText(getString(R.string.doctor_title2));
							break;
						case 3:
							main_doctor_title3.setText(getString(R.string.doctor_title3));
							break;
						default:break;
					}
				}
				DoctorPO doctorPO64=lists.get(3);
				if(doctorPO64.getAvatar()!=null){
					ImageLoaderUtils.getInstances().displayImage(doctorPO64.getAvatar(), main_doctor_image4,null,null);		
				}
				main_my_doctor_name4.setText(doctorPO64.getName());
				if(doctorPO64.getGrade()!=null){
					switch (doctorPO64.getGrade()){
						case 0:
							main_doctor_title4.setText(getString(R.string.doctor_title0));
							break;
						case 1:
							main_doctor_title4.setText(getString(R.string.doctor_title1));
							break;
						case 2:
							main_doctor_title4.setText(getString(R.string.doctor_title2));
							break;
						case 3:
							main_doctor_title4.setText(getString(R.string.doctor_title3));
							break;
						default:break;
					}
				}
				DoctorPO doctorPO65=lists.get(4);
				if(doctorPO65.getAvatar()!=null){
					ImageLoaderUtils.getInstances().displayImage(doctorPO65.getAvatar(), main_doctor_image5,null,null);
				}
				main_my_doctor_name5.setText(doctorPO65.getName());
				if(doctorPO65.getGrade()!=null){
					switch (doctorPO65.getGrade()){
						case 0:
							main_doctor_title5.setText(getString(R.string.doctor_title0));
							break;
						case 1:
							main_doctor_title5.setText(getString(R.string.doctor_title1));
							break;
						case 2:
							main_doctor_title5.setText(getString(R.string.doctor_title2));
							break;
						case 3:
							main_doctor_title5.setText(getString(R.string.doctor_title3));
							break;
						default:break;
					}
				}
				break;
			}
            // Each slot's listener reads the same index that slot displays. lists is captured as
            // final, so a click uses the list from when this row was built, even if a refresh has
            // since rebuilt newmaps.
            li1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new dialog is assigned to progress before the request so that GetDoctor's
					// completion dismisses this one.
					DoctorPO doctorPO=lists.get(0);
					progress=ShowProgressDialog.getInstance(DoctorRecommendActivity.this);
					progress.show();
					new GetDoctor().execute(doctorPO.getId());	
				}
			});
			li2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DoctorPO doctorPO=lists.get(1);
					progress=ShowProgressDialog.getInstance(DoctorRecommendActivity.this);
					progress.show();
					new GetDoctor().execute(doctorPO.getId());	
				}
			});
			li3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DoctorPO doctorPO=lists.get(2);
					progress=ShowProgressDialog.getInstance(DoctorRecommendActivity.this);
					progress.show();
					new GetDoctor().execute(doctorPO.getId());	
				}
			});
			li4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DoctorPO doctorPO=lists.get(3);
					progress=ShowProgressDialog.getInstance(DoctorRecommendActivity.this);
					progress.show();
					new GetDoctor().execute(doctorPO.getId());		
				}
			});
			li5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DoctorPO doctorPO=lists.get(4);
					progress=ShowProgressDialog.getInstance(DoctorRecommendActivity.this);
					progress.show();
					new GetDoctor().execute(doctorPO.getId());
				}
			});
			more_doctor.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row's department key is passed as the "departname" extra.
					Intent intent=new Intent(getApplicationContext(),DepartmentDoctorActivity.class);
					intent.putExtra("departname", key);
					startActivity(intent);
				}
			});
			return v;
		}
	}

	//请求医生相关信息
	private class GetDoctor extends AsyncTask<Long, String, String>{

		/**
		 * Only the first argument is used. It is the id of the clicked doctor and is appended to
		 * the path as a decimal number.
		 */
		@Override
		protected String doInBackground(Long... params) {
			long doctorid=params[0];
			String path="api/doctor/"+doctorid;
			String reporse=HttpConnect.ConnectByGet(path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
		@Override
		protected void onPostExecute(String result) {
			// Any result other than "error" is parsed as JSON, and a code of "0" carries the full
			// Doctor object.
			if(!"error".equals(result)){
				Gson gson=new Gson();
				DoctorReprose doctorReprose = gson.fromJson(result, DoctorReprose.class);
				if("0".equals(doctorReprose.getCode())){
					Doctor doctor =doctorReprose.getObject();
					// The dialog is dismissed before the details screen is started, so it is
					// closed by the time that screen opens.
					progress.dismiss();
					Intent intent=new Intent(getApplicationContext(),DoctorInfoActivity.class);
					Bundle bundle=new Bundle();
					// The Doctor travels as a Serializable extra under the key "doctor", so the
					// receiving activity must read it with that key.
					bundle.putSerializable("doctor", doctor);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					progress.dismiss();
					// A non-zero code gets the same dismiss-and-toast handling as a failed request
					// below.
					Toast.makeText(getApplicationContext(), R.string.get_data_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}

			}else{
				progress.dismiss();
				Toast.makeText(getApplicationContext(), R.string.get_data_error, Integer.parseInt(getString(R.string.toast_time))).show();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Only pull-down refresh is enabled. getLoadingLayoutProxy(true, false) selects the start
	 * loading layout, so the labels set below apply only to the pull-down header.
	 */
	private void init() {
		doctor_more_listview.setMode(Mode.PULL_FROM_START);
		ILoadingLayout startLabels = doctor_more_listview.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));// 下来达到一定距离时，显示的提示
	}
	/**
	 * Connects pull gestures to the fetch task.
	 */
	private class RefreshListener implements OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Reruns the full fetch without showing a new dialog. GetMoreDoctor's onPostExecute
			// then calls onRefreshComplete to stop the header spinner and calls dismiss on
			// whatever dialog progress holds.
			new GetMoreDoctor().execute();
		}
		/**
		 * Left empty because the mode set in init allows pulling from the start only, so this
		 * callback has nothing to do.
		 */
		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {

		}
	}
	
}
