/*
 * Bottom bar for an article screen: it shows the praise count of the article from the host intent
 * extra "article" and wires three actions. Comment posts the string "tomessagecomment" on
 * EventBus, share passes the article description to MObShare.showShare1, and praise starts
 * SetArticlePraise with the article id. The fragment stays registered with EventBus from
 * onCreateView until onDestroy, and each ArticlePraise event raises the shown count by one.
 */
package com.pj.medical.community.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pj.medical.R;
import com.pj.medical.community.bean.Article;
import com.pj.medical.community.bean.ArticlePraise;
import com.pj.medical.community.http.SetArticlePraise;
import com.pj.medical.tools.MObShare;
import com.ypy.eventbus.EventBus;

/**
 * 转评底部fragment，上底部是4个控件信息，有发表评论的点击，点赞数量的改变，分享点赞的点击事件的响应
 *
 */
public class ToCommentFragment extends Fragment {
private TextView tocomment;
private LinearLayout share;
private LinearLayout good;
private Article article;
private TextView praiseCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_article_to_comment, container, false);
		article = (Article) getActivity().getIntent().getSerializableExtra("article");
		tocomment = (TextView) v.findViewById(R.id.tocomment);
		share = (LinearLayout) v.findViewById(R.id.share);
		praiseCount = (TextView) v.findViewById(R.id.praiseCount);
		// The count is appended to an empty string so setText gets text rather than an int
		// resource id.
		praiseCount.setText(article.getPraiseCount()+"");
		
		good = (LinearLayout) v.findViewById(R.id.good);
		
		// Registration lets onEvent receive ArticlePraise posts; onDestroy undoes it.
		EventBus.getDefault().register(this);
		tocomment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				EventBus.getDefault().post("tomessagecomment");
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MObShare.showShare1(getActivity(), article.getDescription());
			}
		});
		
		good.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The id is boxed as a Long to match the task's parameter type.
				new SetArticlePraise(getActivity()).execute(Long.valueOf(article.getId()));
			}
		});
		return v;
	}
   /**
    * The count is raised locally instead of being read back from the server, e.g. 7 becomes 8 per
    * event; any ArticlePraise posted while registered counts, whatever article it refers to.
    */
   public void onEvent(ArticlePraise articlePraise){
	   article.setPraiseCount(article.getPraiseCount()+1);
	   praiseCount.setText(article.getPraiseCount()+"");
   }
   
   @Override
   public void onDestroy() {
	   super.onDestroy();
	   EventBus.getDefault().unregister(this);
   }
}
