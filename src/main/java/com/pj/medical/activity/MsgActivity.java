/*
 * Lists system messages in a pull-to-refresh list, paged from api/systemmessage. The first load
 * and each pull-down run GetMsg, which restarts at offset 0 and replaces msgs. Each pull-up runs
 * GetMsg2, which asks for the next page at the current offset and appends it. Both set the static
 * offset to msgs.size(), so they share paging state. Tapping an unread message first marks it read
 * through ReadMsg and opens MsgDetailsActivity only after that succeeds; a message already read
 * opens directly.
 */
package com.pj.medical.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.pj.medical.bean.SystemMessage;
import com.pj.medical.bean.SystemMessagesReporse;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MsgActivity extends FragmentActivity {
	private PullToRefreshListView msg_listview;
	private MyAdapter myAdapter;
	private ImageView Occupation_return_bt;
	/**
	 * Static, so the paging position is shared by every instance and outlives the activity; after
	 * each successful load it equals the number of loaded messages.
	 */
	private static int offset = 0;
	/**
	 * Page size sent with every request.
	 */
	private static int limit = 20;
	/**
	 * Backing list for MyAdapter; GetMsg swaps in the response's list, GetMsg2 appends to it.
	 */
	private List<SystemMessage> msgs = new ArrayList<SystemMessage>();
	/**
	 * One dialog reference used by the first load and by ReadMsg; each task path calls dismiss on
	 * it.
	 */
	private ShowProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);		
		findview();
		init();
		setAdapter();
		// Shows the progress dialog only for the first load; later pulls rely on the list's own
		// refresh indicator.
		getdata();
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
	private void findview(){
		msg_listview=(PullToRefreshListView) findViewById(R.id.msg_listview);
		Occupation_return_bt=(ImageView) findViewById(R.id.Occupation_return_bt);
	}
	private void setAdapter(){
		myAdapter=new MyAdapter();
		msg_listview.setAdapter(myAdapter);
	}
	private void getdata(){
		progress = ShowProgressDialog.getInstance(MsgActivity.this);
		progress.show();	
		new GetMsg().execute();
	}
	
	private void init() {
		// 设置可上拉和下拉
		msg_listview.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置下拉时的标签
		ILoadingLayout startLabels = msg_listview.getLoadingLayoutProxy(true,
				false);
		// The start proxy fetched above addresses only the pull-down header, and the end proxy
		// below only the pull-up footer. Each gets its own pull label, while both share the
		// refreshing and release labels.
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));// 设置下拉刷新时的提示语句
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 设置正在刷新提示语句
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));

		// 设置上拉时的标签
		ILoadingLayout endLabels = msg_listview.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));

	}

	private void setlistener(){
		msg_listview.setOnRefreshListener(new RefreshListener());
		Occupation_return_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		msg_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Click positions run one ahead of msgs indexes, so position 1 is msgs[0]; ReadMsg
				// gets the same index so it can replace that entry.
				SystemMessage systemMessage=msgs.get(position-1);
				// An isread value of 0 means unread, so the server is told before the message
				// opens; other values open at once.
				if(systemMessage.getIsread()==0){
					progress = ShowProgressDialog.getInstance(MsgActivity.this);
					progress.show();	
					new ReadMsg(systemMessage, position-1).execute(systemMessage.getId()+"");
				}else{
					Intent intent=new Intent(getApplicationContext(), MsgDetailsActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("systemMessage", systemMessage);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}
	private class RefreshListener implements
	PullToRefreshBase.OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A new task is created for each pull, since an AsyncTask instance can execute only
			// once.
			new GetMsg().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetMsg2().execute();
		}
	}
	
	
	private class GetMsg extends AsyncTask<String, String, String>{

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			// The literal "error" is treated as a failed request and is checked before any JSON
			// parsing.
			if("error".equals(result)){
				msg_listview.onRefreshComplete();
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "获取站内信失败", 2000).show();
			}else{
				// Dates in the response must use the pattern yyyy-MM-dd HH:mm:ss for Gson to parse
				// them.
				Gson gson=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				SystemMessagesReporse myReporse=(SystemMessagesReporse) gson.fromJson(result, SystemMessagesReporse.class);
					if("0".equals(myReporse.getCode())){
						// The old list is emptied, then msgs is pointed at the response's list, so
						// the adapter reads the new page from then on.
						msgs.clear();
						msgs=myReporse.getObject();
						// Example: a first page of 20 messages sets offset to 20, so the next
						// pull-up asks for offset=20&limit=20.
						MsgActivity.offset=msgs.size();
						myAdapter.notifyDataSetChanged();
						msg_listview.onRefreshComplete();
						progress.dismiss();
					}else{
						msg_listview.onRefreshComplete();
						progress.dismiss();
						Toast.makeText(getApplicationContext(), "获取站内信失败", 2000).show();
					}
				}
			super.onPostExecute(result);
		}
		@Override
		protected String doInBackground(String... arg0) {
			// Reset on each run, so a pull-down always restarts from the first page whatever
			// earlier pull-ups loaded.
			offset = 0;
			String path="api/systemmessage?offset="+offset+"&limit="+limit;
			String reporse=HttpConnect.ConnectByGet(path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
		
	}
	private class GetMsg2 extends AsyncTask<String, String, String>{

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			if("error".equals(result)){
				msg_listview.onRefreshComplete();
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "获取站内信失败", 2000).show();
			}else{
				Gson gson=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				SystemMessagesReporse myReporse=(SystemMessagesReporse) gson.fromJson(result, SystemMessagesReporse.class);
					if("0".equals(myReporse.getCode())){
						// Appends the next page; if 15 more arrive after 20 loaded, offset becomes
						// 35.
						msgs.addAll(myReporse.getObject());
						MsgActivity.offset=msgs.size();
						myAdapter.notifyDataSetChanged();
						msg_listview.onRefreshComplete();
						progress.dismiss();
					}else{
						msg_listview.onRefreshComplete();
						progress.dismiss();
						Toast.makeText(getApplicationContext(), "获取站内信失败", 2000).show();
					}
				}
			super.onPostExecute(result);
		}
		@Override
		protected String doInBackground(String... arg0) {
			// Uses the offset left by the last successful load; a failed load leaves it unchanged,
			// so a retry asks for the same page.
			String path="api/systemmessage?offset="+offset+"&limit="+limit;
			String reporse=HttpConnect.ConnectByGet(path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
		
	}
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return msgs.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; the click handler reads msgs by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View v=View.inflate(getApplicationContext(), R.layout.listview_msg, null);
			ImageView red_point=(ImageView) v.findViewById(R.id.red_point);

			TextView title=(TextView) v.findViewById(R.id.title);
			TextView msg=(TextView) v.findViewById(R.id.msg);
			TextView createTime=(TextView) v.findViewById(R.id.createTime);
			SystemMessage systemMessage=msgs.get(position);
			title.setText(systemMessage.getTitle());
			msg.setText(systemMessage.getMsg());
			createTime.setText(DateUtils.getFormatDateTime(systemMessage.getCreatetime(), "yyyy/MM/dd HH:mm"));
			// The red unread dot stays visible unless isread is exactly 1.
			if(systemMessage.getIsread()==1){
				red_point.setVisibility(View.INVISIBLE);
			}
			return v;
		}
		
	}
	
	private class ReadMsg extends AsyncTask<String, String, String>{
		private SystemMessage systemMessage;
		private int position;
		public ReadMsg(SystemMessage systemMessage,int position) {
			this.systemMessage=systemMessage;
			this.position=position;
		}
		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			super.onPostExecute(result);
			if(!"error".equals(result)){
				Gson gson=new Gson();
				MyReporse myReporse=gson.fromJson(result, MyReporse.class);
				if("0".equals(myReporse.getCode())){
					// Marks the same object read locally, so its row loses the red dot without a
					// reload.
					systemMessage.setIsread(1);
					msgs.set(position, systemMessage);
					myAdapter.notifyDataSetChanged();
					progress.dismiss();
					Intent intent=new Intent(getApplicationContext(), MsgDetailsActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("systemMessage", systemMessage);
					intent.putExtras(bundle);
					startActivity(intent);
					
				}else{
					// On a non-zero code, or on a failed request below, the dialog closes and the
					// message does not open.
					progress.dismiss();
				}
			}else{
				progress.dismiss();
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			String id=arg0[0];
			String path="api/systemmessage/"+id+"/read";
			// Sends a PUT with an empty body; the message id is carried in the path.
			String reporse=HttpConnect.connectByput("", path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
		
	}
}
