/*
 * Lets the user compose and publish a topic made of text, up to nine attached pictures and, for
 * users whose application type is 0, a chosen visibility. Pictures arrive through onActivityResult
 * (request code 3 from a picked document or content URI, request code 4 from a camera bitmap or
 * the static photoUri), are shrunk, and are kept in lists, which both the horizontal adapter and
 * the upload read. The confirm button starts CreateMessage, which sends the text, the visibility
 * code and the bitmaps as one request to "api/message" off the UI thread. On a server code of "0"
 * the bitmaps are recycled and the activity finishes, first opening MessageActivity when it was
 * started with the "where" extra set to 1.
 */
package com.pj.medical.community.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pj.medical.R;
import com.pj.medical.community.bean.MessageReporse;
import com.pj.medical.community.fragment.DialogFragmentChosePciture;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.ImageCompression;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.HorizontalListView;
import com.pj.medical.tools.PictureUtil;
import com.pj.medical.tools.ShowProgressDialog;
import com.pj.medical.tools.StreamUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布话题界面
 */
@SuppressLint("NewApi")
public class PublishMessageActivity extends FragmentActivity {
	/** 内容 */
	private EditText message_content;
	/** 保存的内容 */
	private String mcontent;

	/** 添加图片按钮 */
	private ImageView free_consu_add_image;
	/** 添加图片后存放图片的列表 */
	private HorizontalListView free_consu_image_li;

	/** 图片的集合 */
	private List<Bitmap> lists = new ArrayList<Bitmap>();

	/**
	 * Holds the "where" intent extra, or -1 when it is absent; onPostExecute opens MessageActivity
	 * after a successful post only when this is 1.
	 */
	private int type;

	/** 自定义适配器 */
	private MyAdapter myAdapter;

	/** 确认按钮 */
	private Button set_free_consu_bt;
	/** 返回键 */
	private Button free_consu_return_bt;

	/**
	 * Obtained and shown on each submit; every branch of onPostExecute dismisses it.
	 */
	private ShowProgressDialog showProgressDialog;
	

