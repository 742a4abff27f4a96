/*
 * Hosts the community screen as two child fragments: a main content fragment in one container and
 * a title-adding panel in an overlay container, with a covering view that closes the overlay when
 * tapped. Both children get this fragment as their add callback and switch the overlay through
 * onAddclick, where 1 shows it and 2 hides it. Page start and end go to the analytics agent on
 * resume and pause. The inner task loads article categories from the cache, or from the server
 * when none are cached, and publishes them to the application object and over EventBus.
 */
package com.pj.medical.community.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pj.medical.R;
import com.pj.medical.community.HomeReporse;
import com.pj.medical.community.bean.ArticleCategory;
import com.pj.medical.community.bean.ArticleCategorysEvent;
import com.pj.medical.community.bean.HomeIndexReporse;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ACache;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区页面fragment；
 *
 */
public class CommunityTatalFragment extends Fragment implements CommunityMainFragment.AddCallback{
	/**
	 * frag1 holds the overlay panel (AddTitleFragment) and frag holds the main content; view1 sits
	 * with the overlay and is shown and hidden together with it.
	 */
	private FrameLayout frag1,frag;
	private View view1;
	/**
	 * Both children are created once per fragment instance, so a rebuilt view reuses the same
	 * objects and relies on the isAdded checks below.
	 */
	private CommunityMainFragment communityMainFragment = new CommunityMainFragment();
	private AddTitleFragment addTitleFragment = new AddTitleFragment();
	private ShowProgressDialog showProgressDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_community_total, container,
				false);
		frag1 = (FrameLayout) v.findViewById(R.id.frag1);
		frag = (FrameLayout) v.findViewById(R.id.frag);
		view1 =v.findViewById(R.id.view1);
		view1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				System.out.println("ddddd");
				// A tap only acts while the overlay is open; it then hides the panel and this
				// covering view together, the same as onAddclick(2).
				if (frag1.getVisibility()==View.VISIBLE) {
					frag1.setVisibility(View.GONE);
					view1.setVisibility(View.GONE);
				}
				
			}
		});
		
		
		// Callbacks are set before the children are added, so they can call onAddclick as soon as
		// they are attached.
		communityMainFragment.setAddCallback(this);
		addTitleFragment.setAddCallback(this);
		// The isAdded guard keeps a second onCreateView from adding the same child fragment again.
		if (!communityMainFragment.isAdded())
		getChildFragmentManager().beginTransaction()
				.add(R.id.frag, communityMainFragment).commit();
		if (!addTitleFragment.isAdded())
		getChildFragmentManager().beginTransaction()
		.add(R.id.frag1, addTitleFragment).commit();
		
		return v;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("shequScreen");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("shequScreen"); 
	}

	/**
	 * 初始化加载数据；
	 *
	 */
	private class GetIndex extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			int size = 0;
			String reporse = null;
			// The cache stores the category count under "articleCategoriessize" and each category
			// under "articleCategories" plus its index.
			if(ACache.get(getActivity()).getAsObject("articleCategoriessize")!=null){
				size = (Integer) ACache.get(getActivity()).getAsObject("articleCategoriessize");
			}
			// The server is queried only when nothing is cached; with a cached count of 3 this
			// returns null and onPostExecute rebuilds the list from the cache.
			if (size<=0) {
				String path = "api/article/v1/index?limit=3&offset=0";
				reporse = HttpConnect
						.ConnectByGet(
								path,
								SetHttpHeader.header(getActivity()));
			}
			
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("result"+result);
			// A null result is taken as "use the cache": entries articleCategories0 up to size-1
			// are read back in order.
			if (result == null) {
				int size = 0;
				if(ACache.get(getActivity()).getAsObject("articleCategoriessize")!=null){
					size = (Integer) ACache.get(getActivity()).getAsObject("articleCategoriessize");
				}
				 List<ArticleCategory> articleCategories1 = new ArrayList<ArticleCategory>();
				 for (int i= 0;i<size;i++) {
					 articleCategories1.add((ArticleCategory) ACache.get(getActivity()).getAsObject("articleCategories"+i));
				}
				// The application object is updated before the event is posted, so subscribers
				// that read it see the same list.
				CustomApplcation.getInstance().setArticleCategorys(
				articleCategories1);
				EventBus.getDefault().post(new ArticleCategorysEvent(articleCategories1));
				showProgressDialog.dismiss();
			return;
			} else {
				// "error" is the failure string from HttpConnect; anything else is parsed as JSON.
				if (!"error".equals(result)) {
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					HomeIndexReporse reporse = gson.fromJson(result,
							HomeIndexReporse.class);
					// Code "0" means success; the raw JSON is also kept in the HomeReporse
					// singleton.
					if ("0".equals(reporse.getCode())) {
						HomeReporse.getIntance().setHomeIndexReporse(result);
						List<ArticleCategory> articleCategorys = reporse
								.getObject().getCategories();
						int size = 0;
						if(ACache.get(getActivity()).getAsObject("articleCategoriessize")!=null){
							size = (Integer) ACache.get(getActivity()).getAsObject("articleCategoriessize");
						}
						 List<ArticleCategory> articleCategories1 = new ArrayList<ArticleCategory>();
						 for (int i= 0;i<size;i++) {
							 articleCategories1.add((ArticleCategory) ACache.get(getActivity()).getAsObject("articleCategories"+i));
						}
						 // Merge step: each server category takes status1 from the cached category
						 // with the same id. Example: cached ids [5, 8], server ids [5, 9] gives 5
						 // the cached status1, while 9 keeps the server value.
						 if (articleCategories1.size()>0) {
							for (int i=0;i<articleCategorys.size();i++) {
								ArticleCategory articleCategory = articleCategorys.get(i);
								for (int j=0;j<articleCategories1.size();j++) {
									if (articleCategories1.get(j).getId()==articleCategory.getId()) {
										 articleCategory.setStatus1(articleCategories1.get(j).getStatus1());
										 break;
									}
								}
								articleCategorys.set(i, articleCategory);
							}
						}
						
						CustomApplcation.getInstance().setArticleCategorys(
								articleCategorys);
						EventBus.getDefault().post(new ArticleCategorysEvent(articleCategorys));
						showProgressDialog.dismiss();
					} else {
						// Shows the server's message if it sent one, otherwise a generic failure
						// text.
						if (TextUtils.isEmpty(reporse.getMsg())) {
							Toast.makeText(getActivity(),
									"获取信息失败！", 2000).show();
						} else {
							Toast.makeText(getActivity(),
									reporse.getMsg(), 2000).show();
						}
					}
				} else {
					Toast.makeText(getActivity(), "获取信息失败！", 2000)
							.show();
				}
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onAddclick(int i) {
		if(i==1){
			frag1.setVisibility(View.VISIBLE);
			view1.setVisibility(View.VISIBLE);
			
		}else if (i==2) {
			frag1.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
		}
		
	}
}
