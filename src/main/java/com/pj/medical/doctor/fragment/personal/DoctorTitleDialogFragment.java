/*
 * Shows a dialog without a title bar that lists four doctor titles taken from string resources.
 * The chosen title is written into a TextView of the host activity, and then the dialog closes.
 * onCreateView fills titles, then binds the list, attaches an adapter and sets the click handler.
 * The adapter and the handler both index titles by row position, so the row at position n shows
 * titles.get(n) and writes that same string.
 */
package com.pj.medical.doctor.fragment.personal;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pj.medical.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Doctor 医生职称fragment
 */
public class DoctorTitleDialogFragment extends DialogFragment{
	private ListView doctor_title_listview;
	/**
	 * Each run of onCreateView appends the four titles to this field, so the list holds four
	 * entries for every view created on this instance.
	 */
	private List<String> titles = new ArrayList<String>();

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Removes the dialog's title bar. This must happen before the dialog's content is set,
		// which is why it runs at the start of onCreateView.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.dialogfragment_doctor_title, container, false);
		titles.add(getString(R.string.doctor_title0));
		titles.add(getString(R.string.doctor_title1));
		titles.add(getString(R.string.doctor_title2));
		titles.add(getString(R.string.doctor_title3));

		
		findview(v);
		setAdapter();
		setlistener();
		return v;
	}
	
	
	private void findview(View v) {
		doctor_title_listview =(ListView) v.findViewById(R.id.doctor_title_listview);
	}


	private void setAdapter() {
		doctor_title_listview.setAdapter(new MyAdapter());
	}
	
	

	private void setlistener() {
		doctor_title_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The target view is looked up in the host activity, not in this dialog's layout,
				// so the host must contain a view with this id.
				TextView textView = (TextView) getActivity().findViewById(R.id.doctor_info_check_doctor_tital);
				textView.setText(titles.get(position));
				// The dialog closes only after a title is picked.
				DoctorTitleDialogFragment.this.dismiss();
			}
		});
	}

	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Row count follows titles, which is four after a single onCreateView.
			return titles.size();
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
			
			 // A new row is inflated on every call and convertView is not reused. Each row shows
			 // the title at its own position.
			 View v =View.inflate(getActivity(), R.layout.listview_spinner, null);
			 TextView textView =(TextView) v.findViewById(R.id.listview_spinner_tv);
			 textView.setText(titles.get(position));
			 return v;
		}
		
	}

}
