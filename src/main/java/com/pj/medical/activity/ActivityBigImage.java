/*
 * Shows a full-screen image from the Bitmap passed as the "bitmap" intent extra, with a back arrow
 * that finishes the activity and MobclickAgent resume and pause reporting.
 */
package com.pj.medical.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.pj.medical.R;
import com.umeng.analytics.MobclickAgent;

public class ActivityBigImage extends Activity {
	private ImageView bigimage, big_image_return_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		bigimage = (ImageView) findViewById(R.id.bigimage);
		big_image_return_bt = (ImageView) findViewById(R.id.big_image_return_bt);

		// If the caller sent no "bitmap" extra this is null, and setImageBitmap(null) leaves the
		// view empty.
		Bitmap bitmap = getIntent().getParcelableExtra("bitmap");
		bigimage.setImageBitmap(bitmap);

		big_image_return_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityBigImage.this.finish();
			}
		});

	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
