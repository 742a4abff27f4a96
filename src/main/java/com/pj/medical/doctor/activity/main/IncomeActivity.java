/*
 * Shows a doctor's order count and income total for one month. On creation it requests the current
 * month from the monthly income endpoint through the Get task and places an IncomeFragment in the
 * list container. The month picker opens when the String "date" arrives on the EventBus; picking a
 * month posts the Date on the bus and requests that month. A successful reply fills both totals
 * and is posted on the bus as an IncomesReporse.
 */
package com.pj.medical.doctor.activity.main;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePopupWindow;
import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.doctor.bean.IncomesReporse;
import com.pj.medical.doctor.fragment.main.IncomeFragment;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.util.Date;

@SuppressLint("NewApi")
public class IncomeActivity extends FragmentActivity {


	private FrameLayout list;
	private TimePopupWindow pwTime;
	private ShowProgressDialog showprogressdialog;
	private TextView money;
	private TextView totalNUm;
	private ImageView find_doctor_title_return_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income);
		findview();
		// init must run before register, because onEvent uses pwTime as soon as this object is
		// subscribed; onDestroy unregisters it.
		setview();
		init();
		EventBus.getDefault().register(this);
		getdata();
		find_doctor_title_return_bt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				finish();
			}});
	}
	protected void onResume () {  
		super.onResume();  
		MobclickAgent.onResume(this);  
	}  
	protected void onPause () {  
		super.onPause();  
		MobclickAgent.onPause(this);  
	}

	private void getdata()
	{
		// The month is sent as six digits, year then two-digit month, as the month query
		// parameter.
		String month = DateUtils.getFormatDateTime(new Date(), "yyyyMM");
		showprogressdialog = ShowProgressDialog.getInstance(this);

		new Get().execute(month);
	}

	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers every posted String here, but only "date" opens the picker, anchored at
	 * the bottom of the list container.
	 */
	public void onEvent(String m)
	{
		if(m.equals("date"))
		{
			pwTime.showAtLocation(list, Gravity.BOTTOM, 0, 0, new Date());
		}
	}

	private void findview()
	{
		list=(FrameLayout) findViewById(R.id.list);
		money=(TextView) findViewById(R.id.money);
		totalNUm=(TextView) findViewById(R.id.totalNUm);
		find_doctor_title_return_bt=(ImageView) findViewById(R.id.find_doctor_title_return_bt);
	}
	private void setview() {
		android.support.v4.app.FragmentManager fm = getSupportFragmentManager(); 
		android.support.v4.app.FragmentTransaction tx = fm.beginTransaction();     
		tx.replace(R.id.list,new IncomeFragment());   
		tx.commit();
	}

	private void init()
	{
		pwTime = new TimePopupWindow(this,TimePopupWindow.Type.YEAR_MONTH);
		pwTime.setTime(new Date());
		System.out.println("new Date().getYear()"+new Date().getYear());
		// Date.getYear counts years since 1900, so adding 1900 gives the current calendar year as
		// the upper end of the range.
		pwTime.setRange(2015,new Date().getYear() +1900);
		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				// The chosen Date is posted for other bus subscribers; this activity only handles
				// String events.
				EventBus.getDefault().post(date);
				String month = DateUtils.getFormatDateTime(date, "yyyyMM");
				showprogressdialog = ShowProgressDialog.getInstance(IncomeActivity.this);
				new Get().execute(month);

			}
		});
	}
	/**
	 * doInBackground runs the GET off the UI thread and returns the raw body; onPostExecute runs
	 * on the UI thread, so it can dismiss the dialog and set the views.
	 */
	private class Get extends AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
            System.out.println(result);
			// An "error" result from HttpConnect means the request failed; otherwise the body is
			// parsed as MyReporse for code and msg, and again as IncomesReporse only when the code
			// is "0", and the dialog is dismissed on each of the three paths.
			if ("error".equals(result)) {
				showprogressdialog.dismiss();
				Toast.makeText(getApplicationContext(), "获取账单失败！", 4000).show();
			} else {
				MyReporse myReporse = new Gson().fromJson(result,
						MyReporse.class);
				if ("0".equals(myReporse.getCode())) {
					showprogressdialog.dismiss();
					IncomesReporse incomesReporse = new Gson().fromJson(result, IncomesReporse.class);
					totalNUm.setText(incomesReporse.getObject().getTotalOrderNum()+"");
					money.setText(incomesReporse.getObject().getTotalIncome()+"");
					EventBus.getDefault().post(incomesReporse);
				} else {
					showprogressdialog.dismiss();
					if (TextUtils.isEmpty(myReporse.getMsg())) {
						Toast.makeText(getApplicationContext(), "获取账单失败！", 4000).show();
					} else {
						Toast.makeText(getApplicationContext(), myReporse.getMsg(), 4000).show();

					}
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String month = params[0];
			String path = "api/doctoraccount/monthlyIncome?month="+month;
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getApplicationContext()));

			return reporse;
		}
	}

}
