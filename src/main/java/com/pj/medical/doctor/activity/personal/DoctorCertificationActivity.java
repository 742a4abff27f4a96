/*
 * Lets a doctor submit an ID card number, a practising-certificate number and up to nine
 * certificate photos for verification. On create it fetches any existing verification record and
 * fills the two fields from it. Whether that record was found later decides if submission goes to
 * the create or the update endpoint. Photos arrive through onActivityResult from a gallery pick or
 * a camera shot, are compressed and appended to lists, which the horizontal adapter shows.
 * Submitting checks the doctor's profile and the inputs first; CreateFree then posts the images
 * plus the record as JSON and, on success, marks the cached doctor with status 1.
 */
package com.pj.medical.doctor.activity.personal;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.DialogInterface;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.DoctorVerifyInfo;
import com.pj.medical.patient.bean.DoctorVerifyInfoReporse;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.chat.view.dialog.DialogTips;
import com.pj.medical.patient.fragment.main.DialogFragmentChoseMedia;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.IdcardUtils;
import com.pj.medical.patient.tools.ImageCompression;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.HorizontalListView;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * 用户认证界面
 */
@SuppressLint("NewApi")
public class DoctorCertificationActivity extends FragmentActivity implements View.OnClickListener {
	private ImageView add_case_image;//添加证书图片
	private HorizontalListView image_list;//图像列表
	/**
	 * Holds the compressed bitmaps in the order they were added. onActivityResult caps it at 9,
	 * and all of them are uploaded on submit.
	 */
	private List<Bitmap> lists = new ArrayList<Bitmap>();//输入的图像列表
	private MyAdapter myAdapter;	
	private Button doctor_sumbit;//用户提交设定
	private EditText doctor_idcard1;//身份证信息
	private EditText doctor_idcard2;//职业证书号
	private ImageView docotor_return_bt;//返回
	private Doctor doctor;//医生
	private ShowProgressDialog progress;//弹出提示
	/**
	 * getData sets this to null at once. It only becomes non-null if the lookup returns code "0",
	 * and that state later selects update rather than create.
	 */
	private DoctorVerifyInfo doctorInfo=new DoctorVerifyInfo();
	private CustomApplcation customApplcation = CustomApplcation.getInstance();
	/**
	 * Trimmed ID card number, read from the first field when submit is pressed.
	 */
	private String idcard ="";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_identification);
		findview();
		getData();
		setadapter();
		setlistener();
	}
	@Override 
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}	
	/*
	 * 获取当前医生信息
	 */
	private void getData(){
		// Reset so that a failed or empty lookup leads to a create request rather than an update.
		doctorInfo = null;
		// The doctor comes from the application object. Submit checks its profile fields, and a
		// successful upload writes its new status back there.
		doctor = customApplcation.getDoctor();
		progress = ShowProgressDialog.getInstance(this);
		progress.show();
		new GetDoctorVerifyInfo().execute();
	}
	/*
	 * 控件初始化
	 */
	private void findview() {
		add_case_image = (ImageView) findViewById(R.id.add_case_image);
		image_list = (HorizontalListView) findViewById(R.id.image_list);
		doctor_idcard1 = (EditText)findViewById(R.id.doctor_idcard1);
		doctor_idcard2 = (EditText)findViewById(R.id.doctor_idcard2);
		doctor_sumbit = (Button)findViewById(R.id.doctor_sumbit);
		docotor_return_bt = (ImageView)findViewById(R.id.docotor_return_bt);
	}
	/*
	 * 设定控件信息
	 */
	private void setview(){
		// Leaves both fields empty when no verification record was found.
		if (doctorInfo!=null) {
			doctor_idcard1.setText(doctorInfo.getIdcard());
			doctor_idcard2.setText(doctorInfo.getDoctorcard());
		}
	}

	/*
	 * 监听器设置
	 */
	private void setlistener() {
		add_case_image.setOnClickListener(this);
		doctor_sumbit.setOnClickListener(this);
		docotor_return_bt.setOnClickListener(this);
	}
	/*
	 * adapter设定
	 */
	private void setadapter() {
		myAdapter = new MyAdapter();
		image_list.setAdapter(myAdapter);
	}
	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_case_image://添加图片
			// onActivityResult handles what comes back: request code 3 for a gallery pick and 4
			// for a camera shot.
			DialogFragmentChoseMedia dialogFragmentChoseMedia = new DialogFragmentChoseMedia(null, -1);
			dialogFragmentChoseMedia.show(getSupportFragmentManager(), "dd");//媒体选择
			break;
		case R.id.doctor_sumbit://按钮提交
			idcard = doctor_idcard1.getText().toString().trim();
			// ss stays 1 only if the doctor has a department and its hospital with names, plus a
			// name, a mobile number and an avatar. Any gap sets it to 0 and offers the profile screen instead of
			// submitting.
			int ss = 1;
			//医生资料完整性验证
			if (doctor.getDepartment() == null) {
				ss = 0;
			}else if (TextUtils.isEmpty(doctor.getDepartment().getName())) {
				 ss = 0;
			}else if (doctor.getDepartment().getHospital() == null || TextUtils.isEmpty(doctor.getDepartment().getHospital().getName())) {
				ss = 0;
			}else if (TextUtils.isEmpty(doctor.getName())) {
				ss = 0;
			}else if (TextUtils.isEmpty(doctor.getMobile())) {
				ss = 0;
			}else if (TextUtils.isEmpty(doctor.getAvatar())) {
				ss= 0;
			}
			//如果个人资料不完整,用户选择完善资料
			if (ss ==0) {
				// "Yes" opens UpdatePersonalActivity without finishing this screen, so Back
				// returns here; "No" just closes the dialog.
				DialogTips dialog = new DialogTips(this,"个人信息未完善，是否前去完善？！", "是","否", "提示", true);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent3 = new Intent(getApplicationContext(),
								UpdatePersonalActivity.class);
						startActivity(intent3);
					}
				});
				dialog.SetOnCancelListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
				dialog.show();
			}
			else if (TextUtils.isEmpty(idcard)) {//身份证不可为空
				// The checks stop at the first failure, in this order: profile complete, ID number
				// present, certificate number present, ID number format via
				// IdcardUtils.validateCard, at least one photo.
				Toast.makeText(
						getApplicationContext(),
						"身份证号码不能为空！",
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			}else if (TextUtils.isEmpty(doctor_idcard2.getText().toString().trim())) {
				Toast.makeText(
						getApplicationContext(),
						"职业证书号不能为空！",
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			}else if (!IdcardUtils.validateCard(idcard)) {//身份证号码验证
				Toast.makeText(
						getApplicationContext(),
						"身份证号码格式错误！",
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else if (lists.size() < 1) {//证书图片不可为空
				Toast.makeText(getApplicationContext(),
						"请上传职业证书的照片！", 2000).show();
			} else {//信息无误，上传
				// CreateFree rereads both fields itself when it builds the record.
				progress= ShowProgressDialog.getInstance(this);
				progress.show();
				new CreateFree().execute(idcard);
			}
			break;
		case R.id.docotor_return_bt:
			finish();
			break;
		}
	}
	
	/*
	 * 资源返回结果
	 * 
	 * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Only results with data are handled, and a camera shot (4), which writes its photo to
		// DialogFragmentChoseMedia.photoUri and may return none. Request codes 1 and 2 are ignored,
		// 3 is a gallery pick.
		if (data != null || requestCode == 4 && resultCode == RESULT_OK) {
			// Request codes 1 and 2 skip all image handling but still reach the super call below.
			if (requestCode != 1 && requestCode != 2) {
				if (requestCode == 3) {// 相册中选择
					if (resultCode == RESULT_OK) {
						String path = "";
						Uri uri = data.getData();
						// A file path is found in one of three ways. An API 19+ document URI is
						// looked up by its document id in MediaStore external images; for example,
						// "image:42" gives id "42". A file URI uses its path directly. Any other
						// URI is queried for its DATA column.
						if (Build.VERSION.SDK_INT >= 19
								&& DocumentsContract.isDocumentUri(this, uri)) {
							String wholeID = DocumentsContract.getDocumentId(uri);
							String id = wholeID.substring(wholeID.indexOf(':') + 1);
							String[] column = { MediaStore.Images.Media.DATA };
							String sel = MediaStore.Images.Media._ID + "=?";
							Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									column, sel, new String[] { id }, null);
							int columnIndex = cursor.getColumnIndex(column[0]);
							// When no MediaStore row matches, path stays "".
							if (cursor.moveToFirst()) {
								path = cursor.getString(columnIndex);
							}
							cursor.close();
						} else if ("file".equalsIgnoreCase(uri.getScheme())) {
							System.out.println("uri.getPath()" + uri.getPath());
							path = uri.getPath();
						}
						else {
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
						ContentResolver cr = getContentResolver();
						Bitmap bitmap = null;
						try {
							// File URIs are decoded from the resolved path; all other URIs are
							// read straight from the ContentResolver stream.
							if ("file".equalsIgnoreCase(uri.getScheme())) {
								FileInputStream fis = new FileInputStream(new File(
										path));
								bitmap = BitmapFactory.decodeStream(fis);
								fis.close();
							} else {
								InputStream is = cr.openInputStream(uri);
								bitmap = BitmapFactory.decodeStream(is);
								if (is != null) {
									is.close();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The picture is compressed before the limit check. With 9 images already
						// in the list, a tenth is dropped with a toast and nothing is added.
						Bitmap mybitmapcom = ImageCompression.comp(bitmap);
						if (lists.size() >= 9) {
							Toast.makeText(getApplicationContext(),
									"最多只能上传9张图片！", 4000).show();
						} else {
							lists.add(mybitmapcom);
							// The full-size original is recycled once its compressed copy is in
							// the list.
							ImageCompression.bimaprecycle(bitmap);
							myAdapter.notifyDataSetChanged();
						}
					}
				} else if (requestCode == 4) {// 拍照
					// The camera writes the full photo to the Uri it was given.
					Bitmap myBitmap = null;
					try {
						InputStream photoStream = getContentResolver().openInputStream(DialogFragmentChoseMedia.photoUri);
						myBitmap = BitmapFactory.decodeStream(photoStream);
						if (photoStream != null) {
							photoStream.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// If reading the photo failed, myBitmap stays null and nothing is added.
					if (myBitmap != null) {
						Bitmap mybitmapcom = ImageCompression.comp(myBitmap);
						if (lists.size() >= 9) {
							Toast.makeText(getApplicationContext(),
									"最多只能上传9张图片！", 4000).show();
						} else {
							lists.add(mybitmapcom);
							ImageCompression.bimaprecycle(myBitmap);
							myAdapter.notifyDataSetChanged();
						}
					}
				}
			}
			// Reached only for results that pass the outer check.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 图片上传异步
	 * 
	 */
	private class CreateFree extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// This create endpoint is the default; it is switched to the update endpoint below
			// when a record was fetched earlier.
			String path = "api/doctorverifyinfo/create";
			Map<String, Bitmap> imagemap = new LinkedHashMap<String, Bitmap>();
			// Every picked image is sent, each as a "doctorcardFile" part.
			for (int i = 0; i < lists.size(); i++) {
				// Keys run doctorcardFile0, doctorcardFile1 and so on, and the LinkedHashMap keeps
				// them in the same order as lists.
				imagemap.put("doctorcardFile" + i, lists.get(i));
			}
			// With no fetched record, a new one is created for the create endpoint. Otherwise the
			// fetched record is edited in place and posted to update, keeping whatever else it
			// holds.
			if (doctorInfo ==null) {
				doctorInfo = new DoctorVerifyInfo();
			}else {
				path = "api/doctorverifyinfo/update";
			}
			doctorInfo.setIdcard(doctor_idcard1.getText().toString().trim());
			doctorInfo.setDoctorid(doctor.getId());
			doctorInfo.setDoctorcard(doctor_idcard2.getText().toString().trim());
			Map<String, String> newMap = new HashMap<String, String>();
			Gson gson = new Gson();
			// The record travels as JSON in a single "json" form field alongside the image parts.
			newMap.put("json", gson.toJson(doctorInfo));
			String reporse = HttpConnect.connectfilesome3(path, imagemap, newMap,
					SetHttpHeader.header(getApplicationContext()), "doctorcardFile");// 联网查询
			return reporse;
		}
		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(
						getApplicationContext(),
						R.string.set_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				MyReporse myReporse = gson.fromJson(result, MyReporse.class);
				// On "0" the screen closes and the cached doctor gets status 1, which is stored
				// back in the application object.
				if ("0".equals(myReporse.getCode())) {
					progress.dismiss();
					finish();
					doctor.setStatus(1);
					customApplcation.setDoctor(doctor);
					Toast.makeText(
							getApplicationContext(),
							R.string.set_ok,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();

				}else if ("3000005".equals(myReporse.getCode())) {
					progress.dismiss();
					Toast.makeText(
							getApplicationContext(),
							myReporse.getMsg(),
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else if ("4000001".equals(myReporse.getCode())) {
					progress.dismiss();
					Toast.makeText(
							getApplicationContext(),
							myReporse.getMsg(),
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}else {
					progress.dismiss();
					Toast.makeText(
							getApplicationContext(),
							R.string.set_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * 异步获取当前医生认证信息
	 * 
	 */
	private class GetDoctorVerifyInfo extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// A doctor id of 7 gives "api/doctorverifyinfo/doctor/7".
			String path = "api/doctorverifyinfo/doctor/"+doctor.getId();
			String reporse = HttpConnect.ConnectByGet(path,SetHttpHeader.header(getApplicationContext()));//联网查询
			return reporse;
		}
		@Override
		protected void onPostExecute(String result) {
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(
						DoctorCertificationActivity.this.getApplicationContext(),
						R.string.keep_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				DoctorVerifyInfoReporse reporse = gson.fromJson(result,DoctorVerifyInfoReporse.class);
				// On success the record is stored before setview runs, so the two fields are
				// filled from it; setview leaves them empty if the object is null.
				if ("0".equals(reporse.getCode())) {
					doctorInfo = reporse.getObject();
					progress.dismiss();
					setview();
				}else {
					progress.dismiss();
					Toast.makeText(
							DoctorCertificationActivity.this.getApplicationContext(),
							R.string.keep_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * 图片adapter显示
	 * 
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return lists.size();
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
			ViewHolder holder = null;
			// Rows are reused: a new row is inflated and its ImageView cached in a ViewHolder only
			// when convertView is null, so a recycled row only needs its bitmap replaced.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						DoctorCertificationActivity.this).inflate(
						R.layout.listview_imageview, null);
				holder = new ViewHolder();
				holder.imv = (ImageView) convertView
						.findViewById(R.id.imv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.imv.setImageBitmap(lists.get(position));
			return convertView;
		}
	}

	/**
	 * Caches each row's ImageView in the row's tag so getView doesn't look it up again.
	 */
	static class ViewHolder {
		ImageView imv;
	}
}
