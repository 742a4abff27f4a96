/*
 * Lets a doctor mark days in the coming month as stop-service days or free-clinic days on one
 * multi-select calendar, then send both sets to the server. onCreate loads the saved schedule
 * through Get, keeps only the entries the calendar can show, and preselects the stop days. The
 * stop and clinic icons switch modes through type1, saving the calendar's selection into stops or
 * clics before the calendar shows the other list. The set button saves the active mode's selection
 * and rejects any day that is in both lists. Otherwise it posts the combined list through Set,
 * which closes the screen on success.
 */
package com.pj.medical.doctor.activity.main;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pj.medical.R;
import com.pj.medical.doctor.bean.ScheduleDate;
import com.pj.medical.doctor.bean.StopAndClinic;
import com.pj.medical.doctor.bean.StopAndClinicReporse;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.GetNowTime;
import com.pj.medical.tools.ShowProgressDialog;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.CalendarPickerView.SelectionMode;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class StopTreatmentActivity extends FragmentActivity implements
		OnClickListener {
	private CalendarPickerView calendar_view;
	private Button set_bt;
	private TextView tv;
	private ImageView add_person_return_bt;
	private List<ScheduleDate> scheduleDates = new ArrayList<ScheduleDate>();
	private ShowProgressDialog progress;
	/**
	 * Rebuilt on each send: every stop day first, then every clinic day, each tagged with its
	 * service type.
	 */
	private List<StopAndClinic> setscheduleDates = new ArrayList<StopAndClinic>();
	private List<Date> dates = new ArrayList<Date>();
	/**
	 * End of the calendar range, one month after init runs. Every later re-initialisation reuses
	 * it, and inPickerRange uses it as the exclusive upper bound.
	 */
	private Calendar month;
	private TextView advice_tile;
	private TextView advice_tv;
	/**
	 * Stop-mode days. Get fills it from the server, and it is replaced by the calendar's selection
	 * when stop mode is left or when the set button is pressed in stop mode.
	 */
	private List<Date> stops = new ArrayList<Date>();
	/**
	 * Clinic-mode days, filled and replaced the same way as stops but for clinic mode.
	 */
	private List<Date> clics = new ArrayList<Date>();
	private ImageView stop;
	private ImageView clinic;
	/**
	 * Active calendar mode: 0 shows and edits stops, 1 shows and edits clics. It starts at 0,
	 * matching the stop-plan title that setview writes.
	 */
	private int type1 = 0;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stop_treatment);
		// findview runs first because every later step uses the views. init must come before
		// getdata because Get's result handler and inPickerRange read month.
		findview();
		init();
		getdata();
		setview();
		setlistener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume( this );
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause( this );
	}
	
	private void findview() {
		calendar_view = (CalendarPickerView) findViewById(R.id.calendar_view);
		set_bt = (Button) findViewById(R.id.set_bt);
		tv = (TextView) findViewById(R.id.tv);
		add_person_return_bt = (ImageView) findViewById(R.id.add_person_return_bt);
		advice_tile = (TextView) findViewById(R.id.advice_tile);
		advice_tv = (TextView) findViewById(R.id.advice_tv);
		stop = (ImageView) findViewById(R.id.stop);
		clinic = (ImageView) findViewById(R.id.clinic);
	}

	private void getdata() {
		type = getIntent().getIntExtra("type", -1);
		progress = ShowProgressDialog.getInstance(StopTreatmentActivity.this);
		new Get().execute();
	}

	private void setview() {
		tv.setText("停诊计划");
	}

	private void init() {
		// The range runs from now to the same moment one month later. For example, started on the
		// 10th at 09:00, it ends at 09:00 on the 10th of the next month.
		month = Calendar.getInstance();
		month.add(Calendar.MONTH, 1);

		calendar_view.init(new Date(), month.getTime())
				.inMode(SelectionMode.MULTIPLE);
	}

	private void setlistener() {

		set_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the active mode's list is read from the calendar here. The other list was
				// saved when its mode was left, or still holds what Get loaded.
				if (type1 == 0) {
					stops = calendar_view.getSelectedDates();
				} else {
					clics = calendar_view.getSelectedDates();
				}
				// A day may not be both a stop day and a free clinic day
				for (Date a : stops) {
					for (Date b : clics) {
						if (DateUtils.isSameDate(a, b)) {
							ss = 0;
							break;
						}
					}
					// ss is 1 for no clash and 0 for a clash. The inner break leaves only the
					// clics loop, so this check ends the outer loop as well.
					if (ss == 0) {
						break;
					}
				}
				if (ss == 1) {
					// Cleared so repeated presses do not accumulate entries from earlier attempts.
					setscheduleDates.clear();
					for (Date date : stops) {
						setscheduleDates.add(new StopAndClinic("stopService",
								date));
					}
					for (Date date : clics) {
						setscheduleDates.add(new StopAndClinic("freeService",
								date));
					}
					// Dates are written as yyyy-MM-dd HH:mm:ss, the same pattern Get uses to read
					// them.
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					String json = gson.toJson(setscheduleDates);

					progress = ShowProgressDialog
							.getInstance(StopTreatmentActivity.this);
					new Set().execute(json);
				} else {
					// Reset so the next press starts from the no-clash state. For example, with
					// stops holding days A and B and clics holding B, B matches, nothing is sent
					// and this toast appears.
					ss = 1;
					Toast.makeText(getApplicationContext(), "停诊和义诊不能为同一天！",
							4000).show();

				}

			}
		});
		add_person_return_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		stop.setOnClickListener(this);
		clinic.setOnClickListener(this);
	}

	/**
	 * Loads the doctor's saved schedule once at startup and splits it into stops and clics.
	 */
	private class Get extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			System.out.println(result);
			// "error" is HttpConnect's failure result. Any other body is parsed first as
			// MyReporse, only to read the code and message.
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "获取信息失败！",
						4000).show();
			} else {
				progress.dismiss();
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				MyReporse myReporse = gson.fromJson(result, MyReporse.class);
				if ("0".equals(myReporse.getCode())) {
					Gson gson1 = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					// When the code is 0, the same body is parsed again as StopAndClinicReporse to
					// get the typed list.
					StopAndClinicReporse stopandclinicreporse = gson1
							.fromJson(result, StopAndClinicReporse.class);

					List<StopAndClinic> lists = stopandclinicreporse
							.getObject();
					for (StopAndClinic stopAndClinic : lists) {
						// Skipping entries outside the range keeps the lists to days the
						// re-initialised calendar can show. Entries whose type is neither
						// stopService nor freeService are also dropped.
						if (!inPickerRange(stopAndClinic.getScheduleDate())) {
							continue;
						}
						if (stopAndClinic.getType().equals("stopService")) {
							stops.add(stopAndClinic.getScheduleDate());
						} else if (stopAndClinic.getType().equals(
								"freeService")) {
							clics.add(stopAndClinic.getScheduleDate());
						}
					}
					// Re-initialised so the start date matches inPickerRange's lower bound. The
					// stop days are preselected because type1 starts at 0.
					calendar_view.init(GetNowTime.getbefore3(1), month.getTime())
							.inMode(SelectionMode.MULTIPLE)
							.withSelectedDates(stops);

				} else {
					progress.dismiss();
					if (TextUtils.isEmpty(myReporse.getMsg())) {
						Toast.makeText(getApplicationContext(), "获取信息失败！",
								4000).show();
					} else {
						Toast.makeText(getApplicationContext(),
								myReporse.getMsg(), 4000).show();
					}
				}
			}

		}

		@Override
		protected String doInBackground(String... params) {
			// The request path carries the logged-in doctor's id, taken from the application
			// object.
			String path = "api/doctorserviceschedule/doctor/"
					+ CustomApplcation.getInstance().getDoctor().getId();
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getApplicationContext()));
			return reporse;

		}
	}

	/**
	 * Tests whether a date falls between midnight of the day GetNowTime.getbefore3(1) returns
	 * (inclusive) and midnight of month's day (exclusive). For example, if month falls on some day
	 * at 10:30, max becomes that day at 00:00. An entry at 00:00 that day is rejected, while one
	 * at 23:59 the day before passes.
	 */
	private boolean inPickerRange(Date date) {
		Calendar min = Calendar.getInstance();
		min.setTime(GetNowTime.getbefore3(1));
		Calendar max = Calendar.getInstance();
		max.setTime(month.getTime());
		for (Calendar c : new Calendar[] { min, max }) {
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		return !date.before(min.getTime()) && date.before(max.getTime());
	}

	/**
	 * Clash flag for the set button: 1 means no shared day was found, 0 means one was. The button
	 * handler restores it to 1 after showing the clash toast.
	 */
	int ss = 1;

	/**
	 * Sends the full stop-and-clinic list. A reply with code 0 shows success and closes the
	 * screen. Any other reply leaves the screen open and shows the server message or a generic
	 * failure text.
	 */
	private class Set extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			System.out.println(result);
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "发布失败！",
						4000).show();
			} else {
				progress.dismiss();
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				MyReporse myReporse = gson.fromJson(result, MyReporse.class);
				if ("0".equals(myReporse.getCode())) {
					progress.dismiss();
					Toast.makeText(getApplicationContext(), "发布成功！",
							4000).show();
					finish();
				} else {
					progress.dismiss();
					if (TextUtils.isEmpty(myReporse.getMsg())) {
						Toast.makeText(getApplicationContext(), "发布失败！",
								4000).show();
					} else {
						Toast.makeText(getApplicationContext(),
								myReporse.getMsg(), 4000).show();
					}
				}
			}

		}

		@Override
		protected String doInBackground(String... params) {
			// The single parameter is the JSON array built by the set button.
			String scheduleJson = params[0];
			System.out.println(scheduleJson);
			String path = "api/doctorserviceschedule";
			String reporse = HttpConnect.ConnectJsonSetHeader(scheduleJson,
					path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
	}

	/**
	 * Switches modes only when the tapped icon is not already active. The calendar's selection is
	 * saved into the list of the mode being left, then the title, icons and type1 change. Finally
	 * the calendar is re-initialised with the other list preselected. Tapping the active icon does
	 * nothing, so no list is overwritten.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stop:
			if (type1 == 1) {
				clics = calendar_view.getSelectedDates();
				tv.setText("停诊计划");
				stop.setImageResource(R.drawable.checkbox_ok);
				clinic.setImageResource(R.drawable.checkbox_no);
				type1 = 0;
				calendar_view.init(GetNowTime.getbefore3(1), month.getTime())
						.inMode(SelectionMode.MULTIPLE).withSelectedDates(stops);

			}
			break;
		case R.id.clinic:
			if (type1 == 0) {
				stops = calendar_view.getSelectedDates();
				tv.setText("义诊计划");
				stop.setImageResource(R.drawable.checkbox_no);
				clinic.setImageResource(R.drawable.checkbox_ok);
				type1 = 1;
				calendar_view.init(GetNowTime.getbefore3(1), month.getTime())
						.inMode(SelectionMode.MULTIPLE).withSelectedDates(clics);
			}
			break;

		default:
			break;
		}
	}
}
