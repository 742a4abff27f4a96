/*
 * Shows the user's saved patients in a list. Each row has a relationship label, an avatar, a
 * shortened name, an edit button and a delete button, and a footer button opens the add screen.
 * The field patientInfos is state shared by all of these paths: onStart reloads it from the local
 * SQLite table, GetPaitent replaces it with the server's list and writes that list back to the
 * table, and DeleteAsyncTask removes an entry once the server confirms. The adapter reads the
 * field directly, so each change is followed by notifyDataSetChanged. Tapping a row opens case
 * management for that patient.
 */
package com.pj.medical.patient.activity.paient;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.im.bean.BmobChatUser;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.DeleteRepose;
import com.pj.medical.patient.bean.GetCommonPatientRepose;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.chat.ui.ChatActivity;
import com.pj.medical.patient.db.MySQLiteOpenHelper;
import com.pj.medical.patient.db.dao.PatientDao;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Common_Paient_Activity extends Fragment implements View.OnClickListener
{

    private ListView common_paitent;
    private GridviewAdapter gridviewadapter;
    /**
     * The adapter reads this field on every call, so replacing the whole list object takes effect
     * after notifyDataSetChanged without setting a new adapter.
     */
    private List<PatientInfo> patientInfos = new ArrayList<>();
    /**
     * Created when a delete starts and stored here so the task's onPostExecute can dismiss it when
     * the result arrives.
     */
    private ShowProgressDialog progressDialog = null;
    private Button addCommonPatientBt;

    private Button testChart_Bt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // findview must run first, because the adapter, the footer and the listeners all use the
        // views it looks up.
        View view = inflater.inflate(R.layout.activity_common_paitent, container, false);
        //初始化控件
        findview(view);
        //初始化数据
        setadaptar();
        //初始化界面
        setview();
        //设置点击事件
        setonclicklistener();
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so the analytics library
        // can pair the start and end of the visit.
        MobclickAgent.onPageStart("UserPatientScreen"); //统计页面
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("UserPatientScreen");
    }

    @Override
    public void onStart()
    {
        // Runs each time the fragment becomes visible again, including on return from the add,
        // edit or case activities. The list is therefore rebuilt from the local table with no
        // selection arguments instead of being kept from before.
        MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(getActivity());
        SQLiteDatabase database = mySQLiteOpenHelper.getWritableDatabase();
        PatientDao dao = new PatientDao(database);
        patientInfos = dao.query(null, null);
        // The helper is closed right after the query, since the adapter needs only the returned
        // objects.
        mySQLiteOpenHelper.close();
        gridviewadapter.notifyDataSetChanged();
        super.onStart();
    }

    /**
     * Kept so a later setview call can remove the footer it added earlier before adding a new one,
     * which leaves at most one such footer on the list.
     */
    private View fooderview;

    private void setview()
    {
        if (fooderview != null)
            common_paitent.removeFooterView(fooderview);
        //添加就诊人按钮作为列表的 footer
        fooderview = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fooder_add_patient, null);
        Button add_patient = (Button) fooderview.findViewById(R.id.add_patient);
        add_patient.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Intent intent = new Intent(getActivity(), AddPersonActivity.class);
                startActivity(intent);
            }
        });
        // The footer comes after the adapter's rows, so row positions 0..size-1 still match
        // indices in patientInfos. It is not selectable, so only its button acts on a tap.
        common_paitent.addFooterView(fooderview, null, false);
    }

    private void findview(View v)
    {
        common_paitent = (ListView) v.findViewById(R.id.common_paitent);
        addCommonPatientBt = (Button) v.findViewById(R.id.add_common_patient_Bt);
        testChart_Bt = (Button) v.findViewById(R.id.testChart_Bt);
    }

    private void setonclicklistener()
    {
        addCommonPatientBt.setOnClickListener(this);
        testChart_Bt.setOnClickListener(this);
        common_paitent.setOnItemClickListener(new ListviewClick());
    }

    private void setadaptar()
    {
        gridviewadapter = new GridviewAdapter();
        common_paitent.setAdapter(gridviewadapter);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.testChart_Bt:

                // Opens a chat with a fixed user built here, passed under the "user" extra.
                BmobChatUser user = new BmobChatUser();
                user.setNick("test");
                user.setUsername("10000000000");
                user.setObjectId("9QyBA88A");
                Intent in = new Intent(getActivity(), ChatActivity.class);
                in.putExtra("user", user);
                startActivity(in);
                break;
            case R.id.add_common_patient_Bt:
                Intent intent = new Intent(getActivity(), AddPersonActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Fetches patients from the server with params[0] as the query value. It then replaces the
     * list, the application's copy and the local table rows with the result.
     */
    private class GetPaitent extends AsyncTask<String, String, String>
    {

        @Override
        protected void onPostExecute(String s)
        {

            // The literal "error" is treated as a failed request, and anything else is parsed as
            // JSON.
            if ("error".equals(s))
            {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.get_common_paitent_error, Integer.parseInt(getString(R.string.toast_time))).show();
            }
            else
            {
                Gson gson = new Gson();
                GetCommonPatientRepose commonPatientRepose = gson.fromJson(s, GetCommonPatientRepose.class);
                // Only the response code "0" counts as success.
                if ("0".equals(commonPatientRepose.getCode()))
                {
                    progressDialog.dismiss();
                    patientInfos = commonPatientRepose.getObject();
                    CustomApplcation.getInstance().setPatientInfos(patientInfos);
                    gridviewadapter.notifyDataSetChanged();
                    MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(getActivity());
                    SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
                    PatientDao patientDao = new PatientDao(db);
                    for (PatientInfo patientInfo : patientInfos)
                    {

                        // Works as an upsert by id: update first, and insert only when no row
                        // matched (re is 0). For example, a patient with id 7 not yet stored
                        // updates zero rows and is inserted, while one already stored is
                        // overwritten in place. Rows for patients missing from the response stay
                        // in the table.
                        int re = patientDao.update("id=?", new String[]{String.valueOf(patientInfo.getId())}, patientInfo);
                        if (re == 0)
                        {
                            patientDao.insert(patientInfo);
                        }
                    }
                    mySQLiteOpenHelper.close();
                }
                else
                {
                    Toast.makeText(getActivity(), R.string.get_common_paitent_error, Integer.parseInt(getString(R.string.toast_time))).show();
                }
            }

            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(String... params)
        {
            String CustomApplcation = params[0];
            String path = "api/patient?CustomApplcation=" + CustomApplcation;
            String repose = HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
            System.out.println(repose);
            return repose;
        }
    }

    private class GridviewAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Returns the list size, so an empty list gives zero rows and only the footer shows.
            return patientInfos.size() != 0 ? patientInfos.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            // Returns nothing useful here. The click and delete handlers look patients up by
            // position in patientInfos instead.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call and convertView is ignored, so no view state
            // carries over between rows.
            View v = View.inflate(getActivity(), R.layout.gridview_common_paitent, null);
            ImageView common_patient_image = (ImageView) v.findViewById(R.id.common_patient_image);
            TextView common_patient_name = (TextView) v.findViewById(R.id.common_paitent_name);
            TextView ship = (TextView) v.findViewById(R.id.common_paitent_ship);
            ImageView button = (ImageView) v.findViewById(R.id.to_update_paitent_info);
            final int index = position;
            // A focusable child in a ListView row stops the row from receiving item clicks. Both
            // buttons are made non-focusable so onItemClick still fires.
            button.setFocusable(false);
            Button delete_paitent_info = (Button) v.findViewById(R.id.delete_paitent_info);

            final PatientInfo patientInfo = patientInfos.get(position);

            // Type codes 0 to 3 map to self, family, friend and other, and any other value also
            // shows other.
            switch (patientInfo.getType())
            {
                case 0:
                    ship.setText("（本人）");
                    break;
                case 1:
                    ship.setText("（家人）");
                    break;
                case 2:
                    ship.setText("（朋友）");
                    break;
                case 3:
                    ship.setText("（其他）");
                    break;
                default:
                    ship.setText("（其他）");
                    break;
            }

            ImageLoaderUtils.getInstances().displayImage(patientInfo.getAvatar(), common_patient_image, null, null);
            //名字最多显示4个字符
            if (!TextUtils.isEmpty(patientInfo.getName()))
            {
                if (patientInfo.getName().length() > 4)
                    common_patient_name.setText(patientInfo.getName().subSequence(0, 4));
                else
                    common_patient_name.setText(patientInfo.getName());
            }
            delete_paitent_info.setFocusable(false);
            delete_paitent_info.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The dialog goes into the shared field so DeleteAsyncTask can dismiss it on
                    // every outcome.
                    progressDialog = ShowProgressDialog.getInstance(getActivity());
                    progressDialog.show();
                    // index is the row position at bind time. The task receives it so it can
                    // remove the same entry locally once the server confirms, and the id reaches
                    // the task as a long through its string form.
                    new DeleteAsyncTask(index).execute(Long.parseLong(String.valueOf(patientInfos.get(index).getId())));
                }
            });
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getActivity(), UpdatePatientInfoActivity.class);
                    intent.putExtra("id", patientInfo.getId());
                    startActivity(intent);
                }
            });
            return v;
        }
    }

    private class ListviewClick implements AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Intent intent = new Intent(getActivity(), CaseManagmentFragment.class);
            Bundle bundle = new Bundle();
            // The selected patient is passed whole under "patientInfo" as a Serializable extra.
            bundle.putSerializable("patientInfo", (Serializable) patientInfos.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


    /**
     * Deletes one patient on the server. Only when the code is "0" does it also delete the patient
     * from the local table and from patientInfos at the given position.
     */
    public class DeleteAsyncTask extends AsyncTask<Long, String, String>
    {
        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute after
         * doInBackground returns, so the value is present by then.
         */
        private long id;
        private int loction;

        public DeleteAsyncTask(int loction)
        {
            this.loction = loction;
        }

        @Override
        protected void onPostExecute(String s)
        {
            System.out.println(s);
            if ("error".equals(s))
            {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.delete_paitent_info_error, Integer.parseInt(getString(R.string.toast_time))).show();
            }
            else
            {
                Gson gson = new Gson();
                DeleteRepose deleteRepose = gson.fromJson(s, DeleteRepose.class);
                if (deleteRepose.getCode().equals("0"))
                {
                    MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(getActivity());
                    SQLiteDatabase database = mySQLiteOpenHelper.getWritableDatabase();
                    PatientDao dao = new PatientDao(database);
                    // Both the table and the in-memory list are updated. Without the table delete,
                    // the next onStart would bring the removed patient back from the database.
                    dao.delete("id=?", new String[]{String.valueOf(id)});
                    mySQLiteOpenHelper.close();
                    // remove(int) drops the entry by position, not by object, using the position
                    // of the row that was tapped.
                    patientInfos.remove(loction);
                    gridviewadapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), R.string.delete_paitent_info_ok, Integer.parseInt(getString(R.string.toast_time))).show();
                }
                else
                {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), R.string.delete_paitent_info_error, Integer.parseInt(getString(R.string.toast_time))).show();
                }
            }
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(Long... params)
        {
            long id = params[0];
            this.id = id;
            // The id goes into the path of an HTTP DELETE, and the headers come from SetHttpHeader
            // for the current activity.
            String path = "api/patient/" + id;
            String header = SetHttpHeader.header(getActivity());
            String repose = HttpConnect.connectByDelete(path, header);
            System.out.println(repose);
            return repose;
        }
    }
}
