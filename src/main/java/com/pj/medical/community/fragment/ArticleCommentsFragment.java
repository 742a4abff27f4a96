/*
 * Shows a paged list of comments for the article that the host activity's intent carries under
 * "article", inside a pull-to-refresh list that can be pulled at both ends. Pulling down, which
 * also happens once on its own 750 ms after the view is built, reloads the article with its first
 * 20 comments and replaces the list. Pulling up requests the next 20 comments from the current
 * offset and appends them. Both loaders share the static offset, which after each successful load
 * equals the number of comments held, and the adapter reads the shared articleComments field.
 * Replies are JSON parsed by Gson with dates as "yyyy-MM-dd HH:mm:ss"; code "0" means success, and
 * any other code shows the server message or a default failure toast.
 */
package com.pj.medical.community.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.community.bean.Article;
import com.pj.medical.community.bean.ArticleComment;
import com.pj.medical.community.bean.ArticleCommentsReporse;
import com.pj.medical.community.bean.ArticleDetailsReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ArticleCommentsFragment extends Fragment {
	private PullToRefreshListView my_order_listview;
	private ImageView forget_pwd_return_bt;
	/**
	 * Replaced wholesale by a pull-down load and appended to by a pull-up load; the adapter's row
	 * count is its size.
	 */
	private List<ArticleComment> articleComments = new ArrayList<ArticleComment>();
	private MyAdapter myAdapter;
	private ShowProgressDialog progress;
	/**
	 * Static, so the value is shared by every instance of this fragment and lasts beyond one
	 * fragment's life.
	 */
	private static int offset = 0;
	private Article article;
	private String nowdate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_my_report, container,
				false);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		nowdate = df.format(new Date());
		// The article must be in the intent, since both request paths are built from its id.
		article = (Article) getActivity().getIntent().getSerializableExtra("article");
		my_order_listview = (PullToRefreshListView) v
				.findViewById(R.id.my_report_listview);
		forget_pwd_return_bt = (ImageView) v
				.findViewById(R.id.forget_pwd_return_bt);
		init();
		myAdapter = new MyAdapter();
		my_order_listview.setAdapter(myAdapter);
		my_order_listview.setOnRefreshListener(new RefreshListener());
		// Putting the list into its refreshing state 750 ms later fires onPullDownToRefresh, which
		// starts the first load without a user gesture.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				my_order_listview.setRefreshing();
			}
		}, 750);
		return v;
	}

	private void init() {
		// BOTH lets the user pull at the top to reload and at the bottom to load more; the two
		// label proxies below style the start and end layouts separately.
		my_order_listview.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = my_order_listview.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));

		ILoadingLayout endLabels = my_order_listview.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));
	}

	/**
	 * Maps a pull-down to a full reload and a pull-up to fetching the next page.
	 */
	private class RefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			new GetArticlecomment().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetArticlecomment2().execute();
		}

	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return articleComments.size();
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
			ViewHolder hodler;
			if (null == null) {
				hodler = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.listview_article_comment, null);
				hodler.criticimage = (CircleImageView) convertView.findViewById(R.id.criticimage);
				hodler.criticname = (TextView) convertView.findViewById(R.id.criticname);
				hodler.content = (TextView) convertView.findViewById(R.id.content);
				hodler.createtime = (TextView) convertView.findViewById(R.id.createtime);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHolder) convertView.getTag();
				convertView.setTag(hodler);
			}
			// Each row is filled from the shared list by position, so the list must not change
			// between notifyDataSetChanged and drawing.
			ArticleComment articleComment = articleComments.get(position);
			if (articleComment!=null) {
				if (!TextUtils.isEmpty(articleComment.getCriticAvatar())) {
					ImageLoaderUtils.getInstances().displayImage(
							articleComment.getCriticAvatar(), hodler.criticimage, null,null);
				}
				System.out.println(hodler);
				System.out.println(hodler.criticname);
				// Names longer than 8 characters are cut to their first 8 and followed by "***";
				// for example, a 12-character name shows characters 0 to 7 plus "***".
				if (articleComment.getCriticName().length()>8) {
					hodler.criticname.setText(articleComment.getCriticName().substring(0, 8)+"***");	
				}else{
					hodler.criticname.setText(articleComment.getCriticName());	
				}
				System.out.println(hodler.criticname);
				hodler.content.setText(articleComment.getContent());
				// Both the comment time and the current time are formatted to the minute before
				// DateUtils computes the interval, so seconds do not count.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String time = df.format(articleComment.getCreateTime());
				Map<String, Long> maps = DateUtils.calculatorInterval(time,df.format(new Date()));
				// A "hour" value of 0 or less shows minutes, with 0 minutes shown as 1 minute; up
				// to 24 shows hours, e.g. 3 gives "3小时前"; anything larger shows the full date as
				// "yyyy/MM/dd HH:mm".
				if (maps.get("hour")<=0) {
					if (maps.get("minute")==0) {
						hodler.createtime.setText("1分钟前");
					}else{
						hodler.createtime.setText(
								String.valueOf(maps.get("minute"))+"分钟前");
					}
				}else if (maps.get("hour")<=24) {
					hodler.createtime.setText(
							String.valueOf(maps.get("hour"))+"小时前");
				}else{
					hodler.createtime.setText(DateUtils.getFormatDateTime(articleComment.getCreateTime(), "yyyy/MM/dd HH:mm"));
				}
			
			}	
			

			return convertView;
		}

	}

	private static class ViewHolder {
		CircleImageView criticimage;
		TextView criticname;
		TextView content;
		TextView createtime;
	}

	private class GetArticlecomment extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// Resets the shared offset so this request always asks for the first page.
			offset = 0;
			String path = "api/article/" + article.getId()
					+ "?limit=20&offset=" + offset;
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getActivity()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			// The refresh indicator is stopped before the result is examined, so it ends on
			// failure as well as success.
			my_order_listview.onRefreshComplete();
			// The string "error" is the failure reply checked here; any other string is parsed as
			// JSON.
			if ("error".equals(result)) {
				Toast.makeText(getActivity(), "获取评论失败！", 2000).show();
			} else {
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				ArticleDetailsReporse commentsReporse = gson.fromJson(result,
						ArticleDetailsReporse.class);
				if ("0".equals(commentsReporse.getCode())) {
					articleComments.clear();
					// The field is pointed at the response's list, and the adapter sees it because
					// it reads the field on every call.
					articleComments = commentsReporse.getObject().getComments();
					// Setting offset to the count makes the next pull-up continue after the last
					// comment held; 20 comments received gives offset=20 on the next request.
					offset = articleComments.size();
					myAdapter.notifyDataSetChanged();
				} else {
					if (TextUtils.isEmpty(commentsReporse.getMsg())) {
						Toast.makeText(getActivity(), "获取评论失败！", 2000).show();
					} else {
						Toast.makeText(getActivity(), commentsReporse.getMsg(),
								2000).show();
					}
				}
			}
		}	
	}

	/**
	 * 获取评论列表
	 * */
	public class GetArticlecomment2 extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {		
			// Uses the offset left by the last successful load; after a first page of 20 and one
			// more page of 20 it asks for offset=40.
			String path = "api/articlecomment/list?limit=20&offset=" + offset
					+ "&articleId=" + article.getId();
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getActivity()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			my_order_listview.onRefreshComplete();
			if ("error".equals(result)) {
				Toast.makeText(getActivity(), "获取评论失败！", 2000).show();
			} else {
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				ArticleCommentsReporse commentsReporse = gson.fromJson(result,
						ArticleCommentsReporse.class);
				if ("0".equals(commentsReporse.getCode())) {
					// Appends the new page; an empty page leaves both the list and the offset
					// unchanged.
					articleComments.addAll(commentsReporse.getObject());
					offset = articleComments.size();
					myAdapter.notifyDataSetChanged();
				} else {
					if (TextUtils.isEmpty(commentsReporse.getMsg())) {
						Toast.makeText(getActivity(), "获取评论失败！", 2000).show();
					} else {
						Toast.makeText(getActivity(), commentsReporse.getMsg(),
								2000).show();
					}
				}
			}
		}
	}
}
