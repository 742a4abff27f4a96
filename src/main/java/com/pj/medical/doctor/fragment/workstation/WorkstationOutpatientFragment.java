/*
 * Shows a doctor's outpatient orders in a pull-to-refresh list and opens a detail screen for a
 * tapped order. Pulling down runs GetAsyncTask, which fetches the first page from
 * api/outpatientorder with offset 0 and replaces the orders list. Pulling up runs GetAsyncTask1,
 * which fetches from the current offset and appends. After a successful reply, both tasks set
 * offset to the list size, so the next pull-up asks for the rows after those already shown.
 * MyAdapter reads the orders field on every call, so a replaced list appears after
 * notifyDataSetChanged, and a delayed refresh shortly after the view is built starts the first
 * load.
 */
package com.pj.medical.doctor.fragment.workstation;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.doctor.bean.OutpatientOrdersRepose;
import com.pj.medical.patient.bean.OutpatientOrder;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class WorkstationOutpatientFragment extends Fragment {
	/**
	 * Rows backing the adapter; a first-page load replaces this list and a next-page load appends
	 * to it, both only in onPostExecute on the main thread.
	 */
	private List<OutpatientOrder> orders= new ArrayList<OutpatientOrder>();
	private MyAdapter myAdapter=new MyAdapter();
	/**
	 * Number of orders already loaded, used as the paging offset for the next pull-up. It is
	 * static, so every instance of this fragment shares one value; e.g. after 20 orders arrive it
	 * is 20 and the next request is api/outpatientorder?offset=20.
	 */
	private static int offset=0;
	private ListView listview;
	private PullToRefreshListView doctor_workstation_outpatient_list;
	private ShowProgressDialog progress;
	
	public  View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_workstation_outpatient, container, false);
		// The views must be looked up first, since setting the adapter, labels and listeners all
		// use the list found here.
		findview(v);
	    setAdapter();
		init();
		setlistener();
		
		// After 750 ms the header is put into its refreshing state; the library then calls the
		// pull-down listener, which runs GetAsyncTask for the first page.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				doctor_workstation_outpatient_list.setRefreshing();
			}
		}, 750);
	    return v;
	}
	private void findview(View v){
		doctor_workstation_outpatient_list = (PullToRefreshListView) v.findViewById(R.id.doctor_workstation_outpatient_list);
		// The inner ListView takes the adapter and item clicks; the wrapper only handles the pull
		// gestures.
		listview=doctor_workstation_outpatient_list.getRefreshableView();
	}
	public void onStart() {
		getdata();
		super.onStart();
	}
	private void getdata() {
	}
	private void setAdapter() {
		listview.setAdapter(myAdapter);
	}
	
	private void setlistener() {
		
		doctor_workstation_outpatient_list.setOnRefreshListener(new RefreshListener());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull-to-refresh header occupies the first position
				int location=position-1;
				// E.g. tapping the first order gives position 1, which reads orders at index 0.
				OutpatientOrder order=orders.get(location);
				Intent intent= new Intent(getActivity(), OutpatientDesc.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("outpatientOrder", order);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
	}
	private void init(){
		// BOTH allows a pull-down (first page) and a pull-up (next page); the header proxy (true,
		// false) and the footer proxy (false, true) then get their own labels.
		doctor_workstation_outpatient_list.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = doctor_workstation_outpatient_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));// 下拉达到一定距离时，显示的提示
		ILoadingLayout endLabels = doctor_workstation_outpatient_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));// 刷新时
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));// 上拉达到一定距离时，显示的提示
	}
	/**
	 * Builds one row per order from listview_myappoint, masking the patient's contact data and
	 * shortening long names.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return orders.size();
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
			ViewHolder hodler=null;
			// a fresh row is inflated every time, so no stale values carry over
			if(true){
				hodler=new ViewHolder();
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.listview_myappoint, null);
				
				hodler.patient_image=(CircleImageView)convertView.findViewById(R.id.patient_image);
				hodler.name=(TextView)convertView.findViewById(R.id.name);
				hodler.phone=(TextView)convertView.findViewById(R.id.phone);
				hodler.sattues=(TextView)convertView.findViewById(R.id.sattues);
				hodler.idcard=(TextView)convertView.findViewById(R.id.idcard);
				hodler.time=(TextView)convertView.findViewById(R.id.time);
				hodler.type=(TextView)convertView.findViewById(R.id.type);
				convertView.setTag(hodler);
			}else{
				hodler=(ViewHolder)convertView.getTag();
				convertView.setTag(hodler);
			   }
			// Unlike the click handler, position here already counts from the first order, since
			// the header is not part of this adapter.
			OutpatientOrder order=orders.get(position);
			if(order!=null){
				PatientInfo patientInfo=order.getPatient();
				if(patientInfo!=null){
					if(!TextUtils.isEmpty(patientInfo.getAvatar()))
					ImageLoaderUtils
		              .getInstances()
		              .displayImage(patientInfo.getAvatar(), hodler.patient_image, null, null);
					if(!TextUtils.isEmpty(patientInfo.getName())){
						// Names longer than 4 characters show only their first 4.
						if(patientInfo.getName().length()>4)
						hodler.name.setText(patientInfo.getName().subSequence(0, 4));
						else
						hodler.name.setText(patientInfo.getName());
					}
					if(!TextUtils.isEmpty(patientInfo.getMobile())){
		        		// The last 4 characters of the mobile number are dropped and *** added,
		        		// e.g. 12345678901 becomes 1234567***.
		        		hodler.phone.setText(patientInfo.getMobile().substring(0, patientInfo.getMobile().length()-4)+"***");
		        	}
		        	if(!TextUtils.isEmpty(patientInfo.getIdcard())){
		        		// The ID card number loses its last 5 characters and gains ****; e.g. a
		        		// 12-character value shows its first 7.
		        		hodler.idcard.setText(patientInfo.getIdcard().substring(0, patientInfo.getIdcard().length()-5)+"****");
		        	}
				}
				// Status codes 0 to 3 each map to a fixed label; any other code leaves the field
				// as inflated.
				switch (order.getStatus()) {
				case 0:
					hodler.sattues.setText("待就诊");
					break;
				case 1:
					hodler.sattues.setText("已完成");
					break;
				case 2:
					hodler.sattues.setText("已过期");
					break;
				case 3:
					hodler.sattues.setText("已取消");
					break;

				default:
					break;
				}
				// ordertime is converted to a Date and shown as year/month/day only.
				hodler.time.setText(DateUtils.getFormatDateTime(DateUtils.toDate(order.getOrdertime()), "yyyy/MM/dd"));
				// ampm 0 and 1 put a morning or an afternoon prefix before the hospital name,
				// which is cut to 10 characters plus ... when longer; e.g. a 12-character name
				// shows its first 10. The text is set only when both department and hospital are
				// present.
				switch (order.getAmpm()) {
				case 0:
					if(order.getDepartment()!=null&&order.getDepartment().getHospital()!=null){
						if(order.getDepartment().getHospital().getName().length()>10)
						hodler.type.setText("上午  | "+order.getDepartment().getHospital().getName().substring(0, 10)+"...");
						else
						hodler.type.setText("上午  | "+order.getDepartment().getHospital().getName());
					}
					break;
				case 1:
					if(order.getDepartment()!=null&&order.getDepartment().getHospital()!=null){
						if(order.getDepartment().getHospital().getName().length()>10)
						hodler.type.setText("下午  | "+order.getDepartment().getHospital().getName().substring(0, 10)+"...");
						else
							hodler.type.setText("下午  | "+order.getDepartment().getHospital().getName());
					}
					break;

				default:
					break;
				}
			}
			return convertView;
		}
	
		
	}
	/**
	 * Routes the two pull gestures: pull-down reloads from the start, pull-up loads the next page.
	 */
	private class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>{

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {

			new GetAsyncTask().execute();
			
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			
			new GetAsyncTask1().execute();
									
								
		}
	
	}
	/**
	 * Loads the first page and replaces the list.
	 */
	private class GetAsyncTask extends  AsyncTask<String, String, String>{
		@Override
		protected void onPostExecute(String result) {
			// The screen was left while the request ran: nothing is left to show the answer on.
			if (!isAdded()) {
				return;
			}
			
			if("error".equals(result)){
				
				// onRefreshComplete is called on every branch, so the header or footer always
				// leaves its refreshing state.
				doctor_workstation_outpatient_list.onRefreshComplete();
				// The toast length comes from the toast_time string resource, parsed as an int.
				Toast.makeText(getActivity(), R.string.get_error, Integer.parseInt(getString(R.string.toast_time))).show();
			}else{
				Gson gson=new Gson();
				OutpatientOrdersRepose reporse=gson.fromJson(result, OutpatientOrdersRepose.class);
		    // A code of "0" marks success; any other code is shown as a load error.
		    if("0".equals(reporse.getCode())){
		    orders.clear();
	    	// The list is replaced by the reply's own list rather than refilled, and offset
	    	// becomes its size so a following pull-up continues after it.
	    	orders=reporse.getObject();
	    	offset=orders.size();
	    	myAdapter.notifyDataSetChanged();
			doctor_workstation_outpatient_list.onRefreshComplete();
		    }else{
		     doctor_workstation_outpatient_list.onRefreshComplete();
		     Toast.makeText(getActivity(), R.string.get_error, Integer.parseInt(getString(R.string.toast_time))).show();
		     }
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// offset is reset here, on the background thread, so this request asks for rows from
			// the first one on.
			offset=0;
			String  path="api/outpatientorder?offset="+offset;
			String reporse= HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
			return reporse;
		}
	}
    /**
     * Loads the page starting at the current offset and appends it.
     */
    private class GetAsyncTask1 extends  AsyncTask<String, String, String>{
		
		@Override
		protected void onPostExecute(String result) {
			// Same guard as the first-page task: getString and getActivity below need an attached
			// fragment.
			if (!isAdded()) {
				return;
			}
			
			if("error".equals(result)){
				
				doctor_workstation_outpatient_list.onRefreshComplete();
				Toast.makeText(getActivity(), R.string.get_error, Integer.parseInt(getString(R.string.toast_time))).show();
			}else{
				Gson gson=new Gson();
				OutpatientOrdersRepose reporse=gson.fromJson(result, OutpatientOrdersRepose.class);
			if("0".equals(reporse.getCode())){
		       // Appending keeps earlier rows, so offset grows by the number received; e.g. 20
		       // rows plus 10 received makes offset 30.
		       orders.addAll(reporse.getObject());
		    	offset=orders.size();
		    	myAdapter.notifyDataSetChanged();
				doctor_workstation_outpatient_list.onRefreshComplete();
			}else{
				doctor_workstation_outpatient_list.onRefreshComplete();
			 Toast.makeText(getActivity(), R.string.get_error, Integer.parseInt(getString(R.string.toast_time))).show();
			    }
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// Reads the shared offset as it is when the task runs, which the last successful load
			// set to the row count.
			String  path="api/outpatientorder?offset="+offset;
			String reporse= HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
			return reporse;
		}
	}
	
	/**
	 * Sends a PUT with an empty body to api/order/{id}/start, where the id is the first Long
	 * passed to execute.
	 */
	private class StartChatAsyncTask extends AsyncTask<Long, String, String> {
		private int location;
		
	
		public StartChatAsyncTask() {
			super();
			
		}
		public StartChatAsyncTask(int location) {
			super();
			this.location=location;
		}
		@Override
		protected void onPostExecute(String result) {
			if("error".equals(result)){
			}else{
				
				
			}
			super.onPostExecute(result);
		}
		@Override
		protected String doInBackground(Long... params) {
			// The caller must pass an id; execute() with no arguments leaves nothing to read here.
			long orderid=params[0];
			String  path="api/order/"+orderid+"/start";
			String reporse= HttpConnect.connectByput("", path, SetHttpHeader.header(getActivity()));
			return reporse;
		}
	}

    /**
     * Row views looked up once per inflated row and stored as the row's tag.
     */
    static class ViewHolder{
			CircleImageView patient_image;
			TextView name;
			TextView phone;
			TextView sattues;
			TextView idcard;
			TextView time;
			TextView type;
		}
}
