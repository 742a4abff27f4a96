/*
 * Shows the current account's saved articles in a pull-to-refresh list and opens a details screen
 * for a tapped row. CustomApplcation's type picks both the endpoint and the list: 0 means
 * doctorFavorites, 1 means userFavorites, and the adapter, the click handler and both loading
 * tasks check it the same way so the list counted and the list indexed agree. Pulling down runs
 * GetArtical, which reloads the first page of 20 and replaces the list; pulling up runs
 * GetArtical1, which fetches the next page from offset and appends it. Both tasks parse the JSON
 * on the main thread, update offset, notify the adapter and end the refresh animation.
 */
package com.pj.medical.community.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.community.bean.Article;
import com.pj.medical.community.bean.DoctorFavorites;
import com.pj.medical.community.bean.DoctorFavoritesReporse;
import com.pj.medical.community.bean.UserFavorites;
import com.pj.medical.community.bean.UserFavoritesReporse;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ImageLoaderUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏内容
 */
@SuppressLint("NewApi")
public class MyCollectionActivity extends FragmentActivity   {
	private PullToRefreshListView my_collection;
	private ImageView my_doctor_title_return_bt;
	private List<Article> articles = new ArrayList<Article>();
	/**
	 * Number of favorites already loaded; it is the offset of the next page requested by
	 * GetArtical1 and is reset to 0 by each GetArtical run.
	 */
	private int offset = 0;
	private MyAdapter myAdapter;
	/**
	 * Only one of these two lists is filled and shown at a time, chosen by CustomApplcation's
	 * type.
	 */
	private List<UserFavorites> userFavorites = new ArrayList<UserFavorites>();
	private List<DoctorFavorites> doctorFavorites = new ArrayList<DoctorFavorites>();
	private int type = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		findview();
		init();
		setadapter();
		setlistener();
		
