/*
 * Shows a dialog without a window title, holding a title text, a body text and one OK control that
 * closes it. The texts come from the constructor and are read again from the fragment arguments
 * when the view is built, so they survive the fragment being recreated through the no-argument
 * constructor.
 */
package com.pj.medical.patient.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pj.medical.R;

/**
 * 检查更新
 */
public class UpdateDialogFragment extends DialogFragment implements
		View.OnClickListener {
	/**
	 * Texts shown in the dialog; the constructor sets them, and onCreateView replaces them with
	 * the argument values whenever arguments exist.
	 */
	private String title;
	private String contants;
	private TextView ok;
	private TextView titletv,contanttv;

	/**
	 * Title and text arrive through this constructor. They are also kept in the arguments, which
	 * the system hands back when it recreates the fragment with the no-argument one.
	 */
	@SuppressLint("ValidFragment")
	public UpdateDialogFragment(String updateTitlle, String updateContants) {
		this.title=updateTitlle;
		this.contants=updateContants;
		Bundle args=new Bundle();
		args.putString("title", updateTitlle);
		args.putString("contants", updateContants);
		setArguments(args);
	}
	public UpdateDialogFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Removes the dialog's own title bar before the content view is set; the layout supplies
		// its own title view.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.fragmentdialog_update, container,
				false);

        ok=(TextView) v.findViewById(R.id.ok);
        titletv=(TextView) v.findViewById(R.id.titletv);
        contanttv=(TextView) v.findViewById(R.id.contanttv);
        // Arguments are null only when the no-argument constructor was used without setArguments;
        // the fields are then shown as they are.
        if (getArguments()!=null) {
            title=getArguments().getString("title");
            contants=getArguments().getString("contants");
        }
        titletv.setText(title);
        contanttv.setText(contants);

        ok.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			dismiss();
			break;
		default:
			break;
		}

	}
}
