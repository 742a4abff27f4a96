/*
 * Lets the signed-in user edit their name, sex, birthday, phone and avatar, then uploads the
 * changes. onCreate finds the views, reads the current user from the application singleton and
 * fills the form. Clicks toggle sex, open a date picker or launch an image chooser. Submitting
 * validates the form, serializes it to JSON and runs SetUser, which sends it with any chosen image
 * to "api/user". On success SetUser refreshes the app-wide user state, the saved token and the
 * local patient table, then closes the screen. picPath and bitmapsss are written by
 * onActivityResult and read by the background upload.
 */
package com.pj.medical.patient.activity.personal;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePopupWindow;
import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.LoginUserRepose;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.bean.User;
import com.pj.medical.patient.bean.UserPO;
import com.pj.medical.patient.chat.JPush.SetAlias;
import com.pj.medical.patient.db.MySQLiteOpenHelper;
import com.pj.medical.patient.db.dao.PatientDao;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.ImageCompression;
import com.pj.medical.patient.tools.SaveToken;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.pj.medical.tools.StreamUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Lint suppression lets the DocumentsContract calls build on older SDK levels; onActivityResult
 * only reaches them behind a runtime check for SDK 19 or newer.
 */
@SuppressLint("NewApi")
public class UserInfoActivity extends FragmentActivity implements View.OnClickListener {
	private ImageView userimage, check_man, check_femaile;
	private TextView loginname, address, birthday;
	private EditText phone, name;
	private Button loginbt;
	private TimePopupWindow pwTime;
	private CustomApplcation customApplcation;
	private User user;
	private ShowProgressDialog showProgressDialog;
	/**
	 * Trimmed snapshots of the field text, taken each time the submit button is pressed.
	 */
	private String mname, mloginname, maddress, mbirthday, mphone;
	/**
	 * Stays 0 when the server's sex value is neither 0 nor 1, because setView only changes it for
	 * those two values.
	 */
	private int sex = 0;// 1是女 0是男
	/**
	 * Stays empty and bitmapsss stays null until a jpg is picked, so without a pick the upload
	 * gets no image data.
	 */
	private String picPath = "";
	private Bitmap bitmapsss = null;
	private RelativeLayout birthday_rl;
	private EditText idcard;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContentView(R.layout.activity_userinfo);

		// getData must run before setView, because setView reads the user that getData loads.
		findview();
		getData();
		setView();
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

	private void findview() {
		userimage = (ImageView) findViewById(R.id.userimage);
		check_man = (ImageView) findViewById(R.id.check_man);
		check_femaile = (ImageView) findViewById(R.id.check_femaile);
		name = (EditText) findViewById(R.id.name);
		loginname = (TextView) findViewById(R.id.loginname);
		address = (TextView) findViewById(R.id.address);
		birthday = (TextView) findViewById(R.id.birthday);
		phone = (EditText) findViewById(R.id.phone);

		loginbt = (Button) findViewById(R.id.loginbt);
		birthday_rl = (RelativeLayout) findViewById(R.id.birthday_rl);
	}