		// After 750 ms the list is set refreshing from the top, which runs onPullDownToRefresh and
		// so the first GetArtical load; opening the screen needs no pull from the user.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				my_collection.setRefreshing();
			}
		}, 750);
		// This value is only forwarded to ArticleDetailsActivity, where 1 offers removing the
		// favorite; every row here is one, so 1 is also the default (the doctor screens pass none).
		// Which list is shown comes from CustomApplcation's type: 0 doctor, 1 user favorites.
		type = getIntent().getIntExtra("type", 1);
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
		my_collection = (PullToRefreshListView) findViewById(R.id.my_collection);
		my_doctor_title_return_bt = (ImageView) findViewById(R.id.my_doctor_title_return_bt);
	}

	private void init() {
		// BOTH lets the list be pulled from either end: pull-down labels for reloading, pull-up
		// labels for loading the next page.
		my_collection.setMode(Mode.BOTH);
		ILoadingLayout startLabels = my_collection.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = my_collection.getLoadingLayoutProxy(false,true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));// 上拉达到一定距离时，显示的提示

	}

	private void setadapter() {
		myAdapter=new MyAdapter();
		my_collection.setAdapter(myAdapter);
	}

	private void setlistener() {
		my_collection.setOnRefreshListener(new RefreshListener());
		my_collection.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Article article = null;
				// Clicked positions are one ahead of the adapter index because the pull-to-refresh
				// list puts a header row first; position 1 is favorite 0.
				if (CustomApplcation.getInstance().getType() == 0) {
					article = doctorFavorites.get(position - 1).getArticle();
				} else if (CustomApplcation.getInstance().getType() == 1) {
					article = userFavorites.get(position - 1).getArticle();
				}
				Intent intent = new Intent(getApplicationContext(),
						ArticleDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("article", article);
				intent.putExtra("type", type);
				intent.putExtras(bundle);
				// Request code 2 makes onActivityResult reload the list when the details screen
				// closes.
				startActivityForResult(intent, 2);
			}
		});

		my_doctor_title_return_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}


	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads from offset 0 so changes made on the details screen show up here.
		if (requestCode == 2) {
			my_collection.setRefreshing();
		}
	}
	
	
	private class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Counts come from the list the current type selects; any other type value gives an
			// empty list.
			int count = 0;
			if (CustomApplcation.getInstance().getType() == 0) {
				count = doctorFavorites.size();
			} else if (CustomApplcation.getInstance().getType() == 1) {
				count = userFavorites.size();
			}
			return count;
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
			ViewHodler hodler = null;

			// 每次都重新创建条目视图，不复用
			if (true) {
				hodler = new ViewHodler();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.listview_article, null);
				hodler.article_coverimage = (ImageView) convertView
						.findViewById(R.id.article_coverimage);
				hodler.article_title = (TextView) convertView
						.findViewById(R.id.article_title);
				hodler.article_description = (TextView) convertView
						.findViewById(R.id.article_description);
				hodler.praiseCount = (TextView) convertView
						.findViewById(R.id.praiseCount);
				hodler.commentCount = (TextView) convertView
						.findViewById(R.id.commentCount);
				hodler.createtime = (TextView) convertView
						.findViewById(R.id.createtime);
				hodler.praiseimage = (ImageView) convertView.findViewById(R.id.praiseimage);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
				convertView.setTag(hodler);
			}
			// A focusable child would take the touch and stop the row's OnItemClickListener from
			// firing.
			hodler.praiseimage.setFocusable(false);
			Article article=null;
			if (CustomApplcation.getInstance().getType()==0) {
				article=doctorFavorites.get(position).getArticle();
			}else if (CustomApplcation.getInstance().getType()==1) {
				article=userFavorites.get(position).getArticle();
			}
			System.out.println(article);
			
			// The cover is loaded only when a URL is present; otherwise the freshly inflated row
			// keeps the image from its layout.
			if (!TextUtils.isEmpty(article.getCoverUrl())) {
				ImageLoaderUtils.getInstances().displayImage(article.getCoverUrl(), hodler.article_coverimage, null, null);
			}
			hodler.article_title.setText(article.getTitle());
			hodler.article_description.setText(article.getDescription());
			hodler.praiseCount.setText(article.getPraiseCount() + "");
			hodler.commentCount.setText(article.getCommentCount() + "");
			// The article's creation time is formatted by DateUtils with the pattern yyyy/MM/dd.
			hodler.createtime.setText(DateUtils
					.getFormatDateTime(article.getCreateTime(),"yyyy/MM/dd"));

			return convertView;
		}
	}
	
	private class RefreshListener implements OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down always reloads from the first page.
			new GetArtical().execute();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up continues from the current offset.
			new GetArtical1().execute();
		}

	}
	
	private static class ViewHodler {
		ImageView article_coverimage;
		TextView article_title;
		TextView article_description;
		TextView praiseCount;
		TextView commentCount;
		TextView createtime;
		ImageView praiseimage;
	}
	
	private class GetArtical1 extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Uses the offset of the last completed load. Example: a first page of 20 items leaves
			// offset 20, so this requests offset=20&limit=20.
			String path = null;
			if (CustomApplcation.getInstance().getType()==0) {
				path = "api/doctorfavorites/list?offset=" + offset + "&limit=20";
			}else if (CustomApplcation.getInstance().getType()==1) {
				path = "api/userfavorites/list?offset=" + offset + "&limit=20";
			}
			// HttpConnect's reply is a JSON body, or the string "error", which onPostExecute
			// checks before parsing.
			String reporse = HttpConnect.ConnectByGet(path,SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("result"+result);
			if (CustomApplcation.getInstance().getType() == 1) {
				// Date fields in the reply are parsed with the pattern yyyy-MM-dd HH:mm:ss; a code
				// of "0" marks a successful reply.
				if (!"error".equals(result)) {
					UserFavoritesReporse userFavoritesReporse = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(result,
							UserFavoritesReporse.class);
					if ("0".equals(userFavoritesReporse.getCode())) {
						userFavorites.addAll(userFavoritesReporse.getObject());
						System.out.println(userFavorites);
						// Offset follows the appended list's size. Example: 20 loaded plus a page
						// of 7 gives 27, the start of the next page.
						offset = userFavorites.size();
						myAdapter.notifyDataSetChanged();
						my_collection.onRefreshComplete();
					}
				}
			}else if (CustomApplcation.getInstance().getType()== 0) {
				if (!"error".equals(result)) {
				DoctorFavoritesReporse userFavoritesReporse = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(result,
						DoctorFavoritesReporse.class);
				if("0".equals(userFavoritesReporse.getCode())){
					doctorFavorites.addAll(userFavoritesReporse.getObject());
					System.out.println(doctorFavorites);
					offset=doctorFavorites.size();
					myAdapter.notifyDataSetChanged();
					my_collection.onRefreshComplete();
				  }
				}
			}
			// Runs on every path, so the refresh indicator stops even when the reply is "error" or
			// carries a non-zero code.
			my_collection.onRefreshComplete();
		}
	}
	
	private class GetArtical extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Set before the path is built so the request always asks for the first page.
			offset = 0;
			String path = null;
			if (CustomApplcation.getInstance().getType()==0) {
				path = "api/doctorfavorites/list?offset=" + offset + "&limit=20";
			}else if (CustomApplcation.getInstance().getType()==1) {
				path = "api/userfavorites/list?offset=" + offset + "&limit=20";
			}
			System.out.println(path);
			String reporse = HttpConnect.ConnectByGet(path,SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("result"+result);
			if (CustomApplcation.getInstance().getType() == 1) {
				if (!"error".equals(result)) {
					UserFavoritesReporse userFavoritesReporse = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(result,
							UserFavoritesReporse.class);
					if ("0".equals(userFavoritesReporse.getCode())) {
						userFavorites.clear();
						// The field now points at the list from the reply, so later pull-up pages
						// are appended to that list.
						userFavorites = userFavoritesReporse.getObject();
						System.out.println(userFavorites);
						offset = userFavorites.size();
						myAdapter.notifyDataSetChanged();
						my_collection.onRefreshComplete();
					}
				}
			}else if (CustomApplcation.getInstance().getType()== 0) {
				if (!"error".equals(result)) {
				DoctorFavoritesReporse userFavoritesReporse = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(result,
						DoctorFavoritesReporse.class);
				if("0".equals(userFavoritesReporse.getCode())){
					doctorFavorites.clear();
					// As with the user list, the reply's list replaces the old one and offset
					// becomes its size.
					doctorFavorites = userFavoritesReporse.getObject();
					System.out.println(doctorFavorites);
					offset=doctorFavorites.size();
					myAdapter.notifyDataSetChanged();
					my_collection.onRefreshComplete();
				  }
				}
			}
			// Ends the refresh whichever branch ran, including when parsing is skipped.
			my_collection.onRefreshComplete();
		}
	}


}
