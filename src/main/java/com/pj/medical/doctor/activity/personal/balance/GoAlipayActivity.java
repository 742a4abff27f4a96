/*
 * Collects an Alipay account and holder name for a withdrawal and packs them into a DoctorBankInfo
 * of type 1 with the current doctor's id. That object goes to ExtractionActivity as the
 * serializable extra "doctorBankInfo". The name field is prefilled from the doctor held by
 * CustomApplcation, and both inputs are trimmed and must be non-empty before the next screen
 * opens.
 */
package com.pj.medical.doctor.activity.personal.balance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pj.medical.R;
import com.pj.medical.doctor.bean.DoctorBankInfo;
import com.pj.medical.patient.CustomApplcation;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置_提现页
 *
 */
public class GoAlipayActivity extends FragmentActivity {
	private Button next;
	private EditText alipay,name;
	private ImageView update_patient_return_bt;
	/**
	 * Created once in onCreate and reused, so each successful press of next overwrites this
	 * object's fields before they are serialized into a new intent.
	 */
	private DoctorBankInfo doctorBankInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_alipay);
		findview();
		setview();
		doctorBankInfo = new DoctorBankInfo();
		setlistener();
	}
	
	private void findview(){
		name = (EditText) findViewById(R.id.name);
		alipay = (EditText) findViewById(R.id.alipay);
		next = (Button) findViewById(R.id.next);
		update_patient_return_bt = (ImageView) findViewById(R.id.update_patient_return_bt);
	}
	
	private void setview(){
		// Prefills the holder name from the doctor stored on the application instance; the user
		// can still edit it before submitting.
		name.setText(CustomApplcation.getInstance().getDoctor().getName());
	}
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	private void setlistener(){
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The account is checked first, so with both fields empty only the account message
				// shows; because of trim, whitespace-only input counts as empty.
				if(TextUtils.isEmpty(alipay.getText().toString().trim())){
					Toast.makeText(getApplicationContext(), "支付宝账户不能为空！",2000).show();
				}else if(TextUtils.isEmpty(name.getText().toString().trim())){
					Toast.makeText(getApplicationContext(), "姓名不能为空！",2000).show();
				}else{
					// Type 1 marks an Alipay destination, which the history list renders as 支付宝
					// with the Alipay account.
					doctorBankInfo.setType(1);
					doctorBankInfo.setDoctorId(CustomApplcation.getInstance()
							.getDoctor().getId());
					doctorBankInfo.setAlipayAccount(alipay.getText().toString().trim());
					doctorBankInfo.setName(name.getText().toString().trim());
					
					Intent intent = new Intent(getApplicationContext(), ExtractionActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("doctorBankInfo", doctorBankInfo);
					intent.putExtras(bundle);
					startActivity(intent);
					// Hands this activity to the application instance instead of finishing it, so
					// the form stays behind ExtractionActivity.
					CustomApplcation.getInstance().addActivity(GoAlipayActivity.this);
				}
			}
		});
		
		update_patient_return_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow closes the form without passing anything on.
				finish();
			}
		});
	}
}
