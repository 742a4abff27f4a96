/*
 * Shows a doctor's consultation options as a four-row list: free, expert and VIP rows, each with a
 * booking button, and a closing terms row. onCreateView reads stop and free1 from the arguments
 * and finds the list. It then takes the doctor from the hosting activity's intent, starts a
 * background request for waiting counts and attaches the adapter. A successful reply fills free,
 * expre and vip and redraws the rows. Each booking button checks the doctor's status, stop and
 * free1 before opening ReseConsuActivity with the row position as its type.
 */
package com.pj.medical.patient.fragment.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.activity.main.ReseConsuActivity;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;

import org.json.JSONObject;

/**
 * 预约咨询 listview
 *
 */
public class DoctorInterrogationFragment extends Fragment{

    /**
     * The pull-to-refresh wrapper from the layout; listview is its inner ListView, and only that
     * inner list receives the adapter.
     */
    private PullToRefreshListView doctor_interrogation_info;
    private ListView listview;
    private MyAdapter myAdapter=new MyAdapter();
    private Doctor doctor;
    /**
     * free, expre and vip hold the waiting counts shown on rows 0, 1 and 2. They start at 0, so
     * the first draw shows 0 until the request succeeds.
     */
    private int free;
    private int expre;
    private int vip;
    private  int stop =1;
    private  int free1 =1;
    public DoctorInterrogationFragment() {
    }
    /**
     * stop==0 greys out every booking button and blocks booking. free1==0 leaves only the free row
     * (position 0) bookable. Both default to 1, and are kept in the arguments for a recreated
     * fragment.
     */
    public DoctorInterrogationFragment(int stop, int free1) {
        this.stop =stop;
        this.free1 =free1;
        Bundle args = new Bundle();
        args.putInt("stop", stop);
        args.putInt("free1", free1);
        setArguments(args);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Argument values override the field defaults, so a fragment rebuilt through the
        // no-argument constructor gets back the stop and free1 it was created with. With no
        // arguments both stay 1.
        if (getArguments() != null) {
            stop = getArguments().getInt("stop");
            free1 = getArguments().getInt("free1");
        }
        View v = inflater.inflate(R.layout.fragment_doctor_interrogation, container, false);
        findview(v);
        // The request is started before the adapter is attached. onPostExecute runs on the main
        // thread only after onCreateView has returned, so the adapter is already in place when
        // notifyDataSetChanged is called.
        getdata();
        setAdapter();
        return v;
    }
    private void findview(View v) {
        doctor_interrogation_info = (PullToRefreshListView) v.findViewById(R.id.doctor_interrogation_info);
        listview=doctor_interrogation_info.getRefreshableView();
    }
    private void setAdapter() {
        listview.setAdapter(myAdapter);
    }
    private void getdata() {
        // Both the adapter and the request read this doctor, taken from the hosting activity's
        // "doctor" extra.
        doctor=(Doctor) getActivity().getIntent().getSerializableExtra("doctor");
        System.out.println(doctor);
        new GetDoctorInterrogationNum().execute();
    }

