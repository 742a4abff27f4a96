/*
 * Shows the signed-in user's profile in an editable form and sends the edited profile to the
 * server. The form is filled from the application singleton: avatar, name, mobile, sex and
 * birthday. The birthday is changed through a date dialog that will not accept a future date, and
 * the avatar through the system image picker. mYear, mMonth and mDay are shared by the click
 * handler, onCreateDialog, the date callback and updateDiaplay. On confirm, the form is checked,
 * turned into UserPO JSON and uploaded with the avatar bitmap by an AsyncTask. On success, the
 * response replaces the local patient rows, the session values and the saved token, then the
 * activity closes.
 */
package com.pj.medical.patient.activity.personal;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.LoginUserRepose;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.bean.User;
import com.pj.medical.patient.bean.UserPO;
import com.pj.medical.patient.bean.UserProfile;
import com.pj.medical.patient.db.MySQLiteOpenHelper;
import com.pj.medical.patient.db.dao.PatientDao;
import com.pj.medical.patient.listener.EditTextFocusChangeListene;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.ImageCompression;
import com.pj.medical.patient.tools.SaveToken;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.StreamUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的信息
 */
@SuppressLint("NewApi")
public class MyInfoActivity extends FragmentActivity implements OnClickListener {
	private CircleImageView update_user_image;// 头像
	private EditText update_user_name;// 名字
	private EditText update_user_mobile;// 电话
	private EditText update_user_idcard;// 身份证
	private RadioButton update_user_sex_boy;// 男
	private RadioButton update_user_sex_female;// 女
	private ImageView update_user_return_bt;// 返回键
	private Button update_user_bt;// 确定
	private TextView person_birthday;// 生日

	private String update_user_name_str;// 名字
	private String update_user_mobile_str;// 电话
	private String update_user_sex_str;// 性别
	private String update_user_idcard_str;// 身份证
	private String update_user_idcard2_str;// 账号
	/**
	 * The user read from the application in setview. It holds the values the form shows when it
	 * opens.
	 */
	private User mi;// 用户
	private String picPath = ""; // 记录图片路径
	/**
	 * Shown when confirm is tapped. It is dismissed by each validation early return or in
	 * onPostExecute.
	 */
	private ProgressDialog progressDialog = null;

