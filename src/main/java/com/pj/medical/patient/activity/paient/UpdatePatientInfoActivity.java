/*
 * Lets the user edit one locally stored patient record and upload it to the server. It loads the
 * row named by the "id" intent extra from SQLite, fills the form, and checks the input when the
 * user submits. It then sends the record as JSON together with the avatar bitmap. Clicking the
 * avatar opens an image picker; the picked image is decoded, compressed and shown, and its path is
 * kept in picPath for the upload. A valid ID card number sets sex and birthday, both when its
 * field loses focus and again at submit. When the server answers with code 0, the local row is
 * rewritten, the application's user is refreshed for a type 0 record, and the screen closes.
 */
package com.pj.medical.patient.activity.paient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePopupWindow;
import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.AppPersonRepose;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.bean.User;
import com.pj.medical.patient.chat.view.dialog.DialogTips;
import com.pj.medical.patient.db.MySQLiteOpenHelper;
import com.pj.medical.patient.db.dao.PatientDao;
import com.pj.medical.patient.listener.EditTextFocusChangeListene;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.IdcardUtils;
import com.pj.medical.patient.tools.ImageCompression;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * The activity itself is the click listener for the avatar, submit button, back button, birthday
 * text and both sex checkboxes; onClick dispatches on the view id.
 */
