/*
 * Lists the doctors of one department, named by the departname intent extra, in a pull-to-refresh
 * list and opens a doctor's detail screen on tap. The first load starts in onCreate before the
 * views are found. Its result handler runs on the main thread only after onCreate returns, so the
 * list view and adapter are in place by then. A pull down runs GetDoctor, which resets the static
 * offset to 0 and replaces the list; a pull up runs GetDoctor1, which requests from the current
 * offset and appends. Each successful reply sets offset to the number of doctors held, and the
 * adapter turns every doctor into a row with title, hospital, rating and online state.
 */
package com.pj.medical.patient.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.DoctorsReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class DepartmentDoctorActivity extends FragmentActivity {

    /**
     * Created in setAdapter; both tasks' result handlers call notifyDataSetChanged on it, which
     * relies on setAdapter having run by then.
     */
    private MyAdapter myAdapter;
    private PullToRefreshListView my_doctor_listview;
    private TextView my_doctor_title_tx;
    private ImageView my_doctor_title_return_bt;
    /**
     * Backing list for the adapter and the click handler; GetDoctor swaps in the reply's list,
     * GetDoctor1 appends to it.
     */
    private List<Doctor> doctors = new ArrayList<Doctor>();
    private ShowProgressDialog progress;

    /**
     * Static, so shared by all instances of this screen; holds the count of doctors loaded and is
     * sent as the offset query parameter.
     */
    private static int offset = 0;
    private String departname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_doctor);
        // Reads departname first, since both the request and setview's title depend on it.
        getdata();
        findview();
        setview();
        setAdapter();
        init();
        setlisttener();

    }

    // 友盟统计
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void getdata() {

        departname = getIntent().getStringExtra("departname");

        // Shown once here; only GetDoctor's result handler dismisses it, and pull-up loads never
        // show it.
        progress = ShowProgressDialog.getInstance(DepartmentDoctorActivity.this);
        progress.show();
        new GetDoctor().execute();

    }

    private void findview() {

        my_doctor_title_tx = (TextView) findViewById(R.id.my_doctor_title_tx);
        my_doctor_listview = (PullToRefreshListView) findViewById(R.id.my_doctor_listview);
        my_doctor_title_return_bt = (ImageView) findViewById(R.id.my_doctor_title_return_bt);

    }

    private void setview() {

        my_doctor_title_tx.setText(departname);
    }

    private void setAdapter() {
        myAdapter = new MyAdapter();
        my_doctor_listview.setAdapter(myAdapter);

    }

    private void init() {
        my_doctor_listview.setMode(PullToRefreshBase.Mode.BOTH);// PullToRefreshBase.Mode.BOTH上拉下拉
        // pull to refresh 初始化
        ILoadingLayout startLabels = my_doctor_listview
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.startLabelspullLabel));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时
        startLabels.setReleaseLabel(getString(R.string.releaseLabel));// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = my_doctor_listview.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel(getString(R.string.endLabelspullLabel));// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时
        endLabels.setReleaseLabel(getString(R.string.releaseLabel));// 上拉达到一定距离时，显示的提示
    }

    private void setlisttener() {
        my_doctor_listview.setOnRefreshListener(new ListviewOnRefreshListener());
        my_doctor_title_return_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        my_doctor_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions are one ahead of the doctors index, so row 1 opens doctors.get(0); the
                // Doctor goes into the bundle under key "doctor" for DoctorInfoActivity.
                Doctor doctor = doctors.get(position - 1);
                Intent intent = new Intent(getApplicationContext(),
                        DoctorInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("doctor", doctor);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private class MyAdapter extends BaseAdapter {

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
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = View.inflate(getApplicationContext(),
                    R.layout.listview_my_doctor, null);
            CircleImageView my_doctor_doctor_image = (CircleImageView) v
                    .findViewById(R.id.my_doctor_doctor_image);
            ImageView my_doctor_doctor_state_image = (ImageView) v
                    .findViewById(R.id.my_doctor_doctor_state_image);
            TextView my_doctor_doctor_state_tv = (TextView) v
                    .findViewById(R.id.my_doctor_doctor_state_tv);
            TextView my_doctor_doctor_name = (TextView) v
                    .findViewById(R.id.my_doctor_doctor_name);
            TextView my_doctor_doctor_Title = (TextView) v
                    .findViewById(R.id.my_doctor_doctor_Title);
            RatingBar my_doctor_doctor_rating = (RatingBar) v
                    .findViewById(R.id.my_doctor_doctor_rating);
            TextView recommended_index = (TextView) v
                    .findViewById(R.id.recommended_index);
            TextView my_doctor_resume = (TextView) v
                    .findViewById(R.id.my_doctor_resume);
            TextView my_doctor_hosipital = (TextView) v
                    .findViewById(R.id.my_doctor_hosipital);

            // Both fields are forced visible on each row, whatever the layout's default.
            my_doctor_hosipital.setVisibility(View.VISIBLE);
            my_doctor_doctor_Title.setVisibility(View.VISIBLE);

            Doctor doctor = doctors.get(position);

            // The avatar is loaded only when the URL is non-null and non-empty; otherwise the
            // image keeps what the layout gives it.
            if (doctor.getAvatar() != null && !"".equals(doctor.getAvatar())) {
                ImageLoaderUtils.getInstances().displayImage(doctor.getAvatar(),
                        my_doctor_doctor_image, null, null);
            }

            my_doctor_doctor_name.setText(doctor.getName());

            // Net effect of this block and the next one: when the department has a name, the title
            // reads that name, then "-", then the grade title; for example, grade 2 in department
            // X gives "X-" followed by doctor_title2. Without a department name, the title is the
            // grade title alone. Grades other than 0–3 match no case and leave the title text
            // untouched.
            if (doctor.getDepartment() == null
                    || TextUtils.isEmpty(doctor.getDepartment().getName())) {
                switch (doctor.getGrade()) {
                    case 0:
                        my_doctor_doctor_Title
                                .setText(getString(R.string.doctor_title0));
                        break;
                    case 1:
                        my_doctor_doctor_Title
                                .setText(getString(R.string.doctor_title1));
                        break;
                    case 2:
                        my_doctor_doctor_Title
                                .setText(getString(R.string.doctor_title2));
                        break;
                    case 3:
                        my_doctor_doctor_Title
                                .setText(getString(R.string.doctor_title3));
                        break;
                }
            } else {
                switch (doctor.getGrade()) {
                    case 0:
                        my_doctor_doctor_Title.setText(doctor.getDepartment()
                                .getName()
                                + "-"
                                + getString(R.string.doctor_title0));
                        break;
                    case 1:
                        my_doctor_doctor_Title.setText(doctor.getDepartment()
                                .getName()
                                + "-"
                                + getString(R.string.doctor_title1));
                        break;
                    case 2:
                        my_doctor_doctor_Title.setText(doctor.getDepartment()
                                .getName()
                                + "-"
                                + getString(R.string.doctor_title2));
                        break;
                    case 3:
                        my_doctor_doctor_Title.setText(doctor.getDepartment()
                                .getName()
                                + "-"
                                + getString(R.string.doctor_title3));
                        break;
                }
            }

            // Besides applying the same title rule again, this branch fills the hospital name,
            // which is set only when the department has a name and a non-null hospital.
            if (doctor.getDepartment() != null
                    && !TextUtils.isEmpty(doctor.getDepartment().getName())) {
                if (doctor.getDepartment().getHospital() != null) {
                    my_doctor_hosipital.setText(doctor.getDepartment()
                            .getHospital().getName());
                }
                switch (doctor.getGrade()) {
                    case 0:
                        my_doctor_doctor_Title.setText(doctor.getDepartment()
                                .getName()
                                + "-"
                                + getString(R.string.doctor_title0));
                        break;
                    case 1:
                        my_doctor_doctor_Title.setText(doctor.getDepartment()
                                .getName()
                                + "-"
                                + getString(R.string.doctor_title1));
                        break;
                    case 2:
                        my_doctor_doctor_Title.setText(doctor.getDepartment()
                                .getName()
                                + "-"
                                + getString(R.string.doctor_title2));
                        break;
                    case 3:
                        my_doctor_doctor_Title.setText(doctor.getDepartment()
                                .getName()
                                + "-"
                                + getString(R.string.doctor_title3));
                        break;
                }
            } else {
                switch (doctor.getGrade()) {
                    case 0:
                        my_doctor_doctor_Title
                                .setText(getString(R.string.doctor_title0));
                        break;
                    case 1:
                        my_doctor_doctor_Title
                                .setText(getString(R.string.doctor_title1));
                        break;
                    case 2:
                        my_doctor_doctor_Title
                                .setText(getString(R.string.doctor_title2));
                        break;
                    case 3:
                        my_doctor_doctor_Title
                                .setText(getString(R.string.doctor_title3));
                        break;
                }
            }

            if (doctor.getProfiler() != null) {
                // 医生评分
                recommended_index.setText((int) doctor.getProfiler().getRating()+"");

                // 擅长
                my_doctor_resume.setText(getString(R.string.good_at)+":"+doctor.getProfiler().getExpert());

            }

            if (doctor.getProfiler() != null) {
                // 评分换算为星级，取整数部分
                double ratio = doctor.getProfiler().getRating() / 20.0;
                System.out.println(ratio);
                int stars = Integer.parseInt(String.valueOf(ratio).substring(0,
                        1));
                my_doctor_doctor_rating.setRating(stars);
            }

            if (doctor.getOnline() != null) {
                // Code 0 shows the offline text, 2 the notonline text and 3 the busy text, each
                // with the notonline icon; only 1 gets the online icon. Any other code, or a null
                // online object, leaves the layout's defaults.
                switch (doctor.getOnline().getOnline()) {
                    case 0:
                        my_doctor_doctor_state_tv.setText(R.string.offline);
                        my_doctor_doctor_state_image
                                .setImageResource(R.drawable.notonline);
                        break;
                    case 1:
                        my_doctor_doctor_state_tv.setText(R.string.online);
                        my_doctor_doctor_state_image
                                .setImageResource(R.drawable.online);
                        break;
                    case 2:
                        my_doctor_doctor_state_tv.setText(R.string.notonline);
                        my_doctor_doctor_state_image
                                .setImageResource(R.drawable.notonline);
                        break;
                    case 3:
                        my_doctor_doctor_state_tv.setText(R.string.busy);
                        my_doctor_doctor_state_image.setImageResource(R.drawable.notonline);
                        break;

                }
            }
            return v;
        }
    }

    private class ListviewOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

        // 下拉刷新
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            // Full reload starting from offset 0.
            new GetDoctor().execute();

        }

        // 上拉加载
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            // Loads the next batch from the offset reached so far.
            new GetDoctor1().execute();

        }
    }

    private class GetDoctor extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String reporse = null;
            String path;

            String newdepartname = null;
            try {
                // The department name is URL-encoded twice, so a space becomes "+" and then "%2B",
                // turning "A B" into "A%2BB". UTF-8 is always supported by Java, so the catch is
                // not reached in practice.
                newdepartname = URLEncoder.encode(
                        URLEncoder.encode(departname, "utf-8"), "utf-8");
            } catch (UnsupportedEncodingException e1) {

                e1.printStackTrace();
            }

            // Reset on the background thread before the path is built, so a pull down always
            // starts at offset 0; no limit parameter is sent.
            offset = 0;
            path = "api/doctor/listDoctorByCategory?categoryName="
                    + newdepartname + "&offset=" + offset;

            reporse = HttpConnect.ConnectByGet(path,
                    SetHttpHeader.header(getApplicationContext()));

            return reporse;
        }

        @Override
        protected void onPostExecute(String result) {
            // Stops the pull indicator and closes the dialog before the result is examined, so
            // both happen even on failure; failures show no message.
            my_doctor_listview.onRefreshComplete();
            progress.dismiss();
            // 请求成功时
            if (!"error".equals(result)) {
                Gson gson = new Gson();
                DoctorsReporse reporse = gson.fromJson(result,
                        DoctorsReporse.class);
                // Only a reply with code "0" replaces the list.
                if ("0".equals(reporse.getCode())) {
                    doctors.clear();
                    // The list reference becomes the reply's list, and offset becomes its size,
                    // e.g. 20 doctors makes the next pull up send offset=20.
                    doctors = reporse.getObject();
                    offset = doctors.size();
                    myAdapter.notifyDataSetChanged();
                }
            }
            super.onPostExecute(result);
        }

    }

    private class GetDoctor1 extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String reporse = null;
            String path;

            String newdepartname = null;
            try {
                newdepartname = URLEncoder.encode(
                        URLEncoder.encode(departname, "utf-8"), "utf-8");
            } catch (UnsupportedEncodingException e1) {

                e1.printStackTrace();
            }

            // Unlike GetDoctor, this does not reset offset and uses the value left by the last
            // successful load.
            path = "api/doctor/listDoctorByCategory?categoryName="
                    + newdepartname + "&offset=" + offset;

            reporse = HttpConnect.ConnectByGet(path,
                    SetHttpHeader.header(getApplicationContext()));

            return reporse;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only the pull indicator is stopped here; the progress dialog is not touched.
            my_doctor_listview.onRefreshComplete();
            // 请求成功时
            if (!"error".equals(result)) {
                Gson gson = new Gson();
                DoctorsReporse reporse = gson.fromJson(result,
                        DoctorsReporse.class);
                if ("0".equals(reporse.getCode())) {
                    // Appends the new page after the rows already held; an "error" result or a
                    // code other than "0" leaves the list unchanged.
                    doctors.addAll(reporse.getObject());
                    offset = doctors.size();
                    myAdapter.notifyDataSetChanged();
                }
            }
            super.onPostExecute(result);
        }

    }

}
