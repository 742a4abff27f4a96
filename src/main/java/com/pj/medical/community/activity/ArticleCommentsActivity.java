/*
 * Hosts the article comment screen: ArticleCommentsFragment goes in the main container and
 * ToCommentFragment in the comment bar. String events from EventBus drive an overlay:
 * "tomessagecomment" shows frag1 with a CommentFragment, and the two CreateArticlecomment results
 * hide it and toggle the soft keyboard. A layout listener hides the overlay when the root view
 * grows by more than a third of the screen height. The collection icon is set invisible, but its
 * handler either removes a favorite with a DELETE request (type 1) or creates one with a POST. The
 * request path is chosen by whether the application type is doctor or patient.
 */
package com.pj.medical.community.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.community.bean.Article;
import com.pj.medical.community.fragment.ArticleCommentsFragment;
import com.pj.medical.community.fragment.CommentFragment;
import com.pj.medical.community.fragment.ToCommentFragment;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.chat.view.dialog.DialogTips;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//文章评论主界面activity
public class ArticleCommentsActivity extends FragmentActivity implements View.OnLayoutChangeListener{

	private ImageView my_order_title_return_bt;
	private Article article;
	private FrameLayout frag1;
	private View activityRootView, view2;

	private ImageView collection;
	private TextView titleadd;

