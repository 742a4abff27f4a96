/*
 * Lists the user's coupons as images in a pull-to-refresh list, paged by a running offset. Loading
 * starts in onCreate and again on each pull: pulling down reloads from offset 0 and replaces the
 * list, pulling up requests the next page from the current offset and appends it. Both tasks store
 * the loaded count back into the static offset and refresh MyAdapter, which reads lisCoupons
 * directly. Failures, shown as the "error" string or a non-"0" code, only show a toast.
 */
package com.pj.medical.patient.activity.personal;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.bean.Coupons;
import com.pj.medical.patient.bean.CouponsReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

// 健康卡
public class HealthCardActivity extends Activity {
	private ShowProgressDialog progress;
	private PullToRefreshListView health_card_listview;
	private ImageView health_card_return_bt;// 返回
	private List<Coupons> lisCoupons = new ArrayList<Coupons>();
	/**
	 * Static, so it is shared by every instance of this activity. After each successful load it
	 * holds the number of coupons shown, which is the offset sent for the next page.
	 */
	private static int offset = 0;
	private MyAdapter myAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_card);
		getdata();
		findview();
		init();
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

	/**
	 * Mode.BOTH enables pulling down and pulling up. The (true, false) proxy sets the header
	 * labels and (false, true) the footer labels.
	 */
	private void init() {
		health_card_listview.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = health_card_listview
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));
		ILoadingLayout endLabels = health_card_listview.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));
	}

	/**
	 * Called before findview, yet onPostExecute runs on the main thread only after onCreate
	 * returns, by which time the list view and adapter are set.
	 */
	private void getdata() {
		progress = ShowProgressDialog.getInstance(this);
		progress.show();
		new GetHealthCard().execute();
	}

	private void findview() {
		health_card_listview = (PullToRefreshListView) findViewById(R.id.health_card_listview);
		health_card_return_bt = (ImageView) findViewById(R.id.health_card_return_bt);
	}

	private void setAdapter() {
		myAdapter = new MyAdapter();
		health_card_listview.setAdapter(myAdapter);
	}

	private void setlistener() {
		health_card_listview.setOnRefreshListener(new RefreshListener());
		health_card_return_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HealthCardActivity.this.finish();
			}
		});
	}

	/**
	 * 从头获取数据
	 */
	private class GetHealthCard extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// A full reload always starts from the first page.
			offset = 0;
			String path = "api/coupons/listUserCoupons?offset=" + offset;
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

		protected void onPostExecute(String result) {
			System.out.println(result);
			// Ends the refresh animation before the result is checked, so a failed request also
			// stops the spinner.
			health_card_listview.onRefreshComplete();
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(
						getApplicationContext(),
						R.string.get_data_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				CouponsReporse couponsReporse = gson.fromJson(result,
						CouponsReporse.class);
				if ("0".equals(couponsReporse.getCode())) {
					// lisCoupons is then replaced by the response's list. The adapter reads the
					// field on every call, so it sees the new list.
					lisCoupons.clear();
					lisCoupons = couponsReporse.getObject();
					// E.g. 10 coupons loaded gives offset 10, so the next pull-up requests
					// "offset=10".
					offset = lisCoupons.size();
					myAdapter.notifyDataSetChanged();
					health_card_listview.onRefreshComplete();
					progress.dismiss();
				} else {
					progress.dismiss();
					Toast.makeText(
							getApplicationContext(),
							R.string.get_data_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}

			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 上拉 下拉更新
	 */
	private class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		/**
		 * Pull down starts over, and pull up loads the next page.
		 */
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetHealthCard().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetHealthCard2().execute();
		}

	}

	private class GetHealthCard2 extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Uses the offset from the last successful load and does not reset it.
			String path = "api/coupons/listUserCoupons?offset=" + offset;
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

		protected void onPostExecute(String result) {
			System.out.println(result);
			health_card_listview.onRefreshComplete();
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(
						getApplicationContext(),
						R.string.get_data_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				CouponsReporse couponsReporse = gson.fromJson(result,
						CouponsReporse.class);
				if ("0".equals(couponsReporse.getCode())) {
					// Appends the new page; offset then grows by the page size, e.g. 10 plus 10
					// makes 20.
					lisCoupons.addAll(couponsReporse.getObject());
					offset = lisCoupons.size();
					myAdapter.notifyDataSetChanged();
					health_card_listview.onRefreshComplete();
					progress.dismiss();
				} else {
					progress.dismiss();
					Toast.makeText(
							getApplicationContext(),
							R.string.get_data_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}

			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Only getCount and getView carry data; getItem returns null and getItemId returns 0 for every
	 * position.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lisCoupons.size();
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
			// Inflates a new row on each call without using convertView, then loads the coupon's
			// image URL into it.
			View v = View.inflate(getApplicationContext(),
					R.layout.listview_health_card, null);
			ImageView health_card_list = (ImageView) v
					.findViewById(R.id.health_card_list);
			Coupons coupons = lisCoupons.get(position);
			ImageLoaderUtils.getInstances().displayImage(
					coupons.getImageurl(), health_card_list, null, null);
			return v;
		}

	};
}
