/*
 * Shows one doctor's profile and the patient comments about that doctor, and lets the patient
 * follow or unfollow the doctor or start a consultation. onCreateView reads the Doctor from the
 * host activity's intent, fills the header from it, and starts two background requests: one for
 * the doctor's homepage (fresh doctor data plus the first page of comments) and one for the follow
 * status. Each request runs in an AsyncTask whose onPostExecute updates the shared fields offset,
 * patientComments, doctor, follow and status on the main thread. The start button chains two
 * requests: it looks up an ongoing order with this doctor and creates one when none is found, then
 * opens the chat screen with that order.
 */
package com.pj.medical.patient.fragment.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.im.bean.BmobChatUser;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.activity.main.DcotorEvaluationActivity;
import com.pj.medical.patient.activity.main.DoctorDetials2Activity;
import com.pj.medical.patient.bean.DeleteRepose;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.DoctorDetailsObject;
import com.pj.medical.patient.bean.DoctorDetailsReporse;
import com.pj.medical.patient.bean.Follow;
import com.pj.medical.patient.bean.FollowReporse;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.bean.Order;
import com.pj.medical.patient.bean.OrderReporse;
import com.pj.medical.patient.bean.PatientCmtReporse;
import com.pj.medical.patient.bean.PatientComment;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.bean.PatientQueue;
import com.pj.medical.patient.chat.ui.ChatActivity;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDoctorDetailsMain extends Fragment {

	private PullToRefreshListView my_doctor_listview;
	private CircleImageView doctor_image;
	private TextView name;
	private TextView depart;
	private TextView title;
	private TextView hosipital;
	private ListView listview;
	/**
	 * Replaced by setAdapter before use, so only the instance created there is attached to the
	 * list.
	 */
	private MyAdapter myAdapter = new MyAdapter();
	/**
	 * Comes first from the intent extra "doctor" and is then replaced by the copy in each
	 * successful homepage response; every request path below is built from its id.
	 */
	private Doctor doctor;
	private Button doctor_info_payattention;
	/**
	 * Backing list for MyAdapter, which reads this field on each call, so the list reference
	 * swapped in GetPatientcmtAsyncTask is picked up after notifyDataSetChanged.
	 */
	private List<PatientComment> patientComments = new ArrayList<PatientComment>();
	private Button start;
	private ProgressDialog progressDialog;
	private ShowProgressDialog showProgressDialog;
	/**
	 * Held per instance of this fragment. A pull-down load resets it to 0,
	 * and each successful load sets it to the number of comments held, which becomes the start of
	 * the next pull-up page.
	 */
	private int offset=0;
	private ImageView authentication;
	private TextView my_doctor_title_tx;
	/**
	 * Follow record returned by the status or follow request; its id is the one sent to Delete
	 * when status is 1.
	 */
	private Follow follow;
	/**
	 * Set to 1 once the server reports that this user follows the doctor, and to 0 after an
	 * unfollow; decides whether a tap on the follow button unfollows or follows.
	 */
	private int status=0;
	private ImageView my_doctor_title_return_bt;
	/**
	 * Comment-count label inside the header; reassigned each time setview inflates a new header.
	 */
	TextView tv1;
	private TextView num;
	private TextView recommended_index;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_doctor_details_main, container, false); 
		// Order matters: views must be found before setAdapter attaches to listview, and getdata
		// must read the intent doctor before setview fills the header from it. getdata only starts
		// its requests, so their results arrive after this method has returned.
		findview(v);
		setAdapter();
		getdata();
		setview();
		init();
		setlistener();
		return v;
	}

	private void  findview(View v){
		doctor_image=(CircleImageView) v.findViewById(R.id.doctor_image);
		name=(TextView) v.findViewById(R.id.name);
		depart=(TextView) v.findViewById(R.id.depart);
		title=(TextView) v.findViewById(R.id.title);
		hosipital=(TextView) v.findViewById(R.id.hosipital);
		my_doctor_listview=(PullToRefreshListView)v.findViewById(R.id.my_doctor_listview);
		// listview is the inner ListView of the pull-to-refresh wrapper: the adapter and header go
		// on it, while the refresh listener and mode go on the wrapper.
		listview=my_doctor_listview.getRefreshableView();
		doctor_info_payattention=(Button) v.findViewById(R.id.doctor_info_payattention);
		my_doctor_title_tx=(TextView) v.findViewById(R.id.my_doctor_title_tx);
		start=(Button)v.findViewById(R.id.start);
		my_doctor_title_return_bt=(ImageView) v.findViewById(R.id.my_doctor_title_return_bt);
		authentication=(ImageView) v.findViewById(R.id.authentication);
		num=(TextView) v.findViewById(R.id.num);
		recommended_index=(TextView) v.findViewById(R.id.recommended_index);
	}
	/**
	 * 获取数据
	 */
	private void getdata(){
		// The same helper is fetched again before each button-driven request and dismissed in that
		// request's onPostExecute branches.
		showProgressDialog=ShowProgressDialog.getInstance(getActivity());
		Intent intent=null;
		if(getActivity()!=null){
			
			intent= getActivity().getIntent();
			
			if(intent!=null){
				doctor=(Doctor) intent.getSerializableExtra("doctor");
			}
		}
		// Set to -1 when the intent carries no "fromwhere" extra; only the value 2 changes
		// behaviour, in Currentorder.
		fromwhere=getActivity().getIntent().getIntExtra("fromwhere", -1);
		// Picks the first patient record of type 0; if none matches, patient stays null and
		// CreateFree sends no patientId.
		List<PatientInfo> infos = CustomApplcation.getInstance().getPatientInfos();
		if(infos!=null){
			for (PatientInfo patientInfo : infos) {
				if(patientInfo.getType()==0){
					patient=patientInfo;
					break;
				}
			}
		}
		
		// Both tasks read doctor in doInBackground, so they are started only after it has been
		// taken from the intent.
		new GetPatientcmtAsyncTask().execute();
		new GetSatus().execute();
	}
	
	private void setAdapter(){
		myAdapter=new MyAdapter();
		listview.setAdapter(myAdapter);
	}
	
	private void setlistener(){
		my_doctor_listview.setOnRefreshListener(new RefreshListener());
		
		doctor_info_payattention.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With status 1 the tap removes the follow by its id; otherwise it sends a new
				// follow with the doctor id and the logged-in user's id.
				if(status==1){
					showProgressDialog=ShowProgressDialog.getInstance(getActivity());
					new Delete().execute(String.valueOf(follow.getId()));
				}else{
					showProgressDialog=ShowProgressDialog.getInstance(getActivity());
					JSONObject jsonObject=new JSONObject();
					try {
						jsonObject.put("doctorid", doctor.getId());
						jsonObject.put("userid", CustomApplcation.getInstance().getUser_2().getId());
						String json=jsonObject.toString();
						new PayAttention().execute(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
				
			}
		});
		
		start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressDialog=ShowProgressDialog.getInstance(getActivity());
				// Looks for an ongoing order first; Currentorder falls back to CreateFree when
				// there is none, and the dialog stays up until one of them finishes.
				new Currentorder().execute();
			}
		});
		
		my_doctor_title_return_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishes the host activity, then asks the application to clear the activities it
				// tracks.
				getActivity().finish();
				CustomApplcation.getInstance().cleanActivitys();
			}
		});
		
	}
	private void init(){
		
		// BOTH enables pull-down, which reloads the first page, and pull-up, which appends the
		// next one; the two label proxies below set the texts shown at each end.
		my_doctor_listview.setMode(PullToRefreshBase.Mode.BOTH);
		
		ILoadingLayout startLabels = my_doctor_listview.getLoadingLayoutProxy(true, false);  
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));// 刚下拉时，显示的提示  
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时  
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));// 下来达到一定距离时，显示的提示  
		
		ILoadingLayout endLabels = my_doctor_listview.getLoadingLayoutProxy(false, true);  
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));// 刚上拉时，显示的提示  
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时  
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));// 上拉达到一定距离时，显示的提示  
	}
	/**
	 * Pull-down restarts from offset 0 and replaces the list; pull-up asks the comment endpoint
	 * for the rows after offset and appends them. For example, a first load of 20 comments sets
	 * offset to 20, and a pull-up that returns 15 more moves it to 35.
	 */
	private class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			
					new GetPatientcmtAsyncTask().execute();
			
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			
					new GetPatientcmtAsyncTask2().execute();
		}
		
	}
	
	/**
	 * 设置数据
	 */
	private void setview(){
		// Runs once from onCreateView with the intent doctor and again after every successful
		// homepage load; with a null doctor nothing in the header changes.
		if(doctor!=null){
			//通过认证
			if(doctor.getStatus()==2){
				authentication.setVisibility(View.VISIBLE);
			}
			if(!TextUtils.isEmpty(doctor.getAvatar())){
				ImageLoaderUtils.getInstances().displayImage(doctor.getAvatar(), doctor_image, null, null);
			}
			if(!TextUtils.isEmpty(doctor.getName())){
				// Names of four or more characters are cut to their first four for both the card
				// and the title bar, so a six-character name shows only its first four.
				if(doctor.getName().length()>=4){
					name.setText(doctor.getName().substring(0, 4));
					my_doctor_title_tx.setText(doctor.getName().substring(0, 4));
				}else{
					name.setText(doctor.getName());
					my_doctor_title_tx.setText(doctor.getName());
				}
				
			}
			if(doctor.getDepartment()!=null){
				depart.setText(doctor.getDepartment().getName());
				if(doctor.getDepartment().getHospital()!=null){
					// Hospital names longer than nine characters show their first nine followed by
					// "...", so a twelve-character name becomes nine characters plus the ellipsis;
					// a null department or hospital leaves the labels as laid out.
					if(doctor.getDepartment().getHospital().getName().length()>9){
						hosipital.setText(doctor.getDepartment().getHospital().getName().substring(0, 9)+"...");
					}else{
						hosipital.setText(doctor.getDepartment().getHospital().getName());
					}
				}
			}
			
			// Grades 0 to 3 each choose a title string; any other grade leaves the title text
			// untouched.
			switch (doctor.getGrade()) {
			case 0:
				title.setText(getString(R.string.doctor_title0));
				break;
			case 1:
				title.setText(getString(R.string.doctor_title1));
				break;
			case 2:
				title.setText(getString(R.string.doctor_title2));
				break;
			case 3:
				title.setText(getString(R.string.doctor_title3));
				break;
			default:
				break;
			}
			
			// Because setview runs again on each reload, the previous header is removed before a
			// new one is inflated, so the list never holds two headers.
			if(headerView!=null){
				listview.removeHeaderView(headerView);
			}
			headerView=((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_doctor_detials, null);
			TextView resume=(TextView) headerView.findViewById(R.id.resume);
			ImageView todetials=(ImageView) headerView.findViewById(R.id.todetials);
			LinearLayout toallli=(LinearLayout) headerView.findViewById(R.id.toallli);
			tv1=(TextView) headerView.findViewById(R.id.tv2);
			
			if(doctor.getProfiler()!=null){
				if(!TextUtils.isEmpty(doctor.getProfiler().getResume())){
					resume.setText(doctor.getProfiler().getResume().trim());
				}
				num.setText(doctor.getProfiler().getDiagnosiscount()+"");
				// The rating is cast to int before the percent sign is added, dropping any
				// fraction: 87.6 shows as "87%".
				recommended_index.setText((int) doctor.getProfiler().getRating()+"%");
			}
			
			// The header's "all" row and its arrow open the evaluation screen and the details
			// screen, each handed the current doctor as the "doctor" extra.
			toallli.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(), DcotorEvaluationActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("doctor", doctor);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			
			todetials.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(), DoctorDetials2Activity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("doctor", doctor);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
	
			// Added with isSelectable set to false, so the list treats the header as not
			// selectable.
			listview.addHeaderView(headerView, null, false);
		}
	}
	
	/**
	 * Read from the intent in getdata and checked in Currentorder.
	 */
	private int fromwhere;
	
	/**
	 * 获取病人评价
	 */
	private class GetPatientcmtAsyncTask extends AsyncTask<String, String, String>{

		/**
		 * Loads the doctor's homepage, which holds fresh doctor data plus the first 20 comments.
		 * Resetting offset to 0 makes every pull-down start over from the first row.
		 */
		@Override
		protected String doInBackground(String... params) {
			offset=0;
			String path="api/doctor/homepage/"+doctor.getId()+"?offset="+offset+"&limit="+20;
			System.out.println(path);
			String reporse=HttpConnect.ConnectByGet(path,SetHttpHeader.header(getActivity()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			// The screen was left while the request ran: no menu is left to hand the doctor to.
			if(!isAdded()){
				return;
			}
			System.out.println(result);
			// HttpConnect reports a failed request as the literal "error", which each task here
			// checks before parsing.
			if("error".equals(result)){
				showProgressDialog.dismiss();
				my_doctor_listview.onRefreshComplete();
				// The toast duration comes from the toast_time string resource parsed as an int,
				// as in every toast in this file.
				Toast.makeText(getActivity(), R.string.get_patient_rating_error, Integer.parseInt(getString(R.string.toast_time))).show();
			}else{
				Gson gson=new Gson();
				DoctorDetailsReporse reporse=gson.fromJson(result, DoctorDetailsReporse.class);
				if("0".equals(reporse.getCode())){
					// Clears the old list before the reference is replaced by the response's list,
					// which then becomes the adapter's data.
					patientComments.clear();
					
					DoctorDetailsObject object=reporse.getObject();
					patientComments=object.getPatientComments();
					// The server copy replaces the intent copy and is shared with this
					// screen's FragmentDoctorMenu.
					doctor=object.getDoctor();
					((FragmentDoctorMenu) getFragmentManager().findFragmentById(R.id.menu)).doctor=doctor;
					setview();//设置头信息
					// The next pull-up starts after the rows just received: 20 rows give an offset
					// of 20.
					offset=patientComments.size();
					if(doctor!=null){
						// Shows the server's total comment count in parentheses, such as "(12)",
						// which can differ from the number of rows loaded so far.
						tv1.setText("("+doctor.getProfiler().getCommentcount()+")");
					}
					myAdapter.notifyDataSetChanged();
					my_doctor_listview.onRefreshComplete();
					showProgressDialog.dismiss();
				}else{
					showProgressDialog.dismiss();
					my_doctor_listview.onRefreshComplete();
					Toast.makeText(getActivity(), R.string.get_patient_rating_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			super.onPostExecute(result);
		}
		
		
	}
	/**
	 * Builds one row per entry in patientComments; the header added in setview is not counted
	 * here.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			return patientComments.size();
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
			// A new row is inflated on every call, so convertView is not reused and no state
			// carries over between rows.
			View v=View.inflate(getActivity(), R.layout.listview_doctor_experience, null);
			
			TextView doctor_experience_patient_name=(TextView) v.findViewById(R.id.doctor_experience_patient_name);
			TextView doctor_experience_patient_sickness=(TextView) v.findViewById(R.id.doctor_experience_patient_sickness);
			TextView doctor_experience_comment=(TextView) v.findViewById(R.id.doctor_experience_comment);
			RatingBar doctor_experience_listiview_rating=(RatingBar) v.findViewById(R.id.doctor_experience_listiview_rating);
			TextView doctor_experience_date=(TextView) v.findViewById(R.id.doctor_experience_date);
			
			PatientComment patientComment=patientComments.get(position);
			if(patientComment!=null){
				// Patient names longer than eight characters show their first eight followed by
				// "**"; a missing patient or an empty name leaves the label as laid out.
				if(patientComment.getPatient()!=null&&!TextUtils.isEmpty(patientComment.getPatient().getName())){
					if(patientComment.getPatient().getName().length()>8){
						doctor_experience_patient_name.setText(patientComment.getPatient().getName().subSequence(0, 8)+"**");
					}else{
						doctor_experience_patient_name.setText(patientComment.getPatient().getName());
					}
				}
				
				if(!TextUtils.isEmpty(patientComment.getSickness())){
					// Sickness text of ten or more characters is cut to ten, trimmed and followed
					// by "..."; shorter text is only trimmed.
					if(patientComment.getSickness().length()>=10){
						doctor_experience_patient_sickness.setText(patientComment.getSickness().substring(0, 10).trim()+"...");
					}else{
						doctor_experience_patient_sickness.setText(patientComment.getSickness().trim());
					}	
				}
				doctor_experience_comment.setText(patientComment.getComment());
				doctor_experience_listiview_rating.setRating(patientComment.getRating()/20);// stored as stars×20
				// createTime is parsed by DateUtils.toDate and shown in the yyyy/MM/dd pattern; an
				// empty value leaves the date label as laid out.
				if(!TextUtils.isEmpty(patientComment.getCreateTime())){
					doctor_experience_date.setText(DateUtils.getFormatDateTime(DateUtils.toDate(patientComment.getCreateTime()), "yyyy/MM/dd"));
				}
			}
			
			return v;
		}
		
	}
	/**
	 * 获取病人评价
	 */
	private class GetPatientcmtAsyncTask2 extends AsyncTask<String, String, String>{

		/**
		 * Loads the next page of comments from the comment endpoint, starting at the current
		 * offset and sending no limit, and appends it to the list.
		 */
		@Override
		protected String doInBackground(String... params) {
			
			String path="api/patientcmt"+"?&doctorid="+doctor.getId()+"&offset="+offset;
			System.out.println(path);
			String reporse=HttpConnect.ConnectByGet(path,SetHttpHeader.header(getActivity()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			if("error".equals(result)){
				my_doctor_listview.onRefreshComplete();
				Toast.makeText(getActivity(), R.string.get_patient_rating_error, Integer.parseInt(getString(R.string.toast_time))).show();
			}else{
				Gson gson=new Gson();
				PatientCmtReporse reporse=gson.fromJson(result, PatientCmtReporse.class);
				if("0".equals(reporse.getCode())){
					
					// A null object leaves the list and offset unchanged but still ends the
					// refresh animation below.
					if(reporse.getObject()!=null){
						patientComments.addAll(reporse.getObject());
						// offset tracks the total number of rows held, so it grows by the number
						// of rows just appended.
						offset=patientComments.size();
						myAdapter.notifyDataSetChanged();
					}
					my_doctor_listview.onRefreshComplete();
					
				}else{
					my_doctor_listview.onRefreshComplete();
					Toast.makeText(getActivity(), R.string.get_patient_rating_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			super.onPostExecute(result);
		}
		
		
	}
	/**
	 * 现在还是不是关注
	 */
	
	private class GetSatus extends AsyncTask<String, String, String>{

		/**
		 * Asks whether the logged-in user follows this doctor; the follow button stays hidden
		 * until a reply arrives that can be parsed.
		 */
		@Override
		protected String doInBackground(String... params) {
			String path="api/follow/status"+"?userid="+CustomApplcation.getInstance().getUser_2().getId()+"&doctorid="+doctor.getId();
			String reporse=HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("result:"+result);
			// On a transport error the method returns before the button is made visible.
			if("error".equals(result)){
				return;
			}
			Gson gson=new Gson();
			FollowReporse reporse=gson.fromJson(result, FollowReporse.class);
			if(reporse==null){
				return;
			}
			// A follow object means the user already follows this doctor, so it is kept for Delete
			// and the button switches to unfollow. Without one, status stays 0 and the button
			// keeps its follow text.
			if(reporse.getObject()!=null){
				follow=reporse.getObject();
				doctor_info_payattention.setText(R.string.delete_follow);
				status=1;
			}
			doctor_info_payattention.setVisibility(View.VISIBLE);
			super.onPostExecute(result);
		}
		
	}
	/**
	 * 删除关注的医生
	 *
	 */
	private class Delete extends AsyncTask<String, String, String>{

		/**
		 * Deletes the follow whose id is passed as the only parameter, using the path
		 * api/follow/{id}.
		 */
		@Override
		protected String doInBackground(String... params) {
			String id=params[0];
			String path="api/follow"+"/"+id;
			String reporse=HttpConnect.connectByDelete(path,SetHttpHeader.header(getActivity()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			if("error".equals(result)){
				showProgressDialog.dismiss();
				Toast.makeText(getActivity(), "取消关注失败！", Integer.parseInt(getString(R.string.toast_time))).show();
			}else{
				Gson gson=new Gson();
				DeleteRepose reposes=gson.fromJson(result, DeleteRepose.class);
				// On code "0" the button returns to its follow text and status to 0, so the next
				// tap sends a new follow; follow keeps the old record until that new follow
				// replaces it.
				if("0".equals(reposes.getCode())){
					showProgressDialog.dismiss();
					doctor_info_payattention.setText("+ 关注");
					status=0;
					Toast.makeText(getActivity(), "取消关注成功！", Integer.parseInt(getString(R.string.toast_time))).show();
				}else{
					showProgressDialog.dismiss();
					Toast.makeText(getActivity(), "取消关注失败！", Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			
			super.onPostExecute(result);
		}
		
	}
	/**
	 * 关注
	 *
	 */
	private class PayAttention extends AsyncTask<String, String, String>{

		/**
		 * Sends the JSON body built in the follow button handler to api/follow.
		 */
		@Override
		protected String doInBackground(String... params) {
			String json=params[0];
			System.out.println(json);
			String path="api/follow";
			String reporse=HttpConnect.ConnectJsonSetHeader(json, path, SetHttpHeader.header(getActivity()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			if("error".equals(result)){
				showProgressDialog.dismiss();
				Toast.makeText(getActivity(), "关注失败", Integer.parseInt(getString(R.string.toast_time))).show();
			}else{
				Gson gson=new Gson();
				FollowReporse reporses=gson.fromJson(result, FollowReporse.class);
				// The returned follow is kept so that a later unfollow can delete it by id.
				if("0".equals(reporses.getCode())){
					follow=reporses.getObject();
					showProgressDialog.dismiss();
					doctor_info_payattention.setText(R.string.delete_follow);
					status=1;
					Toast.makeText(getActivity(), R.string.fllow_ok, Integer.parseInt(getString(R.string.toast_time))).show();
				}else{
					showProgressDialog.dismiss();
					Toast.makeText(getActivity(), "关注失败", Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			super.onPostExecute(result);
		}
		
	}
	/**
	 * The first type-0 patient found in getdata, or null; used for the order request and for the
	 * queue entry handed to the chat screen.
	 */
	private PatientInfo patient;
	/**
	 * 现在建立的订单中是否有(有是否是进行中)
	 */
	private class Currentorder extends AsyncTask<String, String, String>{

		/**
		 * Asks the server for an ongoing order with this doctor. A transport error, a code other
		 * than "0" or an empty object each fall through to CreateFree, which keeps the progress
		 * dialog open.
		 */
		@Override
		protected String doInBackground(String... params) {
			String path="api/order/currentorder"+"?doctorId="+doctor.getId();
			String reporse=HttpConnect.ConnectByGet(path,SetHttpHeader.header(getActivity()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			if("error".equals(result)){
				new CreateFree().execute();
			}else{
				Gson gson=new Gson();
				MyReporse myReporse=gson.fromJson(result, MyReporse.class);
				// The reply is read once as MyReporse to check its code and object, then again as
				// OrderReporse to get the typed Order.
				if("0".equals(myReporse.getCode())){
					if(myReporse.getObject()!=null){
						showProgressDialog.dismiss();
						OrderReporse reporse=gson.fromJson(result, OrderReporse.class);
						Order order=reporse.getObject();
						// When the screen was opened with fromwhere 2, the host activity is
						// registered with the application before the chat screen starts.
						if(fromwhere==2){
							CustomApplcation.getInstance().addActivity(getActivity());
						}
						// This local doctor, taken from the order, shadows the field; the chat
						// user is built from its name and its Bmob username.
						Doctor doctor=order.getDoctor();
						BmobChatUser user=new BmobChatUser();
						user.setNick(doctor.getName());
						user.setUsername(doctor.getBombusername());
						Intent intent=new Intent(getActivity(), ChatActivity.class);
						intent.putExtra("user", user);
						intent.putExtra("patient", order.getPatient());
						intent.putExtra("orderId", String.valueOf(order.getId()));
						
						Bundle bundle=new Bundle();
						PatientQueue patientQueue=new PatientQueue();
						patientQueue.setOrderid(order.getId());
						// The queue entry carries the type-0 patient from getdata, while the
						// "patient" extra carries the order's own patient.
						patientQueue.setPatient(patient);
						patientQueue.setDoctor(order.getDoctor());
						patientQueue.setStatus(order.getStatus());
						bundle.putSerializable("patientQueue", patientQueue);
						intent.putExtras(bundle);
						startActivity(intent);
						
						
						// Once the chat screen has been started, the application's exit and
						// cleanActivitys are called in that order.
						CustomApplcation.getInstance().exit();
						CustomApplcation.getInstance().cleanActivitys();
					}else{
						new CreateFree().execute();
					}
				}else{
					new CreateFree().execute();
				}
			}
		}
	}
	/**
	 * 进行中的订单如果没有就创建一个订单
	 *
	 */
	private class CreateFree extends AsyncTask<String, String, String>{

		/**
		 * Creates a consultation order for this doctor with fixed sickness text and order type 0,
		 * sending an empty image map along with the text parameters. Any exception becomes
		 * "error", which onPostExecute reports with a toast.
		 */
		@Override
		protected String doInBackground(String... params) {
			String reporse=null;
			try {
				String path="api/order/createorder";
				Map<String, Bitmap> imagemap = new HashMap<String, Bitmap>();
				Map<String, String> mapParams = new HashMap<String, String>();
				mapParams.put("sickness", "见咨询详情！");
				if(patient!=null){
					mapParams.put("patientId",String.valueOf( patient.getId()));
				}
				mapParams.put("doctorId", String.valueOf(doctor.getId()));
				mapParams.put("orderType", "0");
				reporse=HttpConnect.connectfilesome2(path, imagemap, mapParams, SetHttpHeader.header(getActivity()));
			} catch (Exception e) {
				e.printStackTrace();
				reporse="error";
			}
			return  reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			if("error".equals(result)){
				showProgressDialog.dismiss();
				Toast.makeText(getActivity(), R.string.set_error, Integer.parseInt(getString(R.string.toast_time))).show();
				
			}else{
				Gson gson=new Gson();
				MyReporse myReporse=gson.fromJson(result, MyReporse.class);
				// On code "0" the chat screen opens as it does for an existing order, but the
				// queue entry takes its patient from the new order and the chat user comes from
				// the doctor field.
				if("0".equals(myReporse.getCode())){
					OrderReporse reporse=gson.fromJson(result, OrderReporse.class);
					Order order=reporse.getObject();
					System.out.println(order);
					showProgressDialog.dismiss();
					
					BmobChatUser user=new BmobChatUser();
					user.setNick(doctor.getName());
					user.setUsername(doctor.getBombusername());
					Intent intent=new Intent(getActivity(), ChatActivity.class);
					intent.putExtra("user", user);
					intent.putExtra("patient", order.getPatient());
					intent.putExtra("orderId", String.valueOf(order.getId()));
					
					Bundle bundle=new Bundle();
					PatientQueue patientQueue=new PatientQueue();
					patientQueue.setOrderid(order.getId());
					patientQueue.setPatient(order.getPatient());
					patientQueue.setDoctor(order.getDoctor());
					patientQueue.setStatus(order.getStatus());
					bundle.putSerializable("patientQueue", patientQueue);
					intent.putExtras(bundle);
					startActivity(intent);
				
					Toast.makeText(getActivity(), R.string.set_ok, Integer.parseInt(getString(R.string.toast_time))).show();
					 
				}else if("3000005".equals(myReporse.getCode())){
					// Codes 3000005, 4000001 and 3000007 show the server's own message, and any
					// other code shows the generic failure string.
					showProgressDialog.dismiss();
					Toast.makeText(getActivity(), myReporse.getMsg(), Integer.parseInt(getString(R.string.toast_time))).show();
				}else if("4000001".equals(myReporse.getCode())){
					showProgressDialog.dismiss();
					Toast.makeText(getActivity(), myReporse.getMsg(), Integer.parseInt(getString(R.string.toast_time))).show();
				}else if("3000007".equals(myReporse.getCode())){
					showProgressDialog.dismiss();
					Toast.makeText(getActivity(), myReporse.getMsg(), Integer.parseInt(getString(R.string.toast_time))).show();
				}else{
					showProgressDialog.dismiss();
					Toast.makeText(getActivity(), R.string.set_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			super.onPostExecute(result);
		}
		
	}
	/**
	 * Current header of the list; setview removes it before inflating a replacement.
	 */
	private View headerView;
}
