/*
 * Shows the signed-in user's followed doctors in a pull-to-refresh list that is fetched page by
 * page from api/follow. onCreate finds the views, sets up both refresh directions, attaches the
 * adapter and starts a full load. Pulling down reloads from offset 0, and pulling up appends the
 * next page starting at the current list size. The static offset and the follows list are shared
 * by both loading tasks and the adapter. Each row's delete button sends a DELETE for that follow
 * and, on success, reloads the whole list.
 */
package com.pj.medical.patient.activity.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.DeleteRepose;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.Follow;
import com.pj.medical.patient.bean.FollowsReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.ImageLoaderUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MyFollowActivity extends FragmentActivity implements
		View.OnClickListener {
	private ProgressDialog progressDialog;
	private PullToRefreshListView my_doctor_listview;
	private ListView listView;
	private ImageView my_doctor_title_return_bt;
	private TextView my_doctor_title_tx;
	private Myadpater myAdapter;
	/**
	 * Count of follows already loaded, sent as the offset of the next request; for example, after
	 * a first page of 10, a pull-up requests offset=10. Being static, it is shared by every
	 * instance of this activity.
	 */
	private static int offset = 0;

	/**
	 * The adapter and the click handlers read through this field on each call, because a full
	 * reload replaces the list object rather than filling it.
	 */
	private List<Follow> follows = new ArrayList<Follow>();
	/**
	 * Set in getdata from the launching intent (-1 when absent) and only passed on to
	 * DoctorInfoActivity.
	 */
	private int myDoctor;

	/**
	 * The call order matters: the adapter must exist before setadapter attaches it, and findview
	 * and setadapter must run before init and listener use the views they assign.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_doctor);
		myAdapter = new Myadpater();
		findview();
		init();
		setadapter();
		getdata();
		listener();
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

	private void findview() {
		my_doctor_listview = (PullToRefreshListView) findViewById(R.id.my_doctor_listview);
		my_doctor_title_return_bt = (ImageView) findViewById(R.id.my_doctor_title_return_bt);
		my_doctor_title_tx = (TextView) findViewById(R.id.my_doctor_title_tx);
		my_doctor_title_tx.setText(getString(R.string.my_follow));
	}

	private void getdata() {
		progressDialog = ProgressDialog.show(MyFollowActivity.this,
				getString(R.string.load), getString(R.string.loading));
		new GetMyDoctorAsyncTask().execute();

		myDoctor = getIntent().getIntExtra("myDoctor", -1);

	}

	private void setadapter() {
		listView = my_doctor_listview.getRefreshableView();
		listView.setAdapter(myAdapter);
	}

	private void listener() {
		my_doctor_listview
				.setOnRefreshListener(new ListviewOnRefreshListener());
		my_doctor_title_return_bt.setOnClickListener(this);
		// getItem returns null, so the doctor is taken straight from follows rather than through
		// the adapter.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(),
						DoctorInfoActivity.class);
				intent.putExtra("fromwhere", 5);
				intent.putExtra("myDoctor", myDoctor);

				// The first data row arrives as position 1 and maps to follows index 0.
				Bundle bundle = new Bundle();
				// position is offset by the pull-to-refresh header
				bundle.putSerializable("doctor", follows.get(position - 1)
						.getDoctor());
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
	}

	private void init() {
		// BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
		// onPullUpToRefresh in ListviewOnRefreshListener.
		my_doctor_listview.setMode(PullToRefreshBase.Mode.BOTH);
		// The flags (true, false) select only the header labels; the later call with (false, true)
		// selects only the footer labels.
		ILoadingLayout startLabels = my_doctor_listview.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = my_doctor_listview.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));// 上拉达到一定距离时，显示的提示

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_doctor_title_return_bt:
			finish();
			break;
		}
	}

	/**
	 * Appends the next page for a pull-up. It never touches progressDialog, because that dialog is
	 * not shown on this path.
	 */
	private class UpMyDoctorAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			// The string "error" from HttpConnect marks a failed request; any other result is
			// parsed as JSON.
			if ("error".equals(result)) {
				my_doctor_listview.onRefreshComplete();
				Toast.makeText(
						getApplicationContext(),
						R.string.get_my_doctor_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				FollowsReporse reporse = gson.fromJson(result,
						FollowsReporse.class);
				// Code "0" is the success case. A null object leaves both the list and offset
				// unchanged, so the next pull-up asks for the same offset again.
				if ("0".equals(reporse.getCode())) {
					if (reporse.getObject() != null) {
						follows.addAll(reporse.getObject());
						// For example, with 10 loaded and a page of 5 appended, offset becomes 15.
						offset = follows.size();
						myAdapter.notifyDataSetChanged();
					}
					my_doctor_listview.onRefreshComplete();
				} else {
					my_doctor_listview.onRefreshComplete();
					Toast.makeText(
							getApplicationContext(),
							R.string.get_my_doctor_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}

			}

			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// offset is read here on the background thread, at the moment the request is built.
			String path = "api/follow?offset=" + offset + "&userid="
					+ CustomApplcation.getInstance().getUser_2().getId();
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
	}

	/**
	 * Full reload, started by getdata, by a pull-down, and after a successful delete. Each of its
	 * branches dismisses the progress dialog and ends the refresh animation.
	 */
	private class GetMyDoctorAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			if ("error".equals(result)) {
				my_doctor_listview.onRefreshComplete();
				progressDialog.dismiss();
				Toast.makeText(
						getApplicationContext(),
						R.string.get_my_doctor_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				FollowsReporse reporse = gson.fromJson(result,
						FollowsReporse.class);
				if ("0".equals(reporse.getCode())) {
					// The old list is emptied first, so a success with a null object leaves an
					// empty list and offset 0.
					follows.clear();
					if (reporse.getObject() != null) {
						follows = reporse.getObject();
					}
					offset = follows.size();
					myAdapter.notifyDataSetChanged();
					my_doctor_listview.onRefreshComplete();
					progressDialog.dismiss();
				} else {
					my_doctor_listview.onRefreshComplete();
					progressDialog.dismiss();
					Toast.makeText(
							getApplicationContext(),
							R.string.get_my_doctor_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}

			}

			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// Resets the shared offset so a reload always requests the first page. onPostExecute
			// then sets offset to the number of follows returned.
			offset = 0;
			String path = "api/follow?offset=" + offset + "&userid="
					+ CustomApplcation.getInstance().getUser_2().getId();
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
	}

	private class ListviewOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			new GetMyDoctorAsyncTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new UpMyDoctorAsyncTask().execute();
		}
	}

	/**
	 * Rows are rebuilt from follows on every getView call; getItem and getItemId return fixed
	 * values.
	 */
	private class Myadpater extends BaseAdapter {

		@Override
		public int getCount() {
			return follows.size();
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
		public View getView(final int position, View v, ViewGroup arg2) {
			// A new row is inflated on every call and the recycled view passed in is ignored.
			v = View.inflate(getApplicationContext(),
					R.layout.listview_my_doctor, null);
			CircleImageView my_doctor_doctor_image = (CircleImageView) v
					.findViewById(R.id.my_doctor_doctor_image);
			ImageView my_doctor_doctor_state_image = (ImageView) v
					.findViewById(R.id.my_doctor_doctor_state_image);
			TextView my_doctor_doctor_state_tv = (TextView) v
					.findViewById(R.id.my_doctor_doctor_state_tv);
			TextView my_doctor_doctor_name = (TextView) v
					.findViewById(R.id.my_doctor_doctor_name);
			TextView my_doctor_doctor_Title = (TextView) v
					.findViewById(R.id.my_doctor_doctor_Title);
			RatingBar my_doctor_doctor_rating = (RatingBar) v
					.findViewById(R.id.my_doctor_doctor_rating);
			TextView recommended_index = (TextView) v
					.findViewById(R.id.recommended_index);
			TextView my_doctor_resume = (TextView) v
					.findViewById(R.id.my_doctor_resume);
			TextView my_doctor_hosipital = (TextView) v
					.findViewById(R.id.my_doctor_hosipital);

			Button delete_follow = (Button) v.findViewById(R.id.delete_follow);
			delete_follow.setVisibility(View.VISIBLE);
			// Keeps the button from taking focus, so taps elsewhere in the row still reach the
			// list's item click handler.
			delete_follow.setFocusable(false);

			Doctor doctor = follows.get(position).getDoctor();
			// The avatar is only requested for a non-empty URL; otherwise the image view keeps its
			// layout default.
			if (doctor.getAvatar() != null && !"".equals(doctor.getAvatar())) {
				ImageLoaderUtils.getInstances().displayImage(
						doctor.getAvatar(), my_doctor_doctor_image, null, null);

			}
			my_doctor_doctor_name.setText(doctor.getName());

			if (doctor.getDepartment() != null) {
				if (doctor.getDepartment().getHospital() != null) {
					my_doctor_hosipital.setVisibility(View.VISIBLE);
					my_doctor_hosipital.setText(doctor.getDepartment()
							.getHospital().getName());
				}

				// An empty department name gives "【title】", and a non-empty one gives
				// "【department-title】". A grade outside 0 to 3 leaves the title view untouched.
				// Nothing here runs when the department is null.
				if (TextUtils.isEmpty(doctor.getDepartment().getName())) {
					switch (doctor.getGrade()) {
					case 0:
						my_doctor_doctor_Title.setText("【"
								+ getString(R.string.doctor_title0) + "】");
						break;
					case 1:
						my_doctor_doctor_Title.setText("【"
								+ getString(R.string.doctor_title1) + "】");
						break;
					case 2:
						my_doctor_doctor_Title.setText("【"
								+ getString(R.string.doctor_title2) + "】");
						break;
					case 3:
						my_doctor_doctor_Title.setText("【"
								+ getString(R.string.doctor_title3) + "】");
						break;
					}
				} else {
					switch (doctor.getGrade()) {
					case 0:
						my_doctor_doctor_Title.setText("【"
								+ doctor.getDepartment().getName() + "-"
								+ getString(R.string.doctor_title0) + "】");
						break;
					case 1:
						my_doctor_doctor_Title.setText("【"
								+ doctor.getDepartment().getName() + "-"
								+ getString(R.string.doctor_title1) + "】");
						break;
					case 2:
						my_doctor_doctor_Title.setText("【"
								+ doctor.getDepartment().getName() + "-"
								+ getString(R.string.doctor_title2) + "】");
						break;
					case 3:
						my_doctor_doctor_Title.setText("【"
								+ doctor.getDepartment().getName() + "-"
								+ getString(R.string.doctor_title3) + "】");
						break;
					}
				}
			}

			if (doctor.getProfiler() != null) {

				// The rating is shown as a whole number by truncation, so 87.6 displays as 87.
				recommended_index.setText((int) doctor.getProfiler()
						.getRating() + "");
				my_doctor_resume.setText(getString(R.string.good_at) + ":"
						+ doctor.getProfiler().getExpert());// 擅长
				// Stars come from the first character of rating/20. For example, 87 gives 4.35, so
				// the first character "4" gives 4 stars, and 100 gives 5.0, which gives 5.
				double i = (double) doctor.getProfiler().getRating() / 20;
				System.out.println(i);
				int j = Integer.parseInt((i + "").substring(0, 1));
				my_doctor_doctor_rating.setRating(j);
			}

			// Only state 1 gets the online icon; states 0, 2 and 3 use the offline icon with
			// different text, and any other value keeps the layout defaults.
			if (doctor.getOnline() != null) {
				switch (doctor.getOnline().getOnline()) {
				case 0:// 下线
					my_doctor_doctor_state_tv.setText(R.string.offline);
					my_doctor_doctor_state_image.setImageResource(R.drawable.notonline);
					break;
				case 1:

					my_doctor_doctor_state_tv.setText(R.string.online);
					my_doctor_doctor_state_image.setImageResource(R.drawable.online);
					break;
				case 2:
					my_doctor_doctor_state_tv.setText(R.string.notonline);
					my_doctor_doctor_state_image.setImageResource(R.drawable.notonline);
					break;
				case 3:
					my_doctor_doctor_state_tv.setText(R.string.busy);
					my_doctor_doctor_state_image.setImageResource(R.drawable.notonline);
					break;
				}
			}
			// The row's position is captured so the delete targets this follow's own id, not the
			// doctor's.
			final int location = position;
			delete_follow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Re-shows the dialog created in getdata. On success, Delete leaves dismissing
					// it to the reload it starts.
					progressDialog.show();
					new Delete().execute(String.valueOf(follows.get(location)
							.getId()));
				}
			});
			return v;
		}
	}

	/**
	 * Deletes one follow by the id passed as the first parameter. Failures dismiss the dialog
	 * here, and success hands off to a full reload.
	 */
	private class Delete extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			if ("error".equals(result)) {
				progressDialog.dismiss();
				Toast.makeText(
						getApplicationContext(),
						"取消关注失败！",
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				DeleteRepose reporse = gson.fromJson(result,
						DeleteRepose.class);
				if ("0".equals(reporse.getCode())) {
					// The reload refreshes the list and offset, ends the refresh and dismisses the
					// dialog. The success toast is shown before that reload completes.
					new GetMyDoctorAsyncTask().execute();
					Toast.makeText(
							getApplicationContext(),
							"取消关注成功！",
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else {
					progressDialog.dismiss();
					Toast.makeText(
							getApplicationContext(),
							"取消关注失败！",
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}

			}

			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String id = params[0];
			// The request path is api/follow/ followed by the follow id; for example, id 42 gives
			// api/follow/42.
			String path = "api/follow/" + id;
			String reporse = HttpConnect.connectByDelete(path,
					SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
	}

}
