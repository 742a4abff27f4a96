/*
 * Collects a free consultation request made of a sickness description, a chosen patient and up to
 * nine attached images, and uploads it as one multipart order. Images arrive in onActivityResult
 * from a picked image URI (request 3), a camera capture (request 4) or a medicine report URL
 * (request 6), and each path appends a bitmap to the shared list. MyAdapter shows that list and
 * the Set task uploads it. The patient comes back from AllPatientActivity under request 2. The
 * return button, the back key and a successful upload each recycle every bitmap in the list before
 * finishing.
 */
package com.pj.medical.patient.activity.main;

import android.annotation.SuppressLint;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pj.medical.R;
import com.pj.medical.patient.bean.MedicineReport;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.bean.SimpleDepartment;
import com.pj.medical.patient.fragment.main.DialogFragmentChoseMedia;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.ImageCompression;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.HorizontalListView;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class FreeConsultation extends FragmentActivity implements View.OnClickListener{

	private MyAdapter myAdapter;
	private ShowProgressDialog progress;
	private ImageView free_consu_add_image;
	private HorizontalListView free_consu_image_li;
	private ImageView free_consu_return_bt;
	private Button set_free_consu_bt;
	private EditText free_consu_case_de;
	private TextView free_consu_patient;
	/**
	 * Filled only from the request 2 result; it is passed to the media dialog and must be non-null
	 * before the upload task may start.
	 */
	private PatientInfo patient;
	private LinearLayout free_consu_patient_li;
	private TextView time;
	private SimpleDepartment department;
	/**
	 * Shared by the adapter, every image branch of onActivityResult and the upload task; the
	 * branches cap it at nine entries.
	 */
	private List<Bitmap>  lists = new ArrayList<>();
	/**
	 * Used only when loading a medicine report image for request 6; the image is kept in memory
	 * and disk cache and decoded as RGB_565.
	 */
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_consultation);
		// 首先findview
		findview();
		// 设置监听
		setlistener();
		// 设置适配器
		setadapter();
		//设置imageloader
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		getdata();
		setview();
	}
	
		@Override
		protected void onResume() {
			super.onResume();
			/**
			 * 页面统计onResume
			 */
			MobclickAgent.onResume(this);
		}

		@Override
		protected void onPause() {
		   super.onPause();
		   /**
	     	 * 页面统计onPause
	     	 */
		   MobclickAgent.onPause(this);
		}
	
	private void getdata(){
	}
	private  void setview(){
		// Shows the moment the screen opened as year/month/day and 24-hour hour:minute; it is not
		// refreshed later.
		time.setText(DateUtils.GetNowTime("yyyy/MM/dd HH:mm"));
	}

	private void findview() 
	{
		free_consu_add_image=(ImageView) findViewById(R.id.free_consu_add_image);
		free_consu_image_li=(HorizontalListView) findViewById(R.id.free_consu_image_li);
		set_free_consu_bt = (Button) findViewById(R.id.set_free_consu_bt);
		free_consu_case_de = (EditText) findViewById(R.id.free_consu_case_de);
		free_consu_return_bt = (ImageView) findViewById(R.id.free_consu_return_bt);
		free_consu_patient = (TextView) findViewById(R.id.free_consu_patient);
		free_consu_patient_li = (LinearLayout) findViewById(R.id.free_consu_patient_li);
		time = (TextView) findViewById(R.id.time);
	}
	private void setlistener() 
	{
		free_consu_add_image.setOnClickListener(this);
		set_free_consu_bt.setOnClickListener(this);
		free_consu_return_bt.setOnClickListener(this);
		free_consu_patient_li.setOnClickListener(this);
	}
	private void setadapter() 
	{
		myAdapter = new MyAdapter();
		free_consu_image_li.setAdapter(myAdapter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.free_consu_return_bt:
			// Recycles the list bitmaps so their memory is released before the activity closes;
			// the list itself is not cleared.
			for (int i = 0; i < lists.size(); i++) {
				ImageCompression.bimaprecycle(lists.get(i));
			}
			finish();
			break;
		case R.id.free_consu_add_image:
			// The current patient goes to the dialog as is, so it is null if none has been picked
			// yet.
			DialogFragmentChoseMedia dialogFragmentChoseMedia=new DialogFragmentChoseMedia(patient);
			dialogFragmentChoseMedia.show(getSupportFragmentManager(),"dd");
			break;
		case R.id.free_consu_patient_li:
			// The result returns under request code 2, which onActivityResult reads as a "patient"
			// extra.
			Intent intent = new Intent(getApplicationContext(),AllPatientActivity.class);
			intent.putExtra("type", 3);
			startActivityForResult(intent, 2);
			break;
		case R.id.set_free_consu_bt:
			// Trimming means a description of only spaces counts as empty and is rejected below.
			String sickness = free_consu_case_de.getText().toString().trim();
			if (TextUtils.isEmpty(sickness)) {
				// The toast duration is parsed from a string resource, so that resource must hold
				// an integer or parseInt throws.
				Toast.makeText(getApplicationContext(), R.string.disease_empty, Integer.parseInt(getString(R.string.toast_time))).show();
			}else if (patient == null) {
				Toast.makeText(getApplicationContext(), R.string.patient_empty, Integer.parseInt(getString(R.string.toast_time))).show();
			} else{
				// The dialog shown here is dismissed in Set.onPostExecute on every outcome.
				progress = ShowProgressDialog.getInstance(this);
				progress.show();
				new Set().execute(sickness);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back is handled like the return button: bitmaps are recycled, then the activity
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			for (int i = 0; i < lists.size(); i++) {
				ImageCompression.bimaprecycle(lists.get(i));
			}
			finish();
			return false;
		}
		return false;
	}
	/**
	 * Reads the activity's bitmap list directly, so each add must be followed by
	 * notifyDataSetChanged for the strip to redraw.
	 */
	private class MyAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return lists.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// A recycled row keeps its ImageView in the tag, so only new rows are inflated and
			// looked up.
			if(convertView==null)
			{
				convertView=LayoutInflater.from(FreeConsultation.this).inflate(R.layout.listview_imageview, null);
				holder = new ViewHolder();
				holder.imv = (ImageView) convertView.findViewById(R.id.imv);
				convertView.setTag(holder);
			}
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.imv.setImageBitmap(lists.get(position));
			return convertView;
		}
	}
	static class ViewHolder 
	{
		ImageView imv;
	}
	
	// 获取选择的照片
	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择照片
		if (data != null) {
			if (requestCode == 2) {
				if (data != null) {
					patient = (PatientInfo) data.getSerializableExtra("patient");
					if (patient != null) {
						free_consu_patient.setText(patient.getName());
					}
				}
			}else if (requestCode == 3) {
					if (resultCode == RESULT_OK) {
						String path = "";
						Uri uri = data.getData();
						// On API 19 and later a document URI carries an id such as "image:42"; the
						// part after the first colon, "42", is matched against the MediaStore _ID
						// to find the file path.
						if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(this, uri)) { 
							String wholeID = DocumentsContract.getDocumentId(uri); 
							String id = wholeID.substring(wholeID.indexOf(':') + 1); 
							String[] column = { MediaStore.Images.Media.DATA };     
							String sel = MediaStore.Images.Media._ID + "=?"; 
							Cursor cursor = getContentResolver(). 
							                          query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
							                          column, sel, new String[]{ id }, null); 
							int columnIndex = cursor.getColumnIndex(column[0]);    
							if (cursor.moveToFirst()) {          
							   path = cursor.getString(columnIndex); 
							}    
							cursor.close();  
							} else {
								// A file URI already holds the path; any other URI is asked for
								// its DATA column.
								if ("file".equalsIgnoreCase(uri.getScheme())) { // 使用第三方应用打开
									System.out.println("uri.getPath()" + uri.getPath());
									path = uri.getPath();
								} else {
									 String[] projection = { MediaStore.Images.Media.DATA };  
									 Cursor cursor = getContentResolver().query(uri, projection, null, null, null);   
								      if (cursor != null) {   
								          int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
								          cursor.moveToFirst();  
								      path = cursor.getString(column_index); 
								      cursor.close(); 
								      } 
								}
						}
						ContentResolver cr = getContentResolver();
						Bitmap bitmap = null;
						try 
						{
							// Only file URIs are decoded from the resolved path; other schemes are
							// read as a stream from the content resolver.
							if ("file".equalsIgnoreCase(uri.getScheme())) {
								 bitmap = BitmapFactory.decodeFile(path);
							}else{
								 InputStream in = cr.openInputStream(uri);
								 try {
									 bitmap = BitmapFactory.decodeStream(in);
								 } finally {
									 in.close();
								 }
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						Bitmap mybitmapcom=ImageCompression.comp(bitmap);
						// With nine images already in the list, a tenth is refused with a toast
						// and the compressed bitmap is not added.
						if (lists.size()>=9) {
							Toast.makeText(getApplicationContext(), "最多只能上传9张图片！", 4000).show();
						}else{
							try {
								lists.add(mybitmapcom);
								// Only the compressed bitmap is kept; the full-size decode is
								// recycled once it has been added.
								ImageCompression.bimaprecycle(bitmap);
								myAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								
							}
							
						}
					}

				}
			
			else if( requestCode==4){
				// The camera result here is the thumbnail bitmap carried in the "data" extra.
				Bundle extras = data.getExtras();
				if (extras != null && extras.get("data") != null) 
				{
					Bitmap myBitmap = (Bitmap) extras.get("data");
					Bitmap mybitmapcom=ImageCompression.comp(myBitmap);
					if (lists.size()>=9) {
						Toast.makeText(getApplicationContext(), "最多只能上传9张图片！", 4000).show();
					}else{
						lists.add(mybitmapcom);
						ImageCompression.bimaprecycle(myBitmap);
						myAdapter.notifyDataSetChanged();
					}
				}
			}else if (requestCode == 6) {
				MedicineReport medicineReport = (MedicineReport) data.getSerializableExtra("medicineReport");
				String url = medicineReport.getReportUrl();
				// The progress dialog is dismissed in all four loader callbacks, including
				// onLoadingStarted, so it closes as soon as loading begins.
				progress = ShowProgressDialog.getInstance(FreeConsultation.this);
				progress.show();
		        ImageLoader.getInstance().loadImage(url, options, new ImageLoadingListener() {
		         @Override
		         public void onLoadingStarted(String imageUri, View view) {
		          progress.dismiss();
		         }
		         @Override
		         public void onLoadingFailed(String imageUri, View view,
		           FailReason failReason) {
		          progress.dismiss();
		         }
		         @Override
		         public void onLoadingComplete(String imageUri, View view,
		           Bitmap loadedImage) {
		          progress.dismiss();
			        if (lists.size() >= 9) {
			        	Toast.makeText(getApplicationContext(), "最多只能上传9张图片！", 4000).show();
			        } else {
			        	// A copy is stored so that recycling list entries later does not touch the
			        	// bitmap the loader returned, which its memory cache may still hold.
			        	lists.add(loadedImage.copy(loadedImage.getConfig(), false));
		          myAdapter.notifyDataSetChanged();
			        }
		         }
		
		         @Override
		         public void onLoadingCancelled(String imageUri, View view) {
		          progress.dismiss();
		         }
		        });
			}
			
		}
		// This runs even when data is null and takes the URI from
		// DialogFragmentChoseMedia.photoUri. When the extras carry a "data" bitmap, the branch
		// above has added it, so this one is skipped and the image is added only once.
		if (requestCode == 4) {
			if (DialogFragmentChoseMedia.photoUri != null
					&& (data == null || data.getExtras() == null || data.getExtras().get("data") == null)) {
				String path = "";
				Uri uri = DialogFragmentChoseMedia.photoUri;
				if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(this, uri)) { 
					String wholeID = DocumentsContract.getDocumentId(uri); 
				    // Here the id is the second field after splitting on ':', so "image:42" gives
				    // "42" as in the picked-image branch.
				    String id = wholeID.split(":")[1]; 
				    String[] column = { MediaStore.Images.Media.DATA };     
					String sel = MediaStore.Images.Media._ID + "=?"; 
					Cursor cursor = getContentResolver(). 
					                          query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
					                          column, sel, new String[]{ id }, null); 
					int columnIndex = cursor.getColumnIndex(column[0]);    
					if (cursor.moveToFirst()) {          
					   path = cursor.getString(columnIndex); 
					}    
					cursor.close();  
					} else {
						if ("file".equalsIgnoreCase(uri.getScheme())) { // 使用第三方应用打开
							System.out.println("uri.getPath()" + uri.getPath());
							path = uri.getPath();
						} else {
							 String[] projection = { MediaStore.Images.Media.DATA };  
							 Cursor cursor = getContentResolver().query(uri, projection, null, null, null);   
						      if (cursor != null) {   
						          int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
						          cursor.moveToFirst();  
						      path = cursor.getString(column_index); 
						      cursor.close(); 
						      } 
						}
				}
				ContentResolver cr = getContentResolver();
				Bitmap bitmap = null;
				try {
					if ("file".equalsIgnoreCase(uri.getScheme())) {
						 // File URIs are read through a FileInputStream on the resolved path;
						 // other schemes go through the content resolver.
						 bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(path)));
					}else{
						 InputStream in = cr.openInputStream(uri);
						 try {
							 bitmap = BitmapFactory.decodeStream(in);
						 } finally {
							 in.close();
						 }
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed decode adds nothing, so no null entry reaches the list from this
				// branch.
				if (bitmap != null) {
					Bitmap mybitmapcom = ImageCompression.comp(bitmap);
					if (lists.size() >= 9) {
						Toast.makeText(getApplicationContext(),
								"最多只能上传9张图片！", 4000).show();
					} else {
						try {
							lists.add(mybitmapcom);
							ImageCompression.bimaprecycle(bitmap);
							myAdapter.notifyDataSetChanged();
						} catch (Exception e) {

						}
					}
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Runs the upload off the main thread, then reports the result and closes the screen on
	 * success.
	 */
	private class Set extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... params) {
			String sickness = params[0];
			String path = "api/order/createfreeorderwithoutdoctor";
			Map<String, Bitmap> imagemap = new HashMap<>();
			// Images are keyed "file0", "file1" and so on, following their order in the list.
			for (int i = 0; i < lists.size(); i++) {
				imagemap.put("file"+i, lists.get(i));
			}
			Map<String, String> map = new HashMap<>();
			map.put("sickness", sickness);
			map.put("patientId", String.valueOf(patient.getId()));
			// The helper returns the response body, or the string "error" on failure, which
			// onPostExecute checks first.
			String reporse = HttpConnect.connectfilesome3(path, imagemap, map, SetHttpHeader.header(getApplicationContext()), "files");
			return reporse;
		}
		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), R.string.set_error, Integer.parseInt(getString(R.string.toast_time))).show();
			}else{
				Gson gson = new Gson();
				MyReporse myReporse = gson.fromJson(result, MyReporse.class);
				// A code of "0" means the order was created: the bitmaps are recycled, the dialog
				// closed, the activity finished and a success toast shown.
				if ("0".equals(myReporse.getCode()))
				{
					for (int i = 0; i < lists.size(); i++) {
						ImageCompression.bimaprecycle(lists.get(i));
					}
					progress.dismiss();
					finish();
					Toast.makeText(getApplicationContext(), R.string.set_ok, Integer.parseInt(getString(R.string.toast_time))).show();
				}else {
					progress.dismiss();
					// On a non-zero code the server's message is shown when present, and the
					// generic error text otherwise.
					if (TextUtils.isEmpty(myReporse.getMsg())) {
						Toast.makeText(getApplicationContext(), R.string.set_error, Integer.parseInt(getString(R.string.toast_time))).show();
					}else{
						Toast.makeText(getApplicationContext(), myReporse.getMsg(), Integer.parseInt(getString(R.string.toast_time))).show();
					}
					
				}
			}
			super.onPostExecute(result);
		}
	}
}