	/**
	 * Loads the user and builds the birthday picker, starting at the current date and limited to
	 * years from 1900 to the current year.
	 */
	private void getData() {
		customApplcation = CustomApplcation.getInstance();
		user = customApplcation.getUser_2();
		System.out.println(user);
		// 可选年份：1900年至今年
		pwTime = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
		pwTime.setTime(new Date());
		System.out.println("new Date().getYear()" + new Date().getYear());
		// getYear counts years from 1900, so adding 1900 gives the calendar year as the picker's
		// upper bound.
		pwTime.setRange(1900, new Date().getYear() + 1900);
		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				Date date_cur = new Date();
				// 选择的日期不早于当前时间时，使用今天的日期
				if (DateUtils.compare_date(DateUtils.getFormatDateTime(date, "yyyy-MM-dd HH:mm:ss"), DateUtils.getFormatDateTime(date_cur, "yyyy-MM-dd HH:mm:ss")) != -1) {
					birthday.setText(DateUtils.getFormatDateTime(date_cur, "yyyy-MM-dd"));
				} else {
					birthday.setText(DateUtils.getFormatDateTime(date, "yyyy-MM-dd"));
				}
			}
		});

	}

	/**
	 * Copies the loaded user into the form. parseInt throws if the stored sex is null or not
	 * numeric.
	 */
	private void setView() {
		if (!TextUtils.isEmpty(user.getAvatar())) {
			ImageLoaderUtils.getInstances().displayImage(user.getAvatar(), userimage, null, null);
		}

		name.setText(user.getName());
		loginname.setText(user.getLoginname());
		address.setText("");
		if (Integer.parseInt(user.getSex()) == 0) {
			check_man.setImageResource(R.drawable.checkbox_ok);
			check_femaile.setImageResource(R.drawable.checkbox_no);
			this.sex = 0;
		} else if (Integer.parseInt(user.getSex()) == 1) {
			check_man.setImageResource(R.drawable.checkbox_no);
			check_femaile.setImageResource(R.drawable.checkbox_ok);
			this.sex = 1;
		}

		if (!TextUtils.isEmpty(user.getBirthday())) {
			// getDate2 reformats the stored birthday before display.
			birthday.setText(DateUtils.getDate2(user.getBirthday()));
		}
		phone.setText(user.getMobile());
	}

	private void setlistener() {
		check_man.setOnClickListener(this);
		check_femaile.setOnClickListener(this);
		birthday.setOnClickListener(this);
		loginbt.setOnClickListener(this);
		userimage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.check_man: {
				// Tapping the box that is already selected does nothing, so exactly one of the two
				// boxes shows as checked.
				if (sex == 1) {
					check_man.setImageResource(R.drawable.checkbox_ok);
					check_femaile.setImageResource(R.drawable.checkbox_no);
					sex = 0;
				}
				break;
			}
			case R.id.check_femaile: {
				if (sex == 0) {
					check_man.setImageResource(R.drawable.checkbox_no);
					check_femaile.setImageResource(R.drawable.checkbox_ok);
					sex = 1;
				}
				break;
			}
			case R.id.loginbt: {
				// Login name and address are read here but never copied into UserPO.
				mname = name.getText().toString().trim();
				mloginname = loginname.getText().toString().trim();
				maddress = address.getText().toString().trim();
				mbirthday = birthday.getText().toString().trim();
				mphone = phone.getText().toString().trim();
				// Fields are checked in the order name, birthday, phone; the first empty one shows
				// a toast and break skips the upload.
				if (TextUtils.isEmpty(mname)) {
					Toast.makeText(getApplicationContext(), "名字不能为空", 2000).show();
					break;
				}
				if (TextUtils.isEmpty(mbirthday)) {
					Toast.makeText(getApplicationContext(), "生日不能为空", 2000).show();
					break;
				}
				if (TextUtils.isEmpty(mphone)) {
					Toast.makeText(getApplicationContext(), "电话号码不能为空", 2000).show();
					break;
				}
				UserPO userPO = new UserPO();
				userPO.setName(mname);
				userPO.setBirthday(mbirthday);
				userPO.setSex(sex);
				userPO.setMobile(mphone);
				Gson gson = new Gson();
				String json = gson.toJson(userPO);
				HashMap<String, String> map = new HashMap<String, String>();

				// The server receives the whole profile as a single form field named "json".
				map.put("json", json);
				// The dialog is dismissed in every branch of SetUser.onPostExecute.
				showProgressDialog = ShowProgressDialog.getInstance(this);
				new SetUser().execute(map);
				break;
			}
			case R.id.userimage: {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 1 is sent, but onActivityResult does not check the code.
				startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
				break;
			}
			case R.id.birthday: {
				pwTime.showAtLocation(birthday_rl, Gravity.BOTTOM, 0, 0, new Date());
				break;
			}
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves the previous preview, picPath and bitmapsss unchanged.
		if (resultCode == RESULT_OK) {
			try {
				String picPath = "";
				Uri uri = data.getData();
				// A file path is resolved in one of three ways: a media document id looked up in
				// MediaStore on API 19 and above, the path of a file URI, or a DATA column query
				// on any other URI.
				if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(this, uri)
						&& DocumentsContract.getDocumentId(uri).startsWith("image:")) {
					String wholeID = DocumentsContract.getDocumentId(uri);

					// Split at colon, use second item in the array
					String id = wholeID.split(":")[1];

					String[] column = {MediaStore.Images.Media.DATA};

					// where id is equal to
					String sel = MediaStore.Images.Media._ID + "=?";

					Cursor cursor =getContentResolver().
							query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,column, sel, new String[]{ id }, null);
					int columnIndex = cursor.getColumnIndex(column[0]);
					// With no matching row picPath stays empty, so the jpg check below fails and
					// the format error toast is shown.
					if (cursor.moveToFirst()) {
						picPath = cursor.getString(columnIndex);
					}
					cursor.close();
				}else if("file".equalsIgnoreCase(uri.getScheme())){
					System.out.println("uri.getPath()"+uri.getPath());
					picPath=uri.getPath();
				}else {
					String[] projection = {MediaStore.Images.Media.DATA};
					Cursor cursor = getContentResolver().query(uri, projection,
							null, null, null);
					if (cursor != null) {
							/* 获取n列的索引 */
						int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        		/* 将光标移至开头 ， */
						cursor.moveToFirst();
                        		/* 最后根据索引值获取图片路径 */
						picPath = cursor.getString(index);
						cursor.close();
					}
				}
				ContentResolver cr=this.getContentResolver();
				// Only paths ending in lowercase "jpg" pass; "photo.JPG" and "photo.jpeg" both get
				// the format error toast.
				if (picPath.endsWith("jpg")) {
					Bitmap bitmap = null;

					InputStream in = null;
					try {
						// File URIs are read straight from the resolved path; every other URI is
						// opened through the content resolver.
						if("file".equalsIgnoreCase(uri.getScheme())){
							in = new FileInputStream(new File(picPath));
						}else{
							in = cr.openInputStream(uri);
						}
						bitmap = BitmapFactory.decodeStream(in);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						StreamUtils.closeQuietly(in);
					}
					// The compressed bitmap becomes both the preview and the upload data. The
					// picPath field is only replaced here, so a rejected pick keeps the earlier
					// choice.
					Bitmap compros = ImageCompression.comp(bitmap);
					this.bitmapsss=compros;
					this.picPath = picPath;
					userimage.setImageBitmap(compros);
				} else {
					Toast.makeText(getApplicationContext(), R.string.picture_format_error,
							Integer.parseInt(getString(R.string.toast_time))).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.picture_format_error,
						Integer.parseInt(getString(R.string.toast_time))).show();
			}

		}
		// super runs for every result, including cancelled ones.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs the upload off the main thread. A result of "error" means the request failed; anything
	 * else is parsed as LoginUserRepose.
	 */
	private class SetUser extends AsyncTask<HashMap<String, String>, String, String> {

		@Override
		protected String doInBackground(HashMap<String, String>... params) {

			HashMap<String, String> map = params[0];
			String path="api/user";
			// picPath and bitmapsss are read from the activity when the task runs, so the upload
			// uses the latest picked image.
			String reporse = HttpConnect.connectfile(path, picPath, bitmapsss, "avatar", map, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			if ("error".equals(result)) {
				showProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "提交数据失败", 2000).show();
			} else {
				Gson gson = new Gson();
				LoginUserRepose loginUserRepose = gson.fromJson(result, LoginUserRepose.class);
				// A code of "0" means success; any other code leaves the activity open so the user
				// can retry.
				if ("0".equals(loginUserRepose.getCode())) {

					// The application's user, profile and patient list are replaced with the
					// server's response, and the static session fields are set with role "0".
					customApplcation.setUser(loginUserRepose.getObject().getUser());
					customApplcation.setUserProfile(loginUserRepose.getObject().getProfiler());
					customApplcation.setPatientInfos(loginUserRepose.getObject().getPatients());
					// The alias and static fields use the user object loaded in getData, not the
					// user in the response.
					SetAlias.set(getApplicationContext(), user.getBombusername());
					CustomApplcation.userId = String.valueOf(user.getId());
					CustomApplcation.moblile = user.getLoginname();
					CustomApplcation.toaken = loginUserRepose.getObject().getProfiler().getToken();
					CustomApplcation.role = "0";
					// The new token is saved with the login name so it persists across launches.
					SaveToken.Save(getApplicationContext(), "0", user.getLoginname(), loginUserRepose.getObject().getProfiler().getToken());
					List<PatientInfo> as_list = new ArrayList<PatientInfo>();
					as_list = loginUserRepose.getObject().getPatients();
					MySQLiteOpenHelper liteOpenHelper = new MySQLiteOpenHelper(getApplicationContext());
					SQLiteDatabase db = liteOpenHelper.getWritableDatabase();
					PatientDao dao = new PatientDao(db);
					// 删除就诊人数据
					dao.delete(null, null);
					if (as_list != null && as_list.size() > 0) {
						for (PatientInfo item : as_list) {
							dao.insert(item);
						}
					}
					// The database is closed before the toast and finish.
					db.close();
					showProgressDialog.dismiss();
					Toast.makeText(getApplicationContext(),"个人信息修改成功", 2000).show();
					UserInfoActivity.this.finish();
				}else {
					showProgressDialog.dismiss();
					// The server's message is shown when present; otherwise a generic failure
					// toast appears.
					if (TextUtils.isEmpty(loginUserRepose.getMsg())) {
						Toast.makeText(getApplicationContext(), "提交数据失败", 2000).show();
					} else {
						Toast.makeText(getApplicationContext(), loginUserRepose.getMsg(), 2000).show();
					}
				}
			}
		}

	}

}
