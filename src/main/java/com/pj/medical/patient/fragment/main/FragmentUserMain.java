/*
 * Builds the patient home screen. It shows a swipeable banner strip, a list of recommended doctors
 * and shortcut tiles that open other screens. onCreateView finds the views, attaches the banner
 * adapter, starts two background requests and wires the click handlers. GetSetting stores
 * emergency contacts and user settings on the CustomApplcation instance, which onStart and the
 * long-press handler read back. GetAd replaces the banners and doctors fields: MyAdapter reads
 * banners, and showDoctors turns the doctors into rows once. Every tile and row click starts its
 * activity only while PatientMainActivity.which is 1.
 */
package com.pj.medical.patient.fragment.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pj.medical.R;
import com.pj.medical.activity.ActivityWebView;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.activity.PatientMainActivity;
import com.pj.medical.patient.activity.main.DoctorInfoActivity;
import com.pj.medical.patient.activity.main.DoctorRecommendActivity;
import com.pj.medical.patient.activity.main.EmergencyCallActivity;
import com.pj.medical.patient.activity.main.FindDoctorActivity;
import com.pj.medical.patient.activity.main.FreeConsultation;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.GetAdvertObject;
import com.pj.medical.patient.bean.GetAdvertReporse;
import com.pj.medical.patient.bean.GetSettingReporse;
import com.pj.medical.patient.bean.UserBanner;
import com.pj.medical.patient.bean.UserBannerObject;
import com.pj.medical.patient.bean.UserBannerReporse;
import com.pj.medical.patient.serious.activity.MySeriousActivity;
import com.pj.medical.patient.tools.Emeay;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * 首页界面
 */