	private RelativeLayout so_rl;// 选择可见布局
	private TextView  so_tv;//可见
	/**
	 * Visibility code sent to the server; starts at 1 to match the picker's preselected first row.
	 * The picker maps row 0 to 1, row 1 to 3 and row 2 to 2, so the code is not simply the row
	 * index plus one.
	 */
	private int visibility=1;
	OptionsPopupWindow pwOptions;// 选择可见

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_message);
		// Views must be looked up first because setlistener and setadapter dereference them
		// immediately.
		findview();
		setlistener();
		setadapter();
		init();
		// 为1时发布成功后打开MessageActivity
		type = getIntent().getIntExtra("where", -1);
	

	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics session covers exactly the time the
		// screen is in front.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void init() {
		// 选择可见，只有一级选项
		pwOptions = new OptionsPopupWindow(this);
		// 选项1
		ArrayList<String> options2Items_01 = new ArrayList<String>();
		options2Items_01.add("\u6240\u6709\u4eba\u53ef\u89c1");
		options2Items_01.add("\u533b\u751f\u53ef\u89c1");
		options2Items_01.add("\u60a3\u8005\u53ef\u89c1");
	
		pwOptions.setPicker(options2Items_01);
		// Preselecting row 0 keeps the wheel in step with the default visibility of 1.
		pwOptions.setSelectOptions(0);
		pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {


				// Only the first option level is used because the picker was given a single list;
				// option2 and options3 are ignored.
				switch (options1) {
				case 0:
					so_tv.setText("\u6240\u6709\u4eba\u53ef\u89c1");
					visibility=1;
					break;
				case 1:
					so_tv.setText("\u533b\u751f\u53ef\u89c1");
					visibility=3;
					break;
				case 2:
					so_tv.setText("\u60a3\u8005\u53ef\u89c1");
					visibility=2;
					break;

				default:
					break;
				}

			}
		});
	}

	private void findview() {
		message_content = (EditText) findViewById(R.id.message_content);
		set_free_consu_bt = (Button) findViewById(R.id.set_free_consu_bt);
		free_consu_add_image = (ImageView) findViewById(R.id.free_consu_add_image);
		free_consu_image_li = (HorizontalListView) findViewById(R.id.free_consu_image_li);
		so_rl = (RelativeLayout) findViewById(R.id.so_rl);
		so_tv = (TextView) findViewById(R.id.so_tv);
		free_consu_return_bt = (Button) findViewById(R.id.free_consu_return_bt);
	}

	/** 设置适配器 */
	private void setadapter() {
		myAdapter = new MyAdapter();
		free_consu_image_li.setAdapter(myAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back recycles every held bitmap before finishing; for every key, back included, this
		// returns false, so the event is not reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			for (int i = 0; i < lists.size(); i++) {
				ImageCompression.bimaprecycle(lists.get(i));
			}
			this.finish();
			return false;
		}
		return false;
	}

	/** 设置监听器 */
	private void setlistener() {
		// 确认按钮
		set_free_consu_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mcontent = message_content.getText().toString();
				if (TextUtils.isEmpty(mcontent)) {
					Toast.makeText(getApplicationContext(), "\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a\uff01", 2000).show();
				} else {
					// The only places that add to lists do so while it holds fewer than 9, so this
					// check normally passes and the post goes ahead.
					if (lists.size() <= 9) {
						showProgressDialog = ShowProgressDialog
								.getInstance(PublishMessageActivity.this);
						showProgressDialog.show();
						// Only the text is passed in; doInBackground reads the pictures straight
						// from lists and the visibility from the field.
						new CreateMessage().execute(mcontent);
					} else {
						Toast.makeText(getApplicationContext(), "\u56fe\u7247\u5f20\u6570\u4e0d\u80fd\u8d85\u8fc79\u5f20",
								4000).show();
					}

				}
			}
		});

		/** 添加图片 */
		free_consu_add_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				DialogFragmentChosePciture dialogFragmentChoseMedia = new  DialogFragmentChosePciture();
				dialogFragmentChoseMedia.show(getSupportFragmentManager(), "dd");

			}
		});

		// 返回键
		free_consu_return_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < lists.size(); i++) {
					ImageCompression.bimaprecycle(lists.get(i));
				}
				PublishMessageActivity.this.finish();

			}
		});
		
		// The same type check in doInBackground decides whether visibility is sent, so users who
		// cannot see this row never send the field.
		if(CustomApplcation.getInstance().getType()==0){
			so_rl.setVisibility(View.VISIBLE);
		}
		
		so_rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup opens anchored at the bottom of the window; its selection listener set
				// in init updates so_tv and visibility.
				pwOptions.showAtLocation(so_rl, Gravity.BOTTOM, 0, 0);
				
			}
		});
	}

	/* 动作执行后 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent skips this switch, but the photoUri block further down still runs for
		// request code 4.
		if (data != null) {
			switch (requestCode) {
			case 4:// 拍照片
				System.out.println("dddddddddddd");
				Bundle extras = data.getExtras();
				if (extras != null) {
					// Reads the bitmap under the "data" extra; a compressed copy is kept and the
					// original is recycled once that copy is stored.
					Bitmap myBitmap = (Bitmap) extras.get("data");
					Bitmap mybitmapcom = ImageCompression
							.compressImage1(myBitmap);
					// The cap of nine is checked after compressing, so a tenth picture is
					// compressed but not stored.
					if (lists.size() < 9) {
						try {
							lists.add(mybitmapcom);
							ImageCompression.bimaprecycle(myBitmap);
							myAdapter.notifyDataSetChanged();
						} catch (Exception e) {

						}
					} else {
						Toast.makeText(getApplicationContext(), "\u56fe\u7247\u5f20\u6570\u4e0d\u80fd\u8d85\u8fc79\u5f20\uff01",
								4000).show();
					}
				}

				break;
			case 3:// 选取图片
				// Only the picked-image case checks resultCode; a cancelled pick adds nothing.
				if (resultCode == Activity.RESULT_OK) {
					String path = "";
					Uri uri = data.getData();
					// The file path is found in one of three ways: a document URI on API 19 and
					// later is matched by its id against MediaStore, a file URI gives its path
					// directly, and any other URI is queried for its DATA column. For example, a
					// document id "image:42" is looked up with _ID = "42".
					if (Build.VERSION.SDK_INT >= 19
							&& DocumentsContract.isDocumentUri(this, uri)) {
						String wholeID = DocumentsContract.getDocumentId(uri);
						// For a document id of the form "kind:number", the part after the
						// colon is matched against the MediaStore _ID to look up the file path.
						// Other ids leave the path empty.
						String[] idParts = wholeID.split(":");
						if (idParts.length > 1) {
							String id = idParts[1];
							String[] column = { MediaStore.Images.Media.DATA };
							String sel = MediaStore.Images.Media._ID + "=?";

							Cursor cursor = getContentResolver().query(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									column, sel, new String[] { id }, null);
							int columnIndex = cursor.getColumnIndex(column[0]);
							if (cursor.moveToFirst()) {
								path = cursor.getString(columnIndex);
							}
							cursor.close();
						}
					} else if ("file".equalsIgnoreCase(uri.getScheme())) {
						System.out.println("uri.getPath()" + uri.getPath());
						path = uri.getPath();
					} else {
						String[] projection = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(uri,
								projection, null, null, null);
						if (cursor != null) {
							int column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							path = cursor.getString(column_index);
							cursor.close();
						}
					}
					ContentResolver cr = this.getContentResolver();
					Bitmap bitmap = null;
					InputStream in = null;
					try {
						// A file URI is read from the resolved path and any other URI through the
						// resolver; any failure leaves bitmap null, and the stream is closed in
						// every case.
						if ("file".equalsIgnoreCase(uri.getScheme())) {
							in = new FileInputStream(new File(path));
						} else {
							in = cr.openInputStream(uri);
						}
						bitmap = BitmapFactory.decodeStream(in);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						StreamUtils.closeQuietly(in);
					}
					// The list entry is a reduced bitmap decoded again from the resolved path, or a
					// compressed copy of the stream-decoded bitmap when the path gives none.
					Bitmap mybitmapcom = PictureUtil.getSmallBitmap(path);
					if (mybitmapcom == null && bitmap != null) {
						mybitmapcom = ImageCompression.comp(bitmap);
					}
					if (lists.size() < 9) {
						lists.add(mybitmapcom);
						setlist.add(bitmap);
						// The stream-decoded original goes into setlist and is then recycled at
						// once; lists keeps only the reduced copy that the adapter shows.
						ImageCompression.bimaprecycle(bitmap);
						myAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getApplicationContext(), "\u56fe\u7247\u5f20\u6570\u4e0d\u80fd\u8d85\u8fc79\u5f20\uff01",
								4000).show();

					}
				}
				break;

			default:
				break;
			}

		}
		// Runs whether or not an intent was returned, whenever the request code is 4 and photoUri
		// is set, and resolves that URI with the same three-way lookup as the picked-image case.
		if (requestCode == 4 && DialogFragmentChosePciture.photoUri != null) {
			String path = "";
			Uri uri = DialogFragmentChosePciture.photoUri;
			if (Build.VERSION.SDK_INT >= 19
					&& DocumentsContract.isDocumentUri(this, uri)) {
				String wholeID = DocumentsContract.getDocumentId(uri);
				String id = wholeID.split(":")[1];
				String[] column = { MediaStore.Images.Media.DATA };
				String sel = MediaStore.Images.Media._ID + "=?";

				Cursor cursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column,
						sel, new String[] { id }, null);
				int columnIndex = cursor.getColumnIndex(column[0]);
				if (cursor.moveToFirst()) {
					path = cursor.getString(columnIndex);
				}
				cursor.close();
			} else if ("file".equalsIgnoreCase(uri.getScheme())) {
				System.out.println("uri.getPath()" + uri.getPath());
				path = uri.getPath();
			} else {
				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, projection,
						null, null, null);
				if (cursor != null) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					path = cursor.getString(column_index);
					cursor.close();
				}
			}
			ContentResolver cr = this.getContentResolver();
			Bitmap bitmap = null;
			InputStream in = null;
			try {
				if ("file".equalsIgnoreCase(uri.getScheme())) {
					in = new FileInputStream(new File(path));
				} else {
					in = cr.openInputStream(uri);
				}
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				StreamUtils.closeQuietly(in);
			}
			// A URI that cannot be decoded adds nothing and leaves the list unchanged.
			if (bitmap == null) {
				return;
			}
			// Unlike the picked-image case, no path-based decode is tried here; the picture is
			// always compressed from the stream-decoded bitmap.
			Bitmap mybitmapcom = ImageCompression.comp(bitmap);
			if (lists.size() < 9) {
				try {
					lists.add(mybitmapcom);
					ImageCompression.bimaprecycle(bitmap);
					myAdapter.notifyDataSetChanged();
				} catch (Exception e) {

				}
			} else {
				Toast.makeText(getApplicationContext(), "\u56fe\u7247\u5f20\u6570\u4e0d\u80fd\u8d85\u8fc79\u5f20\uff01", 4000)
						.show();

			}
		}
	}

	/************************* 自定义适配器 ***********************/
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows lists directly, so each add has to be followed by
			// notifyDataSetChanged for the strip to refresh.
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads lists by position itself, so getItem and getItemId are never relied
			// upon.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; otherwise the cached
			// holder avoids another findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(PublishMessageActivity.this)
						.inflate(R.layout.listview_imageview, null);
				holder = new ViewHolder();
				holder.imv = (ImageView) convertView.findViewById(R.id.imv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.imv.setImageBitmap(lists.get(position));
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView imv;
	}

	/** 新建话题 */
	private class CreateMessage extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			// A result equal to "error" is treated as a failure without any JSON parsing.
			if ("error".equals(result)) {
				showProgressDialog.dismiss();
				Toast.makeText(PublishMessageActivity.this.getApplicationContext(),
						"\u53d1\u5e03\u8bdd\u9898\u5931\u8d25\uff01", 2000).show();
			} else {
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				// Any other result is parsed as JSON into MessageReporse, and its code decides
				// success: "0" means the topic was published.
				MessageReporse messageReporse = gson.fromJson(result,
						MessageReporse.class);
				if ("0".equals(messageReporse.getCode())) {
					// Recycles the stored bitmaps before finishing, because the activity ends
					// right after.
					for (int i = 0; i < lists.size(); i++) {
						ImageCompression.bimaprecycle(lists.get(i));
					}
					showProgressDialog.dismiss();
					Toast.makeText(PublishMessageActivity.this.getApplicationContext(),
							"\u53d1\u5e03\u8bdd\u9898\u6210\u529f\uff01", 2000).show();
					if (type == 1) {
						Intent intent = new Intent(getApplicationContext(),
								MessageActivity.class);
						startActivity(intent);
					}
					PublishMessageActivity.this.finish();
				} else {
					showProgressDialog.dismiss();
					// Shows the server's message when it has one, otherwise a fixed failure text;
					// the activity stays open so the user can retry.
					if (TextUtils.isEmpty(messageReporse.getMsg())) {
						Toast.makeText(PublishMessageActivity.this.getApplicationContext(),
								"\u53d1\u5e03\u8bdd\u9898\u5931\u8d25\uff01", 2000).show();
					} else {
						Toast.makeText(PublishMessageActivity.this.getApplicationContext(),
								messageReporse.getMsg(), 2000).show();
					}

				}
			}

		}

		@Override
		protected String doInBackground(String... params) {
			String content = params[0];
			// Path given to HttpConnect; the header map comes from SetHttpHeader for the
			// application context.
			String path = "api/message";

			String reporse;
			Map<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("content", content);
			// Mirrors the check that shows the visibility row, so the field is sent only for users
			// of type 0.
			if(CustomApplcation.getInstance().getType()==0){
				mapParams.put("visibility", String.valueOf(visibility));
			}
			// A LinkedHashMap keeps insertion order, so the parts named images0, images1 and so on
			// follow the order shown in the strip; "images" is passed as the last argument.
			Map<String, Bitmap> imagemap = new LinkedHashMap<String, Bitmap>();
			for (int i = 0; i < lists.size(); i++) {
				imagemap.put("images" + i, lists.get(i));
			}

			reporse = HttpConnect
					.connectfilesome3(path,
							imagemap,
							mapParams,
							SetHttpHeader
									.header(getApplicationContext()), "images");
			return reporse;
		}
	}

	/**
	 * Receives each stream-decoded bitmap from the picked-image case, and each one is recycled
	 * straight after it is added.
	 */
	private List<Bitmap> setlist = new ArrayList<Bitmap>();

}
