/*
 * Collects bank-card withdrawal details (holder name, card number, bank and branch) and requires
 * each trimmed field to be non-empty. The values are packed into a DoctorBankInfo of type 0 with
 * the current doctor's id and passed to ExtractionActivity under the key "doctorBankInfo". The
 * holder name is prefilled from the doctor stored on CustomApplcation. The trimmed inputs are
 * cached in fields at the start of each click, and a fresh DoctorBankInfo is built only when every
 * check passes.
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
public class GoBankActivity extends FragmentActivity {
	private Button next;
	private EditText bank, name, card, bank_info;
	private ImageView update_patient_return_bt;
	private DoctorBankInfo doctorBankInfo;
	/**
	 * Trimmed snapshots of the four inputs, refreshed at the start of every next-button click and
	 * read by the checks and setters in that same click.
	 */
	private String nameStr,cardStr, bankStr, bank_infoStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_bank);
		findview();
		setview();
		setlistener();
	}
	
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

	private void findview() {
		name = (EditText) findViewById(R.id.name);
		card = (EditText) findViewById(R.id.card);
		bank = (EditText) findViewById(R.id.bank);
		bank_info = (EditText) findViewById(R.id.bank_info);
		next = (Button) findViewById(R.id.next);
		update_patient_return_bt = (ImageView) findViewById(R.id.update_patient_return_bt);
	}

	private void setview() {
		name.setText(CustomApplcation.getInstance().getDoctor().getName());
	}

	private void setlistener() {

		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All four fields are read before any check, so validation and the object below
				// see the same values.
				nameStr = name.getText().toString().trim();
				cardStr = card.getText().toString().trim();
				bankStr = bank.getText().toString().trim();
				bank_infoStr = bank_info.getText().toString().trim();
				// Checks run in the order name, card, bank, branch and only the first empty one is
				// reported; for example, an empty card and an empty branch show just the card
				// message.
				if(TextUtils.isEmpty(nameStr)){
					Toast.makeText(getApplicationContext(), "姓名不能为空", 2000).show();
				}else if(TextUtils.isEmpty(cardStr)){
					Toast.makeText(getApplicationContext(), "银行卡号不能为空", 2000).show();
				}else if(TextUtils.isEmpty(bankStr)){
					Toast.makeText(getApplicationContext(), "开户行不能为空", 2000).show();
				}else if(TextUtils.isEmpty(bank_infoStr)){
					Toast.makeText(getApplicationContext(), "支行信息不能为空", 2000).show();
				}else{
					
					// A new object for each submission keeps values from an earlier attempt out of
					// the extras.
					doctorBankInfo = new DoctorBankInfo();
					// Type 0 marks a bank card, which the history list renders as 银行卡 with
					// bankName(cardNo).
					doctorBankInfo.setType(0);
					doctorBankInfo.setDoctorId(CustomApplcation.getInstance()
							.getDoctor().getId());
					// Re-reads and trims the name field, giving the same text already held in
					// nameStr.
					doctorBankInfo.setName(name.getText().toString().trim());
					doctorBankInfo.setCardNo(cardStr);
					doctorBankInfo.setBankName(bankStr);
					doctorBankInfo.setBranchBank(bank_infoStr);
					
					Intent intent = new Intent(getApplicationContext(), ExtractionActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("doctorBankInfo", doctorBankInfo);
					intent.putExtras(bundle);
					startActivity(intent);
					// Hands this activity to the application instance rather than finishing it, so
					// it stays behind ExtractionActivity.
					CustomApplcation.getInstance().addActivity(GoBankActivity.this);
				}
			}
		});

		update_patient_return_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
