/*
 * Builds the patient's personal center: a header with avatar, name, login name, balance, points
 * and a QR code of the user's own code, above a menu list whose rows open other screens.
 * onCreateView must run first: it fills textlists and creates the adapter, which onStart and
 * onEvent then update with the current point total. Picking the scan row opens a QR scanner, and
 * onActivityResult parses the scanned text. That text either follows a doctor through PayAttention
 * or submits an invitation code through SetCode. Both tasks share the progress dialog that
 * onActivityResult opens.
 */
package com.pj.medical.patient.fragment.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.client.android.CaptureActivity;
import com.pj.medical.R;
import com.pj.medical.activity.OpinionActivity;
import com.pj.medical.activity.personal.SetAndHelpActivity;
import com.pj.medical.community.activity.MyCollectionActivity;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.activity.personal.HealthCardActivity;
import com.pj.medical.patient.activity.personal.HealthWalletActivity;
import com.pj.medical.patient.activity.personal.JiFenActivity;
import com.pj.medical.patient.activity.personal.MyDoctorActivity;
import com.pj.medical.patient.activity.personal.MyInviteActivity;
import com.pj.medical.patient.activity.personal.MyOrderActivity;
import com.pj.medical.patient.activity.personal.UserInfoActivity;
import com.pj.medical.patient.bean.FollowReporse;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.bean.UserProfile;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.CreatQR;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心的碎片
 */
public class PersonalCenterFragment extends Fragment {
	private CustomApplcation customApplcation;
	private ListView personal_center_listview;
	private ImageView personnal_uer_image, personal_qr_image;
	private CircleImageView personnal_uer_image1;
	private MyAdapter myAdapter;
	/**
	 * Menu texts read by MyAdapter. Index 0 holds the point total and is rewritten in place, while
	 * the remaining ten entries are fixed labels. The adapter maps list rows onto these indexes,
	 * so the order of entries matters.
	 */
	private  List<String> textlists = new ArrayList<String>();
	/**
	 * Request code for the scanner; onActivityResult acts only on results carrying this value.
	 */
	private static final int REQUEST_CODE = 200;
	private TextView account_balance_tv, integral_tv;
	private UserProfile userProfile;
	private RelativeLayout to_my_jifen;
	private TextView mname,loginname;
	private RelativeLayout myinfo;
	private String imageurl;
	/**
	 * Display name of the current user, set in setview; the invite row also uses it as an extra
	 * key.
	 */
	private String name;
	/**
	 * Created when a scan succeeds and closed by onActivityResult or by whichever request task it
	 * starts.
	 */
	private ShowProgressDialog progress;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_personal_center,
				container, false);
		
		// The adapter reads textlists, so getdata must fill the list before setadpater attaches
		// the adapter.
		findview(v);
		getdata();
		setadpater();
		setOnlistener();
		// Registration here pairs with unregister in onDestroy, so string events reach onEvent
		// while the fragment exists.
		EventBus.getDefault().register(this);
		return v;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing: the start in onResume pairs with the end in onPause under the
		// same page name.
		MobclickAgent.onPageStart("UserPersonalScreen");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserPersonalScreen");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
