/*
 * Adds, edits or deletes one emergency contact, then updates the contact list cached in
 * CustomApplcation. Two int extras from the Intent control the screen. "from" may lock the
 * contact-method spinner to SMS or phone. "type" picks add mode (1) or edit mode (2); edit mode
 * prefills the form from a serialized EmergencyContact. Spinner labels map to codes 0–2, and the
 * form is sent as JSON by AddContactAsyncTask, as a POST when adding or a PUT when editing. Delete
 * sends a DELETE for the edited contact's id. Each task dismisses the progress dialog and closes
 * the screen on server code "0"; on failure it shows a toast instead.
 */
package com.pj.medical.patient.activity.main.visit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.EmergencyContact;
import com.pj.medical.patient.bean.EmergencyContactReporse;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class VisitAddContactActivity extends FragmentActivity implements android.view.View.OnClickListener {
	private ImageView mVisitAddContactReturnButton = null;
	private EditText mAddContactName;
	private EditText mAddContactMobile;
	private Spinner mAddContactRelation;
	private Spinner mAddContactMethod;
	private Button delete_contact;//删除
	private Button add_contact;//保存
	/**
	 * 1 locks the method to SMS, 2 locks it to phone, and -1 (extra missing) leaves it free.
	 */
	private int from;//判断从哪个界面进入
	/**
	 * 1 = add, 2 = edit. Both onPostExecute and doInBackground of AddContactAsyncTask read this
	 * field.
	 */
	private int type;//判断添加或者修改
	private TextView visit_title_tx;//标题
	/**
	 * Filled only in edit mode; the edit path, the in-place update and Delete all read its id.
	 */
	private EmergencyContact emergencyContact;//紧急联系人
	private EmergencyContact contact=new EmergencyContact();
	private ArrayAdapter<String> mRelationAdapter;
	private List<String> relationList=new ArrayList<String>();
	private ArrayAdapter<String> mMethodAdapter;
	private List<String> methodList=new ArrayList<String>();
	private ShowProgressDialog progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_add_contact);
		findview();
		setview();
		setListener();
		// getData runs after setview so that its setSelection calls target spinners whose adapters
		// are already filled.
		getData();
	}
	/**
	 * 初始化控件
	 */
	private void findview() {
		mVisitAddContactReturnButton = (ImageView) this.findViewById(R.id.visit_add_return_bt);
		mAddContactName = (EditText) this.findViewById(R.id.visit_add_contact_name);
		mAddContactMobile = (EditText) this.findViewById(R.id.visit_add_contact_mobile);
		mAddContactRelation = (Spinner) this.findViewById(R.id.visit_add_contact_relation);
		mAddContactMethod = (Spinner) this.findViewById(R.id.visit_add_contact_method);
		delete_contact = (Button) this.findViewById(R.id.delete_contact);
		add_contact = (Button) this.findViewById(R.id.add_contact);
        visit_title_tx=(TextView) findViewById(R.id.visit_title_tx);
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
	/**
	 * 设置监听
	 */
	private void setListener() {
		mVisitAddContactReturnButton.setOnClickListener(this);
		add_contact.setOnClickListener(this);
		delete_contact.setOnClickListener(this);
		
		mAddContactRelation.setPrompt("关系");
        mAddContactRelation.setSelection(0);
        mAddContactRelation.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()  
        	    {  
        	        public void onItemSelected(AdapterView<?> av, View v, int position, long id)  
        	        {  
        	        	
        	        }  
        	        public void onNothingSelected(AdapterView<?> av)  
        	        {  
        	            String sInfo = "请选择关系！";  
        	            Toast.makeText(getApplicationContext(), sInfo, Toast.LENGTH_LONG).show();
        	        }  
        	    }  
        	);
        
        mAddContactMethod.setPrompt("联系方式");
        mAddContactMethod.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()  
        {  
            public void onItemSelected(AdapterView<?> av, View v, int position, long id)  
            {  
            	 
            }  
            public void onNothingSelected(AdapterView<?> av)  
            {  
                String sInfo = "请选择联系方式！";  
                Toast.makeText(getApplicationContext(), sInfo, Toast.LENGTH_LONG).show();
            }  
        }  
    );
	}
	
	/**
	 * 获取数据
	 */
	private void getData() {
		Intent intent=getIntent();
		from=intent.getIntExtra("from", -1);
		type=intent.getIntExtra("type", -1);
		// The spinner positions used here match the order in methodList: 0 is 短信, 1 is 电话.
		if (from==1) {
			mAddContactMethod.setSelection(0);
			mAddContactMethod.setClickable(false);
		}else if (from==2) {
			mAddContactMethod.setSelection(1);
			mAddContactMethod.setClickable(false);
		}
		if (type==1) {
			// Delete needs emergencyContact, which only edit mode supplies, so the button is
			// hidden when adding.
			delete_contact.setVisibility(View.INVISIBLE);
		}else if (type==2) {
			emergencyContact=(EmergencyContact) intent.getSerializableExtra("emergencyContact");
			System.out.println("emergencyContact"+emergencyContact);
			mAddContactName.setText(emergencyContact.getName());
			mAddContactMobile.setText(emergencyContact.getMobile());
			// The stored relationship and type ints are used directly as spinner positions. This
			// works because the list order in setview matches the codes assigned in onClick.
			mAddContactRelation.setSelection(emergencyContact.getRelationship());
			mAddContactMethod.setSelection(emergencyContact.getType());
			visit_title_tx.setText("修改联系人");
		}
			
	}

	/**
	 * 设置控件
	 */
	private void setview() {
		// List order matters: each label's position equals the numeric code sent to the server.
		relationList.add("家人");
		relationList.add("朋友");
		relationList.add("其他");
		mRelationAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, relationList);
		mRelationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
		mAddContactRelation.setAdapter(mRelationAdapter);
		
		methodList.add("短信");
		methodList.add("电话");
		methodList.add("短信和电话");
		mMethodAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, methodList);
		mMethodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
		mAddContactMethod.setAdapter(mMethodAdapter);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.visit_add_return_bt:
			finish();
			break;
		case R.id.add_contact:
			//姓名
			String name = mAddContactName.getText().toString().trim();
			//电话
			String mobile = mAddContactMobile.getText().toString().trim();
			//关系
			String relationship = mAddContactRelation.getSelectedItem().toString().trim();
			//方式
			String type = mAddContactMethod.getSelectedItem().toString().trim();
			//判断输入框
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(getApplicationContext(), "姓名不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(mobile)) {
				Toast.makeText(getApplicationContext(), "电话不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			// The labels are turned back into code strings, for example 朋友 becomes "1" and 短信和电话
			// becomes "2". The local String named type hides the int field type only inside this
			// case.
			if ("家人".equals(relationship)) {
				relationship="0";
			}else if ("朋友".equals(relationship)) {
				relationship="1";
			}else if ("其他".equals(relationship)) {
				relationship="2";
			}
			if ("短信".equals(type)) {
				type="0";
			}else if ("电话".equals(type)) {
				type="1";
			}else if ("短信和电话".equals(type)) {
				type="2";
			}
			// The dialog is dismissed on every path through AddContactAsyncTask.onPostExecute.
			progress=ShowProgressDialog.getInstance(this);
			progress.show();
			new AddContactAsyncTask().execute(new String[]{name,mobile,relationship,type});
			break;
		case R.id.delete_contact:
			progress=ShowProgressDialog.getInstance(this);
			progress.show();
			// No parameters are passed; the task reads the id from emergencyContact.
			new Delete().execute(new String[]{});
			break;
		default:
			break;
		}
	}
	
	/**
	 * 添加紧急联系人
	 */
	private class AddContactAsyncTask extends AsyncTask<String, String,String>{

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			// "error" marks a failed request; anything else is parsed as an
			// EmergencyContactReporse.
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "添加紧急联系人失败！", Toast.LENGTH_SHORT).show();
			}else{
			Gson gson=new Gson();
			EmergencyContactReporse reporse = gson.fromJson(result, EmergencyContactReporse.class);
			// Code "0" means success. The cached contact list is created if absent, and the
			// contact returned by the server is appended to it. In edit mode the old cached
			// entry, matched by id, is removed first, so an edited contact moves to the end.
			if ("0".equals(reporse.getCode())) {
				EmergencyContact contact=reporse.getObject();
				List<EmergencyContact> list=new ArrayList<EmergencyContact>();
				if (CustomApplcation.getInstance().getEmergencyContacts()!=null) {
					 list = CustomApplcation.getInstance().getEmergencyContacts();
				}
				// This reads the int field type, since the shadowing String exists only inside
				// onClick.
				if (type == 2) {
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getId().equals(emergencyContact.getId())) {
							list.remove(i);
							break;
						}
					}
				}
				list.add(contact);
				CustomApplcation.getInstance().setEmergencyContacts(list);
				progress.dismiss();
				finish();
			}else{
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "添加紧急联系人失败！", Toast.LENGTH_SHORT).show();
			}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String path=null;
			// The int field type chooses the endpoint: adding goes to the collection path, editing
			// goes to the contact's own path.
			if (type==1) {
				path="api/emergency";
			}else if (type == 2) {
				path="api/emergency/"+emergencyContact.getId();
			}			
			String name=params[0];
			String mobile=params[1];
			String relationship=params[2];
			String type1=params[3];
			EmergencyContact contact=new EmergencyContact();
			// In edit mode the existing object is changed and sent, so its id and any fields not
			// on the form go with it. In add mode a new object is built.
			if (emergencyContact!=null) {
				contact=emergencyContact;
			}
			contact.setMobile(mobile);
			contact.setName(name);
			// The spinners hold only the three labels each, so onClick always passes "0", "1" or
			// "2" here.
			contact.setRelationship(Integer.parseInt(relationship));
			contact.setType(Integer.parseInt(type1));
			Gson gson=new Gson();
			String json = gson.toJson(contact);
			String reporse=null;
			if (type==1) {
				//添加紧急联系人
				reporse = HttpConnect.ConnectJsonSetHeader(json, path, SetHttpHeader.header(getApplicationContext()));
			}else if (type == 2) {
				//修改紧急联系人
				// The cached list is updated in onPostExecute only after the server succeeds.
				// Edit sends a PUT to the contact's own path, api/emergency/<id>.
				reporse = HttpConnect.connectByput(json, path, SetHttpHeader.header(getApplicationContext()));
			
			}
			return reporse;
		}
	}
	
	/**
	 * 删除联系人
	 *
	 */
	private class Delete extends AsyncTask<String, String, String>{
		@Override
		protected void onPostExecute(String result) {
			// Failure handling matches AddContactAsyncTask: "error" or a nonzero code shows a
			// toast and keeps the screen open.
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "删除紧急联系人失败！", Toast.LENGTH_SHORT).show();
			}else{
			Gson gson = new  Gson();
			MyReporse reporse = gson.fromJson(result, MyReporse.class);
			if("0".equals(reporse.getCode())){
				List<EmergencyContact> emergent=new ArrayList<EmergencyContact>();
				emergent=CustomApplcation.getInstance().getEmergencyContacts();
				// Removes only the first cached entry whose id equals the deleted contact's id. It
				// edits the list returned by getEmergencyContacts in place and calls no setter
				// afterwards.
				for (int i = 0; i < emergent.size(); i++) {
					EmergencyContact emergencyContact2=emergent.get(i);
					if (emergencyContact2.getId().equals(emergencyContact.getId())) {
						emergent.remove(i);
						break;
					}
				}
				progress.dismiss();
				finish();
			}else{
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "删除紧急联系人失败！", Toast.LENGTH_SHORT).show();
			}
			}
			super.onPostExecute(result);
		}
		@Override
		protected String doInBackground(String... params) {
			// The request has no body; the contact is named only by the id in the path.
			String path="api/emergency/"+emergencyContact.getId();
			String reporse=HttpConnect.connectByDelete(path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
		
	}
}
