/*
 * Lets the user choose a report picture from the gallery or the camera. Clicks start the matching
 * picker with request code 1 or 0. onActivityResult decodes the returned image, shrinks it with
 * ImageCompression.comp and places it in the host activity's ImageView whose id comes from
 * reportImageId(). Subclasses change only that id. The dialog dismisses itself after every result.
 */
package com.pj.medical.patient.fragment.patient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;

import com.pj.medical.R;
import com.pj.medical.patient.tools.ImageCompression;

/**
 * Chooses the picture of a new report: gallery (request 1) or camera (request 0). The result is
 * handled here and shown in the host's report image (add_report_image), which the host uploads.
 */
public class AddReportMethodDialogFragmrnt extends DialogFragment implements View.OnClickListener {
	private Button add_report_by_local;
	private Button add_report_by_photograph;
	private Button add_report_by_had;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run before the dialog's content is set, which is why it comes first in
		// onCreateView.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.dialogfragment_add_report_method, container, false);
		add_report_by_local = (Button) v.findViewById(R.id.add_report_by_local);
		add_report_by_photograph = (Button) v.findViewById(R.id.add_report_by_photograph);
		add_report_by_had = (Button) v.findViewById(R.id.add_report_by_had);
		add_report_by_local.setOnClickListener(this);
		add_report_by_photograph.setOnClickListener(this);
		// A report picture can't come from an existing report.
		add_report_by_had.setVisibility(View.GONE);
		return v;
	}

	/** The host's image view that shows the chosen picture. */
	protected int reportImageId() {
		return R.id.add_report_image;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_report_by_local:
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 1 is read back in onActivityResult as a content URI in data.getData().
			startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
			break;
		case R.id.add_report_by_photograph:
			// No output file is given, so the camera returns its picture as a Bitmap in the "data"
			// extra, read under request code 0.
			startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), 0);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, or one with no intent, skips decoding and only dismisses.
		if (resultCode == Activity.RESULT_OK && data != null) {
			Bitmap bitmap = null;
			try {
				if (requestCode == 1) {
					InputStream in = getActivity().getContentResolver()
							.openInputStream(data.getData());
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						// The stream is closed even if decoding throws.
						in.close();
					}
				} else if (requestCode == 0 && data.getExtras() != null) {
					bitmap = (Bitmap) data.getExtras().get("data");
				}
			} catch (Exception e) {
				// Any failure while opening or decoding leaves bitmap null, which leads to the
				// picture_format_error toast below.
				e.printStackTrace();
			}
			// The view is looked up in the host activity, so the host layout must contain the id
			// from reportImageId().
			if (bitmap != null) {
				((ImageView) getActivity().findViewById(reportImageId()))
						.setImageBitmap(ImageCompression.comp(bitmap));
			} else {
				Toast.makeText(getActivity(), R.string.picture_format_error,
						Integer.parseInt(getString(R.string.toast_time))).show();
			}
		}
		// Dismissal happens for every result, whether it succeeded, failed or was cancelled.
		dismiss();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
