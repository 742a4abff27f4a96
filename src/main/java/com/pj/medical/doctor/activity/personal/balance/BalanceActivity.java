/*
 * Shows a doctor's balance and a pull-to-refresh list of withdrawal accounts (bank cards and
 * Alipay), both fetched from api/doctoraccount/index. onCreate looks up the views, sets the list
 * labels, adapter and listeners, and every onStart runs a full load that shows a progress dialog,
 * replaces the list and writes the balance into the app-wide doctor record. Pulling down reloads
 * from offset 0 and pulling up appends the next page. All three load tasks share the static offset
 * and limit and the doctorBankInfos list that MyAdapter reads. Tapping a row, the Alipay or bank
 * rows, the history button or the question link opens another screen.
 */
package com.pj.medical.doctor.activity.personal.balance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.activity.ActivityWebView;
import com.pj.medical.doctor.bean.DoctorBankInfo;
import com.pj.medical.doctor.bean.DoctoraccountObject;
import com.pj.medical.doctor.bean.DoctoraccountReporse;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.DoctorSecretInfo;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class BalanceActivity extends FragmentActivity {

	private TextView balance_tv;
	private PullToRefreshListView balance_listview;
	private ImageView city_title_return_bt;
	private RelativeLayout alipay_rl;
	private RelativeLayout bank_rl;
	private TextView question;
	private Button history;
	private List<DoctorBankInfo> doctorBankInfos = new ArrayList<DoctorBankInfo>();
	/**
	 * Static, so the paging position is shared by every instance of this screen; full loads reset
	 * it to 0 and each successful load sets it to the list size, which the next pull-up sends as
	 * its offset.
	 */
	private static int offset = 0;
	/**
	 * Page size sent with every request; e.g. after a first page of 10 entries offset is 10, and a
	 * pull-up asks for offset=10&limit=10.
	 */
	private static int limit = 10;
	private MyAdapter myAdapter;
	private DoctoraccountObject doctoraccountObject;
	/**
	 * Copied from the latest successful response; after a full load a value of 0 brings up the
	 * set-password prompt.
	 */
	private int hasSetCashOutPassword;
	private double money;
	/**
	 * Created by getdata before each full load; the pull-down task also dismisses it when it
	 * finishes.
	 */
	private ShowProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_balance);
		// findview must run first, because init, setview, setAdapter and setlistener all use the
		// views it assigns.
		findview();
		init();
		setview();
		setAdapter();
		setlistener();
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
	@Override
	protected void onStart() {
		super.onStart();
		// Loading here rather than in onCreate refreshes the balance and accounts each time the
		// screen comes back to the front, e.g. after returning from GoAlipayActivity or
		// GoBankActivity.
		getdata();
	}
	/**
	 * 获取数据
	 */
	private void getdata() {
		progress = ShowProgressDialog.getInstance(this);
		progress.show();
		// The task's onPostExecute dismisses the dialog on success, on an "error" result and on a
		// non-zero code alike.
		new GetDoctoraccountIndex().execute();
	}

	/**
	 * 获取控件
	 */
	private void findview() {

		balance_tv = (TextView) findViewById(R.id.balance_tv);
		balance_listview = (PullToRefreshListView) findViewById(R.id.balance_listview);
		city_title_return_bt = (ImageView) findViewById(R.id.city_title_return_bt);
		alipay_rl = (RelativeLayout) findViewById(R.id.alipay_rl);
		bank_rl = (RelativeLayout) findViewById(R.id.bank_rl);
		question = (TextView) findViewById(R.id.question);
		history = (Button) findViewById(R.id.history);
	}

	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		myAdapter = new MyAdapter();
		balance_listview.setAdapter(myAdapter);
	}

	/**
	 * 界面初始化
	 */
	private void setview() {
		// The question link keeps its layout visibility unless the doctor's status is 2.
		if (CustomApplcation.getInstance().getDoctor().getStatus() == 2) {
			question.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 数据初始化
	 */
	private void init() {
		// BOTH enables pull-down, which RefreshListener maps to a full reload, and pull-up, which
		// it maps to loading the next page.
		balance_listview.setMode(PullToRefreshBase.Mode.BOTH);
		// The arguments (true, false) select the header labels shown while pulling down.
		ILoadingLayout startLabels = balance_listview.getLoadingLayoutProxy(
				true, false);

		// 下拉状态，默认是下拉刷新
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));
		// 下拉的时候显示的文本
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		// 松开的时候显示的数据
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));

		// The arguments (false, true) select the footer labels shown while pulling up.
		ILoadingLayout endLabels = balance_listview.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));// 刚好上拉的状态
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 上拉时显示的数据
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));// 松开时显示的数据
	}

	/**
	 * 设置监听
	 */
	private void setlistener() {
		balance_listview.setOnRefreshListener(new RefreshListener());
		city_title_return_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		alipay_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						GoAlipayActivity.class);
				startActivity(intent);
			}
		});
		bank_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						GoBankActivity.class);
				startActivity(intent);

			}
		});
		balance_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The adapter index is position minus one, because the pull-to-refresh list counts
				// its header row before the first entry. The chosen account is passed whole as a
				// Serializable extra to the withdrawal form.
				DoctorBankInfo doctorBankInfo = doctorBankInfos
						.get(position - 1);
				Intent intent = new Intent(getApplicationContext(),
						ExtractionActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("doctorBankInfo", doctorBankInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		question.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BalanceActivity.this,
						ActivityWebView.class);
				intent.putExtra("type", 4);
				startActivity(intent);
			}
		});
		history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						HIstoryWithdrawalsActivity.class);
				startActivity(intent);

			}
		});
	}

	/**
	 * 第一次获取数据
	 * 
	 */
	private class GetDoctoraccountIndex extends
			AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			// Resetting offset makes this task always request the first page, whatever earlier
			// pull-ups left in it.
			offset = 0;
			String path = "api/doctoraccount/index?offset=" + offset + "&limit="
					+ limit;
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			// A result of "error" from HttpConnect is handled as a failed request.
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "获取数据失败", 2000).show();
			} else {
				Gson gson = new Gson();
				DoctoraccountReporse reporse = gson.fromJson(result,
						DoctoraccountReporse.class);
				// Code "0" marks success; any other code gets the same failure toast.
				if ("0".equals(reporse.getCode())) {
					// The list is replaced by the response's list rather than refilled. MyAdapter
					// reads the field on every call, so it picks up the new list.
					doctorBankInfos.clear();
					doctoraccountObject = reporse.getObject();
					// 获取列表
					doctorBankInfos = doctoraccountObject.getDoctorBankInfos();
					// 判断是否设置了提现密码
					hasSetCashOutPassword = doctoraccountObject
							.getHasSetCashOutPassword();
					// 获取余额
					money = doctoraccountObject.getMoney();
					// offset becomes the number of entries just received, so the next pull-up
					// starts after them.
					offset = doctorBankInfos.size();
					balance_tv.setText(String.valueOf(money));
					//保存医生个人信息
					DoctorSecretInfo doctorinfo = CustomApplcation.getInstance()
							.getDoctor().getInfo();
					// Only this full load stores the balance in the app-wide doctor info, which
					// ExtractionActivity checks amounts against. If info is null, the balance is
					// not stored and the doctor is saved back unchanged.
					if(doctorinfo!=null){
						doctorinfo.setMoney(money);
					}
					Doctor doctor = CustomApplcation.getInstance().getDoctor();
					doctor.setInfo(doctorinfo);
					CustomApplcation.getInstance().setDoctor(doctor);
					myAdapter.notifyDataSetChanged();
					progress.dismiss();
					// 0 means no withdrawal password is set. Because this task runs from onStart,
					// the prompt appears on every return to the screen until one is set, unless
					// the screen was left meanwhile.
					if (hasSetCashOutPassword == 0 && !isFinishing()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								BalanceActivity.this);
						builder.setMessage("您还没有设置提现密码，是否设置");
						builder.setTitle("设置密码");
						builder.setPositiveButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Only status 2 opens AuthenticationActivity; any other
										// status closes the dialog and shows a toast saying the
										// password cannot be set until verification is approved.
										if (CustomApplcation.getInstance()
												.getDoctor().getStatus() == 2) {
											Intent intent = new Intent(
													getApplicationContext(),
													AuthenticationActivity.class);
											startActivity(intent);
										} else {
											dialog.dismiss();
											Toast.makeText(
													getApplicationContext(),
													"您的认证信息还没有审核通过，暂时无法设置提现密码",
													4000).show();
										}
									}
								});
						builder.setNegativeButton("否",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}

				} else {
					progress.dismiss();
					Toast.makeText(getApplicationContext(), "获取数据失败", 2000)
							.show();
				}
			}
		}

	}

	/**
	 * 下拉刷新
	 * 
	 */
	private class GetDoctoraccountIndex1 extends
			AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			// Sends the same first-page request as the full load, but its result neither updates
			// the app-wide doctor info nor shows the password prompt.
			offset = 0;
			String path = "api/doctoraccount/index?offset=" + offset + "&limit="
					+ limit;
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			if ("error".equals(result)) {
				progress.dismiss();
				// onRefreshComplete runs on every outcome; otherwise the header would stay in its
				// refreshing state.
				balance_listview.onRefreshComplete();
				Toast.makeText(getApplicationContext(), "获取数据失败", 2000).show();
			} else {
				Gson gson = new Gson();
				DoctoraccountReporse reporse = gson.fromJson(result,
						DoctoraccountReporse.class);
				if ("0".equals(reporse.getCode())) {
					doctorBankInfos.clear();
					doctoraccountObject = reporse.getObject();
					// 获取列表
					doctorBankInfos = doctoraccountObject.getDoctorBankInfos();
					// 判断是否设置了提现密码
					hasSetCashOutPassword = doctoraccountObject
							.getHasSetCashOutPassword();
					// 获取余额
					money = doctoraccountObject.getMoney();
					offset = doctorBankInfos.size();
					balance_tv.setText(String.valueOf(money));
				
					myAdapter.notifyDataSetChanged();
					balance_listview.onRefreshComplete();
					progress.dismiss();
				} else {
					progress.dismiss();
					balance_listview.onRefreshComplete();
					Toast.makeText(getApplicationContext(), "获取数据失败", 2000)
							.show();
				}
			}
		}

	}

	/**
	 * 上拉加载更多
	 * 
	 */
	private class GetDoctoraccountIndex2 extends
			AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			// offset is not reset here, so this requests the page after the entries already shown.
			String path = "api/doctoraccount/index?offset=" + offset + "&limit="
					+ limit;
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			if ("error".equals(result)) {
				// No progress dialog belongs to this path, so only the refresh footer is closed.
				balance_listview.onRefreshComplete();
				Toast.makeText(getApplicationContext(), "获取数据失败", 2000).show();
			} else {
				Gson gson = new Gson();
				DoctoraccountReporse reporse = gson.fromJson(result,
						DoctoraccountReporse.class);
				if ("0".equals(reporse.getCode())) {
					
					doctoraccountObject = reporse.getObject();
					// 获取列表
					doctorBankInfos.addAll(doctoraccountObject.getDoctorBankInfos());
					// 判断是否设置了提现密码
					hasSetCashOutPassword = doctoraccountObject
							.getHasSetCashOutPassword();
					// 获取余额
					money = doctoraccountObject.getMoney();
					offset = doctorBankInfos.size();
					balance_tv.setText(String.valueOf(money));
					myAdapter.notifyDataSetChanged();
					balance_listview.onRefreshComplete();
				} else {
					balance_listview.onRefreshComplete();
					Toast.makeText(getApplicationContext(), "获取数据失败", 2000)
							.show();
				}
			}
		}

	}

	/**
	 * 适配器
	 * 
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows whichever list doctorBankInfos currently refers to.
			return doctorBankInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns null; the row click reads doctorBankInfos directly instead of calling
			// getItem.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {

			DoctorBankInfo doctorBankInfo = doctorBankInfos.get(position);
			// A fresh row is inflated on every call; the recycled view argument is not reused.
			View v = View.inflate(getApplicationContext(),
					R.layout.listview_account_number, null);
			TextView name = (TextView) v.findViewById(R.id.name);
			TextView cardNo = (TextView) v.findViewById(R.id.cardNo);
			ImageView alipay_image = (ImageView) v
					.findViewById(R.id.alipay_image);
			name.setText(doctorBankInfo.getName());
			// Types other than 0 and 1 show only the account name.
			switch (doctorBankInfo.getType()) {
			case 0:// 银行
				// Shows the bank name, two backspace characters, then the first four characters of
				// the card number in parentheses; e.g. bank B and card 6222001 give "B\b\b(6222)".
				// substring needs a card number of at least four characters.
				cardNo.setText(doctorBankInfo.getBankName()+"\b\b"+"("+doctorBankInfo.getCardNo().substring(0, 4)+")");
				alipay_image.setImageResource(R.drawable.unionpay);
				break;
			case 1:// 支付宝
				cardNo.setText(doctorBankInfo.getAlipayAccount());
				break;
			}
			return v;
		}
	}

	/**
	 * 刷新监听
	 * 
	 *
	 */
	private class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Pull-down runs a full reload that starts again from offset 0.
			new GetDoctoraccountIndex1().execute();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			 // Pull-up appends the page that starts at the current offset.
			 new GetDoctoraccountIndex2().execute();

		}

	}
}
