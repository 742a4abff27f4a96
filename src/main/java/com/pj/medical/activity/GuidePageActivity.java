/*
 * Shows the first-run guide as a swipeable ViewFlow of full-screen images with a circle indicator,
 * ending in a button that opens the login screen. onCreate binds the views, then init attaches the
 * indicator and fills the image list, and only then is the adapter set. By the time the ViewFlow
 * first asks for a count, the adapter already counts both images.
 */
package com.pj.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.pj.medical.R;
import com.pj.medical.patient.activity.loginandregister.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class GuidePageActivity extends FragmentActivity {

	private ViewFlow advertising_viewflow;
	private CircleFlowIndicator advertising_viewflowindic;
	private MyAdapter myAdapter;
	/**
	 * Drawable ids for the pages in display order; both the adapter's count and its page images
	 * come from this list.
	 */
	private List<Integer> ads = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_page);
		findview();
		init();
		setAdapter();
		setListenner();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void findview() {
		advertising_viewflow = (ViewFlow) findViewById(R.id.advertising_viewflow);
		advertising_viewflowindic = (CircleFlowIndicator) findViewById(R.id.advertising_viewflowindic);

	}

	private void setAdapter() {
		myAdapter = new MyAdapter();
		advertising_viewflow.setAdapter(myAdapter);
	}

	private void init() {
		advertising_viewflow.setFlowIndicator(advertising_viewflowindic);

		ads.add(R.drawable.guide1);
		ads.add(R.drawable.guide2);
		
	}

	private void setListenner() {
		
	}

	
	/**
	 * getItem always returns null and getItemId always returns 0, so the pages come only from
	 * getCount and getView.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ads.size();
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

			// A fresh page view is inflated on every call, and convertView is not reused.
			View v = View.inflate(getApplicationContext(),
					R.layout.viewflow_advertising, null);
			ImageView viewflow_advertising_image = (ImageView) v
					.findViewById(R.id.viewflow_advertising_image);
			viewflow_advertising_image.setImageResource(ads.get(position));
			
			
			Button tologin = (Button) v.findViewById(R.id.tologin);
			
			// the login button only shows on the last page
			if(position == ads.size()-1){
				// With the two guide images, ads.size()-1 is 1, so the button shows on the second
				// page and is hidden on the first.
				tologin.setVisibility(View.VISIBLE);
			}else{
				tologin.setVisibility(View.GONE);
			}
			
			
			tologin.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opening login also finishes the guide, so pressing Back on the login screen
					// does not return here.
					Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
					startActivity(intent);
					GuidePageActivity.this.finish();
				}
			});
			

			return v;
		}

	}

}
