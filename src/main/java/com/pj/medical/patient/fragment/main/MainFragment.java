/*
 * Builds the patient app's home screen: an advertisement carousel, a horizontal row of recommended
 * doctors, and shortcut tiles that open other screens. When the view is created, views are looked
 * up, adapters are attached, the carousel is linked to its indicator, two background requests
 * start, and listeners are set, in that order. One request replaces the ads and doctors lists that
 * both adapters read on every call. The other stores emergency contacts and user settings on the
 * application object, which the long press on the visit tile reads later. A progress dialog opened
 * before the settings request is closed only when that request completes.
 */
package com.pj.medical.patient.fragment.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.image.SmartImageView;
import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.activity.main.DoctorInfoActivity;
import com.pj.medical.patient.activity.main.DoctorRecommendActivity;
import com.pj.medical.patient.activity.main.EmergencyCallActivity;
import com.pj.medical.patient.activity.main.FindDoctorActivity;
import com.pj.medical.patient.activity.main.FreeConsultation;
import com.pj.medical.patient.activity.main.MyFollowActivity;
import com.pj.medical.patient.activity.personal.MyDoctorActivity;
import com.pj.medical.patient.activity.personal.MyQueuingActivity;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.GetAdvertObject;
import com.pj.medical.patient.bean.GetAdvertReporse;
import com.pj.medical.patient.bean.GetSettingReporse;
import com.pj.medical.patient.tools.Emeay;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleSmartImageView;
import com.pj.medical.patient.view.HorizontalListView;
import com.pj.medical.tools.ShowProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class MainFragment extends Fragment implements View.OnClickListener {
    private ViewFlow advertising_viewflow;
    private CircleFlowIndicator advertising_viewflowindic;
    private LinearLayout expert_inquiry;
    private LinearLayout my_doctor_main;
    private LinearLayout my_queueing_main;
    private LinearLayout my_attention_mian;
    private HorizontalListView doctor_profile_mian_gridview;
    private LinearLayout free_consultation,visit;
    /**
     * Both adapters are inner classes that read the fragment's ads and doctors fields directly, so
     * they always see whichever list those fields currently point to.
     */
    private MyAdapter myAdapter;
    private MyAdapter2 myAdapter2;
    private ImageView more_doctor,emergency_rescue;
    /**
     * Image URLs for the carousel, one page per entry; empty until the advert request succeeds.
     */
    private List<String> ads = new ArrayList<String>();
    /**
     * Doctors shown in the horizontal list; list positions are also used by the item click handler
     * to pick the doctor to open.
     */
    private List<Doctor> doctors = new ArrayList<Doctor>();
    private List<Integer>ms=new ArrayList<Integer>();
    /**
     * Shown in getdata and dismissed when the settings request finishes, so it covers only that
     * request and not the advert request.
     */
    private ShowProgressDialog progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment manager adds the returned
        // view itself.
        View v = inflater.inflate(R.layout.fragment_main, container, false);

        // The order matters: views must be found before adapters and listeners are set on them,
        // and the adapters exist before getdata starts the requests that notify them.
        findview(v);
        setadapter();
        init();
        getdata();
        setliestener();
        ms.add(R.drawable.z1);ms.add(R.drawable.z2);
        ms.add(R.drawable.z3);ms.add(R.drawable.z4);
        return v;
    }
    private void findview(View v) {
        advertising_viewflow = (ViewFlow) v.findViewById(R.id.advertising_viewflow);
        advertising_viewflowindic = (CircleFlowIndicator) v.findViewById(R.id.advertising_viewflowindic);
        expert_inquiry = (LinearLayout) v.findViewById(R.id.expert_inquiry);

        my_doctor_main = (LinearLayout) v.findViewById(R.id.my_doctor_main);
        my_queueing_main = (LinearLayout)v.findViewById(R.id.my_queueing_main);
        my_attention_mian = (LinearLayout) v.findViewById(R.id.my_attention_mian);

        doctor_profile_mian_gridview = (HorizontalListView) v.findViewById(R.id.doctor_profile_mian_gridview);

        free_consultation = (LinearLayout) v.findViewById(R.id.free_consultation);
        visit= (LinearLayout) v.findViewById(R.id.visit);
        more_doctor = (ImageView) v.findViewById(R.id.more_doctor);
        emergency_rescue= (ImageView) v.findViewById(R.id.emergency_rescue);
    }
    private void setliestener() {
        expert_inquiry.setOnClickListener(this);
        my_doctor_main.setOnClickListener(this);
        my_queueing_main.setOnClickListener(this);
        my_attention_mian.setOnClickListener(this);
        free_consultation.setOnClickListener(this);
        visit.setOnClickListener(this);
        more_doctor.setOnClickListener(this);
        // Positions map straight into doctors because MyAdapter2 renders that same list in order.
        doctor_profile_mian_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(),DoctorInfoActivity.class);
                intent.putExtra("fromwhere", 1);
                Bundle bundle = new Bundle();
                // The doctor is handed over as a Serializable extra under "doctor", with fromwhere
                // set to 1 so the info screen can tell where it was opened from.
                bundle.putSerializable("doctor", (Serializable) doctors.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Long pressing the visit tile triggers the emergency action, while a plain tap opens the
        // emergency call screen through onClick.
        visit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // User settings are filled in only by GetSetting, so until that request succeeds
                // this branch falls through to the toast; settings that are present but have
                // actionsetting other than 1 do nothing.
                if(CustomApplcation.getInstance().getUserSettings()!=null){
                    if(CustomApplcation.getInstance().getUserSettings().getActionsetting()==1){
                        Emeay.set(getActivity());
                    }
                }else{
                    Toast.makeText(getActivity(),"请对设置紧急呼叫的相关情况",Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves the long press unconsumed, so on release the ordinary
                // click listener can still fire and open EmergencyCallActivity as well.
                return false;
            }

        });
    }

    private void setadapter() {
        myAdapter = new MyAdapter();
        advertising_viewflow.setAdapter(myAdapter);

        myAdapter2 = new MyAdapter2();
        doctor_profile_mian_gridview.setAdapter(myAdapter2);

    }

    private void init() {
        advertising_viewflow.setFlowIndicator(advertising_viewflowindic);
    }

    private void getdata() {
        // The advert request runs without the progress dialog; only the settings request below is
        // covered by it.
        new GetAdvertAsyncTask().execute();

        progress = ShowProgressDialog.getInstance(getActivity());
        progress.show();
        new GetSetting().execute();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; each case starts one screen, and ids not listed
        // are ignored.
        switch (v.getId()) {
            case R.id.free_consultation:
                // 免费咨询
                Intent intent = new Intent(getActivity(),
                        FreeConsultation.class);
                startActivity(intent);
                break;
            case R.id.expert_inquiry:
                // 专家问诊
                Intent intent2 = new Intent(getActivity(),
                        FindDoctorActivity.class);
                startActivity(intent2);
                break;
            case R.id.visit:
                final Intent intent6 = new Intent(getActivity(),
                        EmergencyCallActivity.class);

                startActivity(intent6);
                break;
            case R.id.my_attention_mian:
                // 我的关注
                Intent intent3 = new Intent(getActivity(),
                        MyFollowActivity.class);
                startActivity(intent3);
                break;
            case R.id.my_doctor_main:
                // 我的医生
                Intent intent4 = new Intent(getActivity(),
                        MyDoctorActivity.class);
                // The my-doctor and my-queue screens each receive a flag of 1 under their own key.
                intent4.putExtra("myDoctor", 1);
                startActivity(intent4);
                break;
            case R.id.my_queueing_main:
                // 我的排队
                Intent intent5 = new Intent(getActivity(),
                        MyQueuingActivity.class);
                intent5.putExtra("myQueuing", 1);
                startActivity(intent5);
                break;
            case R.id.more_doctor:
                // 更多名医
                Intent intent7 = new Intent(getActivity(),
                        DoctorRecommendActivity.class);
                startActivity(intent7);
                break;
            default:
                break;
        }
    }


    /**
     * Fetches the home page data in the background and, on the main thread, swaps in the new ads
     * and doctors and refreshes both adapters.
     */
    private class GetAdvertAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String path = "api/ad";

            String reporse = HttpConnect.ConnectByGet(path, getActivity(), SetHttpHeader.header());

            return reporse;
        }

        @Override
        protected void onPostExecute(String result) {
            // The screen was left while the request ran: nothing is left to show the answer on.
            if (!isAdded()) {
                return;
            }
            System.out.println(result);
            // A literal "error" result is treated as a failed connection; anything else is parsed
            // as JSON.
            if ("error".equals(result)) {
                // The toast length comes from parsing the toast_time string resource as an
                // integer.
                Toast.makeText(getActivity(), R.string.get_data_error,
                        Integer.parseInt(getString(R.string.toast_time)))
                        .show();
            } else {
                Gson gson = new Gson();
                GetAdvertReporse reporse = gson.fromJson(result,
                        GetAdvertReporse.class);

                // Only a code of "0" counts as success; any other code shows the same error toast
                // and leaves the current lists in place.
                if ("0".equals(reporse.getCode())) {
                    GetAdvertObject advertObject = reporse.getObject();
                    ads.clear();
                    // The field is pointed at the response's list rather than filled in, which
                    // works because the adapters look up the field each time they are asked for a
                    // count or a view.
                    ads = advertObject.getAds();
                    System.out.println(ads);
                    doctors.clear();
                    doctors = advertObject.getDoctors();
                    System.out.println("doctors" + doctors);
                    // Both adapters are refreshed because one response carries data for both the
                    // carousel and the doctor row.
                    myAdapter.notifyDataSetChanged();
                    myAdapter2.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), R.string.get_data_error,
                            Integer.parseInt(getString(R.string.toast_time))).show();

                }
            }

            super.onPostExecute(result);

        }
    }
    /**
     * Loads emergency contacts and user settings into the application singleton so other code,
     * such as the visit long press, can read them without another request.
     */
    private class GetSetting extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String path = "api/emergency";

            String reporse = HttpConnect.ConnectByGet(path, getActivity(), SetHttpHeader.header());

            return reporse;
        }

        @Override
        protected void onPostExecute(String result) {
            // When the fragment is no longer attached, this returns before either dismiss call
            // below, leaving the dialog to its own lifecycle.
            if (!isAdded()) {
                return;
            }
            System.out.println(result);
            if ("error".equals(result)) {
                progress.dismiss();
                Toast.makeText(getActivity(), R.string.get_data_error,
                        Integer.parseInt(getString(R.string.toast_time)))
                        .show();
            } else {

                // Any exception while parsing or reading the response is printed and swallowed, so
                // the dialog is still dismissed afterwards.
                try {
                    Gson gson = new Gson();
                    GetSettingReporse reporse = gson.fromJson(result,
                            GetSettingReporse.class);

                    if ("0".equals(reporse.getCode())) {
                        CustomApplcation customApplcation = CustomApplcation.getInstance();
                        // Contacts and settings are stored before the icon check, so they are
                        // saved even when the contact list is empty.
                        customApplcation.setEmergencyContacts(reporse.getObject().getEmergencycontacts());
                        customApplcation.setUserSettings(reporse.getObject().getSettings());
                        System.out.println("getEmergencycontacts" + reporse.getObject().getEmergencycontacts());
                        // The rescue icon is switched to its alternate image only when at least
                        // one contact exists; with zero contacts it keeps the image from the
                        // layout.
                        if(reporse.getObject().getEmergencycontacts().size()>0){
                            emergency_rescue.setImageResource(R.drawable.emergency_rescue1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Reached on both the error and the non-error path, so the dialog is closed however
            // the request ended.
            progress.dismiss();
            super.onPostExecute(result);

        }
    }
    /**
     * Supplies one carousel page per URL in ads; items and ids are not used, so getItem returns
     * null and getItemId returns 0.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ads.size();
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

            // A new page is inflated on every call instead of reusing convertView, so each page
            // starts from the layout's defaults.
            View v = View.inflate(getActivity(),
                    R.layout.viewflow_advertising, null);
            SmartImageView viewflow_advertising_image = (SmartImageView) v
                    .findViewById(R.id.viewflow_advertising_image);
            // The image is loaded from the URL at this position, so the number of pages equals
            // ads.size().
            viewflow_advertising_image.setImageUrl(ads
                    .get(position));
            return v;
        }

    }

    /**
     * Builds one card per doctor in doctors for the horizontal list; items and ids are likewise
     * unused.
     */
    private class MyAdapter2 extends BaseAdapter {
        @Override
        public int getCount() {
            return doctors.size();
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
     public   View getView(int position, View convertView, ViewGroup parent) {

            // Because the card is always freshly inflated, fields skipped below keep the layout's
            // defaults rather than values from an earlier doctor.
            View v = View.inflate(getActivity(),
                    R.layout.gridview_doctor_profile_mian, null);

            CircleSmartImageView main_doctor_image = (CircleSmartImageView) v
                    .findViewById(R.id.main_doctor_image);
            TextView main_my_doctor_name = (TextView) v
                    .findViewById(R.id.main_my_doctor_name);
            TextView main_doctor_title = (TextView) v
                    .findViewById(R.id.main_doctor_title);
            TextView main_my_doctor_department = (TextView) v
                    .findViewById(R.id.main_my_doctor_department);
            Doctor d = doctors.get(position);
            // The avatar URL is set only when it is neither null nor empty; otherwise the image
            // view keeps its default.
            if (!TextUtils.isEmpty(d.getAvatar())) {
                main_doctor_image.setImageUrl(d.getAvatar());
            }
            main_my_doctor_name.setText(d.getName());
        // The department line is filled only when the doctor has a department object.
        if(d.getDepartment()!=null){
           main_my_doctor_department.setText( d.getDepartment().getName());
        }
            // Grades 0 to 3 each select their own title string; for example, grade 2 shows
            // doctor_title2.
            switch (d.getGrade()) {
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

                // Any other grade leaves the title text as it is in the layout.
                default:
                    break;
            }
            return v;
        }
    }
}
