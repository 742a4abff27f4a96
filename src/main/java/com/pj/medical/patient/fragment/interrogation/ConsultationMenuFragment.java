/*
 * Shows a three-item menu in which the chosen item is blue and the others black. Each tap recolors
 * the items and posts that item's key string, menu1, menu2 or menu3, on the default EventBus.
 * FragmentConsultation receives the key and switches its content page.
 */
package com.pj.medical.patient.fragment.interrogation;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pj.medical.R;
import com.ypy.eventbus.EventBus;

public class ConsultationMenuFragment extends Fragment implements View.OnClickListener {
	private TextView menu1, menu2, menu3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_consultation_menu, container, false);
		findview(v);
		setlistener();
		return v;
	}

	private void findview(View v) {
		menu1 = (TextView) v.findViewById(R.id.menu1);
		menu2 = (TextView) v.findViewById(R.id.menu2);
		menu3 = (TextView) v.findViewById(R.id.menu3);
		// menu1 starts highlighted, which matches the parent, since the parent shows the first
		// content page on creation.
		menu1.setTextColor(Color.rgb(73, 203, 241));
		menu2.setTextColor(Color.BLACK);
		menu3.setTextColor(Color.BLACK);
	}

	private void setlistener() {
		menu1.setOnClickListener(this);
		menu2.setOnClickListener(this);
		menu3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu1:
			menu1.setTextColor(Color.rgb(73, 203, 241));
			menu2.setTextColor(Color.BLACK);
			menu3.setTextColor(Color.BLACK);
			// The posted string is the whole message, and the receiver compares it by value, so
			// these keys must match the receiver's exactly.
			EventBus.getDefault().post("menu1");
			break;
		case R.id.menu2:
			menu2.setTextColor(Color.rgb(73, 203, 241));
			menu1.setTextColor(Color.BLACK);
			menu3.setTextColor(Color.BLACK);
			EventBus.getDefault().post("menu2");
			break;
		case R.id.menu3:
			menu3.setTextColor(Color.rgb(73, 203, 241));
			menu2.setTextColor(Color.BLACK);
			menu1.setTextColor(Color.BLACK);
			EventBus.getDefault().post("menu3");
			break;
		default:
			break;
		}
	}

}
