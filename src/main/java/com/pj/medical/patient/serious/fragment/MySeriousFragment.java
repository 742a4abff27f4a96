/*
 * Lists the user's serious-disease orders in a pull-to-refresh list, loaded from the server in
 * pages of 20. Pulling down runs GetAsyncTask, which resets offset to 0 and replaces lists with
 * the first page. Pulling up runs GetAsyncTask2, which requests the page starting at offset and
 * appends it. Both tasks share lists and offset with MyAdapter, which renders lists, and with
 * onEvent, which appends orders posted on the EventBus. Tapping a row opens SeriousDetialsActivity
 * and passes the order as a Serializable extra.
 */
package com.pj.medical.patient.serious.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pj.medical.R;
import com.pj.medical.patient.serious.activity.SeriousDetialsActivity;
import com.pj.medical.patient.serious.bean.SeriousDiseaseOrder;
import com.pj.medical.patient.serious.bean.SeriousDiseaseOrdersReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.DateUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MySeriousFragment extends Fragment{

	private PullToRefreshListView my_doctor_listview;
	/**
	 * Orders currently shown, in display order. The adapter and both load tasks read this field,
	 * so assigning a new list to it is enough for the adapter to see the change.
	 */
	private List<SeriousDiseaseOrder> lists = new ArrayList<SeriousDiseaseOrder>();
	private LinearLayout li3;
	private MyAdapter myAdapter;
	/**
	 * Number of orders loaded so far, which is also where the next page starts.
	 */
	private int offset = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_myserious, container, false);
		findview(v);
		init();
		setadapter();
		setlistener();
		// li3 stays hidden until a pull-down refresh returns no orders.
		li3.setVisibility(View.GONE);
		// Registered here and unregistered in onDestroyView, so onEvent receives posted orders for the
		// whole view lifetime.
		EventBus.getDefault().register(this);
		return v;
	}
	@Override
    public void onStart(){
		super.onStart();
		// After 750 ms the list is put into its refreshing state, which starts the first load
		// through the refresh listener without the user having to pull.
		new Handler().postDelayed(new Runnable(){  
            public void run() {  
            	
            	my_doctor_listview.setRefreshing();
            	
            }  
         }, 750); 
    }
    /**
     * Receives an order posted on the EventBus and appends it to the end of lists. The next
     * pull-down refresh replaces the whole list with the server's first page.
     */
    public void onEvent(SeriousDiseaseOrder seriousdiseaseorder) {
    	
    	lists.add(seriousdiseaseorder);
    	myAdapter.notifyDataSetChanged();
    }
	
    @Override
    public void onDestroy() {
		super.onDestroy();
	}
    @Override
    public void onDestroyView() {
		super.onDestroyView();
		// Unregistering here matches the register call in onCreateView, so events stop once the
		// view and its adapter are gone.
		EventBus.getDefault().unregister(this);
	}
    private void setadapter() {
    	myAdapter = new MyAdapter();
    	my_doctor_listview.setAdapter(myAdapter);
	}
	private void findview(View v) {
		my_doctor_listview = (PullToRefreshListView) v.findViewById(R.id.my_doctor_listview);
		li3 = (LinearLayout) v.findViewById(R.id.li3);
    }
    
    private void init() {
		// BOTH enables pulling from the top, which reloads, and from the bottom, which fetches the
		// next page. The two label proxies below set the texts shown at each end.
		my_doctor_listview.setMode(Mode.BOTH);
		ILoadingLayout startLabels = my_doctor_listview.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.startLabelspullLabel));
		startLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		startLabels.setReleaseLabel(getString(R.string.releaseLabel));
		 
		ILoadingLayout endLabels = my_doctor_listview.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.endLabelspullLabel));
		endLabels.setRefreshingLabel(getString(R.string.refreshingLabel));
		endLabels.setReleaseLabel(getString(R.string.releaseLabel));
	}
	private void setlistener() {
		my_doctor_listview.setOnRefreshListener(new ListviewOnRefreshListener());
		my_doctor_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The code treats position as one past the order's index in lists, so it subtracts
				// one before reading the order.
				SeriousDiseaseOrder seriousdiseaseorder = lists.get(position - 1);
				Intent intent = new Intent(getActivity(),SeriousDetialsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("seriousdiseaseorder", seriousdiseaseorder);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
				
			}
		});
	}
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lists.size();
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
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is offered. Recycled rows reuse the
			// views cached in their ViewHolder tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_my_serious, null);
				holder = new ViewHolder();
				holder.patient_image = (CircleImageView)convertView.findViewById(R.id.doctor_image);
				holder.statues = (TextView) convertView.findViewById(R.id.statues);
				holder.sickness = (TextView) convertView.findViewById(R.id.sickness);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				convertView.setTag(holder);
			}
			SeriousDiseaseOrder diseaseOrder = lists.get(position);
			// Status 0 means processing, 1 means completed and 2 means cancelled. Any other value
			// clears the label.
			switch (diseaseOrder.getStatus()) {
			case 0:
				holder.statues.setText("处理中");
				break;
			case 1:
				holder.statues.setText("处理完成");
				break;
			case 2:
				holder.statues.setText("已取消");
				break;

			default:
				holder.statues.setText("");
				break;
			}
			holder.sickness.setText(diseaseOrder.getSickness());
			// Orders with no create time clear the time field.
			if (diseaseOrder.getCreateTime() != null) {
				holder.time.setText(DateUtils.getFormatDateTime(diseaseOrder.getCreateTime(), "yyyy/MM/dd HH:mm"));
			} else {
				holder.time.setText("");
			}
			
			return convertView;
		}

	}
	/**
	 * Caches a row's child views so that getView does not look them up again on recycled rows.
	 */
	static class ViewHolder {
		CircleImageView patient_image;
		TextView statues;
		TextView sickness;
		TextView time;
	}
	/**
	 * Maps the two pull directions to the two load tasks.
	 */
	private class ListviewOnRefreshListener implements OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetAsyncTask().execute();
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetAsyncTask2().execute();
		}
	}
	private class GetAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			
			// The string "error" is treated as a failed request. onRefreshComplete is called in
			// every branch so the list does not stay in its loading state.
			if ("error".equals(result)) {
				my_doctor_listview.onRefreshComplete();
				// isAdded guards the toast, because getActivity returns null once the fragment is
				// detached. The toast duration is parsed as an integer from a string resource.
				if (isAdded()) {
					Toast.makeText(getActivity(), R.string.get_my_doctor_error,
							Integer.parseInt(getString(R.string.toast_time))).show();
				}
			} else {
				Gson gson = new Gson();
				// Dates in the response are parsed with the pattern yyyy-MM-dd HH:mm:ss, and a
				// code of "0" means success.
				SeriousDiseaseOrdersReporse reporse = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(result, SeriousDiseaseOrdersReporse.class);
				if ("0".equals(reporse.getCode())) {
					lists.clear();
					// The returned page replaces lists, so offset becomes the page size; a full
					// first page gives 20.
					lists = reporse.getObject();
					offset = lists.size();
					// li3 becomes visible only when the first page is empty.
					if (offset > 0) {
						li3.setVisibility(View.GONE);
					} else {
						li3.setVisibility(View.VISIBLE);
					}
					myAdapter.notifyDataSetChanged();
					my_doctor_listview.onRefreshComplete();
				} else {
					my_doctor_listview.onRefreshComplete();
					if (isAdded()) {
						Toast.makeText(getActivity(), R.string.get_my_doctor_error,
								Integer.parseInt(getString(R.string.toast_time))).show();
					}
				}
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {

			// A pull-down always restarts from offset 0 and asks for at most 20 orders.
			offset = 0;
			String path = "api/seriousdiseaseorder/list?offset="+offset+"&limit=20";
			String reporse = HttpConnect.ConnectByGet(path,SetHttpHeader.header(getActivity()));
			return reporse;
		}
	}
	
	private class GetAsyncTask2 extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			
			if ("error".equals(result)) {
				my_doctor_listview.onRefreshComplete();
				if (isAdded()) {
					Toast.makeText(getActivity(), R.string.get_my_doctor_error,
							Integer.parseInt(getString(R.string.toast_time))).show();
				}
			} else {
				Gson gson = new Gson();
				SeriousDiseaseOrdersReporse reporse = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(result, SeriousDiseaseOrdersReporse.class);
				if ("0".equals(reporse.getCode())) {
					// The returned page is appended after the orders already shown, and offset
					// grows by its size. For example, a page of 15 after 20 loaded orders makes
					// the next start 35.
					lists.addAll(reporse.getObject());
					offset = lists.size();
					myAdapter.notifyDataSetChanged();
					my_doctor_listview.onRefreshComplete();
				} else {
					my_doctor_listview.onRefreshComplete();
					if (isAdded()) {
						Toast.makeText(getActivity(), R.string.get_my_doctor_error,
								Integer.parseInt(getString(R.string.toast_time))).show();
					}
				}
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {

			// The next page starts at the current count. With 20 orders loaded, the path is
			// api/seriousdiseaseorder/list?offset=20&limit=20.
			String path = "api/seriousdiseaseorder/list?offset="+offset+"&limit=20";
			String reporse = HttpConnect.ConnectByGet(path,SetHttpHeader.header(getActivity()));
			return reporse;
		}
	}
}
