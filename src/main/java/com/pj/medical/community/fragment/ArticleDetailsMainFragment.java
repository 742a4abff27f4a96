/*
 * Shows an article's details: on view creation it fetches the article with its first 20 comments,
 * renders the article content as HTML in a WebView and shows the first category name. It listens
 * on EventBus: a posted WebView closes the progress dialog, and the string "loading" opens
 * ArticleCommentsActivity with the current article. The HTML is built on a background thread by
 * Img.ChangeSrc and handed to the main thread through a Handler message with what = 1. A second
 * loader appends further comment pages by offset and then calls the page's getValue2() JavaScript
 * function. Umeng page timing runs from onResume to onPause.
 */
package com.pj.medical.community.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pj.medical.R;
import com.pj.medical.community.activity.ArticleCommentsActivity;
import com.pj.medical.community.bean.Article;
import com.pj.medical.community.bean.ArticleCategory;
import com.pj.medical.community.bean.ArticleComment;
import com.pj.medical.community.bean.ArticleCommentsReporse;
import com.pj.medical.community.bean.ArticleDetailsReporse;
import com.pj.medical.community.operationHtml.Img;
import com.pj.medical.community.tool.JavaScriptObject;
import com.pj.medical.community.webviewp.MyWebViewClient;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 文章详情
 */
public class ArticleDetailsMainFragment extends Fragment {
	private WebView webView;
	private TextView title,from,time;
	private static DisplayImageOptions options;
	private View headerView, headerView1;
	private Article article;
	private List<ArticleComment> articleComments = new ArrayList<ArticleComment>();
	/**
	 * Both are set to the number of comments held after each successful load; listsize stays -1
	 * until the first one.
	 */
	private int offset = 0, listsize = -1;
	private ShowProgressDialog showProgressDialog;
	private String nowdate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment1, container, false);
		findview(view);
		getdata();
		// Registered here and unregistered in onDestroy; the public onEvent methods receive posted
		// events by their parameter type.
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	public void onStart() {
		// Rebuilds the image options on every start.
		init();
		setAdapter();
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ArticleDetails");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ArticleDetails");
	}

	private void findview(View v) {
		from = (TextView) v.findViewById(R.id.from);
	}

	private void setAdapter() {

	}

	private void init() {
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	private void getdata() {
		// The same dialog is dismissed on a failed load or when a WebView event arrives.
		showProgressDialog = ShowProgressDialog.getInstance(getActivity());
		article = (Article) getActivity().getIntent().getSerializableExtra(
				"article");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		nowdate = df.format(new Date());
		// The article read above must be set before this task runs, since the request path uses
		// its id.
		new GetArticlecomment().execute();
	}

	// 文章加载完成后关闭进度框
	public void onEvent(WebView webview) {
		showProgressDialog.dismiss();
	}

	/**
	 * Only the string "loading" opens the comments screen; any other string is ignored.
	 */
	public void onEvent(String event) {
		if ("loading".equals(event)) {
			Intent intent = new Intent(getActivity(), ArticleCommentsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("article", article);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	} 

	/**
	 * 获取新闻详情和评论
	 * */
	private class GetArticlecomment extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// Resets offset so the first page is always requested.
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
			// The string "error" is the failure reply; the toast is shown only while the fragment
			// is still attached to an activity.
			if ("error".equals(result)) {
				showProgressDialog.dismiss();
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "获取评论失败！", 2000)
							.show();
				}
			} else {
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				ArticleDetailsReporse commentsReporse = gson.fromJson(result,
						ArticleDetailsReporse.class);
				if ("0".equals(commentsReporse.getCode())) {
					// The comment field is pointed at the response's list rather than filled from
					// it.
					articleComments.clear();
					articleComments = commentsReporse.getObject().getComments();
					// Only a response that carries an article replaces the field and renders the
					// page; the offset is updated either way.
					if (commentsReporse.getObject().getArticle()!=null) {
						article = commentsReporse.getObject().getArticle();
						setview(article, articleComments);
					}
					offset = articleComments.size();
					listsize = offset;
				} else {
					if (TextUtils.isEmpty(commentsReporse.getMsg())) {
						if (getActivity() != null) {
							Toast.makeText(getActivity(),
									"获取评论失败！", 2000).show();
						}

					} else {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), commentsReporse.getMsg(),
									2000).show();
						}

					}
				}
			}
		}	
	}

	/**
	 * Created with the fragment, so messages are handled on the thread that built it; message 1
	 * carries finished HTML, which is loaded with "about:blank" as base URL and UTF-8 encoding.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				String html = (String) msg.obj;
				webView.loadDataWithBaseURL("about:blank", html, "text/html",
						"utf-8", null);
				break;
			default:
				break;
			}
		}
	};

	private void setview(final Article article, final List<ArticleComment> articleComments) {
		// The WebView is looked up in the activity's view tree, not the fragment's, so the layout
		// must already be attached when a load finishes.
		webView = (WebView) getActivity().findViewById(R.id.webview);
		Init(webView);
		final Context appContext = getActivity().getApplicationContext();
		// Img.ChangeSrc runs off the main thread, and its result goes back through the handler
		// because a WebView may only be touched on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String html = Img.ChangeSrc(article.getContent(), appContext,
						articleComments, article);
				Message message = Message.obtain();
				message.what = 1;
				message.obj = html;
				handler.sendMessage(message);
			}
		}).start();

		// Only the first category is shown; with no categories the label keeps its previous text.
		Iterator<ArticleCategory> iterator = article.getCategories().iterator();
		if (iterator.hasNext()) {
			ArticleCategory articleCategory = (ArticleCategory) iterator.next();
			from.setText(articleCategory.getName());
		}

	}

	/**
	 * 获取评论列表
	 * */
	public class GetArticlecomment2 extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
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
			if ("error".equals(result)) {
				Toast.makeText(getActivity(), "获取评论失败！", 2000).show();
			} else {
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				ArticleCommentsReporse commentsReporse = gson.fromJson(result,
						ArticleCommentsReporse.class);
				if ("0".equals(commentsReporse.getCode())) {
					// Appends the new page; an empty page leaves offset and listsize unchanged.
					articleComments.addAll(commentsReporse.getObject());
					offset = articleComments.size();
					listsize = offset;
					// Calls the loaded page's getValue2 function once the new comments are in the
					// list.
					webView.loadUrl("javascript:getValue2()");
				} else {
					if (TextUtils.isEmpty(commentsReporse.getMsg())) {
						Toast.makeText(getActivity(), "获取评论失败！", 2000)
								.show();
					} else {
						Toast.makeText(getActivity(), commentsReporse.getMsg(),
								2000).show();
					}
				}
			}
		}
	}

	/**
	 * Compresses the bitmap to PNG at quality 100 and returns it as Base64 without line breaks; if
	 * an IOException is caught, the returned string is empty.
	 */
	public String bitmaptoString(Bitmap bitmap) {
		StringBuffer string = new StringBuffer();
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
			bStream.flush();
			bStream.close();
			string.append(Base64.encodeToString(bStream.toByteArray(),
					Base64.NO_WRAP));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return string.toString();

	}

	@SuppressLint("SetJavaScriptEnabled")
	public void Init(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webView.addJavascriptInterface(new JavaScriptObject(getActivity()),
				"load");
		if (Build.VERSION.SDK_INT >= 19) {
			webView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webView.getSettings().setLoadsImagesAutomatically(false);
		}
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
	}

}
