/*
 * Shows the user's point balance, its cash equivalent, a seven-day strip of daily point changes
 * and a list of point rules. onCreateView binds the views, labels the seven date slots, starts the
 * GetJifen task and attaches Myadapter. GetJifen fetches api/userpoint off the main thread, then
 * on the main thread fills the balance, the money figure and the day slots, and swaps in the rule
 * list that Myadapter reads. The progress dialog shown in getdata is dismissed in each of the
 * three outcomes onPostExecute checks.
 */
package com.pj.medical.patient.fragment.personal;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.patient.bean.PointLog;
import com.pj.medical.patient.bean.UserPointObject;
import com.pj.medical.patient.bean.UserPointReporse;
import com.pj.medical.patient.bean.UserPointRule;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.GetNowTime;
import com.pj.medical.tools.ShowProgressDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class IntegralRuleFragment extends Fragment{
	private ListView history_inter_details;
	private TextView history_inter1_date;
	private TextView history_inter2_date;
	private TextView history_inter3_date;
	private TextView history_inter4_date;
	private TextView history_inter5_date;
	private TextView history_inter6_date;
	private TextView history_inter7_date;
	private TextView history_inter1_value;
	private TextView history_inter2_value;
	private TextView history_inter3_value;
	private TextView history_inter4_value;
	private TextView history_inter5_value;
	private TextView history_inter6_value;
	private TextView history_inter7_value;
	private TextView now_inter_tv;
	private TextView menoy;
	private Myadapter myAdapter;
	
	/**
	 * Replaced by the list from the response in onPostExecute; it starts empty so
	 * Myadapter.getCount returns 0 until data arrives.
	 */
	private List<UserPointRule> userPointRules = new ArrayList<UserPointRule>();
	/**
	 * The daily point log from the response; each entry's date picks which of the seven value
	 * slots it fills.
	 */
	private List<PointLog> PointLogList = new ArrayList<PointLog>();
	
	private ShowProgressDialog progress;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_integral_rule, container,false);
		// finview must run before setview and getdata because both write into the TextView fields
		// it assigns.
		finview(v);
		setview();
		getdata();
		// Attaching the adapter after starting the task works because onPostExecute runs on the
		// main thread only after onCreateView returns, so myAdapter is set before it calls
		// notifyDataSetChanged.
		setAdapter();
		return v;
	}
	private void getdata() {
		progress = ShowProgressDialog.getInstance(getActivity());
		progress.show();
		new GetJifen().execute();
	}
	private void finview(View v) {
		now_inter_tv = (TextView)v.findViewById(R.id.now_inter_tv);
		history_inter1_date = (TextView) v.findViewById(R.id.history_inter1_date);
		history_inter2_date = (TextView) v.findViewById(R.id.history_inter2_date);
		history_inter3_date = (TextView) v.findViewById(R.id.history_inter3_date);
		history_inter4_date = (TextView) v.findViewById(R.id.history_inter4_date);
		history_inter5_date = (TextView) v.findViewById(R.id.history_inter5_date);
		history_inter6_date = (TextView) v.findViewById(R.id.history_inter6_date);
		history_inter7_date = (TextView) v.findViewById(R.id.history_inter7_date);
		history_inter1_value = (TextView) v.findViewById(R.id.history_inter1_value);
		history_inter2_value = (TextView) v.findViewById(R.id.history_inter2_value);
		history_inter3_value = (TextView) v.findViewById(R.id.history_inter3_value);
		history_inter4_value = (TextView) v.findViewById(R.id.history_inter4_value);
		history_inter5_value = (TextView) v.findViewById(R.id.history_inter5_value);
		history_inter6_value = (TextView) v.findViewById(R.id.history_inter6_value);
		history_inter7_value = (TextView) v.findViewById(R.id.history_inter7_value);
		history_inter_details = (ListView) v.findViewById(R.id.history_inter_details);
		
		menoy = (TextView) v.findViewById(R.id.menoy);
	}
	private void setview() {
		// Slot 1 is six days back and slot 7 is today, matching the offsets -6..0 used when log
		// entries are placed.
		history_inter1_date.setText(GetNowTime.getbefore(-6));
		history_inter2_date.setText(GetNowTime.getbefore(-5));
		history_inter3_date.setText(GetNowTime.getbefore(-4));
		history_inter4_date.setText(GetNowTime.getbefore(-3));
		history_inter5_date.setText(GetNowTime.getbefore(-2));
		history_inter6_date.setText(GetNowTime.getbefore(-1));
		history_inter7_date.setText(GetNowTime.getbefore(0));
	}
	private void setAdapter() {
		myAdapter = new Myadapter();
		history_inter_details.setAdapter(myAdapter);
	}
	private class GetJifen extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPostExecute(String result) {
			// doInBackground returns whatever HttpConnect gives back, and the literal "error"
			// marks a failed request.
			if("error".equals(result))
			{
				progress.dismiss();
				Toast.makeText(getActivity(), R.string.get_data_error, Integer.parseInt(getString(R.string.toast_time))).show();
			}
			else
			{
				Gson gson = new Gson();
				
				UserPointReporse reporse = gson.fromJson(result, UserPointReporse.class);
				// Code "0" means success; any other code is handled the same way as a failed
				// request.
				if("0".equals(reporse.getCode()))
				{
					UserPointObject pointObject = reporse.getObject();
					now_inter_tv.setText(pointObject.getTotalPoint());
					
					// The balance converts at 1000 points per unit: whole units come from integer
					// division, plus the remainder as thousandths. For example, 2500 points gives
					// 2 + 500/1000 = 2.5, which is formatted as "2.50", parsed back and shown as
					// "2.5".
					int integralPrice = Integer.parseInt(pointObject.getTotalPoint()) / 1000;
					float integralPrice1 = Integer.parseInt(pointObject.getTotalPoint()) % 1000;
					// Locale.US fixes '.' as the decimal separator, so Double.parseDouble can read
					// the formatted string whatever the device locale.
					DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
		    		
					double integralPay = Double.parseDouble(df.format(integralPrice + integralPrice1 / 1000));
					menoy.setText(integralPay+"");
					
					PointLogList = pointObject.getPointLogList();
					userPointRules = pointObject.getUserPointRules();
					
					for (int i = 0; i < PointLogList.size(); i++) {
						String date = PointLogList.get(i).getDate();
						// Keeps the first ten characters, the yyyy-MM-dd part, which parsing and
						// reformatting then normalize. If parsing fails, dstr stays null and no
						// slot matches.
						String newdate = date.substring(0, 10);
						
						
						String dstr = null;
						   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						   Date d;
						try {
							d = sdf.parse(newdate);
							   sdf = new SimpleDateFormat("yyyy-MM-dd");
							   dstr = sdf.format(d);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// Tries each of the last seven days; a matching offset j picks slot j+7,
						// and the break after the switch ends the search. A later log entry for
						// the same day overwrites an earlier one, and days with no entry keep the
						// layout's text.
						for (int j = -6; j <= 0; j++)
						{
							String dd = GetNowTime.getbefore2(j);
							if(dd.equals(dstr))
							{
								switch (j) {
								case -6:
									history_inter1_value.setText(PointLogList.get(i).getValue());
									break;
								case -5:
									history_inter2_value.setText(PointLogList.get(i).getValue());
									break;
								case -4:
									history_inter3_value.setText(PointLogList.get(i).getValue());
									break;
								case -3:
									history_inter4_value.setText(PointLogList.get(i).getValue());
									break;
								case -2:
									history_inter5_value.setText(PointLogList.get(i).getValue());
									break;
								case -1:
									history_inter6_value.setText(PointLogList.get(i).getValue());
									break;
								case 0:
									history_inter7_value.setText(PointLogList.get(i).getValue());
									break;
								}
								break;
							}
						}
						
					}
					// Myadapter reads the userPointRules field on every call, so the reassignment
					// above takes effect here.
					myAdapter.notifyDataSetChanged();
					progress.dismiss();
				}
				else
				{
					progress.dismiss();
					Toast.makeText(getActivity(), R.string.get_data_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			super.onPostExecute(result);
		}
		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread, with request headers built by SetHttpHeader for the current
			// activity.
			String path = "api/userpoint";
			String reporse = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
			return reporse;
		}
		
	}
	/**
	 * Renders each UserPointRule as its description, its change amount and a sign.
	 */
	private class Myadapter extends BaseAdapter{

		@Override
		public int getCount() {
			return userPointRules.size();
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
			// A new row is inflated on every call, and convertView is not reused.
			View v = View.inflate(getActivity(), R.layout.listview_history_inter, null);
			TextView history_inter_de = (TextView) v.findViewById(R.id.history_inter_de);
			TextView history_inter_num = (TextView) v.findViewById(R.id.history_inter_num);
			TextView history_inter_type = (TextView) v.findViewById(R.id.history_inter_type);
			
			UserPointRule pointRule = userPointRules.get(position);
			history_inter_de.setText(pointRule.getDescription());
			history_inter_num.setText(pointRule.getChangeValue()+"");
			// changeType 0 shows "+" and 1 shows "-"; any other value leaves the layout's default
			// text.
			switch (pointRule.getChangeType()) {
			case 0:
				history_inter_type.setText("+");
				break;
			case 1:
				history_inter_type.setText("-");
				break;
			}
			
			return v;
		}
		
	}
}
