/*
 * Runs a form for adding a patient: it collects name, relationship, sex, mobile, ID card number,
 * second document number, birthday and an avatar picture, checks them, and serializes a Person
 * with Gson. A worker thread posts that JSON together with the avatar bitmap and picPath to
 * "api/patient/create", then hands the response string to the main-thread handler. On a success
 * code, the handler stores the returned patient in the local SQLite database through PatientDao
 * and closes the screen. Leaving the ID card field fills sex and birthday from a valid number, and
 * the image chooser feeds onActivityResult, which sets both the displayed avatar and picPath. The
 * submit path reads the *_str fields, which these listeners also write.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.pj.medical.patient.bean.Person;
import com.pj.medical.patient.chat.view.dialog.DialogTips;
import com.pj.medical.patient.db.MySQLiteOpenHelper;
import com.pj.medical.patient.db.dao.PatientDao;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.IdcardUtils;
import com.pj.medical.patient.tools.ImageCompression;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.pj.medical.tools.StreamUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 添加就诊人
 */
public class AddPersonActivity extends Activity implements View.OnClickListener {
	private CircleImageView add_person_image;// 头像
	private EditText person_name;// 姓名
	private EditText person_idcard;// 身份证
	private EditText person_mobile;// 电话
	private Spinner person_relationship;// 就诊人和咨询人关系
	private Button addpersonbt;// 保存
	private ImageView add_person_return_bt;// 返回
	private TextView person_birthday;// 年月日期
	private EditText person_idcard2;// 证件号码
	private ImageView check_man;
	private ImageView check_femaile;

	private String person_idcard_str = "";// 身份证
	private String person_name_str;// 姓名
	private String person_mobile_str;// 手机号
	private String person_birthday_str;// 生日
	private String person_idcard2_str;// 证件号
	private String person_relationship_str;// 就诊人和咨询人关系
	/**
	 * Sex code sent to the server: "0" for male, which is the default, and "1" for female. The
	 * checkbox clicks and the ID card focus listener both write it.
	 */
	private String person_sex_str = "0";// 性别

	/**
	 * File path of the chosen avatar, set in onActivityResult and passed to the upload. It stays
	 * empty until a picture has been picked.
	 */
	private String picPath = "";
	
	/**
	 * Shown when submitting starts, and dismissed by the handler or by cancelling the empty-ID
	 * confirmation dialog.
	 */
	private ShowProgressDialog progressDialog=null;