	/**
	 * screenHeight and keyHeight are filled in onStart and used as the keyboard threshold in
	 * onLayoutChange.
	 */
	private int screenHeight = 0;// 屏幕高度
	private int keyHeight = 0;// 软件盘弹起后所占高度
	/**
	 * Read from the intent key "type", defaulting to -1; only the value 1 leads to the unfollow
	 * dialog.
	 */
	private int type=0;//判断有没有关注
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_articledetails);
		// Registered here and unregistered in onDestroy; while registered, onEvent gets each
		// String posted on the default bus.
		EventBus.getDefault().register(this);
		view2=findViewById(R.id.view2);
		frag1=(FrameLayout)findViewById(R.id.frag1);
		activityRootView = findViewById(R.id.root_layout);
		
		my_order_title_return_bt=(ImageView)findViewById(R.id.my_order_title_return_bt);
		collection=(ImageView)findViewById(R.id.collection);
		titleadd=(TextView)findViewById(R.id.titleadd);
		titleadd.setText("文章评论");
		// An INVISIBLE view takes no touches, so the collection listener below cannot be triggered
		// while the icon stays hidden.
		collection.setVisibility(View.INVISIBLE);
		
		// Both background tasks read the article's id; a missing "article" extra leaves this null.
		article=(Article)getIntent().getSerializableExtra("article");
		type=getIntent().getIntExtra("type",-1);
		my_order_title_return_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		collection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(type==1){
					DialogTips dialog = new DialogTips(ArticleCommentsActivity.this, "是否取消关注！", "是", "否", "提示", true);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							new DeleteCollection().execute();
						}
					});
					dialog.SetOnCancelListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}else{
					new CreateCollection().execute();
				}
			}
		});
		// Both containers are replaced in one transaction, so the two fragments appear together.
		FragmentManager fm = getSupportFragmentManager();  
        FragmentTransaction transaction = fm.beginTransaction();  
        transaction.replace(R.id.main, new ArticleCommentsFragment());
        transaction.replace(R.id.comment, new ToCommentFragment()); 
        transaction.commit();  
	}
	@Override
	protected void onStart() {
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); // 获取屏幕高度
		// For example, a 1920-pixel-tall display gives a threshold of 640.
		keyHeight = screenHeight / 3;// 弹起高度为屏幕高度的1/3
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		activityRootView.addOnLayoutChangeListener(this);
		MobclickAgent.onResume(this);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Strings other than the three matched here are ignored.
	 */
	public void onEvent(String whichFragment) {
		if(whichFragment.equals("tomessagecomment")){
			view2.setVisibility(View.VISIBLE);
			frag1.setVisibility(View.VISIBLE);
			FragmentManager fm = getSupportFragmentManager();  
			FragmentTransaction transaction = fm.beginTransaction();  
	        transaction.replace(R.id.frag1, new CommentFragment());
	        transaction.commit();  
		}else if(whichFragment.equals("CreateArticlecommentOk")){
			
			view2.setVisibility(View.GONE);
			frag1.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput switches the keyboard's current state, using the HIDE_NOT_ALWAYS
			// flag.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}else if(whichFragment.equals("CreateArticlecommentNo")){
			view2.setVisibility(View.GONE);
			frag1.setVisibility(View.GONE);
			
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		
		// Zero bottoms are skipped so the first layout pass does not count. A rise in bottom above
		// keyHeight means the root grew back, for example from 1100 to 1800 (700 > 640), and the
		// open overlay is then hidden.
		if (oldBottom != 0 && bottom != 0 &&(bottom - oldBottom > keyHeight)) {
				if(view2.getVisibility()==View.VISIBLE){
					view2.setVisibility(View.GONE);
					frag1.setVisibility(View.GONE);
					
				}
		 }
	}
	//取消关注文章
	private class DeleteCollection  extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			// The url stays null if the type is neither 0 nor 1.
			String url=null;
			if(CustomApplcation.getInstance().getType()==0){//医生
				url="api/doctorfavorites/delete?articleId="+article.getId();
			}else if(CustomApplcation.getInstance().getType()==1){//患者
				url="api/userfavorites/delete?articleId="+article.getId();
			}
			// Sends a DELETE to the relative path with the headers from SetHttpHeader; the
			// response body is returned as a String.
			String reporse = HttpConnect.connectByDelete(url, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			// "error" is the failure marker checked here; any other result is parsed as MyReporse
			// JSON, where code "0" means success.
			if("error".equals(result)){
				Toast.makeText(getApplicationContext(), "取消收藏失败！", 2000).show();
			}else{
				MyReporse myReporse=new Gson().fromJson(result,MyReporse.class);
				if("0".equals(myReporse.getCode())){
					Toast.makeText(getApplicationContext(), "取消收藏成功！", 2000).show();
					// A successful unfollow also closes this screen.
					finish();
				}else{
					if(!TextUtils.isEmpty(myReporse.getMsg())){
						// Shows the server's message when one is present, otherwise a generic
						// failure text.
						Toast.makeText(getApplicationContext(),myReporse.getMsg(), 1000).show();
					}else{
						Toast.makeText(getApplicationContext(), "取消收藏失败！", 2000).show();
					}
				}
			}
		}
		
	}
	//加入收藏
	private class CreateCollection  extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			String url=null;
			if(CustomApplcation.getInstance().getType()==0){//医生端
				url="api/doctorfavorites/create";
			}else if(CustomApplcation.getInstance().getType()==1){//患者
				url="api/userfavorites/create";
			}
			List<NameValuePair> list=new ArrayList<NameValuePair>();
			// The article id is sent as a form field, not in the path as the delete request does.
			list.add(new BasicNameValuePair("articleId", String.valueOf(article.getId())));
			String reporse = HttpConnect.ConnectByNameValuePairSetHeader(list, url,SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			if("error".equals(result)){
				Toast.makeText(getApplicationContext(), "文章收藏失败！", 2000).show();
			}else{
				MyReporse myReporse=new Gson().fromJson(result,MyReporse.class);
				// On success the screen stays open and type is left as it was.
				if("0".equals(myReporse.getCode())){
					Toast.makeText(getApplicationContext(), "文章收藏成功！", 2000).show();
				}else{
					if(TextUtils.isEmpty(myReporse.getMsg())){
						Toast.makeText(getApplicationContext(),"文章收藏失败！", 2000).show();
					}else{
						Toast.makeText(getApplicationContext(), myReporse.getMsg(), 2000).show();
					}
				}
			}
		}
		
	}

}