/**
 * eventbus 接收积分修改的通知
 */
	public void onEvent(String event) {
		// Only this event string triggers a refresh; any other string posted on the bus is
		// ignored. Row 1 of the list shows index 0, so this redraw updates the visible point
		// total.
		if ("UserProfileReporse".equals(event)) {
			textlists.set(0, CustomApplcation.getInstance().getUserProfile().getTotalpoint()+"");
				myAdapter.notifyDataSetChanged();
			}
	}
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, after onCreateView, so the header, QR code and points are reloaded
		// each time the screen comes back into view.
		setview();
		textlists.set(0, CustomApplcation.getInstance().getUserProfile().getTotalpoint()+"");
		myAdapter.notifyDataSetChanged();
	}

	private void findview(View v) {
		personal_center_listview = (ListView) v
				.findViewById(R.id.personal_center_listview);

		personnal_uer_image = (ImageView) v
				.findViewById(R.id.personnal_uer_image);
		account_balance_tv = (TextView) v
				.findViewById(R.id.account_balance_tv);
		integral_tv = (TextView) v.findViewById(R.id.integral_tv);
		to_my_jifen = (RelativeLayout) v.findViewById(R.id.to_my_jifen);
		personnal_uer_image1 = (CircleImageView) v.findViewById(R.id.personnal_uer_image1);
		mname = (TextView) v.findViewById(R.id.name);
		loginname = (TextView) v.findViewById(R.id.loginname);
		myinfo = (RelativeLayout) v.findViewById(R.id.myinfo);
		personal_qr_image = (ImageView) v.findViewById(R.id.personal_qr_image);
	}

	/**
	 * 获得数据
	 */
	private void getdata() {
		customApplcation = CustomApplcation.getInstance();
		// Stored as text because the adapter puts each entry straight into a TextView.
		textlists.add(customApplcation.getUserProfile().getTotalpoint()+"");
		textlists.add("我的收藏");
		textlists.add("我的订单");
		textlists.add("我的医生");
		textlists.add("健康钱包");
		textlists.add("健康商城");
		textlists.add("健康卡包");
		textlists.add("设置与帮助");
		textlists.add("意见反馈");
		textlists.add("推荐有奖");
		textlists.add("扫一扫");

	}
	private void setview() {
		// Balance, points and QR code are always set, but the avatar, name and login name are
		// filled only when a second user record exists. Without that record those views keep their
		// earlier contents.
		userProfile = customApplcation.getUserProfile();
		account_balance_tv.setText(String.valueOf(userProfile.getMoney()));
		integral_tv.setText(String.valueOf(userProfile.getTotalpoint()));
		if(customApplcation.getUser_2()!=null){
		imageurl = customApplcation.getUser_2().getAvatar();
		name = customApplcation.getUser_2().getName();
		// An empty or missing avatar URL leaves both avatar views untouched.
		if(imageurl!=null&&!"".equals(imageurl)){
		ImageLoaderUtils.getInstances().displayImage(imageurl, personnal_uer_image, null, null);
    	ImageLoaderUtils.getInstances().displayImage(imageurl, personnal_uer_image1, null, null);
		}
		// Names longer than eight characters show the first eight plus "***". For example, a
		// ten-character name becomes eight characters followed by "***". No name shows none.
		if(name!=null&&name.length()>8){
			mname.setText(name.subSequence(0, 8)+"***");
		}else{
			mname.setText(name);
		}		
		loginname.setText(customApplcation.getUser_2().getLoginname());}
    	
		
		String http = customApplcation.getBarcodeDownloadUrl();
		// Scanned text has the form address?type1:type2::code. Here type1 is "1" and type2 is "2",
		// so when another user scans this image, onActivityResult takes the invitation-code branch
		// and sends this user's self code.
		String qr = http+"?"+1+":"+2+"::"+customApplcation.getUserProfile().getSelfcode();
		Bitmap qRBitmap = CreatQR.createImage(qr);
        personal_qr_image.setImageBitmap(qRBitmap);
	}

	private void setadpater() {

		myAdapter = new MyAdapter();
		personal_center_listview.setAdapter(myAdapter);
	}

	private void setOnlistener() {
		personal_center_listview
				.setOnItemClickListener(new ListViewOnItemListener());
		// The points header opens the same screen as list row 1.
		to_my_jifen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getActivity(), JiFenActivity.class);
				startActivity(intent);
			}
		});
		myinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UserInfoActivity.class);
				startActivity(intent);
			}
		});
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			
			// Adds five divider rows to the eleven entries, giving sixteen rows numbered 0 to 15.
			return textlists.size() + 5;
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
			// Divider rows sit at these five positions. Every other row shows textlists at its
			// position minus the number of dividers at or before it. For example, row 7 has
			// dividers 0, 2 and 6 before it, so it shows index 4, the wallet label, and row 15
			// subtracts 5 to show index 10, the scan label.
			if (position == 0 || position == 2 || position == 6
					|| position == 10 || position == 14) {
				v = View
						.inflate(getActivity(),
								R.layout.listview_personal_itemdriver, null);
			} else {
				// A new view is inflated on every call, because convertView is never reused.
				v = View.inflate(getActivity(),
						R.layout.listview_personal_center, null);
				TextView listview_personal_tv = (TextView) v
						.findViewById(R.id.listview_personal_tv);
				ImageView listview_personal_mark = (ImageView) v
						.findViewById(R.id.listview_personal_mark);
				TextView listview_personal_tv2 = (TextView) v
						.findViewById(R.id.listview_personal_tv2);
				switch (position) {
				case 1:
					listview_personal_mark
							.setImageResource(R.drawable.healthy_currency);

					// Points row: position 1 minus one divider gives index 0.
					listview_personal_tv.setText(textlists.get(position - 1));
					listview_personal_tv.setBackgroundColor(Color.rgb(255, 178,
							28));
					listview_personal_tv.setTextColor(Color.rgb(255, 255, 255));

					int length = String.valueOf(textlists.get(position - 1))
							.length();
					// Width grows with the text at 30 pixels per character; a total of "120" gives
					// a 3 × 30 = 90 pixel label.
					int whte = length * 30;
					listview_personal_tv.setWidth(whte);
					listview_personal_tv2.setVisibility(View.VISIBLE);
					listview_personal_tv2.setText("积分，去完成任务获得更多");
					break;
				case 3:
					listview_personal_mark
							.setImageResource(R.drawable.my_collection);
					// Rows 3 to 5 follow two dividers (0 and 2), so they subtract 2 and show
					// indexes 1 to 3.
					listview_personal_tv.setText(textlists
							.get(position - 2));
					break;
				case 4:
					listview_personal_mark
							.setImageResource(R.drawable.my_order_person);
					listview_personal_tv.setText(textlists
							.get(position - 2));

					break;
				case 5:
					listview_personal_mark
							.setImageResource(R.drawable.my_docotr_person);
					listview_personal_tv.setText(textlists
							.get(position - 2));

					break;
				case 7:
					listview_personal_mark
							.setImageResource(R.drawable.health_wallet);
					// Rows 7 to 9 follow three dividers, so they show indexes 4 to 6.
					listview_personal_tv.setText(textlists
							.get(position - 3));

					break;
				case 8:
					listview_personal_mark
							.setImageResource(R.drawable.health_mall);
					listview_personal_tv.setText(textlists
							.get(position - 3));
					break;
				case 9:
					listview_personal_mark
							.setImageResource(R.drawable.health_card);
					listview_personal_tv.setText(textlists
							.get(position - 3));
					break;
				case 11:
					listview_personal_mark
							.setImageResource(R.drawable.setandhelp);
					// Rows 11 to 13 follow four dividers, so they show indexes 7 to 9.
					listview_personal_tv.setText(textlists
							.get(position - 4));
					break;
				case 12:
					listview_personal_mark
							.setImageResource(R.drawable.opinion);
					listview_personal_tv.setText(textlists
							.get(position - 4));

					break;
				case 13:
					listview_personal_mark
							.setImageResource(R.drawable.recommended_award);
					listview_personal_tv.setText(textlists
							.get(position - 4));

					break;
				case 15:
					listview_personal_mark
							.setImageResource(R.drawable.sweep_code_image);
					listview_personal_tv.setText(textlists
							.get(position - 5));
					break;

				default:
					break;
				}

			}
			return v;
		}

	}

	private class ListViewOnItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// These positions match MyAdapter's rows. Divider positions fall to the default case
			// and do nothing.
			switch (position) {
			case 1:
				Intent intent = new Intent(getActivity(), JiFenActivity.class);
				startActivity(intent);
				break;
			case 3:
				Intent myCollectionIntent = new Intent(getActivity(),
						MyCollectionActivity.class);
				// The collection screen receives type 1 as an extra.
				myCollectionIntent.putExtra("type", 1);
				startActivity(myCollectionIntent);
				break;
			case 4:
				Intent myOrderIntent = new Intent(getActivity(),
						MyOrderActivity.class);
				startActivity(myOrderIntent);
				break;
			case 5:
				Intent mydocotrIntent = new Intent(getActivity(),
						MyDoctorActivity.class);
				startActivity(mydocotrIntent);
				break;
			case 7:
				Intent healthWalletIntent = new Intent(getActivity(),
						HealthWalletActivity.class);
				startActivity(healthWalletIntent);
				break;
			case 8:
				// The mall row opens no screen; it only shows a not-yet-available message.
				Toast.makeText(
						getActivity(),
						"此功能正在开发中，尚未开放！",
						4000).show();
				
				break;
			case 9:

				Intent healthCardIntent = new Intent(getActivity(),
						HealthCardActivity.class);
				startActivity(healthCardIntent);
				break;
			case 11:
				Intent SetAndHelperIntent = new Intent(getActivity(),
						SetAndHelpActivity.class);
				// The host activity is handed to the application's addActivity before the settings
				// screen opens.
				customApplcation.addActivity(getActivity());
				startActivity(SetAndHelperIntent);
				break;
			case 12:
				Intent opinionIntent = new Intent(getActivity(),
						OpinionActivity.class);
				startActivity(opinionIntent);
				break;
			case 13:
				Intent myInviteIntent = new Intent(getActivity(),
						MyInviteActivity.class);
				myInviteIntent.putExtra(name, "");
				startActivity(myInviteIntent);
				break;
			case 15:
				// Starts the scanner for a result, with its character set and frame size passed as
				// extras. The scanned text comes back through onActivityResult under REQUEST_CODE.
				Intent intent1 = new Intent();
				intent1.setAction("com.google.zxing.client.android.SCAN");
				intent1.putExtra("CHARACTER_SET", "UTF-8");
				intent1.putExtra("SCAN_WIDTH", 800);
				intent1.putExtra("SCAN_HEIGHT", 600);
				intent1.setClass(getActivity(), CaptureActivity.class);
				startActivityForResult(intent1, REQUEST_CODE);
				break;

			default:
				break;
			}

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String type1 = null;
		String type2 = null;
		// A cancelled scan or a result without data returns here, before any dialog is shown.
		// Other request codes and non-OK results also leave the dialog unopened.
		if (data == null)
			return;
		// 扫描结果格式：地址?类型1:类型2::编码
		switch (requestCode) {
		case REQUEST_CODE:
			switch (resultCode) {
			case Activity.RESULT_OK:
				progress = ShowProgressDialog.getInstance(getActivity());
				progress.show();
				String result = data.getStringExtra("SCAN_RESULT");
				System.out.println(result);
				if(result.contains("?")&&result.contains("::")){
					// type2 is the single character just before "::". In "a?2:1::D7", type2 is
					// "1", type1 (the character after "?") is "2", and the code after "::" is
					// "D7".
					CharSequence type_2 = result.subSequence(result.indexOf("::")-1, result.indexOf("::"));
					type2 = type_2+"";
					System.out.println(type2);
					// type2 "1" with type1 "2" means the code holds a doctor id to follow. type2
					// "1" with any other type1, or with no user to follow for, only closes the
					// dialog.
					if("1".equals(type2)){
						CharSequence type_1 = result.subSequence(result.indexOf("?")+1, result.indexOf("?")+2);
						type1 = type_1+"";
						System.out.println(type1);
						if("2".equals(type1)&&customApplcation.getUser_2()!=null){
							// Everything after "::" is sent as the doctor id, together with the
							// current user's id, in the JSON body for the follow request.
							CharSequence code_1 = result.subSequence(result.indexOf("::")+2, result.length());
							String doctorid = code_1+"";
							org.json.JSONObject jsonObject = new org.json.JSONObject();
							try {
								jsonObject.put("doctorid", doctorid);
								jsonObject.put("userid", customApplcation.getUser_2().getId());
								String json = jsonObject.toString();
								new PayAttention().execute(json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							progress.dismiss();
						}
					}else if("2".equals(type2)){
						// The dialog closes before the invitation request starts, so SetCode's
						// later dismiss calls find it already closed.
						progress.dismiss();
						CharSequence type_1 = result.subSequence(result.indexOf("?")+1, result.indexOf("?")+2);
						type1 = type_1+"";
						System.out.println(type1);
						CharSequence code_1 = result.subSequence(result.indexOf("::")+2, result.length());
						String code = code_1+"";
						// The scanned code goes to SetCode as the first parameter and type1 as the
						// second.
						new SetCode().execute(code,type1);
								
					}else{
						progress.dismiss();
						// The toast length is read from a string resource, so that resource must
						// hold an integer text, or parseInt throws.
						Toast.makeText(getActivity(), R.string.qr_error, Integer.parseInt(getString(R.string.toast_time))).show();
					}
								
				}else{
					progress.dismiss();
					// Text without both "?" and "::" is rejected as an invalid QR code.
					Toast.makeText(getActivity(), R.string.qr_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}			
				break;
			}
			break;
		}
	}

	private class SetCode extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPostExecute(String result) {
			// The screen was left while the request ran: nothing is left to show the answer on.
			if(!isAdded()){
				return;
			}
			System.out.println(result);
			// "error" is the failure value HttpConnect returns, and an empty reply fails the same
			// way. Any other text is parsed as JSON.
			if("error".equals(result)||TextUtils.isEmpty(result)){
				progress.dismiss();
				Toast.makeText(getActivity(), R.string.validation_failure, Integer.parseInt(getString(R.string.toast_time))).show();
			}else{
				Gson gson = new Gson();
				MyReporse reporse = gson.fromJson(result, MyReporse.class);
				// Reply codes: "1000016" means an invitation code was already filled in, "1000015"
				// means validation failed, and "0" means success. Any other code shows the generic
				// validation failure.
				if("1000016".equals(reporse.getCode())){
					progress.dismiss();
					Toast.makeText(getActivity(), R.string.invitationcode_error_hasfilled, Integer.parseInt(getString(R.string.toast_time))).show();
				}else if("1000015".equals(reporse.getCode())){
					progress.dismiss();
					Toast.makeText(getActivity(), R.string.invitationcode_valid_faild, Integer.parseInt(getString(R.string.toast_time))).show();
				}else if("0".equals(reporse.getCode())){
					progress.dismiss();
					Toast.makeText(getActivity(), R.string.invitationcode_ok, Integer.parseInt(getString(R.string.toast_time))).show();
				}else{
					progress.dismiss();
					Toast.makeText(getActivity(), R.string.validation_failure, Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String code = params[0];
			String type1 = params[1];
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();		
				// Only the scanned code is posted, as a form field with the request headers from
				// SetHttpHeader.
				nameValuePairs.add(new BasicNameValuePair("referrercode", code));		
			String path = "api/invitation/userfill";
			String reporse = HttpConnect.ConnectByNameValuePairSetHeader(nameValuePairs, path, SetHttpHeader.header(getActivity()));
			return reporse;
		}
	};
	private class PayAttention extends AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String result) {
			// The screen was left while the request ran: nothing is left to show the answer on.
			if(!isAdded()){
				return;
			}
			System.out.println(result);
			// Only "error" is treated as a transport failure here; any other reply is parsed as a
			// follow response.
			if("error".equals(result)){
				progress.dismiss();
				Toast.makeText(getActivity(),R.string.get_error,Integer.parseInt(getString(R.string.toast_time))).show();
			}else{
				Gson gson = new Gson();
				FollowReporse reporses = gson.fromJson(result, FollowReporse.class);
				if("0".equals(reporses.getCode())){
					progress.dismiss();
					Toast.makeText(getActivity(),R.string.fllow_ok,Integer.parseInt(getString(R.string.toast_time))).show();
				}else{
					progress.dismiss();
					// On a non-zero code, the server's own message is shown as the toast text.
					Toast.makeText(getActivity(),reporses.getMsg(),Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String json = params[0];
			String path = "api/follow";
			// Posts the JSON body holding doctorid and userid to the follow endpoint, with the
			// same headers as the invitation request.
			String reporse = HttpConnect.ConnectJsonSetHeader(json, path,SetHttpHeader.header(getActivity())); 
			return reporse;
		}
	};
}
