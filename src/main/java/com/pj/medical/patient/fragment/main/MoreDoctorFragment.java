/*
 * Shows doctors in a horizontal list. The fragment keeps the list given to its constructor, or an
 * empty one from the no-argument constructor. onCreateView inflates the layout, finds the
 * HorizontalListView and attaches an inner adapter that reads that same list. The adapter builds
 * one row per doctor, loading the avatar through ImageLoaderUtils and filling the name, department
 * and a title chosen from the grade. The list must be set before onCreateView runs, because the
 * adapter reads the field directly.
 */
package com.pj.medical.patient.fragment.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pj.medical.R;
import com.pj.medical.patient.bean.DoctorPO;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.patient.view.HorizontalListView;
import com.pj.medical.tools.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreDoctorFragment extends Fragment {

	/**
	 * Shared by reference with the adapter: getCount and getView read it on every call, so its
	 * current size decides how many rows appear.
	 */
	private List<DoctorPO> doctorPOs;
	private HorizontalListView doctor_more_gridview;
	private MyAdapter2 myAdapter2;

	/**
	 * The no-argument form supplies an empty list, so getCount returns 0 instead of failing on a
	 * null field.
	 */
	public MoreDoctorFragment(){
		this(new ArrayList<DoctorPO>());
	}

	public MoreDoctorFragment(List<DoctorPO> doctorPOs){
		this.doctorPOs = doctorPOs;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_more_doctor, container, false);
		findview(v);
		setAdapter();
		return v;
	}


	private void findview(View v) {
		doctor_more_gridview = (HorizontalListView) v.findViewById(R.id.doctor_more_gridview);
	}


	private void setAdapter() {
		myAdapter2 = new MyAdapter2();
		doctor_more_gridview.setAdapter(myAdapter2);
	}
	
	
	/**
	 * getItem and getItemId return null and 0 for every position, so only getCount and getView
	 * carry data.
	 */
	private class MyAdapter2 extends BaseAdapter{


		@Override
		public int getCount() {
			return doctorPOs.size();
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
			// A new row is inflated on every call and convertView is not reused.
			View v = View.inflate(getActivity(), R.layout.gridview_doctor_profile_mian, null);
			CircleImageView main_doctor_image = (CircleImageView) v.findViewById(R.id.main_doctor_image);
			TextView main_my_doctor_name = (TextView) v.findViewById(R.id.main_my_doctor_name);//姓名
			TextView main_doctor_title = (TextView) v.findViewById(R.id.main_doctor_title);//职称
			TextView main_my_doctor_department = (TextView) v.findViewById(R.id.main_my_doctor_department);//科室
			
			DoctorPO doctor = doctorPOs.get(position);
			// The avatar load is skipped for a null or empty URL, which leaves the image as the
			// layout defines it.
			if(!TextUtils.isEmpty(doctor.getAvatar())){
				ImageLoaderUtils.getInstances().displayImage(doctor.getAvatar(), main_doctor_image, null, null);
			}
			main_my_doctor_name.setText(doctor.getName());
			main_my_doctor_department.setText(doctor.getDepartment());
			// Grade is boxed and checked for null first, because unboxing null in the switch would
			// throw. Values 0 to 3 pick doctor_title0 to doctor_title3, so grade 2 shows
			// doctor_title2; any other value leaves the title text as inflated.
			if(doctor.getGrade() != null){
				switch (doctor.getGrade()) {
				case 0:
					main_doctor_title.setText(getString(R.string.doctor_title0));
					break;
				case 1:
					main_doctor_title.setText(getString(R.string.doctor_title1));
					break;
				case 2:
					main_doctor_title.setText(getString(R.string.doctor_title2));
					break;
				case 3:
					main_doctor_title.setText(getString(R.string.doctor_title3));
					break;
				default:
					break;
				}
			}
			return v;
		}
		
	}
}
