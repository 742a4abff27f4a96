/*
 * Shows the app-wide emergency contacts in two ListViews, one for SMS contacts and one for phone
 * contacts, and opens VisitAddContactActivity to add or edit them. onCreate binds the views,
 * attaches one MyAdapter to each list and registers the listeners. onStart then refills both
 * backing lists from CustomApplcation, so changes made in the add/edit screen show on return. The
 * adapters and item listeners hold the same list objects that getdata clears and refills in place,
 * so those lists are never reassigned. The SMS button allows an add while there are fewer than 5
 * SMS contacts, and the phone button only while there are no phone contacts.
 */
package com.pj.medical.patient.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.activity.main.visit.VisitAddContactActivity;
import com.pj.medical.patient.bean.EmergencyContact;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class EmergencyContactActivity extends FragmentActivity implements
		View.OnClickListener{

	private RelativeLayout sms_re;
	private RelativeLayout phone_re;
	private ListView sms_list;
	private ListView phone_list;

	/**
	 * Shared by reference with myAdapter and the SMS ItemClickListener, and refilled in place by
	 * getdata rather than replaced; phonelist is shared the same way with myAdapter1.
	 */
	private  List<EmergencyContact> smslist=new ArrayList<EmergencyContact>();
	private  List<EmergencyContact> phonelist=new ArrayList<EmergencyContact>();
	private MyAdapter myAdapter;
	private MyAdapter myAdapter1;
	private ImageView emergency_contact_title_return_bt;
	
	@Override
	protected void onCreate(Bundle arg0) {

		super.onCreate(arg0);
		setContentView(R.layout.activity_emergency_contact);
		findview();
		setAdapter();
		setlistener();
	}

	protected void onResume() {
		super.onResume();
		/**
		 * 友盟统计
		 */
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		/**
		 * 友盟统计
		 */
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		// Runs on every start, including the return from the add/edit screen, so both lists hold
		// the latest contacts before the screen shows.
		getdata();
		super.onStart();
	}

	/**
	 * 获取紧急联系人list
	 */
	private void getdata() {
		List<EmergencyContact> lists=CustomApplcation.getInstance().getEmergencyContacts();
		smslist.clear();
		phonelist.clear();
		// A contact of type 2 goes into both lists, type 0 only into SMS and type 1 only into
		// phone; any other type goes into neither. Example: types [0, 2, 1] give an smslist of 2
		// and a phonelist of 2.
		for (EmergencyContact tt:lists) {
			if (tt.getType()==0||tt.getType()==2) {
				smslist.add(tt);
			}
			if (tt.getType()==1||tt.getType()==2) {
				phonelist.add(tt);
			}
		}
	
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) sms_list
				.getLayoutParams();
		// The height grows by 500 px per SMS contact and is capped at 700, so one contact gives
		// 500 and two or more give 700; no contacts gives height 0.
		linearParams.height = smslist.size()*500;
		if (linearParams.height>700) {
			linearParams.height=700;
		}
		sms_list.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件

		// Both adapters read the refilled lists through shared references, so notifying is enough
		// to redraw them.
		myAdapter.notifyDataSetChanged();
		myAdapter1.notifyDataSetChanged();
	}
	

	/**
	 * 找到view
	 */
	private void findview() {
		sms_re=(RelativeLayout) findViewById(R.id.sms_re);
		phone_re=(RelativeLayout) findViewById(R.id.phone_re);
		sms_list = (ListView) findViewById(R.id.sms_list);
		phone_list=(ListView) findViewById(R.id.phone_list);
		emergency_contact_title_return_bt = (ImageView) findViewById(R.id.emergency_contact_title_return_bt);

	}
	/**
	 * 注册监听器
	 */
	private void setlistener() {
		sms_re.setOnClickListener(this);
		phone_re.setOnClickListener(this);
		sms_list.setOnItemClickListener(new ItemClickListener(smslist));
		phone_list.setOnItemClickListener(new ItemClickListener(phonelist));
		emergency_contact_title_return_bt.setOnClickListener(this);
	}
	/**
	 * 设置adpter
	 */
	private void setAdapter() {
		myAdapter=new MyAdapter(smslist);
		sms_list.setAdapter(myAdapter);
		myAdapter1=new MyAdapter(phonelist);
		phone_list.setAdapter(myAdapter1);

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emergency_contact_title_return_bt:
			finish();
			break;
		case R.id.sms_re://短信
			// The limit of 5 counts contacts of type 0 and type 2, since both sit in smslist.
			if (smslist.size()<5) {
				Intent intent=new Intent(getApplicationContext(),VisitAddContactActivity.class);
				intent.putExtra("from", 1);//来自紧急联系人---短信
				intent.putExtra("type", 1);//添加
				startActivity(intent);//添加短信紧急联系人
			}else {
				Toast.makeText(getApplicationContext(), "短信紧急联系人只能有5个", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.phone_re://电话
			

			// The single allowed phone contact may also be a type 2 contact that is already shown
			// in the SMS list.
			if (phonelist.size()<1) {
				Intent intent1=new Intent(getApplicationContext(),VisitAddContactActivity.class);
				intent1.putExtra("from", 2);//来自紧急联系人---电话
				intent1.putExtra("type", 1);//添加
				startActivity(intent1);//添加电话紧急联系人
			}else {
				Toast.makeText(getApplicationContext(), "电话紧急联系人只能有1个", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}
	/**
	 * 适配器
	 */
	public class MyAdapter extends BaseAdapter{
			/**
			 * The same list instance the activity refills, so getCount sees its current size on
			 * each refresh.
			 */
			private List<EmergencyContact> lists;
		public MyAdapter(List<EmergencyContact> lists){
			this.lists=lists;
		}
		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// A fresh row is inflated on every call; the recycled view in arg1 is not reused.
			View v=View.inflate(getApplicationContext(),R.layout.listview_concact, null);
			TextView concact_name=(TextView) v.findViewById(R.id.concact_name);
			TextView concact_phone=(TextView) v.findViewById(R.id.concact_phone);
			TextView concact_ship=(TextView) v.findViewById(R.id.concact_ship);
			CircleImageView concact_ima=(CircleImageView) v.findViewById(R.id.concact_ima);
			EmergencyContact contact=lists.get(arg0);
			concact_name.setText(contact.getName());
			concact_phone.setText(contact.getMobile());
			// Relationship codes 0, 1 and 2 map to the family, friend and other labels; any other
			// code leaves concact_ship with the layout's own text.
			switch (contact.getRelationship()) {
			case 0:
				concact_ship.setText(R.string.person_relationship_famlly);
				break;
			case 1:
				concact_ship.setText(R.string.person_relationship_friend);
				break;
			case 2:
				concact_ship.setText(R.string.person_relationship_other);
				break;

			default:
				break;
			}
			return v;
		}
		
	}
	/**
	 * 监听listview的item
	 */
		public class ItemClickListener implements AdapterView.OnItemClickListener{
			/**
			 * Given the same list as the matching adapter, so the clicked position arg2 picks the
			 * contact shown in that row.
			 */
			private List<EmergencyContact> list;
		
			
			public ItemClickListener(List<EmergencyContact> list) {
				super();
				this.list = list;
				
			}



			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			
				System.out.println(list);
				EmergencyContact contact=list.get(arg2);
				System.out.println(contact);
				
				Intent intent=new Intent(getApplicationContext(),VisitAddContactActivity.class);
				Bundle extras=new Bundle();
				// The contact is passed as a Serializable and type 2 opens the edit mode; unlike
				// the add paths in onClick, no "from" extra is set.
				extras.putSerializable("emergencyContact",contact);
				intent.putExtras(extras);
				intent.putExtra("type", 2);//修改紧急联系人
				startActivity(intent);
			}
			
		}
}
