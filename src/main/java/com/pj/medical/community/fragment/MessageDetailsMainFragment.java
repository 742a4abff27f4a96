/*
 * Shows one community message and its comments in a pull-to-refresh list: the message itself is a
 * list header, and the comments are rows below a title row. The message comes from the hosting
 * activity's intent, and comments are fetched 20 at a time by two AsyncTasks. GetMessagecomment
 * reloads from the start, and GetMessagecomment2 appends the page after the rows already held.
 * Both tasks write the shared messageComments, offset and listsize fields, and MyAdapter reads
 * them to build rows. Tapping the praise icon starts a SetMessagePraise request, and any
 * MessagePraise event arriving on the default EventBus bumps the header's praise count.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.community.bean.Message;
import com.pj.medical.community.bean.MessageAttachment;
import com.pj.medical.community.bean.MessageComment;
import com.pj.medical.community.bean.MessageCommentReporse;
import com.pj.medical.community.bean.MessagePraise;
import com.pj.medical.community.http.SetMessagePraise;
import com.pj.medical.patient.chat.adapter.ImageBrowserActivity;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ImageLoaderUtils;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers with EventBus in onCreateView and unregisters in onDestroy, so onEvent can receive
 * MessagePraise events only between those two calls.
 */
public class MessageDetailsMainFragment extends Fragment {
	private PullToRefreshListView article_details_listview;
	private ListView listView;
	private Message message;
	/**
	 * Current time as "yyyy-MM-dd HH:mm", taken once in getdata; every relative comment time is
	 * measured against it, so labels stay relative to when the screen opened, not to the latest
	 * refresh.
	 */
	private String nowdate;
	private View headerView;
	private MyAdapter myAdapter;
	/**
	 * Start index for the next appended page; it equals the number of comments held after each
	 * successful load.
	 */
	private int offset = 0;
	private List<MessageComment> messageComments = new ArrayList<MessageComment>();
	/**
	 * Number of loaded comments, or -1 before the first successful load, so the adapter reports 0
	 * rows until data arrives.
	 */
	private int listsize = -1;
	/**
	 * Set in setHeader and updated in onEvent, so an event handled before setHeader has run has no
	 * view to write to.
	 */
	TextView praiseCount;

