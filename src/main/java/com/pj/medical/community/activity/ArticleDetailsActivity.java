/*
 * Shows one article passed in through the launching Intent, with the article body and a comment
 * bar in fixed containers, plus a comment editor overlay that opens and closes on EventBus string
 * events. The star icon adds the article to favorites. When the Intent's type is 1, it instead
 * asks for confirmation and removes the article. Each favorite action runs in a background
 * AsyncTask that calls an HTTP endpoint chosen by the application's user type and reports the
 * parsed reply in a toast. Keyboard closing is detected from layout changes of the root view,
 * using a threshold set in onStart, and it hides the overlay.
 */
package com.pj.medical.community.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.community.bean.Article;
import com.pj.medical.community.fragment.ArticleDetailsMainFragment;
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

@SuppressLint("NewApi")
public class ArticleDetailsActivity extends FragmentActivity implements View.OnLayoutChangeListener{
	/**
	 * Deserialized from the "article" extra; only its id is used here, by both favorite tasks, so
	 * it must be present before either task runs.
	 */
	private Article article;
	private View view2;
	private FrameLayout frag1;
	private View activityRootView;
	private ImageView my_order_title_return_bt,collection;
	private int screenHeight = 0;
	/**
	 * Set in onStart to a third of the display height; e.g. 1920 px gives 640, so the root view's
	 * bottom must grow by more than 640 px in one layout pass to count as the keyboard closing.
	 */
	private int keyHeight = 0;
	/**
	 * Copied from the "type" Intent extra, -1 when absent; only the value 1 switches the star
	 * button to the remove-with-confirmation path.
	 */
	private int type=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_articledetails);
		// Paired with unregister in onDestroy, so onEvent receives posted strings for the whole
		// life of the activity.
		EventBus.getDefault().register(this);
		view2 = (View)findViewById(R.id.view2);
		frag1=(FrameLayout)findViewById(R.id.frag1);
		activityRootView=findViewById(R.id.root_layout);
		my_order_title_return_bt=(ImageView) findViewById(R.id.my_order_title_return_bt);
		collection=(ImageView) findViewById(R.id.collection);
		article=(Article) getIntent().getSerializableExtra("article");
		type=(int) getIntent().getIntExtra("type",-1);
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
				    DialogTips dialog=new DialogTips(ArticleDetailsActivity.this,"是否取消关注！","是","否","提示",true);
				    dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							new DeleteCollection().execute();
						}
					});
				    dialog.SetOnCancelListener(new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					});
				    dialog.show();
					
				}else{
					new CreateCollection().execute();
				}
			}
		});
		// Only the article body and the comment entry bar are placed here; the full
		// CommentFragment goes into frag1 later, on the "tomessagecomment" event.
		FragmentTransaction transaction=this.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.main, new ArticleDetailsMainFragment());
		transaction.replace(R.id.comment, new ToCommentFragment());
		transaction.commit();
	}
	
	@Override
	protected void onStart() {
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        keyHeight = screenHeight / 3;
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
	 * Called by EventBus with the posted string; only three exact values do anything, and others
	 * are ignored. "tomessagecomment" reveals the dimming view and the overlay and puts a fresh
	 * CommentFragment in it, replacing any earlier one; both comment result values hide them
	 * again.
	 */
	public void onEvent(String params){
		if(params.equals("tomessagecomment")){
			view2.setVisibility(View.VISIBLE);
			frag1.setVisibility(View.VISIBLE);
			FragmentTransaction transaction=ArticleDetailsActivity.this.getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.frag1, new CommentFragment());
			transaction.commit();
		}else if(params.equals("CreateArticlecommentOk")){
			view2.setVisibility(View.GONE);
			frag1.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	        // toggleSoftInput flips the keyboard state, so this closes the keyboard only when it
	        // is open at this point.
	        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}else if(params.equals("CreateArticlecommentNo")){
			view2.setVisibility(View.GONE);
			frag1.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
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
		// the layout grew by more than a third of the screen: the soft keyboard was closed
		if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight) && (view2.getVisibility()==view2.VISIBLE)) {
            view2.setVisibility(View.GONE);
            frag1.setVisibility(View.GONE);
        } 
	}
	
	/**
	 * Posts articleId as a form field to the favorites create endpoint for doctors (application
	 * type 0) or users (type 1) and returns the raw reply string.
	 */
	private class CreateCollection extends AsyncTask<String,String,String>{
		@Override
		protected String doInBackground(String... params) {
			String	path = null;
			if(CustomApplcation.getInstance().getType()==0){
				path = "api/doctorfavorites/create";
				}
			else if(CustomApplcation.getInstance().getType()==1){
				path = "api/userfavorites/create";
				}
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			valuePairs.add(new BasicNameValuePair("articleId",String.valueOf(article.getId())));
			String reporse= HttpConnect.ConnectByNameValuePairSetHeader(valuePairs, path,SetHttpHeader.header(getApplicationContext()));
			return reporse;
			
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			// A literal "error" reply marks a failed request; anything else is parsed as JSON into
			// MyReporse, where code "0" means success and otherwise the server's msg is shown when
			// non-empty.
			if("error".equals(result)){
				Toast.makeText(getApplicationContext(), "文章收藏失败！",2000).show();
			}else{
				Gson gs=new Gson();
				MyReporse myReporse=gs.fromJson(result, MyReporse.class);
				if("0".equals(myReporse.getCode())){
					Toast.makeText(getApplicationContext(), "文章收藏成功！",2000).show();
				}else if(TextUtils.isEmpty(myReporse.getMsg())){
					Toast.makeText(getApplicationContext(), "文章收藏失败！",2000).show();
				}else{
					Toast.makeText(getApplicationContext(), myReporse.getMsg(),2000).show();
				}
			}
			
		}	
		
	}
	
	/**
	 * Sends an HTTP DELETE with the article id in the query string, choosing the endpoint by
	 * application type as CreateCollection does.
	 */
	private class DeleteCollection extends AsyncTask<String,String,String>{
		@Override
		protected String doInBackground(String... params) {
			String	path = null;
			if(CustomApplcation.getInstance().getType()==0){
				path = "api/doctorfavorites/delete?articleId="+article.getId();
				}
			else if(CustomApplcation.getInstance().getType()==1){
				path = "api/userfavorites/delete?articleId="+article.getId();
				}
			String reporse= HttpConnect.connectByDelete(path,SetHttpHeader.header(getApplicationContext()));
			return reporse;
			
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			if("error".equals(result)){
				Toast.makeText(getApplicationContext(), "取消收藏失败！",2000).show();
			}else{
				Gson gs=new Gson();
				MyReporse myReporse=gs.fromJson(result, MyReporse.class);
				if("0".equals(myReporse.getCode())){
					Toast.makeText(getApplicationContext(), "取消收藏成功！",2000).show();
					// After a successful removal the activity closes; any failure leaves it open
					// with a toast.
					finish();
				}else if(!TextUtils.isEmpty(myReporse.getMsg())){
					Toast.makeText(getApplicationContext(), myReporse.getMsg(),1000).show();
				}else{
					Toast.makeText(getApplicationContext(), "取消收藏失败！",2000).show();
				}
			}
			
		}	
		
	}
}
