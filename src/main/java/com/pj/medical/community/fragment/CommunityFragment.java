/*
 * Shows one article category as a pull-to-refresh list with paging, eight articles per request.
 * GetArtical fetches from offset 0 and replaces articles, while GetArtical1 fetches from the
 * current offset and appends. Both set offset to the list size after a successful load. onResume
 * and a pull-down run the first task, and a pull-up runs the second. MyAdapter reads the articles
 * field on every call, so reassigning that field is enough for the list to show new data. The
 * fragment stays registered on EventBus from onCreate to onDestroy, bumping a row's praise count
 * on ArticlePraise events, and a successful first-page load posts "gone".
 */
package com.pj.medical.community.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.community.activity.ArticleDetailsActivity;
import com.pj.medical.community.bean.Article;
import com.pj.medical.community.bean.ArticleCategory;
import com.pj.medical.community.bean.ArticlePraise;
import com.pj.medical.community.bean.ArticleReporse;
import com.pj.medical.community.http.SetArticlePraise;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ImageLoaderUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CommunityFragment extends Fragment {
	private PullToRefreshListView article_list;
	private ListView list;
	private MyAdapter myAdapter;
	/**
	 * Number of articles held, used as the next page's offset; GetArtical resets it to 0, and each
	 * successful load sets it to articles.size().
	 */
	private int offset = 0;
	private List<Article> articles = new ArrayList<Article>();
	/**
	 * Category whose id goes into every list request; it is restored from saved state in onCreate.
	 */
	private ArticleCategory articleCategory;

	/**
	 * Leaves articleCategory null; onCreate fills it from the saved state when there is one.
	 */
	public CommunityFragment() {

	}

	/**
	 * articleCategory is set here. It is kept in the saved state, which a fragment the system
	 * recreates with the no-arg constructor gets back in onCreate (the pager adapter owns the
	 * arguments).
	 */
	public CommunityFragment(ArticleCategory articleCategory) {
		super();
		this.articleCategory = articleCategory;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			articleCategory = (ArticleCategory) savedInstanceState.getSerializable("articleCategory");
		}
		// Registered here rather than with the view, so praise events are handled for the
		// fragment's whole life; the matching unregister is in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_community, container, false);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read back in onCreate.
		outState.putSerializable("articleCategory", articleCategory);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void init() {
		// BOTH enables both gestures: RefreshListener sends a pull-down to the first-page reload
		// and a pull-up to the next-page load.
		article_list.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = article_list.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = article_list.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));// 上拉达到一定距离时，显示的提示
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters: findview sets article_list and list, and init, setAdapter and setlistener
		// all use them.
		findview(view);
		init();
		setAdapter();
		setlistener();

	}

	private void setlistener() {
		article_list.setOnRefreshListener(new RefreshListener());
		article_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are shifted by one before indexing, so position 1 opens
				// articles.get(0); the Article is passed to the details screen under the key
				// "article".
				Article article = articles.get(position - 1);
				Intent intent = new Intent(getActivity(),
						ArticleDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("article", article);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	/**
	 * Finds the first article whose id equals the event's articleId, adds one to its praise count
	 * and redraws the list; an id not in the list changes nothing. For example, an article showing
	 * 4 praises shows 5 after the event.
	 */
	public void onEvent(final ArticlePraise articlePraise) {

		for (int i = 0; i < articles.size(); i++) {
			if (articlePraise.getArticleId() == articles.get(i).getId()) {
				Article article = articles.get(i);
				article.setPraiseCount(article.getPraiseCount() + 1);
				articles.set(i, article);
				System.out.println(articles);
				myAdapter.notifyDataSetChanged();
				break;
			}
		}

	}

	private void setAdapter() {
		myAdapter = new MyAdapter();
		list.setAdapter(myAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this page reloads the first page and drops any
		// appended pages.
		new GetArtical().execute();
	}

	private void findview(View v) {
		article_list = (PullToRefreshListView) v
				.findViewById(R.id.article_list);
		list = article_list.getRefreshableView();
	}

	private class GetArtical extends AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				System.out.println("result" + result);
				// The refresh indicator is stopped before any parsing, so it also stops when the
				// result is "error" or parsing throws.
				article_list.onRefreshComplete();
				if ("error".equals(result)) {
				} else {
					// The body is parsed once as MyReporse only to read code; on "0" it is parsed
					// again as ArticleReporse with the server's date format.
					MyReporse myReporse = new Gson().fromJson(result,
							MyReporse.class);
					if ("error".equals(myReporse)) {
					} else if ("0".equals(myReporse.getCode())) {

						// CommunityMainFragment hides its li3 view when it receives the string
						// "gone".
						EventBus.getDefault().post("gone");

						Gson gson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd HH:mm:ss").create();
						ArticleReporse articleReporse = gson.fromJson(result,
								ArticleReporse.class);
						// The adapter reads the articles field each time, so pointing the field at
						// the response list is what the list shows; offset then equals that list's
						// size, e.g. 8 after a full first page.
						articles.clear();
						articles = articleReporse.getObject();
						offset = articles.size();
						myAdapter.notifyDataSetChanged();
						article_list.onRefreshComplete();
					} else {
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Every first-page load restarts from offset 0, whatever pages were appended before.
			offset = 0;
			String path = "";
			// The list query and category id are only added when a category is set.
			if (articleCategory != null) {
				path = "api/article/list?offset=" + offset
						+ "&limit=8&categoryId=" + articleCategory.getId();
			}
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
			return reporse;
		}
	}

	private class GetArtical1 extends AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				System.out.println("result" + result);
				article_list.onRefreshComplete();
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				ArticleReporse articleReporse = gson.fromJson(result,
						ArticleReporse.class);
				if ("error".equals(articleReporse)) {
				} else if ("0".equals(articleReporse.getCode())) {
					// Appends the next page. For example, with 8 rows held and 5 returned, offset
					// becomes 13 and the next pull-up asks for offset=13.
					articles.addAll(articleReporse.getObject());
					offset = articles.size();
					myAdapter.notifyDataSetChanged();
					article_list.onRefreshComplete();
				} else {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String path = "";
			if (articleCategory != null) {
				// Uses offset as the last successful load left it, so the request starts right
				// after the rows already shown.
				path = "api/article/list?offset=" + offset
						+ "&limit=8&categoryId=" + articleCategory.getId();
			}
			System.out.println(path);
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
			return reporse;
		}
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count follows the current articles field, which GetArtical may point at a
			// new list.
			return articles.size();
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
			// always inflates a new row instead of reusing convertView
			if (true) {
				hodler = new ViewHodler();
				convertView = LayoutInflater.from(getActivity()).inflate(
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
				hodler.praiseimage = (ImageView) convertView
						.findViewById(R.id.praiseimage);

				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
				convertView.setTag(hodler);
			}
			// Keeping the praise icon unfocusable lets the row still receive item clicks while the
			// icon handles its own clicks.
			hodler.praiseimage.setFocusable(false);
			final Article article = articles.get(position);
			// The cover is only requested when a URL is present; otherwise the new row keeps the
			// image from its layout.
			if (!TextUtils.isEmpty(article.getCoverUrl())) {
				ImageLoaderUtils.getInstances().displayImage(
						article.getCoverUrl(), hodler.article_coverimage, null, null);
			}
			hodler.article_title.setText(article.getTitle());
			hodler.article_description.setText(article.getDescription());
			hodler.praiseCount.setText(article.getPraiseCount() + "");
			hodler.commentCount.setText(article.getCommentCount() + "");
			// Creation time is shown as a date only, in yyyy/MM/dd form.
			hodler.createtime.setText(DateUtils.getFormatDateTime(
					article.getCreateTime(), "yyyy/MM/dd"));
			hodler.praiseimage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the praise for this row's article id in the background; the count
					// shown changes only when an ArticlePraise event reaches onEvent.
					new SetArticlePraise(getActivity())
							.execute(new Long[] { article.getId() });
				}
			});
			return convertView;
		}
	}

	/**
	 * A pull-down runs GetArtical to reload from offset 0; a pull-up runs GetArtical1 to append
	 * from the current offset.
	 */
	private class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			new GetArtical().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetArtical1().execute();
		}

	}

	/**
	 * Holds one row's views; each getView call fills a new holder and stores it as the row's tag.
	 */
	private static class ViewHodler {
		ImageView article_coverimage;
		TextView article_title;
		TextView article_description;
		TextView praiseCount;
		TextView commentCount;
		TextView createtime;
		ImageView praiseimage;
	}

}
