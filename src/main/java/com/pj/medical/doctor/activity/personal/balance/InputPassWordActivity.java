/*
 * Lets a doctor confirm a withdrawal by entering a transaction password. onCreate binds the views,
 * reads the Cashout passed in the intent, fills the payee header from its bank info and wires the
 * two clickable views. Tapping next copies the trimmed password into the Cashout, serializes the
 * whole object with Gson and sends it on a background AsyncTask. The reply's code picks either a
 * success path that calls the application's exit() or an error toast.
 */
package com.pj.medical.doctor.activity.personal.balance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.doctor.bean.Cashout;
import com.pj.medical.doctor.bean.DoctorBankInfo;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class InputPassWordActivity extends FragmentActivity implements View.OnClickListener{

	//头像
	private CircleImageView doctor_image;
	//医生名称
	private TextView name;
	//提示输入的账号：银行卡号或支付宝账号
	private TextView account;
	//判断是银行卡支付或支付宝支付
	private TextView title_tv;
	//下一步按钮
	private Button next;
	//输入的交易密码
	private EditText password;
	//忘记密码按钮
	private TextView forget_password;
	//输入的密码
	private String passwordstr;
	//进度条
	private ShowProgressDialog progressDialog;
	//type：0为银行卡，type：1为支付宝
	private int type;
	//cashout提现信息
	private Cashout cashout;
	/**
	 * Bank or Alipay details taken from the Cashout; their type picks the header and account text.
	 */
	private DoctorBankInfo doctorBankInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_password);
		// Order matters: views must be bound before setview writes into them, and getdata must
		// fill doctorBankInfo before setview reads it.
		findview();
		getdata();
		setview();
		setlistener();
	}
	//统计时长软件开始运行时执行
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
	private void findview() {
		doctor_image=(CircleImageView) findViewById(R.id.doctor_image);
		name=(TextView)findViewById(R.id.name);
		account=(TextView)findViewById(R.id.account);
		title_tv=(TextView)findViewById(R.id.title_tv);
		next=(Button)findViewById(R.id.next);
		password=(EditText)findViewById(R.id.password);
		forget_password=(TextView)findViewById(R.id.forget_password);
	}
	
	private void getdata() {
		// The launching screen must put a Cashout under the key "cashout"; without it the next
		// line throws and the screen cannot open.
		cashout =(Cashout) getIntent().getSerializableExtra("cashout");
		doctorBankInfo=cashout.getDoctorBankInfo();
		CustomApplcation.getInstance().addActivity(this);
	}
	
	
	private void setview() {
		// Type 1 shows the Alipay account and type 0 the card number with the bank name in
		// brackets; any other value leaves both texts as the layout sets them.
		if(doctorBankInfo.getType()==1){
			//支付宝
			title_tv.setText("支付宝支付");
			account.setText(doctorBankInfo.getAlipayAccount());
		
		}else if(doctorBankInfo.getType()==0){
			//银行卡
			title_tv.setText("银行卡支付");
			account.setText(doctorBankInfo.getCardNo()+"\b\b"+"("+doctorBankInfo.getBankName()+")");	
		}
		name.setText(doctorBankInfo.getName());
		// The avatar comes from the logged-in doctor held by the application, not from the bank
		// info, and is loaded only when its URL is non-empty.
		if(!TextUtils.isEmpty(CustomApplcation.getInstance().getDoctor().getAvatar())){
			ImageLoaderUtils.getInstances().displayImage(CustomApplcation.getInstance().getDoctor().getAvatar(), doctor_image, null,null);
		}
	}

	private void setlistener() {
		next.setOnClickListener(this);
		forget_password.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.next:
			passwordstr = password.getText().toString().trim();
			if(TextUtils.isEmpty(passwordstr)){
				Toast.makeText(getApplicationContext(), "密码不能为空！", 1000).show();
			}else{
				// The password travels inside the Cashout, so the request body is the full Cashout
				// JSON with this field set.
				cashout.setCashOutPassword(passwordstr);
				Gson gson=new Gson();
				String json=gson.toJson(cashout);
				// Dismissed in onPostExecute in all three outcomes: a connection error, code "0",
				// and any other code.
				progressDialog=ShowProgressDialog.getInstance(InputPassWordActivity.this);
				progressDialog.show();
				new Set().execute(json);
			}
			break;
		case R.id.forget_password:
			Intent intent=new Intent(getApplicationContext(), AuthenticationActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}


	//提现请求
	private class Set extends AsyncTask<String, String, String>{
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			// HttpConnect's result is compared with the literal "error" to tell a failed
			// connection from a server reply.
			if("error".equals(result)){
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "提现失败", 2000).show();

			}else{
				Gson gson=new Gson();
				MyReporse myReporse=gson.fromJson(result, MyReporse.class);
				// Code "0" is success; any other code shows the server's message, or a generic
				// failure text when that message is empty.
				if("0".equals(myReporse.getCode())){
					progressDialog.dismiss();
					CustomApplcation.getInstance().exit();
					Toast.makeText(getApplicationContext(), "提交成功，您已进入审核状态", 2000).show();
				}else{
					progressDialog.dismiss();
					if(TextUtils.isEmpty(myReporse.getMsg())){
						Toast.makeText(getApplicationContext(), "提现失败", 2000).show();
					}else{
						Toast.makeText(getApplicationContext(), myReporse.getMsg(), 2000).show();
					}
				}	
			}

		}

		@Override
		protected String doInBackground(String... params) {
			String json=params[0];
			String path="api/doctoraccount/cashout";
			String reporse=HttpConnect.ConnectJsonSetHeader(json, path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
	}
}
