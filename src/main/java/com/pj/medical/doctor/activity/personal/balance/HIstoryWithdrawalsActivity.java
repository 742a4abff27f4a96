/*
 * Shows the doctor's cash-out history in a pull-to-refresh list fed by pages from
 * api/doctoraccount/historycashoutlog. GetData resets offset to 0 and replaces the list. GetData2
 * requests from the current offset and appends. Both then set offset to the list size, so the next
 * pull-up continues where the list ends. The first load runs GetData behind a progress dialog,
 * pull-down runs GetData and pull-up runs GetData2. Each response is parsed first as MyReporse for
 * code and msg, then, on code "0" with a non-null object, as DoctorCashOutLogsReporse for the
 * entries. MyAdapter reads doctorCashOutLogs directly, so each change is followed by
 * notifyDataSetChanged.
 */
package com.pj.medical.doctor.activity.personal.balance;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.doctor.bean.DoctorBankInfo;
import com.pj.medical.doctor.bean.DoctorCashOutLog;
import com.pj.medical.doctor.bean.DoctorCashOutLogsReporse;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class HIstoryWithdrawalsActivity extends FragmentActivity {
	private PullToRefreshListView history_listview;
	private ImageView Occupation_return_bt;
	/**
	 * Backing list for MyAdapter. GetData swaps in the list from the response, while GetData2
	 * appends to the current one.
	 */
	private List<DoctorCashOutLog> doctorCashOutLogs = new ArrayList<>();
	private MyAdapter myAdapter;
	/**
	 * Static, so both values are shared by every instance of this activity. Offset is the count of
	 * records already held and the start of the next page, and limit fixes the page size at 20.
	 */
	private static int offset = 0, limit = 20;
	private ShowProgressDialog progress;// 等待进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_withdrawals);
		findview();
		init();
		setAdapter();
		getdata();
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
		history_listview = (PullToRefreshListView) findViewById(R.id.history_listview);
		Occupation_return_bt = (ImageView) findViewById(R.id.Occupation_return_bt);
	}

	private void setAdapter() {
		myAdapter = new MyAdapter();
		history_listview.setAdapter(myAdapter);
	}

	private void getdata() {
		// getdata runs in onCreate before setlistener, so progress is assigned before any pull can
		// start a task that dismisses it.
		progress = ShowProgressDialog.getInstance(this);
		progress.show();
		new GetData().execute();
	}

	private void setlistener() {
		history_listview.setOnRefreshListener(new RefreshListener());
		
		Occupation_return_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class GetData extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// Resetting here makes a pull-down always request the first page, offset=0&limit=20,
			// however far the list had been extended.
			offset = 0;
			String path = "api/doctoraccount/historycashoutlog?offset="
					+ offset + "&limit=" + limit;
			// The result is compared with "error" in onPostExecute to detect a failed request.
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			// Closed on every outcome, so a failure does not leave the dialog or spinner up.
			history_listview.onRefreshComplete();
			progress.dismiss();
			if ("error".equals(result)) {
				Toast.makeText(HIstoryWithdrawalsActivity.this.getApplicationContext(),
						"获取历史提现数据失败", 2000).show();
			} else {
				Gson gson = new Gson();
				MyReporse myReporse = gson.fromJson(result, MyReporse.class);
				// Code "0" means success. Any other code shows the server's msg, or a fixed
				// failure text when msg is empty.
				if ("0".equals(myReporse.getCode())) {
					// With a null object the list and offset are left unchanged.
					if (myReporse.getObject() != null) {
						DoctorCashOutLogsReporse doctoraccountReporse = gson
								.fromJson(result, DoctorCashOutLogsReporse.class);
						// The old list is emptied and then the field is pointed at the list from
						// the response.
						doctorCashOutLogs.clear();
						doctorCashOutLogs = doctoraccountReporse
								.getObject();
						// After a first page of 20 entries offset becomes 20, so the next pull-up
						// asks for offset=20&limit=20.
						offset = doctorCashOutLogs.size();
						myAdapter.notifyDataSetChanged();
					}
				} else {
					if (TextUtils.isEmpty(myReporse.getMsg())) {
						Toast.makeText(getApplicationContext(),
								"获取历史提现数据失败", 2000).show();
					} else {
						Toast.makeText(getApplicationContext(),
								myReporse.getMsg(), 2000).show();
					}
				}
			}
			super.onPostExecute(result);
		}
	}
	private class GetData2 extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// Uses offset as left by the last successful load, so the request starts after the
			// entries already shown.
			String path = "api/doctoraccount/historycashoutlog?offset="
					+ offset + "&limit=" + limit;
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			// Closed on every outcome, so a failure does not leave the dialog or spinner up.
			history_listview.onRefreshComplete();
			progress.dismiss();
			if ("error".equals(result)) {
				Toast.makeText(HIstoryWithdrawalsActivity.this.getApplicationContext(),
						"获取历史提现数据失败", 2000).show();
			} else {
				Gson gson = new Gson();
				MyReporse myReporse = gson.fromJson(result, MyReporse.class);
				if ("0".equals(myReporse.getCode())) {
					if (myReporse.getObject() != null) {
						DoctorCashOutLogsReporse doctoraccountReporse = gson
								.fromJson(result, DoctorCashOutLogsReporse.class);
						// Appends rather than replaces; with 20 entries held and 15 returned,
						// offset becomes 35.
						doctorCashOutLogs
								.addAll(doctoraccountReporse.getObject());
						offset = doctorCashOutLogs.size();
						myAdapter.notifyDataSetChanged();
					}
				} else {
					if (TextUtils.isEmpty(myReporse.getMsg())) {
						Toast.makeText(getApplicationContext(),
								"获取历史提现数据失败", 2000).show();
					} else {
						Toast.makeText(getApplicationContext(),
								myReporse.getMsg(), 2000).show();
					}
				}
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Builds each row from doctorCashOutLogs by position. getItem and getItemId return null and 0,
	 * so callers cannot use them to look up entries.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return doctorCashOutLogs.size();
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
			// A new row is inflated on every call and convertView is not reused.
			View view = View.inflate(getApplicationContext(),
					R.layout.listview_history_withdrawals, null);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView create_time = (TextView) view.findViewById(R.id.create_time);
			TextView type = (TextView) view.findViewById(R.id.type);
			TextView card = (TextView) view.findViewById(R.id.card);
			TextView money = (TextView) view.findViewById(R.id.money);
			TextView satues = (TextView) view.findViewById(R.id.satues);
			
			DoctorCashOutLog doctorCashOutLog = doctorCashOutLogs.get(position);
			DoctorBankInfo doctorBankInfo = doctorCashOutLog.getDoctorBankInfo();
			name.setText(doctorBankInfo.getName());
			create_time.setText(doctorCashOutLog.getOperateTime());
			money.setText(doctorCashOutLog.getValue() + "金币");
			
			// Type 0 shows the bank name with the card number in parentheses and type 1 shows the
			// Alipay account. Any other type leaves both views with the layout's default text,
			// since the row is freshly inflated.
			if(doctorBankInfo.getType() == 0){
				type.setText("银行卡");
				card.setText(doctorBankInfo.getBankName() + "(" + doctorBankInfo.getCardNo() + ")");
			}else if(doctorBankInfo.getType() == 1){
				type.setText("支付宝");
				card.setText(doctorBankInfo.getAlipayAccount());
			}
			
			// Status 0 reads as under review, 1 as completed and 2 as rejected; any other value
			// keeps the layout's default text.
			switch (doctorCashOutLog.getStatus()) {
			case 0:
				satues.setText("审核中");
				break;
			case 1:
				satues.setText("已完成");
				break;
			case 2:
				satues.setText("审核不通过");
				break;
			}
			
			return view;
		}
		
	}
	
	/**
	 * Maps the two pull gestures to the two loaders: pull-down reloads from the first page and
	 * pull-up fetches the next page.
	 */
	private class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetData().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetData2().execute();
		}
	}
	
	private void init() {
		// BOTH enables pulling from the top and the bottom, so both callbacks in RefreshListener
		// can fire.
		history_listview.setMode(PullToRefreshBase.Mode.BOTH);

		// The (true, false) proxy labels the header shown on pull-down and the (false, true) proxy
		// labels the footer shown on pull-up. Only the pull labels differ between the two ends.
		ILoadingLayout startLabels = history_listview
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));

		ILoadingLayout endLabels = history_listview.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));
	}
}