	/**
	 * The call order matters: findview must come before init, which configures the refresh view.
	 * setAdapter must come before getdata, whose task notifies myAdapter. getdata must come before
	 * setHeader, which reads the message that getdata loads from the intent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment, container, false);
		EventBus.getDefault().register(this);
		findview(view);
		init();
		setAdapter();
		getdata();
		setHeader();
		setlistener();
		return view;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MessageDetails");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MessageDetails");
	}

	/**
	 * Records the reference time, reads the Message passed as the "message" intent extra, and
	 * starts the first page load in the background.
	 */
	public void getdata() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		nowdate = df.format(new Date());
		message = (Message) getActivity().getIntent()
				.getSerializableExtra("message");
		System.out.println(message);
		new GetMessagecomment().execute();

	}

	/**
	 * The PullToRefreshListView wraps a plain ListView; header and adapter calls go to that inner
	 * view.
	 */
	private void findview(View v) {
		article_details_listview = (PullToRefreshListView) v
				.findViewById(R.id.article_details_listview);
		listView = article_details_listview.getRefreshableView();
	}

	private void setlistener() {

		article_details_listview.setOnRefreshListener(new RefreshListener());

	}

	/**
	 * Mode BOTH enables both gestures: pulling down reloads from the start and pulling up loads
	 * more, as wired in RefreshListener. Each end gets its own pull label but shares the
	 * refreshing and release labels.
	 */
	private void init() {
		article_details_listview.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = article_details_listview
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));

		ILoadingLayout endLabels = article_details_listview
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));

	}

	/**
	 * Adds one to the locally held count and redraws it without refetching the message, so the
	 * shown count only reflects events seen by this fragment.
	 */
	public void onEvent(MessagePraise messagePraise) {

		message.setPraiseCount(message.getPraiseCount() + 1);
		praiseCount.setText(message.getPraiseCount() + "");
	}

	/**
	 * Builds the header from the message: author avatar, name and sex icon, text, up to nine
	 * attachment thumbnails, time, comment count and praise count. Any previous header is removed
	 * first, so calling this again does not stack duplicate headers.
	 */
	private void setHeader() {
		if (headerView != null) {
			listView.removeHeaderView(headerView);
		}
		LayoutInflater lif = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = lif.inflate(R.layout.meaage_header_index, null);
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
		praiseCount = (TextView) headerView.findViewById(R.id.praiseCount);
		TextView commentCount = (TextView) headerView
				.findViewById(R.id.commentCount);
		TextView updatetime = (TextView) headerView
				.findViewById(R.id.updatetime);
		ImageView more = (ImageView) headerView.findViewById(R.id.more_message);
		more.setFocusable(false);
		// The more button is hidden and made non-focusable, which stops it from taking focus away
		// from the list row.
		more.setVisibility(View.GONE);
		LinearLayout article_coverimage_li1 = (LinearLayout) headerView
				.findViewById(R.id.article_coverimage_li1);
		LinearLayout article_coverimage_li2 = (LinearLayout) headerView
				.findViewById(R.id.article_coverimage_li2);
		LinearLayout article_coverimage_li3 = (LinearLayout) headerView
				.findViewById(R.id.article_coverimage_li3);

		System.out.println(message.getAuthorAvatar());
		// The avatar is loaded only for a non-empty URL, so an empty one leaves the layout's
		// default image.
		if (!TextUtils.isEmpty(message.getAuthorAvatar())) {
			ImageLoaderUtils.getInstances().displayImage(
					message.getAuthorAvatar(), authorimage, null, null);
		}

		authorname.setText(message.getAuthorName());
		// Sex 0 and 1 pick the two icons; any other value leaves the icon as the layout defines
		// it.
		if (message.getAuthorSex() == 0) {
			authorsex.setImageResource(R.drawable.mail);

		} else if (message.getAuthorSex() == 1) {
			authorsex.setImageResource(R.drawable.femail);
		}
		topic_description.setText(message.getContent());

		// The attachment set is copied into a list and sorted by id, which fixes a stable order.
		// photos holds the full URLs in that same order, so a slot index maps straight to the
		// photo to open.
		Set<MessageAttachment> attachments = message.getAttachments();
		List<MessageAttachment> lists = new ArrayList<MessageAttachment>();
		ArrayList<String> photos = new ArrayList<String>();
		for (MessageAttachment attachment : attachments) {
			lists.add(attachment);
		}
		Collections.sort(lists, comparator);
		for (int i = 0; i < lists.size(); i++) {
			photos.add(lists.get(i).getUrl());
		}

		// Thumbnails fill a 3x3 grid: row li1 holds slots 1-3, li2 holds 4-6 and li3 holds 7-9.
		// Rows with no images are GONE, and unused slots in a visible row are INVISIBLE, which
		// keeps their space so the row stays aligned. For example, 5 attachments hide li3, fill
		// slots 1-5 and blank slot 6.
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
					lists.get(0).getThumbnailUrl(), atopicimage1, null, null);
			atopicimage2.setVisibility(View.INVISIBLE);
			atopicimage3.setVisibility(View.INVISIBLE);
			break;
		case 2:
			article_coverimage_li2.setVisibility(View.GONE);
			article_coverimage_li3.setVisibility(View.GONE);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(0).getThumbnailUrl(), atopicimage1, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(1).getThumbnailUrl(), atopicimage2, null, null);
			atopicimage3.setVisibility(View.INVISIBLE);
			break;

		case 3:
			article_coverimage_li2.setVisibility(View.GONE);
			article_coverimage_li3.setVisibility(View.GONE);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(0).getThumbnailUrl(), atopicimage1, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(1).getThumbnailUrl(), atopicimage2, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(2).getThumbnailUrl(), atopicimage3, null, null);

			break;

		case 4:
			article_coverimage_li3.setVisibility(View.GONE);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(0).getThumbnailUrl(), atopicimage1, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(1).getThumbnailUrl(), atopicimage2, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(2).getThumbnailUrl(), atopicimage3, null, null);

			ImageLoaderUtils.getInstances().displayImage(
					lists.get(3).getThumbnailUrl(), atopicimage4, null, null);

			atopicimage5.setVisibility(View.INVISIBLE);
			atopicimage6.setVisibility(View.INVISIBLE);
			break;
		case 5:
			article_coverimage_li3.setVisibility(View.GONE);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(0).getThumbnailUrl(), atopicimage1, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(1).getThumbnailUrl(), atopicimage2, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(2).getThumbnailUrl(), atopicimage3, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(3).getThumbnailUrl(), atopicimage4, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(4).getThumbnailUrl(), atopicimage5, null, null);
			atopicimage6.setVisibility(View.INVISIBLE);
			break;
		case 6:
			article_coverimage_li3.setVisibility(View.GONE);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(0).getThumbnailUrl(), atopicimage1, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(1).getThumbnailUrl(), atopicimage2, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(2).getThumbnailUrl(), atopicimage3, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(3).getThumbnailUrl(), atopicimage4, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(4).getThumbnailUrl(), atopicimage5, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(5).getThumbnailUrl(), atopicimage6, null, null);
			break;
		case 7:

			ImageLoaderUtils.getInstances().displayImage(
					lists.get(0).getThumbnailUrl(), atopicimage1, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(1).getThumbnailUrl(), atopicimage2, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(2).getThumbnailUrl(), atopicimage3, null, null);

			ImageLoaderUtils.getInstances().displayImage(
					lists.get(3).getThumbnailUrl(), atopicimage4, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(4).getThumbnailUrl(), atopicimage5, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(5).getThumbnailUrl(), atopicimage6, null, null);

			ImageLoaderUtils.getInstances().displayImage(
					lists.get(6).getThumbnailUrl(), atopicimage7, null, null);
			atopicimage8.setVisibility(View.INVISIBLE);
			atopicimage9.setVisibility(View.INVISIBLE);
			break;
		case 8:

			ImageLoaderUtils.getInstances().displayImage(
					lists.get(0).getThumbnailUrl(), atopicimage1, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(1).getThumbnailUrl(), atopicimage2, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(2).getThumbnailUrl(), atopicimage3, null, null);

			ImageLoaderUtils.getInstances().displayImage(
					lists.get(3).getThumbnailUrl(), atopicimage4, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(4).getThumbnailUrl(), atopicimage5, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(5).getThumbnailUrl(), atopicimage6, null, null);

			ImageLoaderUtils.getInstances().displayImage(
					lists.get(6).getThumbnailUrl(), atopicimage7, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(7).getThumbnailUrl(), atopicimage8, null, null);
			atopicimage9.setVisibility(View.INVISIBLE);
			break;
		case 9:

			ImageLoaderUtils.getInstances().displayImage(
					lists.get(0).getThumbnailUrl(), atopicimage1, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(1).getThumbnailUrl(), atopicimage2, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(2).getThumbnailUrl(), atopicimage3, null, null);

			ImageLoaderUtils.getInstances().displayImage(
					lists.get(3).getThumbnailUrl(), atopicimage4, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(4).getThumbnailUrl(), atopicimage5, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(5).getThumbnailUrl(), atopicimage6, null, null);

			ImageLoaderUtils.getInstances().displayImage(
					lists.get(6).getThumbnailUrl(), atopicimage7, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(7).getThumbnailUrl(), atopicimage8, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(8).getThumbnailUrl(), atopicimage9, null, null);
			break;

		// Ten or more attachments show only the first nine by id; the rest are still in photos and
		// can be reached from the browser.
		default:

			ImageLoaderUtils.getInstances().displayImage(
					lists.get(0).getThumbnailUrl(), atopicimage1, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(1).getThumbnailUrl(), atopicimage2, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(2).getThumbnailUrl(), atopicimage3, null, null);

			ImageLoaderUtils.getInstances().displayImage(
					lists.get(3).getThumbnailUrl(), atopicimage4, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(4).getThumbnailUrl(), atopicimage5, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(5).getThumbnailUrl(), atopicimage6, null, null);

			ImageLoaderUtils.getInstances().displayImage(
					lists.get(6).getThumbnailUrl(), atopicimage7, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(7).getThumbnailUrl(), atopicimage8, null, null);
			ImageLoaderUtils.getInstances().displayImage(
					lists.get(8).getThumbnailUrl(), atopicimage9, null, null);
			break;
		}

		// All nine slots get a listener whenever at least one photo exists, and each passes its
		// own slot index with the shared photos list.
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

		updatetime.setText(DateUtils.GetTime(message.getCreateTime()));
		commentCount.setText(message.getCommentCount() + "");
		praiseCount.setText(message.getPraiseCount() + "");
		praiseimage.setFocusable(false);
		// Not focusable, so the icon takes its own clicks without stealing focus from the list
		// item. A tap sends a praise request for this message id; the count changes only when a
		// MessagePraise event comes back through onEvent.
		praiseimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new SetMessagePraise(getActivity()).execute(message.getId()
						+ "");
			}
		});

		listView.addHeaderView(headerView);

	}

	/**
	 * Opens ImageBrowserActivity with the whole photo list and the tapped index, so the browser
	 * can start at that image and page through the rest.
	 */
	public class ClickListener implements View.OnClickListener {
		private ArrayList<String> photos;
		private int num;

		public ClickListener(ArrayList<String> photos, int num) {
			this.photos = photos;
			this.num = num;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),
					ImageBrowserActivity.class);
			intent.putStringArrayListExtra("photos", photos);
			intent.putExtra("position", num);
			startActivity(intent);
		}
	}

	/**
	 * Orders attachments by ascending id. Equal ids give 0; otherwise the difference is returned,
	 * so ids 7 and 3 give 4 and the attachment with id 3 sorts first.
	 */
	Comparator<MessageAttachment> comparator = new Comparator<MessageAttachment>() {

		@Override
		public int compare(MessageAttachment lhs, MessageAttachment rhs) {

			if (lhs.getId() == rhs.getId()) {
				return 0;
			}
			return (int) (lhs.getId() - rhs.getId());
		}

	};

	private void setAdapter() {
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
	}

	/**
	 * Pulling down reloads from the start, and pulling up appends the page that begins at the
	 * current offset.
	 */
	private class RefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetMessagecomment().execute();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetMessagecomment2().execute();

		}

	}

	/**
	 * Loads the first page and replaces whatever comments were held.
	 */
	private class GetMessagecomment extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			// A result equal to "error" is treated as a failed request and only shows the fixed
			// failure toast. The getActivity() checks skip the toast once the fragment is
			// detached.
			if ("error".equals(result)) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "获取评论失败！", 2000).show();
				}

			} else {
				MessageCommentReporse commentsReporse = new GsonBuilder()
						.setDateFormat("yyyy-MM-dd HH:mm:ss").create()
						.fromJson(result, MessageCommentReporse.class);
				// Code "0" means success: the held list is cleared and then replaced by the
				// response's list, and offset and listsize both become its size. For example, 20
				// returned comments give offset 20, so the next pull-up asks for offset=20.
				if ("0".equals(commentsReporse.getCode())) {
					messageComments.clear();
					messageComments = commentsReporse.getObject();
					offset = messageComments.size();
					listsize = offset;
					myAdapter.notifyDataSetChanged();
					article_details_listview.onRefreshComplete();
				} else {
					// On any other code, the server's message is shown if present; otherwise the
					// fixed failure toast is shown.
					if (TextUtils.isEmpty(commentsReporse.getMsg())) {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "获取评论失败！", 2000)
									.show();
						}
					} else {
						if (getActivity() != null) {
							Toast.makeText(getActivity(),
									commentsReporse.getMsg(), 2000).show();
						}
					}
				}
			}
			// Runs on every path, so the pull indicator always stops, even after a failure.
			article_details_listview.onRefreshComplete();

		}

		/**
		 * Resets offset to 0 before building the URL, so a reload always asks for the first 20
		 * comments whatever was loaded before.
		 */
		@Override
		protected String doInBackground(String... params) {
			offset = 0;
			String path = "api/messagecomment/list?limit=20&offset=" + offset
					+ "&messageId=" + message.getId();
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getActivity()));
			return reporse;
		}

	}

	/**
	 * Loads the next page and appends it to the held comments.
	 */
	private class GetMessagecomment2 extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			if ("error".equals(result)) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "获取评论失败！", 2000).show();
				}
			} else {
				MessageCommentReporse commentsReporse = new GsonBuilder()
						.setDateFormat("yyyy-MM-dd HH:mm:ss").create()
						.fromJson(result, MessageCommentReporse.class);
				// On success the new page is added to the existing list and offset grows by the
				// page size. For example, 20 held plus 15 returned gives 35, and the next request
				// uses offset=35.
				if ("0".equals(commentsReporse.getCode())) {
					messageComments.addAll(commentsReporse.getObject());
					offset = messageComments.size();
					listsize = offset;
					myAdapter.notifyDataSetChanged();
					article_details_listview.onRefreshComplete();
				} else {
					if (TextUtils.isEmpty(commentsReporse.getMsg())) {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "获取评论失败！", 2000).show();
						}
					} else {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), commentsReporse.getMsg(),
									2000).show();
						}
					}
				}
			}
			article_details_listview.onRefreshComplete();

		}

		/**
		 * Reads offset as left by the last successful load, so the request continues right after
		 * the rows already shown.
		 */
		@Override
		protected String doInBackground(String... params) {
			String path = "api/messagecomment/list?limit=20&offset=" + offset
					+ "&messageId=" + message.getId();
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getActivity()));
			return reporse;
		}
	}

	/**
	 * Row 0 is a fixed title row, and rows 1..n show messageComments at position - 1; getItem and
	 * getItemId return placeholders.
	 */
	private class MyAdapter extends BaseAdapter {

		/**
		 * listsize + 1 accounts for the title row: -1 before loading gives 0 rows, an empty result
		 * gives only the title row, and 20 comments give 21 rows.
		 */
		@Override
		public int getCount() {
			return listsize + 1;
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
			ViewHolder hodler = null;
			// every row gets a freshly inflated view, recycled rows are not reused
			if (hodler == null) {
				hodler = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.listview_article_comment, null);
				hodler.criticimage = (CircleImageView) convertView
						.findViewById(R.id.criticimage);
				hodler.criticname = (TextView) convertView
						.findViewById(R.id.criticname);
				hodler.content = (TextView) convertView
						.findViewById(R.id.content);
				hodler.createtime = (TextView) convertView
						.findViewById(R.id.createtime);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHolder) convertView.getTag();
				convertView.setTag(hodler);
			}
			// The title row hides the avatar, name and time views. Each row is inflated fresh, so
			// these GONE settings never carry over into comment rows.
			if (position == 0) {
				hodler.content.setText("评论");
				convertView.setMinimumHeight(20);
				hodler.criticimage.setVisibility(View.GONE);
				hodler.criticname.setVisibility(View.GONE);
				hodler.createtime.setVisibility(View.GONE);
			} else {
				MessageComment messageComment = (MessageComment) messageComments
						.get(position - 1);
				if (messageComment != null) {
					System.out.println(messageComment);
					if (!TextUtils.isEmpty(messageComment.getCriticAvatar())) {
						ImageLoaderUtils.getInstances().displayImage(
								messageComment.getCriticAvatar(),
								hodler.criticimage, null, null);
					}
					System.out.println(hodler);
					System.out.println(hodler.criticname);
					// Names longer than 8 characters are cut to their first 8 plus "***"; for
					// example, a 10-character name shows 8 characters and the marker.
					if (messageComment.getCriticName().length() > 8) {
						hodler.criticname.setText(messageComment
								.getCriticName().substring(0, 8) + "***");
					} else {
						hodler.criticname
								.setText(messageComment.getCriticName());
					}
					System.out.println(hodler.criticname);
					hodler.content.setText(messageComment.getContent());
					// The comment time is formatted the same way as nowdate, so calculatorInterval
					// gets two strings in matching form.
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					String time = df.format(messageComment.getCreateTime());
					Map<String, Long> maps = DateUtils.calculatorInterval(time,
							nowdate);

					// Under an hour, the label shows minutes, and 0 minutes shows as one minute so
					// a fresh comment never reads as zero. From one to 24 hours it shows hours, so
					// 3 hours reads as "3" plus the hours-ago suffix. Anything older shows the
					// full date as "yyyy/MM/dd HH:mm".
					if (maps.get("hour") <= 0) {
						if (maps.get("minute") == 0) {
							hodler.createtime.setText("1分钟前");
						} else {
							hodler.createtime.setText(maps.get("minute")
									+ ("分钟前"));

						}

					} else if (maps.get("hour") <= 24) {
						hodler.createtime.setText(maps.get("hour")
								+ ("小时前"));
					} else {
						hodler.createtime.setText(DateUtils.getFormatDateTime(
								messageComment.getCreateTime(), "yyyy/MM/dd HH:mm"));
					}

				}

			}

			return convertView;
		}

	}

	/**
	 * Holds the four views of a comment row so they are looked up once per inflated row.
	 */
	private static class ViewHolder {
		CircleImageView criticimage;
		TextView criticname;
		TextView content;
		TextView createtime;
	}

}