	// 日历控件
	private static final int DIALOG_DATE_ID = 0;
	/**
	 * mMonth is kept 1-based (1–12) everywhere in this class. Only onCreateDialog converts it to
	 * the picker's zero-based month.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_user);
		// Order matters: findview must bind the views before setview fills them and before
		// setonlistener attaches handlers to them.
		findview();
		setview();
		setonlistener();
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
		update_user_image = (CircleImageView) findViewById(R.id.update_user_image);
		update_user_name = (EditText) findViewById(R.id.update_user_name);
		update_user_mobile = (EditText) findViewById(R.id.update_user_mobile);
		update_user_sex_boy = (RadioButton) findViewById(R.id.update_user_sex_boy);
		update_user_sex_female = (RadioButton) findViewById(R.id.update_user_sex_female);
		update_user_bt = (Button) findViewById(R.id.update_user_bt);
		update_user_return_bt = (ImageView) findViewById(R.id.update_user_return_bt);
		update_user_idcard = (EditText) findViewById(R.id.update_user_idcard);
		person_birthday = (TextView) findViewById(R.id.person_birthday);
	}

	private void setview() {
		CustomApplcation.getInstance().getPatientInfos();
		// mi must already be set on the application, because every branch below reads it without a
		// null check.
		mi = CustomApplcation.getInstance().getUser_2();
		System.out.println(mi);
		if (mi.getAvatar() != null && !"".equals(mi.getAvatar())) {
			ImageLoaderUtils.getInstances().displayImage(mi.getAvatar(),
					update_user_image, null, null);
		}
		if (mi.getName() != null && !"".equals(mi.getName())) {
			update_user_name.setText(mi.getName());
		}

		if (mi.getMobile() != null && !"".equals(mi.getMobile())) {
			update_user_mobile.setText(mi.getMobile());
		}

		// Sex code "0" checks the first button and "1" the second. Any other code leaves both
		// unchecked, so confirm refuses to submit until the user picks one.
		if (mi.getSex().equals("0")) {
			update_user_sex_boy.setChecked(true);

		} else if (mi.getSex().equals("1")) {
			update_user_sex_female.setChecked(true);
		}

		// A blank value or the literal text "null" falls back to today. The fallback uses the
		// yyyy-MM-dd form that the birthday click handler splits on '-'.
		if (!TextUtils.isEmpty(mi.getBirthday())
				&& !"null".equals(mi.getBirthday())) {
			person_birthday.setText(DateUtils.getDate2(mi.getBirthday()));
		} else {
			// 获取当前日期的格式化类
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			// 获取一个Date
			Date curDate = new Date(System.currentTimeMillis());
			String dateText = formatter.format(curDate);
			person_birthday.setText(dateText);
		}
	}

	private void setonlistener() {
		update_user_bt.setOnClickListener(this);
		update_user_image.setOnClickListener(this);
		update_user_return_bt.setOnClickListener(this);
		// Only the name and mobile fields get the focus listener; the id card field gets none.
		update_user_name
				.setOnFocusChangeListener(new EditTextFocusChangeListene(
						update_user_name));
		update_user_mobile
				.setOnFocusChangeListener(new EditTextFocusChangeListene(
						update_user_mobile));


        person_birthday.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.person_birthday:
			// Each tap loads the fields from the shown birthday, falling back to today when the
			// label cannot be read. The label is rewritten only from a readable date.
			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so 1 is added to keep mMonth 1-based.
			mMonth = c.get(Calendar.MONTH) + 1;
			mDay = c.get(Calendar.DAY_OF_MONTH);
			try {
				// Example: "1990-5-7" splits into 1990, 5 and 7, and updateDiaplay rewrites the
				// label as "1990-05-07". A label with fewer than three numeric parts throws, and
				// the catch keeps today's values.
				String[] parts = person_birthday.getText().toString().trim()
						.split("-");
				int year = Integer.parseInt(parts[0]);
				int month = Integer.parseInt(parts[1]);
				int day = Integer.parseInt(parts[2]);
				mYear = year;
				mMonth = month;
				mDay = day;
				updateDiaplay();
			} catch (Exception e) {
			}
			showDialog(DIALOG_DATE_ID);// 日历
			break;

		case R.id.update_user_return_bt:// 返回键
			finish();

			break;
		case R.id.update_user_image:// 头像
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 1. onActivityResult checks only resultCode, not this code.
			startActivityForResult(
					Intent.createChooser(intent, "Select Picture"), 1);
			break;

		case R.id.update_user_bt:// 确定
			// The progress dialog is shown before validation, so every early return below must
			// dismiss it.
			progressDialog = ProgressDialog.show(this,
					getString(R.string.load),
					getString(R.string.loading));
			update_user_name_str = update_user_name.getText().toString().trim();
			update_user_mobile_str = update_user_mobile.getText().toString()
					.trim();
			if (update_user_sex_boy.isChecked()) {
				update_user_sex_str = "0";
			} else if (update_user_sex_female.isChecked()) {
				update_user_sex_str = "1";
			} else {
				Toast.makeText(getApplicationContext(),
						"请选择性别！",
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
				progressDialog.dismiss();
				return;
			}
			UserPO userPO = new UserPO();
			// An empty mobile is allowed. Only a non-empty value whose length is not 11 is
			// rejected; a 10-digit number, for example, gets the format toast.
			if (!TextUtils.isEmpty(update_user_mobile_str)
					&& update_user_mobile_str.length() != 11) {
				Toast.makeText(getApplicationContext(),
						"手机号码格式不正确！",
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
				progressDialog.dismiss();
				return;
			}
			userPO.setName(update_user_name_str);
			userPO.setSex(Integer.parseInt(update_user_sex_str));
			userPO.setMobile(update_user_mobile_str);
			// The label text gets a midnight time appended, e.g. "1990-05-07" becomes "1990-05-07
			// 00:00:00".
			userPO.setBirthday(person_birthday.getText().toString()
					.trim() + " 00:00:00");

			Gson gson = new Gson();
			String jsonperosn = gson.toJson(userPO);
			// The progress dialog stays up until onPostExecute handles the response.
			new UpdatePatientInfoAsyncTask().execute(new String[] { jsonperosn });

			break;
		}
	}

	/**
	 * Writes mYear/mMonth/mDay to the label with zero-padded month and day. For example, 2001, 3,
	 * 9 becomes "2001-03-09". It does not check the date.
	 */
	private void updateDiaplay() {
		StringBuffer stringBuffer = new StringBuffer();
		String month;
		if (mMonth < 10) {
			month = "0" + String.valueOf(mMonth);
		} else {
			month = String.valueOf(mMonth);
		}
		String day;
		if (mDay < 10) {
			day = "0" + String.valueOf(mDay);
		} else {
			day = String.valueOf(mDay);
		}

		stringBuffer.append(String.valueOf(mYear)).append("-").append(month)
				.append("-").append(day);
		person_birthday.setText(stringBuffer);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DATE_ID:
			// DatePickerDialog expects a zero-based month
			dialog = new DatePickerDialog(this, setDateCallBack, mYear, mMonth - 1,
					mDay);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	// 当点击确定按钮时更新视图
	private DatePickerDialog.OnDateSetListener setDateCallBack = new DatePickerDialog.OnDateSetListener() {
		// Stores the picked date with the month made 1-based, then compares year, month and day in
		// turn. Any date later than today is replaced whole by today's date. For example, a pick
		// of Y-06-20 when today is Y-06-15 becomes Y-06-15.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			mYear = year;
			mMonth = monthOfYear + 1;
			mDay = dayOfMonth;
			Calendar calendar = Calendar.getInstance();

			int current_year = calendar.get(Calendar.YEAR);
			int current_month = calendar.get(Calendar.MONTH) + 1;
			int current_day = calendar.get(Calendar.DAY_OF_MONTH);

			if (mYear > current_year) {
				mYear = current_year;
				mMonth = current_month;
				mDay = current_day;
			} else if (mYear == current_year && mMonth > current_month) {
				mYear = current_year;
				mMonth = current_month;
				mDay = current_day;
			} else if (mYear == current_year && mMonth == current_month
					&& mDay > current_day) {
				mYear = current_year;
				mMonth = current_month;
				mDay = current_day;
			}

			updateDiaplay();

		}

	};

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Cursor cursor = null;
		if (resultCode == RESULT_OK) {
			try {
				String path = "";
				Uri originalUri;
				// A result with no data throws here, and the outer catch swallows it.
				originalUri = data.getData();
				// 4.4需要特殊处理
				if ((Build.VERSION.SDK_INT >= 19)
						&& (DocumentsContract.isDocumentUri(this, originalUri))) {
					String wholeID = DocumentsContract.getDocumentId(originalUri);
					// The part of the document id after ':' (the whole id when there is none) is
					// looked up as a MediaStore image _ID.
					String id = wholeID.substring(wholeID.indexOf(':') + 1);
					String[] column = { MediaStore.Images.Media.DATA };
					String sel = MediaStore.Images.Media._ID + "=?";

					// If no image row matches the id, path stays empty.
					cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							column, sel, new String[] { id }, null);
					int columnIndex = cursor.getColumnIndex(column[0]);

					if (cursor.moveToFirst()) {
						path = cursor.getString(columnIndex);
					}
					cursor.close();

				} else if ("file"
						.equalsIgnoreCase(originalUri.getScheme())) {
					System.out.println("uri.getPath()" + originalUri.getPath());
					// For file URIs the path comes straight from the URI with no content lookup.
					path = originalUri.getPath();

				} else {

					String[] proj = { MediaStore.Images.Media.DATA };

					// Any other URI is queried for its DATA column. If the query returns no
					// cursor, path stays empty.
					cursor = getContentResolver().query(originalUri, proj,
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
				picPath = path;
				Bitmap bitmap = null;
				InputStream is = null;
				try {
					// Only file URIs are opened by path. Every other URI is read through
					// openInputStream, so the decoding does not depend on the path resolved above.
					if ("file".equalsIgnoreCase(originalUri.getScheme())) {
						is = new FileInputStream(new File(path));
					} else {
						is = cr.openInputStream(originalUri);
					}
					// decodeStream returns null when the data cannot be decoded.
					bitmap = BitmapFactory.decodeStream(is);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					StreamUtils.closeQuietly(is);
				}

				// The compressed bitmap shown here is what gets uploaded, because onPreExecute
				// reads the view's drawing cache. Any failure in this method leaves the previous
				// avatar in place.
				Bitmap bitmapcompro = ImageCompression.comp(bitmap);
				update_user_image.setImageBitmap(bitmapcompro);

			} catch (Exception e) {
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 修改病人信息
	 */
	private class UpdatePatientInfoAsyncTask extends
			AsyncTask<String, String, String> {

		/**
		 * A snapshot of the avatar view taken on the UI thread. The background upload sends it.
		 */
		private Bitmap avatar;

		@Override
		protected void onPreExecute() {
			// The cache is turned on only to take a snapshot. The copy keeps the pixels after the
			// cache is released when caching is switched off again.
			update_user_image.setDrawingCacheEnabled(true);
			Bitmap cache = update_user_image.getDrawingCache();
			avatar = cache == null ? null : cache.copy(Bitmap.Config.ARGB_8888,
					false);
			update_user_image.setDrawingCacheEnabled(false);
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			// The literal result "error" is handled as a failed request. Any other result is
			// parsed as LoginUserRepose JSON.
			if ("error".equals(result)) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(),
						R.string.update_patient_info_error,
						Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				progressDialog.dismiss();
				Gson gson = new Gson();
				LoginUserRepose loginUserRepose = gson.fromJson(result,
						LoginUserRepose.class);
				// A code of 0 is success; any other code shows the update-failed toast and keeps
				// the form open.
				if (Integer.parseInt(loginUserRepose.getCode()) == 0) {
					User user = loginUserRepose.getObject().getUser();
					UserProfile profile = loginUserRepose.getObject()
							.getProfiler();
					List<PatientInfo> patientInfos = new ArrayList<PatientInfo>();
					patientInfos = loginUserRepose.getObject().getPatients();
					// 更新数据库
					MySQLiteOpenHelper liteOpenHelper = new MySQLiteOpenHelper(
							getApplicationContext());
					SQLiteDatabase db = liteOpenHelper.getWritableDatabase();
					PatientDao patientDao = new PatientDao(db);
					// Existing patient rows are deleted through PatientDao with null arguments.
					// Then each patient in the response is inserted.
					patientDao.delete(null, null);
					if (patientInfos != null && patientInfos.size() > 0) {
						for (PatientInfo patientInfo : patientInfos) {
							patientDao.insert(patientInfo);
						}
					}
					liteOpenHelper.close();
					System.out.println("UserProfile" + profile);
					// Session statics, the saved token and the application's user, profile and
					// patients are all refreshed from the response. Role "0" and type 1 are set.
					CustomApplcation.userId = String.valueOf(user.getId());
					CustomApplcation.moblile = user.getLoginname();
					CustomApplcation.toaken = profile.getToken();
					CustomApplcation.role = "0";
					SaveToken.Save(getApplicationContext(), "0",
							user.getLoginname(), profile.getToken());
					CustomApplcation chatApplication = CustomApplcation
							.getInstance();
					chatApplication.setType(1);
					chatApplication.setUser(user);
					chatApplication.setPatientInfos(loginUserRepose.getObject()
							.getPatients());
					chatApplication.setUserProfile(profile);
					// The activity closes only on a successful update.
					finish();
				} else {
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(),
							R.string.update_patient_info_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}

			}

			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Relative endpoint. The request headers come from SetHttpHeader, and the JSON is sent
			// as the "json" text part.
			String url = "api/user";
			String url3 = mi.getId() + "";
			System.out.println(arg0[0]);
			HashMap<String, String> textsMap = new HashMap<String, String>();
			textsMap.put("json", arg0[0]);
			// The avatar is a copy of the drawing cache taken on the UI thread in onPreExecute.
			// The avatar part is always sent, even when no new image was picked.
			Map<String, Bitmap> imagemap = new HashMap<String, Bitmap>();
			imagemap.put("avatar", avatar);
			String reporse = HttpConnect.connectfilesome2(url, imagemap,
					textsMap, SetHttpHeader.header(getApplicationContext()));
			return reporse;

		}

	}

}
