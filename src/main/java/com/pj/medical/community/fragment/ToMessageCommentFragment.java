/*
 * Bottom bar for a message screen, reusing the article bar layout, for the message from the host
 * intent extra "message". Comment posts "tocomment" on EventBus, share passes the message content
 * to MObShare.showShare1, and praise starts SetMessagePraise with the message id as a string.
 * While registered with EventBus, each MessagePraise event redraws the count from the message
 * object.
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
import com.pj.medical.community.bean.Message;
import com.pj.medical.community.bean.MessagePraise;
import com.pj.medical.community.http.SetMessagePraise;
import com.pj.medical.tools.MObShare;
import com.ypy.eventbus.EventBus;

/**
 * 自己留言发表回复前的底栏信息；toMessageCommentActivty中，底栏上边4个控件的逻辑处理
 *
 */
public class ToMessageCommentFragment extends Fragment {
private TextView tocomment;
private LinearLayout share;
private LinearLayout good;
private Message message;
private TextView praiseCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_article_to_comment, container, false);
		message = (Message) getActivity().getIntent().getSerializableExtra("message");
		tocomment = (TextView) v.findViewById(R.id.tocomment);
		share = (LinearLayout) v.findViewById(R.id.share);
		praiseCount = (TextView) v.findViewById(R.id.praiseCount);
		// Appending to an empty string makes setText take text rather than a resource id.
		praiseCount.setText(message.getPraiseCount()+"");
		
		good = (LinearLayout) v.findViewById(R.id.good);
		
		// Registration lets onEvent receive MessagePraise posts; onDestroy unregisters.
		EventBus.getDefault().register(this);
		tocomment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				EventBus.getDefault().post("tocomment");
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MObShare.showShare1(getActivity(), message.getContent());
			}
		});
		
		good.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new SetMessagePraise(getActivity()).execute(String.valueOf(message.getId()));
			}
		});
		return v;
	}
   /**
    * Rereads the count stored on the message object instead of adding one, so the shown number
    * changes only if that object's praise count has changed.
    */
   public void onEvent(MessagePraise messagePraise){
	   praiseCount.setText(message.getPraiseCount()+"");
   }
   
   @Override
   public void onDestroy() {
	   super.onDestroy();
	   EventBus.getDefault().unregister(this);
   }
}