public class FragmentUserMain extends Fragment {
	/**
	 * Container that showDoctors clears and refills with one inflated row per recommended doctor;
	 * these rows are plain children, not adapter items.
	 */
	private LinearLayout recomend;
	/**
	 * Banner adapter attached to the ViewFlow in setadapter; it reads the banners field on every
	 * call, so reassigning that field and then notifying is enough to show a new list.
	 */
	private MyAdapter myAdapter;
	private ViewFlow advertising_viewflow;// 广告条的界面
	private CircleFlowIndicator advertising_viewflowindic;// 广告条界面的指示器
	private MyAdapter2 myAdapter2;
	private View headerView;
	private ImageView sos;
	private List<String> ads = new ArrayList<String>();// 广告数据
	private RelativeLayout rl3;//我的重疾
	private LinearLayout more_doctor,tosos;
	private RelativeLayout quick_question;// 快速咨询
	private RelativeLayout finddoctor;
	private ShowProgressDialog progress;
	/**
	 * Replaced by reference, not filled, each time a response arrives; MyAdapter2 reads whichever
	 * list this field holds at the time.
	 */
	private List<Doctor> doctors= new ArrayList<Doctor>();// 适用签约的医生
	/**
	 * Starts empty so MyAdapter.getCount returns 0 and the strip shows nothing until GetAd's
	 * response is applied.
	 */
	private List<UserBanner> banners= new ArrayList<UserBanner>();// 广告布置
	/**
	 * Zero until showDoctors has built the recommended doctor rows, then one. Every later
	 * doctor list is ignored while this fragment instance lives.
	 */
	int i = 0 ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View v = inflater.inflate(R.layout.fragment_user_main, container,false);
		// Must run first: setadapter and setlistener dereference the view fields it assigns and
		// would throw on null otherwise.
		findview(v);// 初始化控件
		setadapter();// 设置适配器
		// Only starts the requests; their results come back later on the main thread, after this
		// method has returned.
		getdata();// 获取数据
		setlistener();// 设置监听
		return v;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd under the same page name so the analytics library can measure time
		// spent on this screen.
		MobclickAgent.onPageStart("UserMainScreen");   
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserMainScreen");    
	}  
	/**
	 * Called by GetAd with the doctor list, from onPostExecute on the main thread, so views can be
	 * built here. Only the first list is used. It is called directly, not posted: a posted List would
	 * also reach every onEvent(List) subscriber, such as the community's.
	 */
	public void showDoctors(List<Doctor>doctors){
		if (i==0) {
			// An empty list skips the loop, leaving the layout's own children in place, yet i
			// still becomes 1 below, so no later list is shown either.
			for (int m = 0; m < doctors.size(); m++) {	
					// Clearing on the first pass only means the existing children go only when
					// there is at least one doctor to replace them.
					if (m==0) {
						recomend.removeAllViews();
					}
					getView();
					View v = View.inflate(getActivity(), R.layout.listview_my_doctor1, null);
					CircleImageView my_doctor_doctor_image = (CircleImageView) v.findViewById(R.id.my_doctor_doctor_image);//医生头像
					TextView my_doctor_doctor_name = (TextView) v.findViewById(R.id.my_doctor_doctor_name);//医生姓名	
					TextView my_doctor_doctor_Title = (TextView) v.findViewById(R.id.my_doctor_doctor_Title);//医生职称					
					TextView my_doctor_resume = (TextView) v.findViewById(R.id.my_doctor_resume);//擅长
					TextView my_doctor_hosipital = (TextView) v.findViewById(R.id.my_doctor_hosipital);//医院
					final Doctor doctor = doctors.get(m);
					// With a null or empty avatar URL no load is started, and the image view keeps
					// its layout default.
					if(doctor.getAvatar()!=null&&!"".equals(doctor.getAvatar())){
						ImageLoaderUtils.getInstances().displayImage(doctor.getAvatar(), my_doctor_doctor_image, null,null);
					}
					if (doctor.getProfiler()!=null) {
						my_doctor_resume.setText( doctor.getProfiler().getExpert());
					}
					my_doctor_doctor_name.setText( doctor.getName());
					if (doctor.getDepartment()!=null) {
						if(doctor.getDepartment().getHospital()!=null){
						my_doctor_hosipital.setVisibility(View.VISIBLE);
						my_doctor_hosipital.setText( doctor.getDepartment().getHospital().getName());
						}
						// Title rule: an empty department name gives only the grade title;
						// otherwise "department-grade title". For example, department "Cardiology"
						// with grade 2 gives "Cardiology-" plus doctor_title2. Grades outside 0 to
						// 3 leave the title as inflated.
						if (TextUtils.isEmpty(doctor.getDepartment().getName())) {
							switch (doctor.getGrade()) {
								case 0:
									my_doctor_doctor_Title.setText( getString(R.string.doctor_title0)) ;									
									break;
								case 1:
									my_doctor_doctor_Title.setText( getString(R.string.doctor_title1)) ;										
									break;
								case 2:
									my_doctor_doctor_Title.setText( getString(R.string.doctor_title2)) ;										
									break;
								case 3:
									my_doctor_doctor_Title.setText( getString(R.string.doctor_title3)) ;										
								    break;
								default:
									break;
								}
							}else{
								switch (doctor.getGrade()) {
								case 0:
									my_doctor_doctor_Title.setText( doctor.getDepartment().getName()+"-"+getString(R.string.doctor_title0)) ;									
									break;
								case 1:
									my_doctor_doctor_Title.setText( doctor.getDepartment().getName()+"-"+getString(R.string.doctor_title1)) ;										
									break;
								case 2:
									my_doctor_doctor_Title.setText( doctor.getDepartment().getName()+"-"+getString(R.string.doctor_title2)) ;										
									break;
								case 3:
									my_doctor_doctor_Title.setText( doctor.getDepartment().getName()+"-"+getString(R.string.doctor_title3)) ;										
								    break;
								default:
									break;
								}
							}
						}							
					// The listener captures this row's final doctor and passes it serialized under
					// "doctor", with fromwhere 1, to DoctorInfoActivity.
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (PatientMainActivity.which==1) {
								Intent intent = new Intent(getActivity(),DoctorInfoActivity.class);
								intent.putExtra("fromwhere", 1);
								Bundle bundle = new Bundle();
								bundle.putSerializable("doctor", doctor);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					});
					recomend.addView(v);
				}	
			// Redraws the banner ViewFlow. The doctor rows above were already added directly and
			// need no notification.
			myAdapter.notifyDataSetChanged();
			i=1;
		}else{
			return;
		}
		
	}
	@Override
	public void onStart() {  
		super.onStart();
		// onStart runs on every return to this screen, so the icon follows the contacts held by
		// the application; it is only switched when at least one contact exists, not reset when
		// none do.
		if (CustomApplcation.getInstance().getEmergencyContacts()!=null&&CustomApplcation.getInstance().getEmergencyContacts().size()>0) {
			sos.setImageResource(R.drawable.emergency_rescue1);	
		}
	}
	// 初始化控件
	private void findview(View v) {
		recomend = (LinearLayout) v.findViewById(R.id.recomend);
		advertising_viewflow = (ViewFlow) v
				.findViewById(R.id.advertising_viewflow);
		advertising_viewflowindic = (CircleFlowIndicator) v
				.findViewById(R.id.advertising_viewflowindic);
		sos =  (ImageView) v.findViewById(R.id.sos);	
		// Links the dot indicator to the flow so it tracks the current banner page.
		advertising_viewflow.setFlowIndicator(advertising_viewflowindic);
		quick_question = (RelativeLayout) v.findViewById(R.id.quick_question);
		finddoctor = (RelativeLayout) v.findViewById(R.id.finddoctor);
		tosos = (LinearLayout) v.findViewById(R.id.tosos);
		more_doctor = (LinearLayout) v.findViewById(R.id.more_doctor);
		rl3 = (RelativeLayout) v.findViewById(R.id.rl3);
	}

	// 设置监听
	private void setlistener() {
		// 快速咨询的界面的监听
		quick_question.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Each tile handler below follows the same rule: when PatientMainActivity.which is
				// not 1, the click does nothing.
				if (PatientMainActivity.which==1) {					
					Intent intent = new Intent(getActivity(), FreeConsultation.class);
					startActivity(intent);
				}
			}
		});
		// 点击找医生跳转的界面的监听
		finddoctor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PatientMainActivity.which==1) {					
					Intent intent = new Intent(getActivity(),	FindDoctorActivity.class);
					startActivity(intent);
				}
			}
		});
		// sos的监听
		tosos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PatientMainActivity.which==1) {					
					Intent intent = new Intent(getActivity(),EmergencyCallActivity.class);
					startActivity(intent);
				}
			}
		});
		// 更多医生跳转的界面的监听
		more_doctor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PatientMainActivity.which==1) {					
					Intent intent = new Intent(getActivity(),DoctorRecommendActivity.class);
					startActivity(intent);
				}
			}
		});
		// Returning false leaves the long press unconsumed, so on release the tosos click handler
		// above also runs and opens EmergencyCallActivity.
		tosos.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Three outcomes: settings loaded and actionsetting 1 calls Emeay.set, any other
				// actionsetting does nothing, and settings not yet loaded show the toast.
				if (CustomApplcation.getInstance().getUserSettings()!=null) {
					if ( CustomApplcation.getInstance().getUserSettings().getActionsetting()==1) {
						Emeay.set(getActivity());
					}
				}else{
					Toast.makeText(getActivity(), "请对设置紧急呼叫的相关情况", 0).show();
				}
				return false;
			}
		});
		//点击我的重疾的监听事件
		rl3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PatientMainActivity.which==1) {					
					Intent intent = new Intent(getActivity(),MySeriousActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	// 获取数据
	private void getdata() {
		// GetSetting's onPostExecute dismisses this dialog once its response is handled.
		progress = ShowProgressDialog.getInstance(getActivity());		
		// Both tasks use AsyncTask.execute, which on the default serial executor runs the
		// emergency request to completion before the banner request starts.
		new GetSetting().execute();//设置（紧急呼叫）
		new GetAd().execute();//广告
	}

	// 设置适配器
	private void setadapter() {
		myAdapter = new MyAdapter();
		advertising_viewflow.setAdapter(myAdapter);
	}

	/**
	 * Fetches "api/ad/user" and, on a "0" code, replaces banners and doctors, builds the doctor
	 * rows and refreshes the banner strip.
	 */
	private class GetAd extends AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String result) {
			// The screen was left while the request ran: nothing is left to show the answer on.
			if (!isAdded()) {
				return;
			}
			super.onPostExecute(result);
			System.out.println(result);
			// "error" is the string the request helper's result is compared against to detect a
			// failed request; any other text is parsed as JSON.
			if ("error".equals(result)) {
				Toast.makeText(getActivity(), "获取数据失败！", 4000)
						.show();
			} else {
				GsonBuilder gson = new GsonBuilder();
				// Date fields in the response must match this pattern for Gson to parse them.
				gson.setDateFormat("yyyy-MM-dd HH:mm:ss");
				UserBannerReporse bannerReporse = gson.create().fromJson(result, UserBannerReporse.class);
				// The code is compared as a string: "0" means success, and anything else shows the
				// server's msg, or a generic message when msg is empty.
				if ("0".equals(bannerReporse.getCode())) {
					UserBannerObject userBannerObject = bannerReporse.getObject();
					banners = userBannerObject.getBanners();
					doctors = userBannerObject.getDoctors();
					System.out.println("doctors"+doctors);
					// Only the first call has any effect, because showDoctors sets i to 1.
					showDoctors(doctors);
					myAdapter.notifyDataSetChanged();
				} else {
					if (TextUtils.isEmpty(bannerReporse.getMsg())) {
						Toast.makeText(getActivity(), "获取数据失败！", 4000)
								.show();
					}else {
						Toast.makeText(getActivity(), bannerReporse.getMsg(), 4000)
								.show();
					}
				}
			}
		}
		@Override
		protected String doInBackground(String... params) {
			String path = "api/ad/user";
			String reporse = HttpConnect.ConnectByGet(path,SetHttpHeader.header(getActivity()));
			return reporse;
		}
	}
	/**
	 * Fetches "api/ad" and, on a "0" code, replaces ads and doctors and passes the doctors to
	 * showDoctors; the toast duration is parsed from the toast_time string resource, which must
	 * hold an integer.
	 */
	private class GetAdvertAsyncTask extends AsyncTask<String, String, String> {	
		@Override
		protected void onPostExecute(String result) {
			if (!isAdded()) {
				return;
			}
			System.out.println(result);
			if ("error".equals(result)) {
				Toast.makeText(getActivity(), R.string.get_data_error,
						Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				Gson gson = new Gson();
				GetAdvertReporse reporse = gson.fromJson(result,
						GetAdvertReporse.class);
				if ("0".equals(reporse.getCode())) {
					GetAdvertObject advertObject = reporse.getObject();
					// clear() empties the list object held before, then the field is pointed at
					// the response's list.
					ads.clear();
					ads = advertObject.getAds();
					System.out.println(ads);
					doctors.clear();
					doctors = advertObject.getDoctors();
					System.out.println("doctors"+doctors);
					showDoctors(doctors);
					myAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getActivity(), R.string.get_data_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
			}
			super.onPostExecute(result);
		}
		@Override
		protected String doInBackground(String... params) {
			String path = "api/ad";
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getActivity()));
			return reporse;
		}
	}
	/**
	 * Fetches "api/emergency" and stores the contacts and settings on the application instance,
	 * where onStart and the long-press handler read them.
	 */
	private class GetSetting extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			if (!isAdded()) {
				return;
			}
			System.out.println(result);
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(getActivity(), R.string.get_data_error,
						Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				// Any exception here is printed and swallowed. For example, a null contact list is
				// stored along with the settings, then size() throws and lands in the catch.
				try {
					Gson gson = new Gson();
					GetSettingReporse reporse = gson.fromJson(result,
							GetSettingReporse.class);
					// A non-"0" code stores nothing and shows no message.
					if ("0".equals(reporse.getCode())) {
						CustomApplcation customApplcation = CustomApplcation.getInstance();
						customApplcation.setEmergencyContacts(reporse.getObject().getEmergencycontacts());
						customApplcation.setUserSettings(reporse.getObject().getSettings());
						System.out.println("getEmergencycontacts"+reporse.getObject().getEmergencycontacts());
						if (reporse.getObject().getEmergencycontacts().size()>0) {
							// onStart later sets emergency_rescue1 under the same condition, so
							// the icon shown depends on which of the two ran last.
							sos.setImageResource(R.drawable.sos_check);	
						}
					} 
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reached on every path after the isAdded check; a detached fragment returns early and
			// leaves the dialog as it is.
			progress.dismiss();
			super.onPostExecute(result);
		}
		@Override
		protected String doInBackground(String... params) {
			String path = "api/emergency";
			String reporse = HttpConnect.ConnectByGet(path,SetHttpHeader.header(getActivity()));
			return reporse;
		}
	}
	// 广告部分的数据适配器
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return banners.size();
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
			View v = View.inflate(getActivity(),
					R.layout.viewflow_advertising, null);
			ImageView viewflow_advertising_image = (ImageView) v
					.findViewById(R.id.viewflow_advertising_image);
			// A null entry still yields a page, just without an image or a click handler.
			final UserBanner userBanner = banners.get(position);
			if (userBanner!=null){
				if (!TextUtils.isEmpty(userBanner.getPicUrl())) {
					ImageLoaderUtils.getInstances().displayImage(userBanner.getPicUrl(),viewflow_advertising_image, null,null);
				}
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the link in ActivityWebView with type 3; a banner with an empty
						// link ignores taps.
						if (PatientMainActivity.which==1&&!TextUtils.isEmpty(userBanner.getLinkUrl())) {					
							Intent intent7 = new Intent(getActivity(),ActivityWebView.class);
							intent7.putExtra("type", 3);
							intent7.putExtra("url", userBanner.getLinkUrl());
							startActivity(intent7);						
						}
					}
				});
			}
			return v;
		}
	}
	// 签约医生推荐的数据适配器
	private class MyAdapter2 extends BaseAdapter {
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
			View v = View.inflate(getActivity(),
					R.layout.listview_my_doctor, null);
			CircleImageView my_doctor_doctor_image = (CircleImageView) v.findViewById(R.id.my_doctor_doctor_image);//医生头像
			ImageView my_doctor_doctor_state_image = (ImageView) v.findViewById(R.id.my_doctor_doctor_state_image);//在线状态的头像
			TextView my_doctor_doctor_state_tv = (TextView) v.findViewById(R.id.my_doctor_doctor_state_tv);//在线状态
			TextView my_doctor_doctor_name = (TextView) v.findViewById(R.id.my_doctor_doctor_name);//医生姓名	
			TextView my_doctor_doctor_Title = (TextView) v.findViewById(R.id.my_doctor_doctor_Title);//医生职称					
			RatingBar my_doctor_doctor_rating = (RatingBar) v.findViewById(R.id.my_doctor_doctor_rating);//医生五角星
			TextView  recommended_index= (TextView) v.findViewById(R.id.recommended_index);//医生推荐度
			TextView my_doctor_resume = (TextView) v.findViewById(R.id.my_doctor_resume);//擅长
			TextView my_doctor_hosipital = (TextView) v.findViewById(R.id.my_doctor_hosipital);//医院
			Doctor doctor = doctors.get(position);
			if(doctor.getAvatar()!=null&&!"".equals(doctor.getAvatar())){
				ImageLoaderUtils.getInstances().displayImage(doctor.getAvatar(), my_doctor_doctor_image, null,null);
			}
			my_doctor_doctor_name.setText( doctor.getName());
			if (doctor.getDepartment()!=null) {
				if(doctor.getDepartment().getHospital()!=null){
				my_doctor_hosipital.setVisibility(View.VISIBLE);
				my_doctor_hosipital.setText( doctor.getDepartment().getHospital().getName());
				}
				// Same title rule as showDoctors, wrapped in 【】: for example, "【Cardiology-" plus
				// doctor_title1 plus "】".
				if (TextUtils.isEmpty(doctor.getDepartment().getName())) {
					switch (doctor.getGrade()) {
						case 0:
							my_doctor_doctor_Title.setText( "【"+getString(R.string.doctor_title0)+"】") ;									
							break;
						case 1:
							my_doctor_doctor_Title.setText( "【"+getString(R.string.doctor_title1)+"】") ;										
							break;
						case 2:
							my_doctor_doctor_Title.setText( "【"+getString(R.string.doctor_title2)+"】") ;										
							break;
						case 3:
							my_doctor_doctor_Title.setText( "【"+getString(R.string.doctor_title3)+"】") ;										
						    break;
						default:
							break;
						}
					}else{
						switch (doctor.getGrade()) {
						case 0:
							my_doctor_doctor_Title.setText( "【"+doctor.getDepartment().getName()+"-"+getString(R.string.doctor_title0)+"】") ;									
							break;
						case 1:
							my_doctor_doctor_Title.setText( "【"+doctor.getDepartment().getName()+"-"+getString(R.string.doctor_title1)+"】") ;										
							break;
						case 2:
							my_doctor_doctor_Title.setText( "【"+doctor.getDepartment().getName()+"-"+getString(R.string.doctor_title2)+"】") ;										
							break;
						case 3:
							my_doctor_doctor_Title.setText( "【"+doctor.getDepartment().getName()+"-"+getString(R.string.doctor_title3)+"】") ;										
						    break;
						default:
							break;
						}
					}
				}
			if (doctor.getProfiler()!=null) {		
				// The rating is truncated to an int for display: 87.6 shows "87".
				recommended_index.setText((int) doctor.getProfiler().getRating()+"");
				my_doctor_resume.setText(getString(R.string.good_at)+":"+ doctor.getProfiler().getExpert());
				// Stars come from the first character of rating/20: 87.6 gives 4.38, then "4", so
				// 4 stars; 100 gives 5.0, so 5 stars.
				double i = doctor.getProfiler().getRating()/20.0;
				System.out.println(i);
				int j = Integer.parseInt(String.valueOf(i).substring(0, 1));
				my_doctor_doctor_rating.setRating(j);
			}
			//设置状态
			if (doctor.getOnline()!=null) {
				// Codes 0 to 3 pick the status text; only 1 uses the online drawable, and other
				// codes leave both views as inflated.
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