    private class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The row count is fixed: 0 free, 1 expert, 2 VIP, 3 terms.
            return 4;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and ignores convertView. A position outside 0 to 3
            // returns null.
            View v=null;
            if(position<3){
                v=View.inflate(getActivity(), R.layout.listview_doctor_interrogation_info, null);
                TextView doctor_interrogation_type=(TextView) v.findViewById(R.id.doctor_interrogation_type),
                doctor_interrogation_num=(TextView) v.findViewById(R.id.doctor_interrogation_num);
                ImageView listview_doctor_interrogation_image=(ImageView) v.findViewById(R.id.listview_doctor_interrogation_image);
                Button doctor_interrogation_bt=(Button) v.findViewById(R.id.doctor_interrogation_bt);
                LinearLayout renmingbi_li= (LinearLayout) v.findViewById(R.id.renmingbi_li);
                TextView renmingbi= (TextView) v.findViewById(R.id.renmingbi);
                // These steps only ever set grey and never restore the layout colour, so any one
                // of three conditions greys the button. Example: a status-2 doctor with stop 1 and
                // free1 0 greys rows 1 and 2, while row 0 keeps its layout colour.
                if(doctor.getStatus()!=2){
                    doctor_interrogation_bt.setBackgroundColor(Color.rgb(204, 204, 204));
                }
                if(stop==0){
                    doctor_interrogation_bt.setBackgroundColor(Color.rgb(204, 204, 204));
                }else {
                    if (free1==0){
                        if (position!=0){
                            doctor_interrogation_bt.setBackgroundColor(Color.rgb(204, 204, 204));
                        }
                    }
                }
                switch (position) {
                case 0:
                    doctor_interrogation_type.setText(R.string.doctor_interrogation_free);
                    doctor_interrogation_num.setText("当前咨询人数"+free+getString(R.string.person));
                    listview_doctor_interrogation_image.setImageResource(R.drawable.doctor_interrogation_free);
                    // The free row hides the price block. The expert and VIP rows fill it from the
                    // profiler, and it keeps the layout's default text when the profiler is null.
                    renmingbi_li.setVisibility(View.GONE);
                    break;
                case 1:
                    doctor_interrogation_type.setText(R.string.doctor_interrogation_expert);
                    doctor_interrogation_num.setText("当前咨询人数"+expre+getString(R.string.person));
                    listview_doctor_interrogation_image.setImageResource(R.drawable.doctor_interrogation_expert);
                    if(doctor.getProfiler()!=null){
                        renmingbi.setText(String.valueOf(doctor.getProfiler().getSpecialistServicePrice()));
                    }
                    break;
                case 2:
                    doctor_interrogation_type.setText(R.string.doctor_interrogation_vip);
                    doctor_interrogation_num.setText("当前预约人数"+vip+getString(R.string.person));
                    listview_doctor_interrogation_image.setImageResource(R.drawable.doctor_interrogation_vip);
                    if(doctor.getProfiler()!=null){
                        renmingbi.setText(String.valueOf(doctor.getProfiler().getVipServicePrice()));
                    }
                    break;
                default:
                    break;
                }
                // The row position becomes the "type" extra, so ReseConsuActivity receives 0, 1 or
                // 2 to match the row clicked.
                final int location=position;
                doctor_interrogation_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checks run in the same order as the greying: an uncertified status,
                        // then stop, then free-only. The first check that fails shows its toast,
                        // and only when all three pass is ReseConsuActivity started with the
                        // doctor in its extras.
                        if(doctor.getStatus()!=2){
                            Toast.makeText(getActivity(), "该医生未认证,暂时不能预约!", 2000).show();
                        }else {
                            if (stop==0){
                            Toast.makeText(getActivity(), "该医生今天停诊，不能接受预约!", 2000).show();
                            }else {
                                if (free1==0&(position!=0)){
                                    Toast.makeText(getActivity(), "该医生今天义诊，只能免费预约!", 2000).show();
                                }else {
                            Intent intent=new Intent(getActivity(), ReseConsuActivity.class);
                            intent.putExtra("type", location);
                            Bundle bundle=new Bundle();
                            bundle.putSerializable("doctor",doctor);
                            intent.putExtras(bundle);
                            startActivity(intent);
                                }
                            }
                        }
                    }
                });
            }else if(position==3){
                // Row 3 has no button; it only shows the appointment terms text.
                v=View.inflate(getActivity(), R.layout.listview_appointment_clause, null);
                TextView listview_doctor_appointment_clause= (TextView) v.findViewById(R.id.listview_doctor_appointment_clause);
                listview_doctor_appointment_clause.setText(R.string.doctor_appointment_claus);
            }
            return v;
        }

    }
    //请求数据
    private class GetDoctorInterrogationNum extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(String... params) {
            // Without a doctor the path stays empty, and the request is still sent with that empty
            // path.
            String path="";
            if(doctor!=null){
                path="api/doctor/"+doctor.getId()+"/waitingpatientsnum";
            }
            String reporse= HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
            return reporse;
        }
        @Override
        protected void onPostExecute(String result) {
            System.out.println(result);
            // A result of "error" counts as a failed request. The toast is shown only while the
            // fragment is attached, because getActivity and getString need an attached fragment.
            // Its duration is parsed from the toast_time string resource.
            if("error".equals(result)){
                if(isAdded()){
                    Toast.makeText(getActivity(), R.string.doctor_interrogation_num_error, Integer.parseInt(getString(R.string.toast_time))).show();;

                }
            }else{
                try {
                    JSONObject object=new JSONObject(result);
                    // Expected reply shape: {"code":0,"object":{"0":n,"1":n,"2":n}}. Any missing
                    // key keeps the earlier count. Example: {"code":0,"object":{"1":3}} sets expre
                    // to 3 and leaves free and vip unchanged.
                    if(object.getInt("code")==0){
                        JSONObject object2=object.getJSONObject("object");
                        if(object2.has("0")){
                            free=object2.getInt("0");
                        }
                        if(object2.has("1")){
                            expre=object2.getInt("1");
                        }
                        if(object2.has("2")){
                            vip=object2.getInt("2");
                        }
                        myAdapter.notifyDataSetChanged();
                    }else{
                        if(isAdded()){
                            Toast.makeText(getActivity(), R.string.doctor_interrogation_num_error, Integer.parseInt(getString(R.string.toast_time))).show();;
                        }
                    }
                } catch (Exception e) {
                    // A body that is not JSON, or that lacks code or object, lands here. The error
                    // is printed, the counts stay as they were and no toast is shown.
                    e.printStackTrace();
                }
            }

            super.onPostExecute(result);
        }
    }
}