public class UpdatePatientInfoActivity extends Activity implements
		View.OnClickListener {

	private EditText update_patient_name, update_patient_idcard,
			update_patient_mobile, update_patient_idcard2;
	private ImageView update_patient_return_bt, check_man, check_femaile;
	private Button update_patient_bt;
	private TextView title_tv;
	private CircleImageView update_patient_image;
	/**
	 * File path of the last picked avatar, empty until onActivityResult resolves one; it is sent
	 * to the upload call together with the bitmap.
	 */
	private String picPath = "";
	private Spinner person_relationship;
	/**
	 * Form values read at submit time; update_patient_sex_str holds "0" or "1" and stays null when
	 * the stored sex is neither and no checkbox or ID card sets it, which makes submit stop at the
	 * sex prompt.
	 */
	private String update_patient_name_str, update_patient_idcard_str,
			update_patient_mobile_str, update_patient_idcard2_str,person_birthday_str,
			update_patient_sex_str;
	/**
	 * Row loaded in setview; submit edits it in place and serialises it as the request body, and
	 * doInBackground reads its id for the URL.
	 */
	private PatientInfo patientInfo;
	/**
	 * Value of the "from" extra; 1 switches the title to the edit-personal-info text.
	 */
	private int from;

	private TextView person_birthday;
	private TextView tvs;

	private ShowProgressDialog progressDialog = null;
	// 选择时间窗口
	private TimePopupWindow pwTime;

	// 日期选择对话框的ID
	private static final int DIALOG_DATE_ID = 0;
	// 保存用户在日期选择器选择的年月日
	private int mYear, mMonth, mDay;

	// 日期选择对话框的回调，用来设置日期
	private DatePickerDialog.OnDateSetListener setDateCallBack = new DatePickerDialog.OnDateSetListener() {
		// 当用户选择完时间，点击确定时调用该方法
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// Stores the picked date, then clamps it so it is never later than today.
			mYear = year;
			// monthOfYear为0~11
			mMonth = monthOfYear + 1;
			mDay = dayOfMonth;

			// 选择的时间大于现在时间时 显示为今天
			Calendar calendar = Calendar.getInstance();
			// Today's month is shifted to 1-based as well, so it compares directly with mMonth.
			int mYear1 = calendar.get(Calendar.YEAR);
			int mMonth1 = calendar.get(Calendar.MONTH) + 1;
			int mDay1 = calendar.get(Calendar.DAY_OF_MONTH);

			// The three branches cover a later year, a later month in the current year, and a
			// later day in the current month; each one replaces all three fields with today's
			// values.
			if (mYear > mYear1) {
				mYear = mYear1;
				mMonth = mMonth1;
				mDay = mDay1;
			} else if (mYear == mYear1 && mMonth > mMonth1) {
				mYear = mYear1;
				mMonth = mMonth1;
				mDay = mDay1;
			} else if (mYear == mYear1 && mMonth == mMonth1 && mDay > mDay1) {
				mYear = mYear1;
				mMonth = mMonth1;
				mDay = mDay1;
			}
			updateDiaplay();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_update_patient);

		findview();
		init();
		setonclicklistener();
		setview();

	}

	/**
	 * 控件初始化
	 */
	private void init(){
		// Year-month-day popup starting at the current date; Date.getYear() counts years since
		// 1900, so adding 1900 gives the current calendar year as the upper bound of the range.
		pwTime = new TimePopupWindow(UpdatePatientInfoActivity.this,
				TimePopupWindow.Type.YEAR_MONTH_DAY);
		pwTime.setTime(new Date());
		System.out.println("new Date().getYear()" + new Date().getYear());
		pwTime.setRange(1900, (new Date().getYear() + 1900));
		// 时间选择后回调
		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {

				// Both dates are formatted to the same pattern and compared; any result other than
				// -1 shows today's date, and only -1 keeps the picked date.
				if (DateUtils.compare_date(
						DateUtils.getFormatDateTime(date, "yyyy-MM-dd HH:mm:ss"),
						DateUtils.getFormatDateTime(new Date(),
								"yyyy-MM-dd HH:mm:ss")) != -1) {
					person_birthday.setText(DateUtils.getFormatDateTime(
							new Date(), "yyyy-MM-dd"));
				} else {
					person_birthday.setText(DateUtils.getFormatDateTime(date,
							"yyyy-MM-dd"));
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking; onResume and onPause are reported as a pair.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 控件绑定
	 */
	private void findview() {
		update_patient_image = (CircleImageView) findViewById(R.id.update_patient_image);
		update_patient_name = (EditText) findViewById(R.id.update_patient_name);
		update_patient_idcard = (EditText) findViewById(R.id.update_patient_idcard);
		update_patient_mobile = (EditText) findViewById(R.id.update_patient_mobile);
		update_patient_idcard2 = (EditText) findViewById(R.id.update_patient_idcard2);
		check_man = (ImageView) findViewById(R.id.check_man);
		check_femaile = (ImageView) findViewById(R.id.check_femaile);
		update_patient_bt = (Button) findViewById(R.id.update_patient_bt);
		title_tv = (TextView) findViewById(R.id.title_tv);
		update_patient_return_bt = (ImageView) findViewById(R.id.update_patient_return_bt);
		person_birthday = (TextView) findViewById(R.id.person_birthday);
		person_relationship = (Spinner) findViewById(R.id.person_relationship);
		tvs = (TextView) findViewById(R.id.tvs);
	}

	/**
	 * 设置监听
	 */
	private void setonclicklistener() {
		update_patient_image.setOnClickListener(this);
		update_patient_bt.setOnClickListener(this);
		// The ID card field gets its own listener that fills sex and birthday; the other text
		// fields share the generic focus listener.
		update_patient_idcard.setOnFocusChangeListener(new IdCardChangedListener());
		update_patient_return_bt.setOnClickListener(this);
		update_patient_name.setOnFocusChangeListener(new EditTextFocusChangeListene(update_patient_name));
		update_patient_mobile.setOnFocusChangeListener(new EditTextFocusChangeListene(update_patient_mobile));
		update_patient_idcard2.setOnFocusChangeListener(new EditTextFocusChangeListene(update_patient_idcard2));
		person_birthday.setOnClickListener(this);
		check_man.setOnClickListener(this);
		check_femaile.setOnClickListener(this);
	}

	/**
	 * 设置显示
	 */
	private void setview() {
		Intent intent = getIntent();
		// Missing extras default to 0 for both id and from.
		int id = intent.getIntExtra("id", 0);
		from = intent.getIntExtra("from", 0);
		if (from == 1) {
			title_tv.setText("编辑个人信息");
		}
		System.out.println(id);
		MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(
				getApplicationContext());
		SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
		PatientDao patientDao = new PatientDao(db);
		// The id must match a stored row, because get(0) on an empty result throws
		// IndexOutOfBoundsException.
		patientInfo = patientDao.query("id=?",
				new String[] { String.valueOf(id) }).get(0);
		// The helper is closed right after the read; the success path later opens a new one for
		// its write.
		mySQLiteOpenHelper.close();

		// The avatar is loaded only for a non-null, non-empty URL, so otherwise the layout's
		// default image stays.
		if (patientInfo.getAvatar() != null
				&& !"".equals(patientInfo.getAvatar())) {
			ImageLoaderUtils.getInstances().displayImage(patientInfo.getAvatar(),
					update_patient_image, null, null);
		}

		if (patientInfo.getName() != null
				&& !"".equals(patientInfo.getName())) {
			update_patient_name.setText(patientInfo.getName());
		}
		if (patientInfo.getIdcard() != null
				&& !"".equals(patientInfo.getIdcard())) {
			update_patient_idcard.setText(patientInfo.getIdcard());
		}
		if (patientInfo.getMobile() != null
				&& !"".equals(patientInfo.getMobile())) {
			update_patient_mobile.setText(patientInfo.getMobile());
		}
		if (patientInfo.getIdcard2() != null
				&& !"".equals(patientInfo.getIdcard2())) {
			update_patient_idcard2.setText(patientInfo.getIdcard2());
		}
		// Sex 0 ticks the male box and 1 the female box; any other value leaves both boxes and the
		// sex string untouched.
		if (patientInfo.getSex() == 0) {
			update_patient_sex_str = "0";
			check_man.setImageResource(R.drawable.checkbox_ok);
			check_femaile.setImageResource(R.drawable.checkbox_no);

		} else if (patientInfo.getSex() == 1) {
			check_man.setImageResource(R.drawable.checkbox_no);
			check_femaile.setImageResource(R.drawable.checkbox_ok);
			update_patient_sex_str = "1";
		}

		// A missing birthday, including the literal text "null", shows today's date as yyyy-MM-dd;
		// otherwise DateUtils.getDate2 formats the stored value.
		if (TextUtils.isEmpty(patientInfo.getBirthday())
				|| "null".equals(patientInfo.getBirthday())) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());
			String dateStr = formatter.format(curDate);
			person_birthday.setText(dateStr);
		} else {
			person_birthday.setText(DateUtils.getDate2(patientInfo
					.getBirthday()));
		}
		// Type 0 hides the relationship spinner; types 1 to 3 select spinner positions 0 to 2 and
		// hide the tvs label instead; any other type changes neither view.
		switch (patientInfo.getType()) {
		case 0:
			person_relationship.setSelection(0);
			person_relationship.setVisibility(View.GONE);
			person_relationship.setClickable(false);
			break;
		case 1:
			person_relationship.setSelection(0);
			tvs.setVisibility(View.GONE);
			break;
		case 2:
			person_relationship.setSelection(1);
			tvs.setVisibility(View.GONE);
			break;
		case 3:
			person_relationship.setSelection(2);
			tvs.setVisibility(View.GONE);
			break;

		}

	}

	/**
	 * 监听点击事件的实现
	 */
	@Override
	public void onClick(View v) {
		// Sex checkboxes keep the string and both images in step, so exactly one box shows as
		// ticked.
		switch (v.getId()) {
		case R.id.check_man:
			update_patient_sex_str = "0";
			check_man.setImageResource(R.drawable.checkbox_ok);
			check_femaile.setImageResource(R.drawable.checkbox_no);
			break;
		case R.id.check_femaile:
			check_man.setImageResource(R.drawable.checkbox_no);
			check_femaile.setImageResource(R.drawable.checkbox_ok);
			update_patient_sex_str = "1";
			break;
		// 出生日期
		case R.id.person_birthday:
			pwTime.showAtLocation(person_birthday, Gravity.BOTTOM, 0, 0,
					new Date());
			break;
		// 返回
		case R.id.update_patient_return_bt:
			finish();
			break;
		// 编辑头像
		case R.id.update_patient_image:
			// Opens a chooser for any image type with request code 1; the result arrives in
			// onActivityResult.
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select Picture"),
					1);
			break;
		// 编辑用户信息
		case R.id.update_patient_bt:
			/**
			 * 编辑用户信息处理
			 */
			progressDialog = ShowProgressDialog.getInstance(this);
			// The progress dialog is shown first, so each early exit below must dismiss it before
			// breaking out.
			progressDialog.show();

			update_patient_name_str = update_patient_name.getText().toString()
					.trim();
			update_patient_idcard_str = update_patient_idcard.getText()
					.toString().trim();
			update_patient_idcard2_str = update_patient_idcard2.getText()
					.toString().trim();
			update_patient_mobile_str = update_patient_mobile.getText()
					.toString().trim();
			person_birthday_str = person_birthday.getText().toString()
					.trim();
			
			// A type 0 record keeps its own type as a number string; for other types the spinner
			// label is mapped, with the family, friend and other labels becoming "1", "2" and "3".
			String person_relationship_str = patientInfo.getType()
					+ "";
			if (patientInfo.getType()== 0){
				if (getString(R.string.person_relationship_mi).equals(
						person_relationship_str)) {
				}
			}else{
				person_relationship_str = person_relationship.getSelectedItem()
						.toString().trim();
				if (getString(R.string.person_relationship_mi).equals(
						person_relationship_str)) {
				} else if (getString(R.string.person_relationship_famlly)
						.equals(person_relationship_str)) {
					person_relationship_str = "1";
				} else if (getString(R.string.person_relationship_friend)
						.equals(person_relationship_str)) {
					person_relationship_str = "2";
				} else if (getString(R.string.person_relationship_other)
						.equals(person_relationship_str)) {
					person_relationship_str = "3";
				}
			}

			

			// Sex is required; the ID card is checked only when it was entered.
			if (TextUtils.isEmpty(update_patient_sex_str)) {
				Toast.makeText(getApplicationContext(),
						"请选择性别！",1000).show();
				progressDialog.dismiss();
				break;
			}
			if (!TextUtils.isEmpty(update_patient_idcard_str)) {
				if (!IdcardUtils.validateCard(update_patient_idcard_str)) {
					Toast.makeText(getApplicationContext(),
							"您的身份证号码不合法，请重新填写！",1000).show();
					progressDialog.dismiss();
					break;
				}
			}
			if (!TextUtils.isEmpty(update_patient_mobile_str)) {
				// Only the length is checked here: a non-empty mobile number must be exactly 11
				// characters.
				if (update_patient_mobile_str.length() != 11) {

					Toast.makeText(getApplicationContext(), "手机号码格式不正确！",
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
					progressDialog.dismiss();
					break;
				}
			}

			// Copies the form into patientInfo; the birthday gets a midnight time suffix, giving
			// the form yyyy-MM-dd 00:00:00.
			patientInfo.setName(update_patient_name_str);
			patientInfo.setType(Integer
					.parseInt(person_relationship_str));
			patientInfo.setIdcard(update_patient_idcard_str);
			// Owner id comes from the user currently held by the application.
			patientInfo
					.setUserId(CustomApplcation.getInstance().getUser_2().getId());
			patientInfo.setSex(Integer.parseInt(update_patient_sex_str));
			patientInfo.setMobile(update_patient_mobile_str);
			patientInfo.setIdcard2(update_patient_idcard2_str);
			patientInfo.setBirthday(person_birthday_str+" "+"00:00:00");
			patientInfo.setType(patientInfo.getType());

			// 身份证号码合法时以身份证上的出生日期为准
			if (!TextUtils.isEmpty(update_patient_idcard_str)
					&& IdcardUtils.validateCard(update_patient_idcard_str)) {
				// A valid ID card overrides the birthday field; month and day are zero-padded, so
				// month 3 and day 7 give the text 03 and 07.
				Short Year = IdcardUtils.getYearByIdCard(update_patient_idcard_str);
				Short Day = IdcardUtils.getDateByIdCard(update_patient_idcard_str);
				Short month = IdcardUtils.getMonthByIdCard(update_patient_idcard_str);

				String monthstr;
				if (month < 10) {
					monthstr = "0" + month;
				} else {
					monthstr = String.valueOf(month);
				}
				String dayStr;
				if (Day < 10) {
					dayStr = "0" + Day;
				} else {
					dayStr = String.valueOf(Day);
				}
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(String.valueOf(Year)).append("-")
						.append(monthstr).append("-").append(dayStr);
				patientInfo.setBirthday(stringBuffer+" "+"00:00:00");

			}

			// Serialised once and captured as final so the dialog callback can send the same body.
			Gson gson = new Gson();
			final String jsonperosn = gson.toJson(patientInfo);
			// With an empty ID card the user must confirm first: the confirm button starts the
			// upload, while cancel only dismisses the progress dialog.
			if (TextUtils.isEmpty(update_patient_idcard_str)) {
				DialogTips dialog = new DialogTips(this,
						"身份证号码为空，在咨询及预约时可能存在风险！", "提交", "取消", "提示", true);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						new UpdatePatientInfoAsyncTask().execute(jsonperosn);
					}

				});
				dialog.SetOnCancelListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.dismiss();
					}
				});
				dialog.show();
			} else {
				new UpdatePatientInfoAsyncTask().execute(jsonperosn);
			}

			break;
		}
	}

	/**
	 * 修改日期控件
	 */
	private void updateDiaplay() {
		// Builds yyyy-MM-dd from the callback fields; for example month 3 and day 7 become 03 and
		// 07 after the year.
		StringBuffer stringBuffer = new StringBuffer();
		String month;
		if (mMonth < 10) {
			// 月份不足两位时补0
			month = "0" + String.valueOf(mMonth);
		} else {
			month = String.valueOf(mMonth);
		}

		// 这儿设定选择日期的格式，如果日期为3日则返回03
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

	/**
	 * 日期选择
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// DIALOG_DATE_ID builds the date picker seeded from mYear, mMonth and mDay; other ids use
		// the default behaviour.
		Dialog dialog;
		switch (id) {
		case DIALOG_DATE_ID:
			dialog = new DatePickerDialog(this, setDateCallBack, mYear, mMonth,
					mDay);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * 图片选择
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The path is resolved in one of three ways: document URIs on API 19 and above via a
		// MediaStore lookup, file URIs by their own path, and other URIs by querying their DATA
		// column directly.
		if (resultCode == RESULT_OK) {
			Bitmap bitmap;
			try {

				String path = "";
				Uri uri = data.getData();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
						&& DocumentsContract.isDocumentUri(this, uri)) {

					String wholeID = DocumentsContract.getDocumentId(uri);
					// The document id is split at its first colon, and the part after it is used
					// as the MediaStore row id.
					String id = wholeID.substring(wholeID.indexOf(':') + 1);
					String[] column = { MediaStore.Images.Media.DATA };
					String sel = MediaStore.Images.Media._ID + "=?";

					Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							column, sel, new String[] { id }, null);
					int columnIndex = cursor.getColumnIndex(column[0]);
					// If no row matches, path stays empty.
					if (cursor.moveToFirst()) {
						path = cursor.getString(columnIndex);
					}
					cursor.close();
				} else if ("file"
						.equalsIgnoreCase(uri.getScheme())) {// 判断uri是否以file开头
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
				// picPath is set even when path is empty; the bitmap itself is read from the file
				// path for file URIs and through the content resolver for all others.
				ContentResolver cr = getContentResolver();
				picPath = path;
				bitmap = null;
				try {
					if ("file".equalsIgnoreCase(uri.getScheme())) {// 判断uri是否以file开头
						// 使用IO流将bitmap读取出来
						FileInputStream fis = new FileInputStream(new File(path));
						try {
							bitmap = BitmapFactory.decodeStream(fis);
						} finally {
							fis.close();
						}
					} else {

						InputStream is = cr.openInputStream(uri);
						try {
							bitmap = BitmapFactory.decodeStream(is);
						} finally {
							if (is != null) {
								is.close();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				// A failure while resolving the path skips the preview and returns after passing
				// the result to super.
				e.printStackTrace();
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
			try {
				// The picked image is compressed before it is shown; errors are swallowed, so the
				// view keeps its previous image.
				Bitmap bitmapcompro = ImageCompression.comp(bitmap);
				update_patient_image.setImageBitmap(bitmapcompro);
			} catch (Exception e) {
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	
	/**
	 * 更新患者信息
	 * 
	 */
	private class UpdatePatientInfoAsyncTask extends AsyncTask<String, String, String> {

		/**
		 * Snapshot of the avatar view, taken on the UI thread so doInBackground never touches the
		 * view.
		 */
		private Bitmap avatarBitmap;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The drawing cache is turned on only long enough to copy it; the copy is needed
			// because the cache bitmap belongs to the view and is released when caching is turned
			// off.
			update_patient_image.setDrawingCacheEnabled(true);
			Bitmap cache = update_patient_image.getDrawingCache();
			avatarBitmap = cache == null ? null : cache.copy(Bitmap.Config.ARGB_8888, false);
			update_patient_image.setDrawingCacheEnabled(false);
		}

		@Override
		protected void onPostExecute(String result) {
			// A result of "error" is treated as a failed request; anything else is parsed as an
			// AppPersonRepose JSON object.
			if ("error".equals(result)) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(),
						R.string.update_patient_info_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				progressDialog.dismiss();
				Gson gson = new Gson();
				AppPersonRepose useRepose = gson.fromJson(result,
						AppPersonRepose.class);
				// Code 0 means success, and the record returned by the server replaces the local
				// row with the same id.
				if (Integer.parseInt(useRepose.getCode()) == 0) {
					Toast.makeText(getApplicationContext(),
							R.string.update_patient_info_ok,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
					MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(
							getApplicationContext());
					SQLiteDatabase db = mySQLiteOpenHelper
							.getWritableDatabase();
					PatientDao patientDao = new PatientDao(db);
					patientDao.update("id=?", new String[] { useRepose
							.getObject().getId()
							+ "" }, useRepose.getObject());
					mySQLiteOpenHelper.close();
					// For a type 0 record the application's user is updated as well; the avatar is
					// copied only when non-empty, so an empty avatar in the response keeps the old
					// one, and sex is stored as a string.
					if (useRepose.getObject().getType() == 0) {
						PatientInfo patientInfo = useRepose.getObject();
						User user = CustomApplcation.getInstance().getUser_2();
						user.setName(useRepose.getObject().getName());
						if (!TextUtils.isEmpty(patientInfo.getAvatar())) {
							user.setAvatar(patientInfo.getAvatar());
						}
						user.setMobile(patientInfo.getMobile());
						user.setBirthday(patientInfo.getBirthday());
						user.setSex(patientInfo.getSex()+"");
						CustomApplcation.getInstance().setUser(user);
					}

					// The screen closes only after a success; on a failure code it stays open so
					// the user can try again.
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.update_patient_info_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// The request goes to api/patient/ followed by the record id, for example
			// api/patient/42, with the JSON in the form field "json", the image under "avatar",
			// and headers built by SetHttpHeader.
			String path = "api/patient/";
			String id = patientInfo.getId() + "";
			final HashMap<String, String> map = new HashMap<String, String>();
			map.put("json", params[0]);
			// The bitmap currently shown in the avatar view is taken from the drawing cache on the
			// UI thread before the task runs, and is sent with picPath.
			String repose =  HttpConnect.connectfile(path
					+ id, picPath, avatarBitmap,"avatar",
					map,SetHttpHeader.header(getApplicationContext()));

			return repose;
		}
	}

	/**
	 * 身份证号码输入后自动填写生日与性别
	 * 
	 *
	 */
	private class IdCardChangedListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			// Gaining focus only prints a debug line; all the work happens when the field loses
			// focus.
			if (hasFocus) {
				System.out.println("ggggg");
			} else {
				update_patient_idcard_str = update_patient_idcard.getText()
						.toString().trim();
				if (!TextUtils.isEmpty(update_patient_idcard_str)) {
					// For a valid number, gender "M" selects sex "0" and "F" selects "1"; any
					// other value leaves sex unchanged, and the birthday is rebuilt as zero-padded
					// yyyy-MM-dd.
					if (IdcardUtils.validateCard(update_patient_idcard_str)) {
						if ("M".equals(IdcardUtils
								.getGenderByIdCard(update_patient_idcard_str))) {
							update_patient_sex_str = "0";
							check_man.setImageResource(R.drawable.checkbox_ok);
							check_femaile
									.setImageResource(R.drawable.checkbox_no);
						} else if ("F"
								.equals(IdcardUtils
										.getGenderByIdCard(update_patient_idcard_str))) {
							check_man.setImageResource(R.drawable.checkbox_no);
							check_femaile
									.setImageResource(R.drawable.checkbox_ok);
							update_patient_sex_str = "1";
						}
						Short Year = IdcardUtils
								.getYearByIdCard(update_patient_idcard_str);
						Short Day = IdcardUtils
								.getDateByIdCard(update_patient_idcard_str);

						Short month = IdcardUtils
								.getMonthByIdCard(update_patient_idcard_str);

						String monthstr;
						if (month < 10) {
							monthstr = "0" + month;
						} else {
							monthstr = String.valueOf(month);
						}
						String dayStr;
						if (Day < 10) {
							dayStr = "0" + Day;
						} else {
							dayStr = String.valueOf(Day);
						}
						StringBuffer stringBuffer = new StringBuffer();
						stringBuffer.append(String.valueOf(Year)).append("-")
								.append(monthstr).append("-").append(dayStr);

						person_birthday.setText(stringBuffer);
					} else {
						// For an invalid number the birthday is cleared and an error toast is
						// shown; an empty field changes nothing.
						person_birthday.setText("");
						Toast.makeText(getApplicationContext(),
								R.string.person_idcard_error,
								Integer.parseInt(getString(R.string.toast_time)))
								.show();
					}
				}

			}
		}
	}
}
