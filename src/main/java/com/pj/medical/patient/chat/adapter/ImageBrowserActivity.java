/*
 * Shows a list of image addresses as full-screen pages in a ViewPager built in code, starting at a
 * requested index. The adapter creates one ImageView per page on demand and hands its address to
 * the shared ImageLoader. It removes that view when the pager drops the page, and tapping any page
 * closes the activity.
 */
package com.pj.medical.patient.chat.adapter;

import java.util.ArrayList;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/** 全屏看图：extras "photos"（图片网址或本地路径的列表）、"position"（先显示第几张）；左右滑动切换，点击关闭 */
public class ImageBrowserActivity extends Activity {

	/**
	 * Never null after onCreate: a missing extra becomes an empty list, which gives the pager zero
	 * pages.
	 */
	private ArrayList<String> photos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photos = getIntent().getStringArrayListExtra("photos");
		if (photos == null) {
			photos = new ArrayList<String>();
		}
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return photos.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImageBrowserActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				String url = photos.get(position);
				ImageLoader.getInstance().displayImage(url != null && url.startsWith("/") ? "file://" + url : url, image);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Set after the adapter so the index applies to real pages; ViewPager clamps an
		// out-of-range index to the first or last page.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
		setContentView(pager);
	}
}
