/*
 * Shows the home page as a pull-to-refresh list of articles, topped by a header for one message
 * with up to nine thumbnails. onCreateView registers with EventBus and starts GetIndex, which
 * reuses a cached response from HomeReporse or fetches the first three articles; pull-up runs
 * GetIndex1, which fetches eight more from offset and appends them. Both parse the JSON with Gson,
 * rebuild the header through setHeader and refresh MyAdapter, which reads the shared articles
 * list. The two onEvent methods raise praise counts in place when praise events arrive on
 * EventBus.
 */
package com.pj.medical.community.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.community.HomeReporse;
import com.pj.medical.community.activity.ArticleDetailsActivity;
import com.pj.medical.community.activity.MessageActivity;
import com.pj.medical.community.activity.MessageDetailsActivity;
import com.pj.medical.community.bean.Article;
import com.pj.medical.community.bean.ArticleCategory;
import com.pj.medical.community.bean.ArticlePraise;
import com.pj.medical.community.bean.HomeIndexObject;
import com.pj.medical.community.bean.HomeIndexReporse;
import com.pj.medical.community.bean.Message;
import com.pj.medical.community.bean.MessageAttachment;
import com.pj.medical.community.bean.MessagePraise;
import com.pj.medical.community.http.SetArticlePraise;
import com.pj.medical.community.http.SetMessagePraise;
import com.pj.medical.patient.chat.adapter.ImageBrowserActivity;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class HomePageFragment extends Fragment{

	private PullToRefreshListView my_folow_listview;
	private ListView listView;
	/**
	 * MyAdapter reads this field on every call, so the new list object that GetIndex assigns is
	 * picked up after notifyDataSetChanged, and the pages that GetIndex1 appends show up the same
	 * way.
	 */
	private List<Article> articles = new ArrayList<>();
	private List<ArticleCategory> categories;
	private MyAdapter myAdapter;
	private View headerView;
	/**
	 * Praise-count view of the current header, kept so onEvent(MessagePraise) can change the
	 * number without rebuilding the header.
	 */
	TextView headerpraiseCount;
	/**
	 * Number of articles already loaded, used as the start of the next page request; after a first
	 * load of 3 articles it is 3, so a pull-up requests limit=8&offset=3.
	 */
	private int offset = 0;
	private ShowProgressDialog progressDialog;
	private boolean isfirst = true;
	/**
	 * Message shown in the header, or null when the last response had none; onEvent(MessagePraise)
	 * compares incoming praise events against its id.
	 */
	private Message message;
	/**
	 * 图片按照id升序排列
	 */
	Comparator<MessageAttachment> comparator = new Comparator<MessageAttachment>() {
		@Override
		public int compare(MessageAttachment lhs, MessageAttachment rhs) {
			// Returns the id difference, so ids 3 and 5 give -2 and attachment 3 sorts first;
			// equal ids give 0 and keep their order, since Collections.sort is stable.
			if (lhs.getId() != rhs.getId()) {
				return (int) ((int) lhs.getId() - rhs.getId());
			}
			return 0;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_homepage, container, false);
		// Registering here lets both onEvent methods receive praise events while the fragment
		// lives; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		// Views are found before init, setAdapter and setlistener, which all use my_folow_listview
		// or listView; the dialog is set before GetIndex starts because GetIndex's success path
		// dismisses it.
		finview(v);
		init();
		setAdapter();
		setlistener();
		progressDialog = ShowProgressDialog.getInstance(getActivity());
		new GetIndex().execute();
		return v;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * listView is the inner ListView wrapped by the pull-to-refresh view; the adapter and the
	 * message header are attached to it, not to the wrapper.
	 */
	private void finview(View v) {
		my_folow_listview = (PullToRefreshListView) v
				.findViewById(R.id.my_folow_listview);
		listView = my_folow_listview.getRefreshableView();
	}

	private void init() {
		// BOTH enables pull-down, which reloads from the start, and pull-up, which loads the next
		// page; the two loading-layout proxies set the texts of the top and bottom indicators
		// separately.
		my_folow_listview.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置刷新时在上方的动画
		ILoadingLayout startLabels = my_folow_listview.getLoadingLayoutProxy(
				true, false);
		// 设置下拉刷新
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));
		// 设置刷新时显示的文字
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		// 设置放开就开始刷新
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));
		// 设置刷新时在下方的动画
		ILoadingLayout endLabels = my_folow_listview.getLoadingLayoutProxy(
				false, true);
		// The bottom indicator reuses the refreshing and release strings of the top one; only its
		// pull label differs.
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));
	}

	private void setlistener() {
		// RefreshListener chooses between reload and next page; a tap on an article row opens
		// ArticleDetailsActivity with that article under the "article" key.
		my_folow_listview.setOnRefreshListener(new RefreshListener());
		my_folow_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The list position counts the pull-to-refresh view's own header and the
						// message header, which setHeader adds only when there is a message.
						Article article = articles.get(position - listView.getHeaderViewsCount());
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
	 * Adds one to the praise count of the message shown in the header and redraws only that count,
	 * without re-inflating the header. Praise for other messages, or with no header message, is
	 * ignored.
	 */
	public void onEvent(MessagePraise messagePraise){
		if (message == null || message.getId() != messagePraise.getMessageId()) return;
		message.setPraiseCount(message.getPraiseCount()+1);
		headerpraiseCount.setText(message.getPraiseCount()+"");
	}

	/**
	 * Loads the first page and replaces everything shown; because of the cache check in
	 * doInBackground it may make no network call at all.
	 */
	private class GetIndex extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			// A result equal to "error" skips parsing and only stops the refresh animation; any
			// other string is parsed as a HomeIndexReporse, where code "0" marks success.
			if (!"error".equals(result)) {
				// The date pattern tells Gson how to parse the date values in the response.
				Gson gson = new GsonBuilder()
						.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				HomeIndexReporse reporse = gson
						.fromJson(result, HomeIndexReporse.class);
				if ("0".equals(reporse.getCode())) {
					// The string "gone" is posted on EventBus only after a successful load, for
					// whichever subscriber listens for String events.
					EventBus.getDefault().post("gone");
					// Clearing empties the old list object as well; the field is then pointed at
					// the list from the response.
					articles.clear();
					HomeIndexObject indexObject = reporse.getObject();
					// The header is rebuilt on every successful load, replacing the previous one.
					setHeader(indexObject.getMessages());
					articles = indexObject.getArticles();
					categories = indexObject.getCategories();
					myAdapter.notifyDataSetChanged();
					my_folow_listview.onRefreshComplete();
					// offset becomes the number of articles just loaded, so the next pull-up
					// continues right after them.
					offset = articles.size();
					progressDialog.dismiss();
				} else {
					// On a failure code the server's message is shown when it has one, otherwise a
					// fixed failure text.
					progressDialog.dismiss();
					my_folow_listview.onRefreshComplete();
					if (TextUtils.isEmpty(reporse.getMsg())) {
						Toast.makeText(getActivity(), "获取信息失败！", 2000)
								.show();
					} else {
						Toast.makeText(getActivity(), reporse.getMsg(), 2000)
								.show();
					}
				}
			} else {
				my_folow_listview.onRefreshComplete();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String reporse;
			// A non-empty cached home response is reused as is (pull-down clears it first); only
			// when it is empty is the first page of three articles requested.
			if (!TextUtils.isEmpty(HomeReporse.getIntance()
					.getHomeIndexReporse())) {
				reporse = HomeReporse.getIntance().getHomeIndexReporse();
			} else {
				// offset is reset to 0 only on the network branch; when the cache is used,
				// onPostExecute still sets it to the number of articles parsed.
				offset = 0;
				String path = "api/article/v1/index?limit=3&offset=" + offset;
				reporse = HttpConnect.ConnectByGet(path,
						SetHttpHeader.header(getActivity()));
			}
			return reporse;
		}

	}

	/**
	 * Loads the next page for pull-up and appends it; unlike GetIndex it always goes to the
	 * network, never reads or writes the cache, and also shows a failure toast for the "error"
	 * result.
	 */
	private class GetIndex1 extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			if (!"error".equals(result)) {
				Gson gson = new GsonBuilder()
						.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				HomeIndexReporse reporse = gson
						.fromJson(result, HomeIndexReporse.class);
				if ("0".equals(reporse.getCode())) {
					HomeIndexObject indexObject = reporse.getObject();
					// Each page response carries a message too, so the header is rebuilt on every
					// pull-up as well.
					setHeader(indexObject.getMessages());
					articles.addAll(indexObject.getArticles());
					myAdapter.notifyDataSetChanged();
					my_folow_listview.onRefreshComplete();
					// Appending grows offset by the page actually returned: 3 articles loaded plus
					// 8 received gives offset 11 for the next request.
					offset = articles.size();

					System.out.println(indexObject.getArticles());
					System.out.println(indexObject.getMessages());
					System.out.println(indexObject.getCategories());
				} else {
					my_folow_listview.onRefreshComplete();
					if (TextUtils.isEmpty(reporse.getMsg())) {
						Toast.makeText(getActivity(), "获取信息失败！", 2000)
								.show();
					} else {
						Toast.makeText(getActivity(), reporse.getMsg(), 2000)
								.show();
					}
				}
			} else {
				my_folow_listview.onRefreshComplete();
				Toast.makeText(getActivity(), "获取信息失败！", 2000).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// The page size is 8, against 3 for the first load; offset is the value left by the
			// last successful load.
			String path = "api/article/v1/index?limit=8&offset=" + offset;
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getActivity()));
			return reporse;
		}
	}

	/**
	 * this.message is set before the activity check, so onEvent(MessagePraise) can still match by
	 * id even when the fragment has no activity and nothing is drawn.
	 */
	private void setHeader(final Message message) {
		this.message = message;
		if (getActivity() == null) {
			return;
		}

		// Removing the previous header first keeps at most one message header in the list across
		// reloads and page loads.
		if (headerView != null) {
			listView.removeHeaderView(headerView);
		}
		LayoutInflater lif = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because the ListView attaches it itself through addHeaderView
		// further down.
		headerView = lif.inflate(R.layout.header_home_index, null);

		ImageView authorimage = (ImageView) headerView
				.findViewById(R.id.authorimage);
		TextView authorname = (TextView) headerView
				.findViewById(R.id.authorname);
		ImageView authorsex = (ImageView) headerView
				.findViewById(R.id.authorsex);
		TextView topic_description = (TextView) headerView
				.findViewById(R.id.topic_description);
		ImageView atopicimage1 = (ImageView) headerView
				.findViewById(R.id.atopicimage1);
		ImageView atopicimage2 = (ImageView) headerView
				.findViewById(R.id.atopicimage2);
		ImageView atopicimage3 = (ImageView) headerView
				.findViewById(R.id.atopicimage3);
		ImageView atopicimage4 = (ImageView) headerView
				.findViewById(R.id.atopicimage4);
		ImageView atopicimage5 = (ImageView) headerView
				.findViewById(R.id.atopicimage5);
		ImageView atopicimage6 = (ImageView) headerView
				.findViewById(R.id.atopicimage6);
		ImageView atopicimage7 = (ImageView) headerView
				.findViewById(R.id.atopicimage7);
		ImageView atopicimage8 = (ImageView) headerView
				.findViewById(R.id.atopicimage8);
		ImageView atopicimage9 = (ImageView) headerView
				.findViewById(R.id.atopicimage9);
		ImageView praiseimage = (ImageView) headerView
				.findViewById(R.id.praiseimage);
		LinearLayout li1 = (LinearLayout)headerView.findViewById(R.id.li1);
		headerpraiseCount = (TextView) headerView
				.findViewById(R.id.praiseCount);
		headerpraiseCount.setFocusable(false);
		TextView commentCount = (TextView) headerView
				.findViewById(R.id.commentCount);
		TextView updatetime = (TextView) headerView
				.findViewById(R.id.updatetime);
		LinearLayout more = (LinearLayout) headerView
				.findViewById(R.id.more_message);
		more.setFocusable(false);
		LinearLayout article_coverimage_li1 = (LinearLayout) headerView
				.findViewById(R.id.article_coverimage_li1);
		LinearLayout article_coverimage_li2 = (LinearLayout) headerView
				.findViewById(R.id.article_coverimage_li2);
		LinearLayout article_coverimage_li3 = (LinearLayout) headerView
				.findViewById(R.id.article_coverimage_li3);
		// Everything below, including addHeaderView and all click listeners, runs only for a
		// non-null message; with a null message the old header is removed and nothing replaces it.
		if (message != null) {

			if (!TextUtils.isEmpty(message.getAuthorAvatar()))
				ImageLoaderUtils.getInstances().displayImage(
						message.getAuthorAvatar(), authorimage, null, null);
			authorname.setText(message.getAuthorName());
			// Sex values 0 and 1 pick the two drawables; any other value leaves the image from the
			// layout.
			if (message.getAuthorSex() == 0) {
				authorsex.setImageResource(R.drawable.mail);
			} else if (message.getAuthorSex() == 1) {
				authorsex.setImageResource(R.drawable.femail);
			}

			topic_description.setText(message.getContent());
			// 添加图片
			ArrayList<String> photos = new ArrayList<>();
			// The attachment set is copied into a list and sorted by id, and photos takes the
			// full-size urls in that order, so thumbnail slot n and photos index n refer to the
			// same attachment.
			Set<MessageAttachment> attachments = message.getAttachments();
			List<MessageAttachment> lists = new ArrayList<>();
			for (MessageAttachment attachment : attachments) {
				lists.add(attachment);
			}

			Collections.sort(lists, comparator);
			for (int i = 0; i < lists.size(); i++) {
				photos.add(lists.get(i).getUrl());
			}

			// The visibility choices treat the slots as three rows of three: rows not needed are
			// GONE so they take no space, and unused slots in the last used row are INVISIBLE so
			// the shown ones keep their places. For example 4 attachments hide row 3, load slots 1
			// to 4 and make slots 5 and 6 invisible; 0 attachments hide all three rows. More than
			// nine falls to default, which loads and hides nothing.
			switch (lists.size()) {
			case 0:
				article_coverimage_li1.setVisibility(View.GONE);
				article_coverimage_li2.setVisibility(View.GONE);
				article_coverimage_li3.setVisibility(View.GONE);
				break;
			case 1:
				article_coverimage_li2.setVisibility(View.GONE);
				article_coverimage_li3.setVisibility(View.GONE);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(0).getThumbnailUrl(), atopicimage1, null,
						null);
				atopicimage2.setVisibility(View.INVISIBLE);
				atopicimage3.setVisibility(View.INVISIBLE);
				break;
			case 2:
				article_coverimage_li2.setVisibility(View.GONE);
				article_coverimage_li3.setVisibility(View.GONE);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(0).getThumbnailUrl(), atopicimage1, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(1).getThumbnailUrl(), atopicimage2, null,
						null);
				atopicimage3.setVisibility(View.INVISIBLE);
				break;
			case 3:
				article_coverimage_li2.setVisibility(View.GONE);
				article_coverimage_li3.setVisibility(View.GONE);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(0).getThumbnailUrl(), atopicimage1, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(1).getThumbnailUrl(), atopicimage2, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(2).getThumbnailUrl(), atopicimage3, null,
						null);
				break;
			case 4:
				article_coverimage_li3.setVisibility(View.GONE);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(0).getThumbnailUrl(), atopicimage1, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(1).getThumbnailUrl(), atopicimage2, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(2).getThumbnailUrl(), atopicimage3, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(3).getThumbnailUrl(), atopicimage4, null,
						null);
				atopicimage5.setVisibility(View.INVISIBLE);
				atopicimage6.setVisibility(View.INVISIBLE);
				break;
			case 5:
				article_coverimage_li3.setVisibility(View.GONE);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(0).getThumbnailUrl(), atopicimage1, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(1).getThumbnailUrl(), atopicimage2, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(2).getThumbnailUrl(), atopicimage3, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(3).getThumbnailUrl(), atopicimage4, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(4).getThumbnailUrl(), atopicimage5, null,
						null);
				atopicimage6.setVisibility(View.INVISIBLE);
				break;
			case 6:
				article_coverimage_li3.setVisibility(View.GONE);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(0).getThumbnailUrl(), atopicimage1, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(1).getThumbnailUrl(), atopicimage2, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(2).getThumbnailUrl(), atopicimage3, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(3).getThumbnailUrl(), atopicimage4, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(4).getThumbnailUrl(), atopicimage5, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(5).getThumbnailUrl(), atopicimage6, null,
						null);
				break;
			case 7:
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(0).getThumbnailUrl(), atopicimage1, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(1).getThumbnailUrl(), atopicimage2, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(2).getThumbnailUrl(), atopicimage3, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(3).getThumbnailUrl(), atopicimage4, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(4).getThumbnailUrl(), atopicimage5, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(5).getThumbnailUrl(), atopicimage6, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(6).getThumbnailUrl(), atopicimage7, null,
						null);
				atopicimage8.setVisibility(View.INVISIBLE);
				atopicimage9.setVisibility(View.INVISIBLE);
				break;
			case 8:
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(0).getThumbnailUrl(), atopicimage1, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(1).getThumbnailUrl(), atopicimage2, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(2).getThumbnailUrl(), atopicimage3, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(3).getThumbnailUrl(), atopicimage4, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(4).getThumbnailUrl(), atopicimage5, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(5).getThumbnailUrl(), atopicimage6, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(6).getThumbnailUrl(), atopicimage7, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(7).getThumbnailUrl(), atopicimage8, null,
						null);
				atopicimage9.setVisibility(View.INVISIBLE);
				break;
			case 9:
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(0).getThumbnailUrl(), atopicimage1, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(1).getThumbnailUrl(), atopicimage2, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(2).getThumbnailUrl(), atopicimage3, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(3).getThumbnailUrl(), atopicimage4, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(4).getThumbnailUrl(), atopicimage5, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(5).getThumbnailUrl(), atopicimage6, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(6).getThumbnailUrl(), atopicimage7, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(7).getThumbnailUrl(), atopicimage8, null,
						null);
				ImageLoaderUtils.getInstances().displayImage(
						lists.get(8).getThumbnailUrl(), atopicimage9, null,
						null);
				break;
			default:
				break;
			}

			updatetime.setText(DateUtils.GetTime(message.getCreateTime()));
			commentCount.setText(message.getCommentCount() + "");
			headerpraiseCount.setText(message.getPraiseCount() + "");

			// With at least one photo every slot gets a listener carrying its own index; slots at
			// or beyond photos.size() were made invisible or placed in a gone row by the switch
			// above.
			if (photos.size() > 0) {
				atopicimage1.setOnClickListener(new ClickListener(photos, 0));
				atopicimage2.setOnClickListener(new ClickListener(photos, 1));
				atopicimage3.setOnClickListener(new ClickListener(photos, 2));
				atopicimage4.setOnClickListener(new ClickListener(photos, 3));
				atopicimage5.setOnClickListener(new ClickListener(photos, 4));
				atopicimage6.setOnClickListener(new ClickListener(photos, 5));
				atopicimage7.setOnClickListener(new ClickListener(photos, 6));
				atopicimage8.setOnClickListener(new ClickListener(photos, 7));
				atopicimage9.setOnClickListener(new ClickListener(photos, 8));
			}

			// Added with isSelectable false, so the header is not an item for the list's item
			// click listener; taps on it are handled only by the listeners set on its child views
			// below.
			listView.addHeaderView(headerView, null, false);
			
			li1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							MessageDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("message", message);
					intent.putExtras(bundle);
					startActivity(intent);
					
				}
			});

			praiseimage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Sends a praise request for this message's id; the shown count changes only
					// through onEvent(MessagePraise), not here.
					new SetMessagePraise(getActivity()).execute(String
							.valueOf(message.getId()));
				}
			});

			more.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the message list screen without extras.
					Intent intent = new Intent(getActivity(),
							MessageActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	private void getdata() {
		new GetIndex().execute();

	}

	private void setAdapter() {
		// One adapter serves the whole life of the view; both load tasks only change articles and
		// call notifyDataSetChanged.
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
	}

	/**
	 * 文章点赞事件，更新对应文章的点赞数
	 */
	public void onEvent(ArticlePraise articlePraise) {
		// Finds the first article whose id matches and adds one to its praise count; ids not in
		// the list are ignored, and the loop stops after the first match before redrawing the
		// rows.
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

	/**
	 * Positions here count articles only; ListView offsets them past its header views itself.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
			ViewHodler hodler;
			if (0 == 0) {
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
				hodler.article_title_rl = (RelativeLayout) convertView
						.findViewById(R.id.article_title_rl);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
				convertView.setTag(hodler);
			}

			// Only the first article shows the title bar; other rows keep the visibility given in
			// listview_article.
			if (position == 0) {
				hodler.article_title_rl.setVisibility(View.VISIBLE);
			}

			hodler.praiseimage.setFocusable(false);
			final Article article = articles.get(position);
			// The cover is loaded only when a url is present; otherwise the image view keeps what
			// the layout gives it.
			if (!TextUtils.isEmpty(article.getCoverUrl()))
				ImageLoaderUtils.getInstances().displayImage(
						article.getCoverUrl(), hodler.article_coverimage, null,
						null);
			hodler.article_title.setText(article.getTitle());
			hodler.article_description.setText(article.getDescription());
			hodler.praiseCount.setText(article.getPraiseCount() + "");
			hodler.commentCount.setText(article.getCommentCount() + "");
			// Creation time is shown as year/month/day with no time of day.
			hodler.createtime.setText(DateUtils.getFormatDateTime(
					article.getCreateTime(), "yyyy/MM/dd"));
			// Taps send a praise request for this article's id; the visible count changes only
			// when onEvent(ArticlePraise) updates the list.
			hodler.praiseimage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new SetArticlePraise(getActivity()).execute(article.getId());
				}
			});

			return convertView;
		}

	}

	/**
	 * Pull-down drops the cached response and reloads from the start; pull-up fetches the page
	 * after the current offset.
	 */
	private class RefreshListener implements
			OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Clearing the cached response sends GetIndex down its network branch, which resets
			// offset to 0 and fetches the first three articles again.
			HomeReporse.getIntance().setHomeIndexReporse(null);
			new GetIndex().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// GetIndex1 uses the current offset, so pull-up continues after the articles already
			// shown.
			new GetIndex1().execute();
		}
	}

	/**
	 * Holds the row's views, found once when the row is inflated and stored on it as its tag.
	 */
	private static class ViewHodler {
		ImageView article_coverimage;
		TextView article_title;
		TextView article_description;
		TextView praiseCount;
		TextView commentCount;
		TextView createtime;
		ImageView praiseimage;
		RelativeLayout article_title_rl;
	}

	/**
	 * One instance per thumbnail slot; all nine share the same photos list, and num is the index
	 * the image browser opens at.
	 */
	public class ClickListener implements OnClickListener {
		private ArrayList<String> photos;
		private int num;

		public ClickListener(ArrayList<String> photos, int num) {
			this.photos = photos;
			this.num = num;
		}

		@Override
		public void onClick(View v) {
			// Passes the whole url list with the start index, so the browser can page through
			// every photo of the message from the tapped one.
			Intent intent = new Intent(getActivity(),
					ImageBrowserActivity.class);
			intent.putStringArrayListExtra("photos", photos);
			intent.putExtra("position", num);
			startActivity(intent);
		}

	}
}
