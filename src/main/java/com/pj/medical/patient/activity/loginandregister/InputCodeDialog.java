/*
 * Dialog that takes an invitation code and posts it from an AsyncTask, or lets the user skip. Each
 * branch keys on CustomApplcation.getType(). Type 0 sends to api/invitation/doctorfill and, on
 * acceptance or skip, opens DoctorMainActivity with which=1 and finishes the host activity. Type 1
 * sends to api/invitation/userfill and only dismisses. The reply is parsed with Gson into
 * MyReporse, whose code selects the toast shown; any other type value makes both buttons do
 * nothing.
 */
package com.pj.medical.patient.activity.loginandregister;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.doctor.activity.DoctorMainActivity;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @describe 填入推荐码对话框
 */
public class InputCodeDialog extends DialogFragment implements
		android.view.View.OnClickListener {

	private EditText invitationcode;
	private Button insert_invita, no_invita;
	private CustomApplcation customApplcation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 设置无标题
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touches outside the dialog do not close it.
		this.getDialog().setCanceledOnTouchOutside(false);
		View view = inflater.inflate(R.layout.fragmentdialog_recom_code,
				container, false);
		findview(view);
		setListner();
		// Cached here for onClick and SetCode, which both branch on its getType().
		customApplcation = CustomApplcation.getInstance();
		return view;
	}

	private void findview(View v) {
		invitationcode = (EditText) v.findViewById(R.id.invitationcode);
		insert_invita = (Button) v.findViewById(R.id.insert_invita);
		no_invita = (Button) v.findViewById(R.id.no_invita);
	}

	private void setListner() {
		insert_invita.setOnClickListener(this);
		no_invita.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.insert_invita:
			// Trimmed, so a code made only of spaces counts as empty and triggers the prompt toast
			// instead of a request.
			String code = invitationcode.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(
						getActivity(),
						"请输入邀请码！",
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				// The type is mapped to the string SetCode expects: 0 becomes "2" (doctor
				// endpoint) and 1 becomes "1" (user endpoint).
				if (customApplcation.getType() == 0) {
					new SetCode().execute(code, "2");
				} else if (customApplcation.getType() == 1) {
					new SetCode().execute(code, "1");
				}
			}

			break;
		case R.id.no_invita:
			if (customApplcation.getType() == 0) {
				Intent intent = new Intent(getActivity(),
						DoctorMainActivity.class);
				intent.putExtra("which", 1);
				startActivity(intent);
				getActivity().finish();
				dismiss();
			} else if (customApplcation.getType() == 1) {
				// For type 1, skipping stores the user id under key "key" through
				// SharedPreferencesUtils.save, with the name "user" plus the id; for id 42 that is
				// {key=42} saved as user42.
				Map<String, String> filenamemap = new HashMap<String, String>();
				filenamemap.put("key", customApplcation.getUser_2().getId()+"");
				SharedPreferencesUtils.save(getActivity(), filenamemap, "user"
						+ customApplcation.getUser_2().getId());
				dismiss();
			}

			break;
		}
	}

	/**
	 * @describe 填写邀请码
	 */
	private class SetCode extends AsyncTask<String, String, String> {

		/**
		 * Runs on the UI thread with the text returned by doInBackground; the literal "error" is
		 * handled before parsing, and any other text is read as MyReporse JSON.
		 */
		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			if ("error".equals(result)) {
				if (isAdded()) {
					Toast.makeText(
							getActivity(),
							R.string.validation_failure,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
			} else {
				Gson gson = new Gson();
				MyReporse reporse = gson.fromJson(result, MyReporse.class);
				// Codes 1000016 and 0 both end the flow the same way, differing only in the toast;
				// 1000015 and unrecognised codes leave the dialog open so another code can be
				// entered.
				if ("1000016".equals(reporse.getCode())) {
					if (customApplcation.getType() == 0) {
						Intent intent = new Intent(getActivity(),
								DoctorMainActivity.class);
						intent.putExtra("which", 1);
						startActivity(intent);
						getActivity().finish();
						dismiss();
					} else if (customApplcation.getType() == 1) {
						dismiss();
					}
					dismiss();
					// Each toast is guarded by isAdded, since getActivity() is null once the
					// fragment is detached.
					if (isAdded()) {
						Toast.makeText(
								getActivity(),
								R.string.invitationcode_error_hasfilled,
								Integer.parseInt(getString(R.string.toast_time)))
								.show();
					}
				} else if ("1000015".equals(reporse.getCode())) {
					if (isAdded()) {
						Toast.makeText(
								getActivity(),
								R.string.invitationcode_valid_faild,
								Integer.parseInt(getString(R.string.toast_time)))
								.show();
					}
				} else if ("0".equals(reporse.getCode())) {
					if (customApplcation.getType() == 0) {
						Intent intent = new Intent(getActivity(),
								DoctorMainActivity.class);
						intent.putExtra("which", 1);
						startActivity(intent);
						getActivity().finish();
						dismiss();
					} else if (customApplcation.getType() == 1) {
						dismiss();
					}
					dismiss();
					if (isAdded()) {
						Toast.makeText(
								getActivity(),
								R.string.invitationcode_ok,
								Integer.parseInt(getString(R.string.toast_time)))
								.show();
					}
				} else {
					if (isAdded()) {
						Toast.makeText(
								getActivity(),
								R.string.validation_failure,
								Integer.parseInt(getString(R.string.toast_time)))
								.show();
					}
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// params carries the code and then the type string from onClick; type "1" picks the
			// user path and "2" the doctor path, both sent with the SetHttpHeader header and a
			// single referrercode field.
			String code = params[0];
			String type = params[1];

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("referrercode", code));
			String path = null;
			if ("1".equals(type)) {
				path = "api/invitation/userfill";

			} else if ("2".equals(type)) {
				path = "api/invitation/doctorfill";

			}
			String reporse = HttpConnect.ConnectByNameValuePairSetHeader(
					nameValuePairs, path, SetHttpHeader.header(getActivity()));

			return reporse;
		}

	}
}