	/**
	 * Id 0 matches case 0 in onCreateDialog. After onDateSet, mYear, mMonth and mDay hold the
	 * picked date with a 1-based month.
	 */
	private static final int DIALOG_DATE_ID = 0;
	private int mYear;
	private int mMonth;
	private int mDay;
	private TimePopupWindow pwTime;
	@Override
	protected void onResume() {
		super.onResume();
		/**Umeng对该activity的统计接口*/
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		/**Umeng对该activity的统计接口*/
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_person);
		findview();
		init();
		setlistener();
		setview();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// The popup's year range runs from 1900 to the current year; Date.getYear counts years
		// since 1900, so adding 1900 gives the calendar year.
		pwTime = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
		pwTime.setTime(new Date());
		System.out.println("new Date().getYear()"+new Date().getYear());
		pwTime.setRange(1900, new Date().getYear() + 1900);
		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				
				// The picked date is kept only when DateUtils.compare_date returns -1 for it
				// against the current time; any other result shows today's date instead.
				if(DateUtils.compare_date(DateUtils.getFormatDateTime(date, "yyyy-MM-dd HH:mm:ss"),
						DateUtils.getFormatDateTime(new Date(), "yyyy-MM-dd HH:mm:ss"))==-1){
					person_birthday.setText(DateUtils.getFormatDateTime(date,
						"yyyy-MM-dd"));
				}else{
					person_birthday.setText(DateUtils.getFormatDateTime(new Date(),
							"yyyy-MM-dd"));
				}
				
			}
		});

	}

	private void setview() {
		// Today's date, in the same yyyy-MM-dd form the pickers write, becomes the default
		// birthday.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		person_birthday.setText(str);
	}

	/**
	 * 查找控件
	 */
	private void findview() {
		add_person_image = (CircleImageView) findViewById(R.id.add_person_image);
		person_name = (EditText) findViewById(R.id.person_name);
		person_idcard = (EditText) findViewById(R.id.person_idcard);
		person_mobile = (EditText) findViewById(R.id.person_mobile);
		person_relationship = (Spinner) findViewById(R.id.person_relationship);
		addpersonbt = (Button) findViewById(R.id.addpersonbt);
		add_person_return_bt = (ImageView) findViewById(R.id.add_person_return_bt);
		person_birthday = (TextView) findViewById(R.id.person_birthday);
		person_idcard2 = (EditText) findViewById(R.id.person_idcard2);
		check_man = (ImageView) findViewById(R.id.check_man);
		check_femaile = (ImageView) findViewById(R.id.check_femaile);
	}

	/**
	 * 设置监听
	 */
	private void setlistener() {
		addpersonbt.setOnClickListener(this);
		add_person_image.setOnClickListener(this);
		// The ID card field reacts to losing focus rather than to clicks, so its checks run when
		// the user moves on to another field.
		person_idcard.setOnFocusChangeListener(new IdCardChangedListener());
		add_person_return_bt.setOnClickListener(this);
		person_birthday.setOnClickListener(this);
		check_femaile.setOnClickListener(this);
		check_man.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_person_return_bt:
			finish();
			break;
		case R.id.add_person_image:

			// Any image type is offered through a chooser with request code 1; onActivityResult
			// does not check that code.
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
			break;

		case R.id.check_man:

			// Both images are updated so that exactly one sex checkbox shows as ticked.
			person_sex_str = "0";
			check_man.setImageResource(R.drawable.checkbox_ok);
			check_femaile.setImageResource(R.drawable.checkbox_no);
			break;

		case R.id.check_femaile:
			check_man.setImageResource(R.drawable.checkbox_no);
			check_femaile.setImageResource(R.drawable.checkbox_ok);
			person_sex_str = "1";
			break;

		case R.id.person_birthday:
			pwTime.showAtLocation(person_birthday, Gravity.BOTTOM, 0, 0, new Date());
			break;

		case R.id.addpersonbt:
			// Every field is read at submit time, so an edit made after a focus change is still
			// picked up here.
			person_name_str = person_name.getText().toString().trim();
			person_idcard_str = person_idcard.getText().toString().trim();
			person_relationship_str = person_relationship.getSelectedItem().toString().trim();
			person_mobile_str = person_mobile.getText().toString().trim();
			person_birthday_str = person_birthday.getText().toString().trim();
			person_idcard2_str = person_idcard2.getText().toString().trim();

			if (TextUtils.isEmpty(person_name_str)) {
				Toast.makeText(getApplicationContext(), "请填写姓名!", Integer.parseInt(getString(R.string.toast_time)))
						.show();
				return;
			}

			// The spinner's prompt item, the person_relationship string, means no relationship was
			// chosen, so submission stops.
			if (getString(R.string.person_relationship).equals(person_relationship_str)) {
				Toast.makeText(getApplicationContext(), R.string.person_relationship_empty,
						Integer.parseInt(getString(R.string.toast_time))).show();
				return;
			}
			// The four relationship labels map to type codes "0" to "3", which Integer.parseInt
			// turns into Person.setType's value.
			if (getString(R.string.person_relationship_mi).equals(person_relationship_str)) {
				person_relationship_str = "0";
			} else if (getString(R.string.person_relationship_famlly).equals(person_relationship_str)) {
				person_relationship_str = "1";
			} else if (getString(R.string.person_relationship_friend).equals(person_relationship_str)) {
				person_relationship_str = "2";
			} else if (getString(R.string.person_relationship_other).equals(person_relationship_str)) {
				person_relationship_str = "3";
			}

			if (TextUtils.isEmpty(person_sex_str)) {
				Toast.makeText(getApplicationContext(), "请选择性别", Integer.parseInt(getString(R.string.toast_time)))
						.show();
				return;
			}

			// The mobile number is optional; when it is given, only its length is checked, and it
			// must be exactly 11 characters.
			if (!TextUtils.isEmpty(person_mobile_str)) {
				if (person_mobile_str.length() != 11) {
					Toast.makeText(getApplicationContext(), "手机号码格式不正确！",
							Integer.parseInt(getString(R.string.toast_time))).show();
					return;
				}
			}
			Person person1 = null;
			System.out.println(person1);
			final Person person = new Person();
			person.setName(person_name_str);
			// The new patient is tied to the id of the user held by CustomApplcation.
			person.setUserId(CustomApplcation.getInstance().getUser_2().getId());
			person.setType(Integer.parseInt(person_relationship_str));
			person.setSex(Integer.parseInt(person_sex_str));
			person.setMobile(person_mobile_str);
			person.setIdcard(person_idcard_str);
			// The birthday is sent as the shown date plus a midnight time, in the form yyyy-MM-dd
			// 00:00:00.
			person.setBirthday(person_birthday_str + " " + "00:00:00");
			person.setIdcard2(person_idcard2_str);
			
			// A valid ID card number overrides the picked birthday with the date encoded in the
			// card. For example, month 5 and day 3 become "05" and "03". An invalid number leaves
			// the picked date as it is.
			if (!TextUtils.isEmpty(person_idcard_str)) {
				boolean yanzhen = IdcardUtils.validateCard(person_idcard_str);
				if (yanzhen) {
					Short year = IdcardUtils.getYearByIdCard(person_idcard_str);
					Short day = IdcardUtils.getDateByIdCard(person_idcard_str);
					Short month = IdcardUtils.getMonthByIdCard(person_idcard_str);
					String monthstr = "";
					String daystr = "";
					if (month < 10) {
						monthstr = "0" + month;
					} else {
						monthstr = String.valueOf(month);
					}
					if (day < 10) {
						daystr = "0" + day;
					} else {
						daystr = String.valueOf(day);
					}
					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append(String.valueOf(year)).append("-").append(monthstr).append("-").append(daystr);
					person.setBirthday(stringBuffer + " " + "00:00:00");
				}
			}

			// The JSON is built on the UI thread and captured as a final value, so the worker
			// thread only reads an already finished string.
			Gson gson = new Gson();
			final String jsonperosn = gson.toJson(person);
			
			progressDialog = ShowProgressDialog.getInstance(AddPersonActivity.this);
			progressDialog.show();
			// The avatar is snapshotted here, on the UI thread, so the worker only handles a
			// separate bitmap and never touches the view.
			final Bitmap avatar = copyAvatar();

			// With no ID card number, the user must confirm before anything is sent. Submit runs
			// the same upload as below, and cancel only dismisses the progress dialog. The return
			// prevents the upload below from also running.
			if (TextUtils.isEmpty(person_idcard_str)) {
				DialogTips dialog = new DialogTips(this, "身份证号码为空，在咨询及预约时可能存在风险！", "提交", "取消", "提示", true);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The request goes out on a background thread, and the result string comes
						// back through the handler with what = 0, because the UI can only be
						// changed on the main thread.
						new Thread() {
							public void run() {
								String path = "api/patient/create";
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("json", jsonperosn);
								System.out.println(jsonperosn);
								
								String header=SetHttpHeader.header(getApplicationContext());
								String repose=HttpConnect.connectfile2(path, picPath, avatar, "avatar", map, header);
								
								Message message = Message.obtain();
								message.what = 0;
								message.obj = repose;
								handler.sendMessage(message);
							}
						}.start();

						add_person_image.setDrawingCacheEnabled(false);

					}
				});
				dialog.SetOnCancelListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						progressDialog.dismiss();
					}
				});
				dialog.show();
				return;
			}

			// This upload is the same as the one in the confirmation callback: the JSON goes under
			// key "json", the bitmap under field "avatar", plus picPath and the header from
			// SetHttpHeader.
			new Thread() {
				public void run() {
					String path = "api/patient/create";
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("json", jsonperosn);
					System.out.println(jsonperosn);
					
					String header=SetHttpHeader.header(getApplicationContext());
					String repose=HttpConnect.connectfile2(path, picPath, avatar, "avatar", map, header);
					
					Message message = Message.obtain();
					message.what = 0;
					message.obj = repose;
					handler.sendMessage(message);
				}
			}.start();

			add_person_image.setDrawingCacheEnabled(false);

			break;
		}
	}

	/**
	 * The drawing cache is enabled just long enough to copy it into an immutable ARGB_8888 bitmap,
	 * so the returned copy stays usable after the cache is disabled. The method returns null when
	 * the view produced no cache.
	 */
	private Bitmap copyAvatar() {
		add_person_image.setDrawingCacheEnabled(true);
		Bitmap cache = add_person_image.getDrawingCache();
		Bitmap copy = cache == null ? null : cache.copy(Bitmap.Config.ARGB_8888, false);
		add_person_image.setDrawingCacheEnabled(false);
		return copy;
	}

	/**
	 * Created as a field of the Activity, this handler runs on the main thread. The literal
	 * response "error" means the request failed; any other response is parsed as an
	 * AppPersonRepose. The progress dialog is dismissed on every path.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				final String repose = (String) msg.obj;
				if ("error".equals(repose)) {
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(),R.string.add_common_patient_error,
							Integer.parseInt(getString(R.string.toast_time))).show();
				} else {
					progressDialog.dismiss();
					Gson gson = new Gson();
					AppPersonRepose useRepose = gson.fromJson(repose, AppPersonRepose.class);
					// Only code 0 counts as success. The returned patient object is inserted
					// locally, the database and helper are closed, and the screen finishes. Any
					// other code shows the error toast and keeps the form open.
					if (Integer.parseInt(useRepose.getCode()) == 0) {
						MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(getApplicationContext());
						SQLiteDatabase sqLiteDatabase = mySQLiteOpenHelper.getWritableDatabase();
						PatientDao patientDao = new PatientDao(sqLiteDatabase);
						patientDao.insert(useRepose.getObject());
						sqLiteDatabase.close();
						mySQLiteOpenHelper.close();
						Toast.makeText(getApplicationContext(),R.string.add_common_patient_ok,
								Integer.parseInt(getString(R.string.toast_time))).show();
						finish();
					} else {
						Toast.makeText(getApplicationContext(),R.string.add_common_patient_error,
						Integer.parseInt(getString(R.string.toast_time))).show();
					}

				}

				break;
			default:
				break;
			}
		};
	};

	/**
	 * When the ID card field loses focus, a valid number fills sex and birthday, and an invalid
	 * one is cleared with a toast. Gaining focus only logs.
	 */
	private class IdCardChangedListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				System.out.println("ggggg");
			} else {
				System.out.println("fffffffff");
				// Clearing person_idcard_str on an invalid number keeps this field in step with
				// the emptied EditText.
				person_idcard_str = person_idcard.getText().toString().trim();
				if (!TextUtils.isEmpty(person_idcard_str)) {
					boolean yanzhen = IdcardUtils.validateCard(person_idcard_str);
					if (yanzhen) {
						// Sex changes only when getGenderByIdCard returns "M" or "F"; any other
						// value leaves the current choice.
						if ("M".equals(IdcardUtils.getGenderByIdCard(person_idcard_str))) {
							person_sex_str = "0";
							check_man.setImageResource(R.drawable.checkbox_ok);
							check_femaile.setImageResource(R.drawable.checkbox_no);
						} else if ("F".equals(IdcardUtils.getGenderByIdCard(person_idcard_str))) {
							person_sex_str = "1";
							check_man.setImageResource(R.drawable.checkbox_no);
							check_femaile.setImageResource(R.drawable.checkbox_ok);
						}
						Short year = IdcardUtils.getYearByIdCard(person_idcard_str);
						Short day = IdcardUtils.getDateByIdCard(person_idcard_str);
						Short month = IdcardUtils.getMonthByIdCard(person_idcard_str);
						String monthstr = "";
						String daystr = "";
						// Month and day are zero-padded so that the birthday text keeps the
						// yyyy-MM-dd form, for example 7 becomes "07".
						if (month < 10) {
							monthstr = "0" + month;
						} else {
							monthstr = String.valueOf(month);
						}
						if (day < 10) {
							daystr = "0" + day;
						} else {
							daystr = String.valueOf(day);
						}
						StringBuffer stringBuffer = new StringBuffer();
						stringBuffer.append(String.valueOf(year)).append("-").append(monthstr).append("-")
								.append(daystr);
						person_birthday.setText(stringBuffer);
					} else {
						person_idcard.setText("");
						person_idcard_str="";
						Toast.makeText(getApplicationContext(), R.string.person_idcard_error,
								Integer.parseInt(getString(R.string.toast_time))).show();
					}
				}
			}
		}
	}

	/**
	 * Writes mYear, mMonth and mDay as yyyy-MM-dd and expects mMonth to be 1-based. For example,
	 * year Y, month 3 and day 9 give "Y-03-09".
	 */
	private void updateDiaplay() {
		StringBuffer stringBuffer = new StringBuffer();
		String monthstr = "";
		String daystr = "";
		if (mMonth < 10) {
			monthstr = "0" + String.valueOf(mMonth);
		} else {
			monthstr = String.valueOf(mMonth);
		}
		if (mDay < 10) {
			daystr = "0" + String.valueOf(mDay);
		} else {
			daystr = String.valueOf(mDay);
		}
		stringBuffer.append(String.valueOf(mYear)).append("-").append(monthstr).append("-").append(daystr);

		person_birthday.setText(stringBuffer);
	}

	/**
	 * Callback handed to the DatePickerDialog built in onCreateDialog.
	 */
	private DatePickerDialog.OnDateSetListener setDateCallBack = new DateSetListener();

	private class DateSetListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// 获得用户选择的日期.
			mYear = year;
			// DatePicker months are 0-based, so 1 is added to get the calendar month that
			// updateDiaplay prints.
			mMonth = monthOfYear + 1;
			mDay = dayOfMonth;

			Calendar calendar = Calendar.getInstance();
			int current_year = calendar.get(Calendar.YEAR);
			int current_month = calendar.get(Calendar.MONTH) + 1;
			int current_day = calendar.get(Calendar.DAY_OF_MONTH);

			// 不允许选择晚于今天的日期
			if (mYear > current_year) {
				mYear = current_year;
				mMonth = current_month;
				mDay = current_day;
			} else if (mYear == current_year && mMonth > current_month) {
				mYear = current_year;
				mMonth = current_month;
				mDay = current_day;
			} else if (mYear == current_year && mMonth == current_month && mDay > current_day) {
				mYear = current_year;
				mMonth = current_month;
				mDay = current_day;
			}
			// 将页面TextView的显示更新为最新的日期.
			updateDiaplay();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			// 创建一个DatePickerDialog对象，需要为这个对象设定一个setDateCallBack
			dialog = new DatePickerDialog(this, setDateCallBack, mYear, mMonth, mDay);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/** 选完图片后 **/
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs only for RESULT_OK, and then resolves the file path in one of three ways. A
		// document URI (API 19 and later) has its id after the colon looked up in MediaStore; for
		// example, "image:42" gives id "42". A file: URI uses its own path. Anything else queries
		// the URI's DATA column.
		if (resultCode == RESULT_OK) {
			try {
				String path = "";
				// 从Uri中获得图片的路径
				Uri uri = data.getData();

				if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(this, uri)) {
					String wholeID = DocumentsContract.getDocumentId(uri);
					// Split at colon, use second item in the array
					String id = wholeID.substring(wholeID.indexOf(':') + 1);

					String[] column = { MediaStore.Images.Media.DATA };
					// where id is equal to
					String sel = MediaStore.Images.Media._ID + "=?";

					Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel,
							new String[] { id }, null);
					int columnIndex = cursor.getColumnIndex(column[0]);

					if (cursor.moveToFirst()) {
						path = cursor.getString(columnIndex);
					}
					cursor.close();
				}
				else 
				if ("file".equalsIgnoreCase(uri.getScheme())) {
					System.out.println("uri.getPath()"+uri.getPath());
					 path=uri.getPath();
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

				// The bitmap is read from the file path for file: URIs and through the
				// ContentResolver otherwise. The stream is always closed in finally.
				ContentResolver cr = this.getContentResolver();
				picPath = path;
				Bitmap bitmap = null;
				InputStream in = null;
				try {
					if ("file".equalsIgnoreCase(uri.getScheme())){
						in = new FileInputStream(new File(path));
					}else{
						in = cr.openInputStream(uri);
					}
					bitmap = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					StreamUtils.closeQuietly(in);
				}
				// The decoded image is compressed, the full-size original is recycled, and the
				// compressed copy is shown. Any exception above is swallowed, leaving the previous
				// avatar in place.
				Bitmap compros = ImageCompression.comp(bitmap);
				ImageCompression.bimaprecycle(bitmap);
				add_person_image.setImageBitmap(compros);
			} catch (Exception e) {
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
