/*
 * Shows the signed-in doctor's profile page: avatar, name, title, hospital, department, work
 * number, a QR code and a ten-row menu. The doctor comes from the CustomApplcation singleton.
 * onResume reads it again, rebuilds the QR bitmap in getdata, and then setview pushes everything
 * into the views, so changes made on other screens appear when the user returns. Menu taps open
 * other activities or start a barcode scan. The scan result comes back through onActivityResult.
 * One kind of result is posted to the server by the SetCode task, and its reply decides which
 * toast is shown.
 */
package com.pj.medical.doctor.fragment.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.client.android.CaptureActivity;
import com.pj.medical.R;
import com.pj.medical.activity.ActivityWebView;
import com.pj.medical.activity.personal.SetAndHelpActivity;
import com.pj.medical.community.activity.MyCollectionActivity;
import com.pj.medical.doctor.activity.personal.UpdatePersonalActivity;
import com.pj.medical.doctor.activity.personal.balance.BalanceActivity;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.CreatQR;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PersonalFragment extends Fragment {

	/**
	 * Shared application object. It supplies the doctor, the user type and the QR base URL, and
	 * holds the activity list that the settings row adds to.
	 */
	private CustomApplcation customApplcation = CustomApplcation.getInstance();
	
	/**
	 * Request code for the scan started from menu row 6. onActivityResult ignores results with any
	 * other code.
	 */
	private static final int REQUEST_CODE = 200;
	
	private ListView doctor_personal_listview;
	/**
	 * Progress dialog shown while a scan result is handled. It is created in onActivityResult, and
	 * SetCode.onPostExecute also dismisses it.
	 */
	private ShowProgressDialog progress;

	private Doctor doctor;

	private CircleImageView doctor_personal_myimage;
	private TextView doctor_personal_name_tv;
	private TextView doctor_personal_title_tv;
	private TextView doctor_personal_hospital_tv;
	private TextView doctorcard;
	private TextView depart;
	private ImageView doctor_personal_qr_image;
	private ImageView title;
	private Bitmap qRBitmap;
	
	/**
	 * Row count for MyAdapter. Positions run from 0 to 9, and positions 4, 7 and 9 are divider
	 * rows.
	 */
	private int listsize =10;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_doctor_personal, container,
				false);
		findview(v);
		setlistenner();
		return v;
	}
	
	@Override
	public void onResume() {
		// getdata must run before setview, because setview reads the doctor and qRBitmap fields
		// that getdata assigns.
		getdata();
		setview();
		super.onResume();
		MobclickAgent.onPageStart("DocotorPersonalScreen"); //统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DocotorPersonalScreen"); 
	}
	private void findview(View v) {
		doctor_personal_myimage = (CircleImageView) v.findViewById(R.id.doctor_personal_myimage);
		doctor_personal_name_tv =(TextView) v.findViewById(R.id.doctor_personal_name_tv);
		doctor_personal_title_tv =(TextView) v.findViewById(R.id.doctor_personal_title_tv);
		doctor_personal_hospital_tv =(TextView) v.findViewById(R.id.doctor_personal_hospital_tv);
		doctorcard=(TextView)v.findViewById(R.id.doctorcard);
		doctor_personal_qr_image = (ImageView) v
				.findViewById(R.id.doctor_personal_qr_image);
		doctor_personal_listview = (ListView) v
				.findViewById(R.id.doctor_personal_listview);
		title =(ImageView) v.findViewById(R.id.title);
		depart=(TextView)v.findViewById(R.id.depart);
	}
	
	private void getdata() {
		doctor = customApplcation.getDoctor();
		String http = customApplcation.getBarcodeDownloadUrl();
		// s is 2 when getType() returns 0 and 1 for any other type.
		int s;
		if (customApplcation.getType()==0) {
			s=2;
		}else {
			s=1;
		}
		// The payload is the base URL, '?', s, ':1::' and the doctor id. With s = 2 and id 57 the
		// text ends in '?2:1::57'. onActivityResult reads the character just before '::' as the
		// kind, so a code built here is read as kind 1.
		String qr =http+"?"+s+":"+1+"::"+doctor.getId();
		// 生成二维码的bitmap
		qRBitmap = CreatQR.createImage(qr);

	}
	
	
	
	private void setview() {
		// 设置医生图片
		if (doctor.getAvatar() != null) {
			// The avatar is loaded only when a URL is present; otherwise the image view keeps its
			// current content.
			ImageLoaderUtils.getInstances().displayImage(doctor.getAvatar(),
					doctor_personal_myimage, null, null);
		}
		// 设置名字
		doctor_personal_name_tv.setText(doctor.getName());
		// 设置医生职称等级 根据grade
		switch (doctor.getGrade()) {
		// Grades 0 to 3 map to the four title strings. Any other grade leaves the title text as it
		// was.
		case 0:
			doctor_personal_title_tv.setText(getString(R.string.doctor_title0));
			break;
		case 1:
			doctor_personal_title_tv.setText(getString(R.string.doctor_title1));
			break;
			
		case 2:
			doctor_personal_title_tv.setText(getString(R.string.doctor_title2));
			break;
		case 3:
			doctor_personal_title_tv.setText(getString(R.string.doctor_title3));
			break;
		}
		
		
		// Hospital and department are filled only when the doctor has a department.
		if (doctor.getDepartment() !=null) {
			// 设置医生所属的医院
			doctor_personal_hospital_tv.setText(doctor.getDepartment().getHospital().getName());
			// 设置科室
			if(doctor.getDepartment().getName().length()>4){
				// Department names longer than four characters are cut to their first four
				// characters plus '...'. A six-character name, for example, shows four characters
				// and then '...'.
				String a = doctor.getDepartment().getName().subSequence(0,4)+"...";
				depart.setText(a);
			}else{
				depart.setText(doctor.getDepartment().getName());
			}
		}
		
		//设置工作编号
		doctorcard.setText(doctor.getDoctorcard());
		
		// 设置二维码
		doctor_personal_qr_image.setImageBitmap(qRBitmap);
		
		
		// 设置listview
		doctor_personal_listview.setAdapter(new MyAdapter());
		// Status 2 shows the certified image, as the layout has it. Any other status shows the
		// authenticationing image.
		if (customApplcation.getDoctor().getStatus() ==2) {
			title.setVisibility(View.VISIBLE);
			title.setImageResource(android.R.drawable.checkbox_on_background);
		}else{
			title.setVisibility(View.VISIBLE);
			title.setImageResource(R.drawable.authenticationing);
		}
	}

	private void setlistenner() {
		doctor_personal_listview
				.setOnItemClickListener(new ListviewItemClickListener());
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A scan that returns no Intent is ignored.
		if (data == null)
			return;
		if (requestCode == REQUEST_CODE) {
			switch (resultCode) {
			// Only RESULT_OK is handled; other result codes fall through with no action.
			case Activity.RESULT_OK:
				progress = ShowProgressDialog
						.getInstance(getActivity());
				progress.show();
				// SCAN_RESULT holds the decoded text of the scanned code.
				String result = data.getStringExtra("SCAN_RESULT");
				System.out.println(result);

				// Only text that contains both '?' and '::' is treated as a code in the format
				// built by getdata. Anything else gets the qr_error toast.
				if (result.contains("?")&& result.contains("::")) {
					//检测扫码类型
					String type2 = result.substring(result.indexOf("::") - 1,result.indexOf("::"));
					System.out.println(type2);
					// type2 is the single character just before the first '::'. Kinds 1 and 4 only
					// show a message, kind 2 submits the code, and any other kind just closes the
					// progress dialog.
					if ("1"
							.equals(type2)) {
						progress.dismiss();
						Toast.makeText(getActivity(), "暂时不能关注！",
								Integer.parseInt(getString(R.string.toast_time)))
								.show();
						
					} else if  ("2"
							.equals(type2)){
						progress.dismiss();
						// type1 is the character right after the first '?', and code is everything
						// after the first '::'. For text ending '?1:2::57', type1 is '1', type2 is
						// '2' and code is '57'.
						String type1 = result.substring(result.indexOf("?")+1,result.indexOf("?")+2);
						System.out.println(type1);
						//扫码出二维码的后台指定的代码
						String code = result.substring(
								result.indexOf("::") + 2,
								result.length());
						new SetCode().execute(code,type1);
						
					}else if ("4"
							.equals(type2)){
						progress.dismiss();
						Toast.makeText(getActivity(),"暂时不能扫码查看病人的病例，此功能正在开发中！",
								Integer.parseInt(getString(R.string.toast_time)))
								.show();
					} else {
						progress.dismiss();
					}
				}else{
					progress.dismiss();
					// Toast durations here are parsed from the toast_time string resource.
					Toast.makeText(getActivity(), R.string.qr_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
				break;

			default:
				break;
			}

		}

	}
	/**
	 * listview适配器
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return listsize;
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
			View v = null;
			ImageView listview_personal_mark = null;
			TextView listview_personal_tv = null;
			// Positions 4, 7 and 9 use the divider layout, which has no icon or text. The switch
			// below has no cases for them, so the mark and text views stay null.
			if (position == 4 || position == 7 || position ==9) {
				v = View.inflate(getActivity(),
						R.layout.listview_personal_itemdriver, null);
			} else {
				v = View.inflate(getActivity(),
						R.layout.listview_personal_center, null);
				listview_personal_mark = (ImageView) v
						.findViewById(R.id.listview_personal_mark);
				listview_personal_tv = (TextView) v
						.findViewById(R.id.listview_personal_tv);
			}

			// Each of positions 0, 1, 2, 3, 5, 6 and 8 gets a fixed icon and label. Their order
			// must match the cases in ListviewItemClickListener.
			switch (position) {
			case 0:
				listview_personal_mark
						.setImageResource(R.drawable.person_authentication);
				listview_personal_tv.setText("申请认证");
				break;
			case 1:
				listview_personal_mark
						.setImageResource(R.drawable.personal_banlance);
				listview_personal_tv.setText("账户余额");
				break;
			case 2:
				listview_personal_mark
						.setImageResource(R.drawable.person_integral);
				listview_personal_tv.setText("可用积分");
				break;
			case 3:
				listview_personal_mark
						.setImageResource(R.drawable.person_mycon);
				listview_personal_tv.setText("我的收藏");
				break;
			
			case 5:
				listview_personal_mark
						.setImageResource(R.drawable.person_setandhelp);
				listview_personal_tv.setText("设置与帮助");
				break;
			case 6:
				listview_personal_mark
						.setImageResource(R.drawable.person_sweep);
				listview_personal_tv.setText("扫一扫");
				break;

			case 8:
				listview_personal_mark
						.setImageResource(R.drawable.person_read);
				listview_personal_tv.setText("使用手册");
				break;
			}
			return v;
		}

	}

	/**
	 * listview的Item的点击事件
	 */
	private class ListviewItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions match the rows in MyAdapter. Taps on divider rows 4, 7 and 9 do nothing.
			switch (position) {
			case 0:
				// Profile editing opens only when the status is 3 or 0. For any other status a
				// toast says the information can no longer be changed.
				if (PersonalFragment.this.customApplcation.getDoctor()
						.getStatus() == 3
						|| PersonalFragment.this.customApplcation
								.getDoctor().getStatus() == 0) {
					Intent intent = new Intent(PersonalFragment.this
							.getActivity(), UpdatePersonalActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "您已经认证，不能修改个人信息",
							2 * 1000).show();
				}
				
				break;
			case 1:
				// The balance screen opens only when the status is 2, the same status that setview
				// marks with the certified icon.
				if (PersonalFragment.this.customApplcation.getDoctor()
						.getStatus() != 2) {
					Toast.makeText(getActivity(), "您未通过认证，暂时不能提现！",
							2 * 1000).show();
				} else {

					Intent intent = new Intent(getActivity(),
							BalanceActivity.class);
					startActivity(intent);

				}
				break;
			case 2:
				Toast.makeText(getActivity(), "此功能正在开发中，尚未开放！",
						4 * 1000).show();
				break;
			case 3:
				Intent intent10 = new Intent(getActivity(), MyCollectionActivity.class);
				startActivity(intent10);
				break;
			case 5:
				
				Intent SetAndHelperIntent = new Intent(getActivity(),SetAndHelpActivity.class);
				// The current activity is added to the application's activity list before settings
				// opens.
				customApplcation.addActivity(getActivity());
				startActivity(SetAndHelperIntent);
				break;
			case 6:
				// Starts the bundled CaptureActivity with the zxing scan action and size extras.
				// The result returns to onActivityResult under REQUEST_CODE.
				Intent intent8 = new Intent();
				// 扫一扫
				intent8.setAction("com.google.zxing.client.android.SCAN");
				intent8.putExtra("CHARACTER_SET", "UTF-8");
				intent8.putExtra("SCAN_WIDTH", 800);
				intent8.putExtra("SCAN_HEIGHT", 600);
				intent8.setClass(getActivity(), CaptureActivity.class);
				startActivityForResult(intent8, REQUEST_CODE);
				break;
			case 8:
				Intent i=new Intent(getActivity(),ActivityWebView.class);
				// ActivityWebView reads the type extra, set here to 1.
				i.putExtra("type", 1);
				startActivity(i);
				break;

			}

		}

	}
	
	/**
	 * 设置邀请码提交
	 */
	private class SetCode extends AsyncTask<String, String, String>{

		/**
		 * Runs on the UI thread with the server reply. The literal 'error' and any unrecognised
		 * code both show validation_failure. The codes '1000016', '1000015' and '0' each select
		 * their own invitation-code toast. Every branch dismisses the progress dialog.
		 */
		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(
						getActivity(),
						R.string.validation_failure,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				// The reply is parsed from JSON into MyReporse, and only its code field is
				// compared.
				MyReporse reporse = gson.fromJson(result,MyReporse.class);
				if ("1000016".equals(reporse.getCode())) {
					progress.dismiss();
					Toast.makeText(
							getActivity(),
							R.string.invitationcode_error_hasfilled,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}else if ("1000015".equals(reporse.getCode())) {
					progress.dismiss();
					Toast.makeText(
							getActivity(),
							R.string.invitationcode_valid_faild,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else if ("0".equals(reporse.getCode())) {
					progress.dismiss();
					Toast.makeText(
							getActivity(),
							R.string.invitationcode_ok,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else {
					progress.dismiss();
					Toast.makeText(
							getActivity(),
							R.string.validation_failure,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the code from the scanned text. It is posted as referrercode to
			// api/invitation/doctorfill with headers built by SetHttpHeader.
			String code = params[0];
			String s = params[1];
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("referrercode", code));
			String path="api/invitation/doctorfill";
			String reporse = HttpConnect.ConnectByNameValuePairSetHeader(nameValuePairs,
					path,SetHttpHeader.header(getActivity()));
			return reporse;
		}
		
	}		

}
