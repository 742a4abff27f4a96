/*
 * Shows a pull-to-refresh feed of community messages, fetched eight at a time from
 * "api/message/list" and drawn as rows with author, text, up to nine attachment thumbnails, time
 * and counts. A pull-down runs GetMessages, which replaces the list with the first page. A pull-up
 * runs GetMessages2, which appends the page starting at the field offset. Both then set offset to
 * the list size and notify MyAdapter, which reads the shared messages list on every call.
 * MessagePraise events from EventBus raise a message's praise count in place, and returning from
 * the publish screen triggers a fresh pull-down.
 */
package com.pj.medical.community.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.community.bean.Message;
import com.pj.medical.community.bean.MessageAttachment;
import com.pj.medical.community.bean.MessagePraise;
import com.pj.medical.community.bean.MessagesReporse;
import com.pj.medical.community.http.SetMessagePraise;
import com.pj.medical.patient.chat.adapter.ImageBrowserActivity;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ImageLoaderUtils;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

@SuppressLint("NewApi")
public class MessageActivity extends FragmentActivity {

	private PullToRefreshListView my_folow_listview;
	private ImageView doctor_advice_return_bt;
	private ImageView add;


	/**
	 * Built in setAdapter and notified by onEvent and both load tasks after they change messages.
	 */
	private MyAdapter myAdapter;
	/**
	 * Shared by the adapter, the item click handler, onEvent and both tasks, all of which read the
	 * field directly. GetMessages swaps in a new list object, and they all see it because none of
	 * them keeps its own reference.
	 */
	private List<Message> messages = new ArrayList<Message>();
	/**
	 * Start index for the next pull-up page; after every successful load it equals
	 * messages.size(). Example: a first page of 8 sets it to 8, and a later page of 5 sets it to
	 * 13.
	 */
	private int offset =0;
	private boolean isfirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		// Registration lets onEvent receive MessagePraise posts; onDestroy unregisters, so the bus
		// holds no reference to a finished activity.
		EventBus.getDefault().register(this);
		// Order matters: views must be found before setAdapter and init use them, and setlistener
		// must run before the delayed refresh so that refresh reaches RefreshListener.
		findview();
		setAdapter();
		init();
		getdata();
		setlistener();
		// The Handler posts to the main thread after 750 ms; setRefreshing opens the header, which
		// makes RefreshListener run GetMessages for the first page.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				my_folow_listview.setRefreshing();
			}
		}, 750);

	}
	
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume so the analytics session covers only the
		// time this screen is in front.
		MobclickAgent.onPause(this);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Finds the first message whose id matches the event, adds one to its praise count and
	 * redraws; later matches are not touched, and an id not in the list changes nothing.
	 */
	public void onEvent(MessagePraise messagePraise){
			for(int i=0;i<messages.size();i++){
				if(messagePraise.getMessageId()==messages.get(i).getId()){
					Message article = messages.get(i);
					article.setPraiseCount(article.getPraiseCount()+1);
					// The list already holds this same object, so set only stores it back; the
					// count is already updated by the line above.
					messages.set(i, article);
					System.out.println(messages);
					myAdapter.notifyDataSetChanged();
					break;
				}
			}

	}

	

	private void findview() {
		my_folow_listview = (PullToRefreshListView) findViewById(R.id.my_folow_listview);
		doctor_advice_return_bt = (ImageView) findViewById(R.id.doctor_advice_return_bt);
		add = (ImageView) findViewById(R.id.add);

	}

	private void init() {
		// BOTH enables the header (pull-down) and the footer (pull-up), which RefreshListener maps
		// to GetMessages and GetMessages2.
		my_folow_listview.setMode(PullToRefreshBase.Mode.BOTH);
		// The flags (true, false) select only the header's labels; the proxy below with (false,
		// true) selects only the footer's.
		ILoadingLayout startLabels = my_folow_listview.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));
		ILoadingLayout endLabels = my_folow_listview.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));
	}

	private void setAdapter() {
		myAdapter = new MyAdapter();
		my_folow_listview.setAdapter(myAdapter);

	}

	/**
	 * getItem returns null and getItemId returns 0, so rows and the item click handler read
	 * messages by position rather than through these methods.
	 */
	private class MyAdapter extends BaseAdapter {

		public int getCount() {
			return messages.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {


				// A new row is inflated on every call and convertView is ignored. Because of this,
				// the visibility changes below only ever hide views, and nothing needs to be reset
				// to VISIBLE for a reused row.
				convertView = View.inflate(getApplicationContext(),
						R.layout.listview_topic, null);

				
	
	        View mConvertView=null;
		    mConvertView=convertView;
			ImageView authorimage = (ImageView) mConvertView.findViewById(R.id.authorimage);
			TextView authorname = (TextView) mConvertView.findViewById(R.id.authorname);
			ImageView authorsex = (ImageView) mConvertView.findViewById(R.id.authorsex);
			TextView topic_description = (TextView) mConvertView.findViewById(R.id.topic_description);
			ImageView atopicimage1 = (ImageView) mConvertView.findViewById(R.id.atopicimage1);
			ImageView atopicimage2 = (ImageView) mConvertView.findViewById(R.id.atopicimage2);
			ImageView atopicimage3 = (ImageView) mConvertView.findViewById(R.id.atopicimage3);
			ImageView atopicimage4 = (ImageView) mConvertView.findViewById(R.id.atopicimage4);
			ImageView atopicimage5 = (ImageView) mConvertView.findViewById(R.id.atopicimage5);
			ImageView atopicimage6 = (ImageView) mConvertView.findViewById(R.id.atopicimage6);
			ImageView atopicimage7 = (ImageView) mConvertView.findViewById(R.id.atopicimage7);
			ImageView atopicimage8 = (ImageView) mConvertView.findViewById(R.id.atopicimage8);
			ImageView atopicimage9 = (ImageView) mConvertView.findViewById(R.id.atopicimage9);
			ImageView praiseimage = (ImageView) mConvertView.findViewById(R.id.praiseimage);
			TextView praiseCount = (TextView) mConvertView.findViewById(R.id.praiseCount);
			TextView commentCount = (TextView) mConvertView.findViewById(R.id.commentCount);
			TextView updatetime = (TextView) mConvertView.findViewById(R.id.updatetime);
			// A focusable child inside a ListView row takes clicks away from the row; turning
			// focus off keeps the OnItemClickListener working. The nine thumbnails get the same
			// treatment further down.
			praiseimage.setFocusable(false);
			
			ArrayList<String> photos = new ArrayList<String>();

			final Message message = messages.get(position);

			LinearLayout article_coverimage_li1 = (LinearLayout) mConvertView.findViewById(R.id.article_coverimage_li1);
			LinearLayout article_coverimage_li2 = (LinearLayout) mConvertView.findViewById(R.id.article_coverimage_li2);
			LinearLayout article_coverimage_li3 = (LinearLayout) mConvertView.findViewById(R.id.article_coverimage_li3);

			if (!TextUtils.isEmpty(message.getAuthorAvatar())) {
				ImageLoaderUtils.getInstances().displayImage(message.getAuthorAvatar(), authorimage,
						null, null);
			}

			authorname.setText(message.getAuthorName());
			
			// 0 shows one drawable and 1 the other; any other value keeps whatever the row layout
			// sets.
			if(message.getAuthorSex()==0){
				authorsex.setImageResource(R.drawable.mail);
			}
			else if(message.getAuthorSex()==1){
				authorsex.setImageResource(R.drawable.femail);
			}
			
			topic_description.setText(message.getContent());
			
		    // The set is copied into a list and sorted by id, so thumbnail slots and the photos
		    // list share one stable order.
		    Set<MessageAttachment> attachments = message.getAttachments();
			List<MessageAttachment> lists = new ArrayList<MessageAttachment>();

			for (MessageAttachment attachment : attachments) {
				lists.add(attachment);
			}

			Collections.sort(lists, comparator);

			// photos holds full URLs in the same sorted order as the thumbnails, so slot n opens
			// the image shown in that slot.
			for (int i = 0; i < lists.size(); i++) {
				photos.add(lists.get(i).getUrl());
			}
			

			// The layout groups slots three per row: li1 holds 1-3, li2 holds 4-6 and li3 holds
			// 7-9. Unused rows become GONE and unused slots in the last shown row become
			// INVISIBLE, keeping their space. Example: with 5 attachments, li3 is gone, slots 1-5
			// load and slot 6 is invisible.
			switch (lists.size()) {
			
			case 0:
				article_coverimage_li1.setVisibility(View.GONE);
				article_coverimage_li2.setVisibility(View.GONE);
				article_coverimage_li3.setVisibility(View.GONE);
				break;
			case 1:
				article_coverimage_li2.setVisibility(View.GONE);
				article_coverimage_li3.setVisibility(View.GONE);
				ImageLoaderUtils.getInstances().displayImage(lists.get(0)
						.getThumbnailUrl(), atopicimage1, null, null);
				atopicimage2.setVisibility(View.INVISIBLE);
				atopicimage3.setVisibility(View.INVISIBLE);
				break;

			case 2:
				article_coverimage_li2.setVisibility(View.GONE);
				article_coverimage_li3.setVisibility(View.GONE);
				ImageLoaderUtils.getInstances().displayImage(lists.get(0)
						.getThumbnailUrl(), atopicimage1, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(1)
						.getThumbnailUrl(), atopicimage2, null, null);
				atopicimage3.setVisibility(View.INVISIBLE);
				break;
			case 3:
				article_coverimage_li2.setVisibility(View.GONE);
				article_coverimage_li3.setVisibility(View.GONE);
				ImageLoaderUtils.getInstances().displayImage(lists.get(0)
						.getThumbnailUrl(), atopicimage1, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(1)
						.getThumbnailUrl(), atopicimage2, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(2)
						.getThumbnailUrl(), atopicimage3, null, null);
				break;
			case 4:
				article_coverimage_li3.setVisibility(View.GONE);
				ImageLoaderUtils.getInstances().displayImage(lists.get(0)
						.getThumbnailUrl(), atopicimage1, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(1)
						.getThumbnailUrl(), atopicimage2, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(2)
						.getThumbnailUrl(), atopicimage3, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(3)
						.getThumbnailUrl(), atopicimage4, null, null);
				atopicimage5.setVisibility(View.INVISIBLE);
				atopicimage6.setVisibility(View.INVISIBLE);
				break;
			case 5:
				article_coverimage_li3.setVisibility(View.GONE);
				ImageLoaderUtils.getInstances().displayImage(lists.get(0)
						.getThumbnailUrl(), atopicimage1, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(1)
						.getThumbnailUrl(), atopicimage2, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(2)
						.getThumbnailUrl(), atopicimage3, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(3)
						.getThumbnailUrl(), atopicimage4, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(4)
						.getThumbnailUrl(), atopicimage5, null, null);
				atopicimage6.setVisibility(View.INVISIBLE);
				break;
			case 6:
				article_coverimage_li3.setVisibility(View.GONE);
				ImageLoaderUtils.getInstances().displayImage(lists.get(0)
						.getThumbnailUrl(), atopicimage1, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(1)
						.getThumbnailUrl(), atopicimage2, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(2)
						.getThumbnailUrl(), atopicimage3, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(3)
						.getThumbnailUrl(), atopicimage4, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(4)
						.getThumbnailUrl(), atopicimage5, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(5)
						.getThumbnailUrl(), atopicimage6, null, null);
				break;
			case 7:
				ImageLoaderUtils.getInstances().displayImage(lists.get(0)
						.getThumbnailUrl(), atopicimage1, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(1)
						.getThumbnailUrl(), atopicimage2, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(2)
						.getThumbnailUrl(), atopicimage3, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(3)
						.getThumbnailUrl(), atopicimage4, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(4)
						.getThumbnailUrl(), atopicimage5, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(5)
						.getThumbnailUrl(), atopicimage6, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(6)
						.getThumbnailUrl(), atopicimage7, null, null);
				atopicimage8.setVisibility(View.INVISIBLE);
				atopicimage9.setVisibility(View.INVISIBLE);
				break;
			case 8:
				ImageLoaderUtils.getInstances().displayImage(lists.get(0)
						.getThumbnailUrl(), atopicimage1, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(1)
						.getThumbnailUrl(), atopicimage2, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(2)
						.getThumbnailUrl(), atopicimage3, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(3)
						.getThumbnailUrl(), atopicimage4, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(4)
						.getThumbnailUrl(), atopicimage5, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(5)
						.getThumbnailUrl(), atopicimage6, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(6)
						.getThumbnailUrl(), atopicimage7, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(7)
						.getThumbnailUrl(), atopicimage8, null, null);
				atopicimage9.setVisibility(View.INVISIBLE);
				break;
			case 9:
				ImageLoaderUtils.getInstances().displayImage(lists.get(0)
						.getThumbnailUrl(), atopicimage1, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(1)
						.getThumbnailUrl(), atopicimage2, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(2)
						.getThumbnailUrl(), atopicimage3, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(3)
						.getThumbnailUrl(), atopicimage4, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(4)
						.getThumbnailUrl(), atopicimage5, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(5)
						.getThumbnailUrl(), atopicimage6, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(6)
						.getThumbnailUrl(), atopicimage7, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(7)
						.getThumbnailUrl(), atopicimage8, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(8)
						.getThumbnailUrl(), atopicimage9, null, null);
				break;

			// More than nine attachments show only the first nine; the rest stay reachable through
			// photos in the image browser.
			default:
				ImageLoaderUtils.getInstances().displayImage(lists.get(0)
						.getThumbnailUrl(), atopicimage1, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(1)
						.getThumbnailUrl(), atopicimage2, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(2)
						.getThumbnailUrl(), atopicimage3, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(3)
						.getThumbnailUrl(), atopicimage4, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(4)
						.getThumbnailUrl(), atopicimage5, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(5)
						.getThumbnailUrl(), atopicimage6, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(6)
						.getThumbnailUrl(), atopicimage7, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(7)
						.getThumbnailUrl(), atopicimage8, null, null);
				ImageLoaderUtils.getInstances().displayImage(lists.get(8)
						.getThumbnailUrl(), atopicimage9, null, null);
				break;

			}
			atopicimage1.setFocusable(false);
			atopicimage2.setFocusable(false);
			atopicimage3.setFocusable(false);
			atopicimage4.setFocusable(false);
			atopicimage5.setFocusable(false);
			atopicimage6.setFocusable(false);
			atopicimage7.setFocusable(false);
			atopicimage8.setFocusable(false);
			atopicimage9.setFocusable(false);
			
			// Listeners go on all nine slots, but GONE or INVISIBLE slots receive no touches. A
			// row with no attachments gets no listeners at all.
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
			commentCount.setText(message.getCommentCount()+"");
			praiseCount.setText(message.getPraiseCount()+"");
			// Sends the praise request for this message id as a string. The shown count does not
			// change here; it changes only when onEvent receives a MessagePraise with a matching
			// id.
			praiseimage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					new SetMessagePraise(getApplicationContext()).execute(message.getId()+"");
					
				}
			});
	
			return mConvertView;
		}

	}

	private void getdata() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
	}

	private void setlistener() {
		my_folow_listview.setOnRefreshListener(new RefreshListener());
		doctor_advice_return_bt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), PublishMessageActivity.class);
				// Request code 1 is matched in onActivityResult to refresh the feed after
				// publishing.
				startActivityForResult(intent, 1);
			}
		});
		
		my_folow_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the pull-to-refresh header
				Message message = messages.get(position-1);	
				Intent intent = new Intent(getApplicationContext(), MessageDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The whole Message is passed as a Serializable under the key "message", so the
				// details screen needs no extra request to show it.
				bundle.putSerializable("message", message);
				intent.putExtras(bundle);
				startActivity(intent);
				
				
			}
		});

	}
	
	
	   @Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// resultCode is not checked, so coming back from the publish screen refreshes the list
			// even if nothing was posted.
			if(requestCode==1){
				my_folow_listview.setRefreshing();
			}
	   }

	/**
	 * OnRefreshListener2 reports header and footer pulls separately: header replaces the list,
	 * footer appends to it.
	 */
	private class RefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			new GetMessages().execute();
		}

		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetMessages2().execute();
		}

	}
	
	private class GetMessages extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... arg0) {
			// A pull-down always requests the first page. The field offset changes only on success.
			int offset = 0;
			String path = "api/message/list?limit=8"+"&offset="+offset;
			// The result text is the raw response body; the literal "error" marks a failed
			// request, which onPostExecute checks for.
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(MessageActivity.this.getApplicationContext()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			// A result equal to "error", or a code other than "0", changes nothing.
			// onRefreshComplete is called in every case, so the header or footer always leaves its
			// refreshing state.
			if(!"error".equals(result)){
	        	GsonBuilder gsonBuilder = new GsonBuilder();
	    		gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
	    		Gson gson = gsonBuilder.create();
	        	// Dates in the JSON must use the "yyyy-MM-dd HH:mm:ss" pattern set above to be
	        	// parsed into the bean.
	        	MessagesReporse messagesReporse = gson.fromJson(result, MessagesReporse.class);
		        if(messagesReporse.getCode().equals("0")){
		        	messages.clear();
		        	// The response list replaces the old one, and offset becomes its size.
		        	// Example: a full page sets offset to 8, so the next pull-up asks for
		        	// offset=8.
		        	messages = messagesReporse.getObject();
		        	offset = messages.size();
		        	myAdapter.notifyDataSetChanged();
		         }
	        }
			my_folow_listview.onRefreshComplete();
		}
		
	}
	
	private class GetMessages2 extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... arg0) {
			// Reads the field offset, which is written only in the onPostExecute methods on the
			// main thread. A pull-up that starts before an earlier load has finished can therefore
			// request the same page again.
			String path = "api/message/list?limit=8"+"&offset="+offset;
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(MessageActivity.this.getApplicationContext()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			if(!"error".equals(result)){
	        	GsonBuilder gsonBuilder = new GsonBuilder();
	    		gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
	    		Gson gson = gsonBuilder.create();
	        	MessagesReporse messagesReporse = gson.fromJson(result, MessagesReporse.class);
		        if(messagesReporse.getCode().equals("0")){
		        	// New items are added after the existing ones. Example: offset 8 and a reply
		        	// of 3 items gives 11 items and offset 11. An empty reply leaves offset as it
		        	// was, so the next pull-up asks for the same index.
		        	messages.addAll(messagesReporse.getObject());
		        	offset = messages.size();
		        	myAdapter.notifyDataSetChanged();
		         }
	        }
			// Runs in every case so the footer leaves its refreshing state even when the request
			// fails or the code is not "0".
			my_folow_listview.onRefreshComplete();
		}
	}
	
    /**
     * Sorts attachments by ascending id from the difference of the two ids. Example: ids 12 and 5
     * give 7, a positive value, so id 5 comes first. Equal ids give 0 and keep their relative
     * order.
     */
    Comparator<MessageAttachment> comparator = new Comparator<MessageAttachment>() {
		public int compare(MessageAttachment lhs, MessageAttachment rhs) {
			if (lhs.getId() != rhs.getId()) {
				return (int) ((int) lhs.getId() - rhs.getId());
			}
			return 0;
		}
	};

	/**
	 * Each of a row's nine listeners holds the same photos list and its own slot index. A tap
	 * opens ImageBrowserActivity with that list under "photos" and the index under "position", so
	 * the browser starts at the tapped image.
	 */
	public class ClickListener implements View.OnClickListener {
		private ArrayList<String> photos;
		private int num;

		public ClickListener(ArrayList<String> photos, int num) {
			this.photos = photos;
			this.num = num;
		}

		public void onClick(View v) {
			Intent intent = new Intent(MessageActivity.this.getApplicationContext(),
					ImageBrowserActivity.class);
			intent.putStringArrayListExtra("photos", photos);
			intent.putExtra("position", num);
			startActivity(intent);
		}
	}
	
	
}
