/*
 * Shows a dialog with no title that offers three ways to add a report image: pick one from the
 * gallery, take a photo with the camera, or choose from the patient's existing records. Each
 * button launches an activity through the host activity's startActivityForResult and then
 * dismisses the dialog, so results arrive in the activity rather than here. The camera path stores
 * its target URI in the static photoUri, so the activity can find the captured photo after this
 * dialog is gone.
 */
package com.pj.medical.patient.fragment.main;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.pj.medical.R;
import com.pj.medical.patient.activity.paient.CheckAddMyReportAllActivity;
import com.pj.medical.patient.bean.PatientInfo;

public class DialogFragmentChoseMedia extends DialogFragment implements
		OnClickListener {
	private Button add_report_by_local;
	private Button add_report_by_photograph;
	private Button add_report_by_had;
	/**
	 * Display mode. Only -1 is checked, in setview, where it hides the existing-records button;
	 * the default 0 shows all three buttons.
	 */
	private int type = 0;
	private PatientInfo patientInfo;
	/**
	 * Static so it stays readable after the dialog is dismissed right after launching the camera.
	 * It holds the most recent camera URI until the next photo overwrites it.
	 */
	public static Uri photoUri = null;

	/**
	 * Leaves patientInfo null, so tapping the existing-records button only shows the toast.
	 */
	public DialogFragmentChoseMedia() {
	}

	public DialogFragmentChoseMedia(PatientInfo patientInfo) {
		this.patientInfo = patientInfo;

	}

	/**
	 * type=-1不需要加载我的病历
	 * 
	 * @param patientInfo
	 * @param type
	 */
	public DialogFragmentChoseMedia(PatientInfo patientInfo, int type) {
		this.patientInfo = patientInfo;
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Window features must be requested before the dialog's content is set, so this runs
		// before the view is returned.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(
				R.layout.dialogfragment_add_report_method, container, false);
		findview(view);
		setlistener();
		// setview relies on findview having bound the buttons first.
		setview();
		return view;
	}

	private void findview(View view) {
		add_report_by_local = (Button) view.findViewById(R.id.add_report_by_local);
		add_report_by_photograph = (Button) view.findViewById(R.id.add_report_by_photograph);
		add_report_by_had = (Button) view.findViewById(R.id.add_report_by_had);
	}

	private void setlistener() {
		add_report_by_local.setOnClickListener(this);
		add_report_by_photograph.setOnClickListener(this);
		add_report_by_had.setOnClickListener(this);
	}

	private void setview() {
		if (type == -1) {
			add_report_by_had.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_report_by_local:
			// The results come back to the host activity, not to this fragment, because
			// startActivityForResult is called on getActivity().
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// 请求码 3: 从相册选择
			getActivity().startActivityForResult(Intent.createChooser(intent, "Select Picture"), 3);
			dismiss();
			break;
		case R.id.add_report_by_photograph:
			Intent getImageByCamera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// Inserting an empty row creates a new media store entry. Passing its URI as
			// EXTRA_OUTPUT makes the camera write the full image there instead of returning only a
			// thumbnail in the result intent.
			photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			// 请求码 4: 拍照
			getActivity().startActivityForResult(getImageByCamera, 4);
			dismiss();
			break;
		case R.id.add_report_by_had:
			// Without a selected patient the records screen is not opened, and the dialog stays
			// open.
			if (patientInfo == null) {
				Toast.makeText(getActivity(), "请先选择就诊人",
						2000).show();
				return;
			}
			Intent intent2 = new Intent(getActivity(),
					CheckAddMyReportAllActivity.class);
			intent2.putExtra("patientInfo", patientInfo);
			// 请求码 6: 选择已有病历
			getActivity().startActivityForResult(intent2,
					6);
			dismiss();
			break;

		default:
			break;
		}
	}
}
