/*
 * Shows an income list for one month and keeps it in step with two kinds of EventBus events. A
 * Date event relabels the month, and an IncomesReporse event replaces the rows. Tapping the search
 * icon posts the plain string "date" on the default bus; the fragment itself only reacts to the
 * events it subscribes to. The `list` and `datestr` fields are shared between these handlers,
 * MyAdapter and the empty-result toast.
 */
package com.pj.medical.doctor.fragment.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pj.medical.R;
import com.pj.medical.doctor.bean.Income;
import com.pj.medical.doctor.bean.IncomesReporse;
import com.pj.medical.tools.DateUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//收入fragment
public class IncomeFragment extends Fragment implements View.OnClickListener {
	private ImageView seach_month;
	private TextView tv1;
	private ListView income_list;
	/**
	 * Backing data for MyAdapter. onEvent(IncomesReporse) swaps in a new list rather than editing
	 * this one, which works because the adapter reads the field anew on every call.
	 */
	List<Income> list=new ArrayList<Income>();
	/**
	 * Month label in "yyyy年MM月" form, kept equal to the text in tv1 so the empty-result toast
	 * names the month on screen.
	 */
	String datestr;
	private MyAdapter myAdapter;
	private View headerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_income, container, false);
		findview(v);
		datestr=DateUtils.getFormatDateTime(new Date(), "yyyy年MM月");
		tv1.setText(datestr+"订单");
		setlistener();
		// From here on the onEvent methods receive posts. The matching unregister is in
		// onDestroyView, so registration follows the view's lifetime.
		EventBus.getDefault().register(this);
		setheader();
		setAdapter();
		return v;
	}

	/**
	 * Removes any earlier header before adding a new one, so calling this again does not stack
	 * headers above the rows.
	 */
	private void setheader() {
		if(headerView!=null){
			income_list.removeHeaderView(headerView);
		}
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.listview_income, null);
		income_list.addHeaderView(headerView);
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void setAdapter() {
		myAdapter = new MyAdapter();
		income_list.setAdapter(myAdapter);
	}

	/**
	 * Row count comes straight from `list`. getItem and getItemId give null and 0 for every row,
	 * so nothing can rely on item lookup or stable ids.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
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
			ViewHodler hodler = null;
			// every row is inflated anew
			if (true) {
				hodler = new ViewHodler();
				convertView = LayoutInflater.from(getActivity())
						.inflate(R.layout.listview_income, null);
				hodler.project = (TextView) convertView
						.findViewById(R.id.project);
				hodler.order_num = (TextView) convertView
						.findViewById(R.id.order_num);
				hodler.order_money = (TextView) convertView
						.findViewById(R.id.order_money);
				convertView.setTag(hodler);
			}else{
				hodler= (ViewHodler) convertView.getTag();
				convertView.setTag(hodler);
			}
			Income income=list.get(position);
			hodler.project.setText(income.getName());
			// The int cast drops any fraction, so an amount of 2.9 would show as "2". The income
			// value is printed as is.
			hodler.order_num.setText((int) income.getAmount()+"");
			hodler.order_money.setText(income.getIncome()+"");
			return convertView;
		}
	}

	/**
	 * Holds the three TextViews of one row and is stored as that row's tag.
	 */
	private static class ViewHodler {
		TextView project;
		TextView order_num;
		TextView order_money;
	}

	private void findview(View v) {
		seach_month = (ImageView) v.findViewById(R.id.seach_month);
		tv1 = (TextView) v.findViewById(R.id.tv1);
		income_list = (ListView) v.findViewById(R.id.income_list);
	}

	private void setlistener() {
		seach_month.setOnClickListener(this);
	}

	/**
	 * A null date is ignored. Otherwise tv1 and datestr are updated together so they stay
	 * consistent.
	 */
	public void onEvent(Date date) {
		if(date!=null){
		tv1.setText(DateUtils.getFormatDateTime(date, "yyyy年MM月")+"订单");
		datestr=DateUtils.getFormatDateTime(date, "yyyy年MM月");
		}
	}
	
	public void onEvent(IncomesReporse incomesReporse){
		System.out.println(incomesReporse);
		List<Income> newList = incomesReporse.getObject().getList();
		// A null list from the response becomes an empty one, so getCount never sees null and an
		// empty month takes the toast path below.
		list= newList != null ? newList : new ArrayList<Income>();
		System.out.println(list);
		if(list!=null){
			myAdapter.notifyDataSetChanged();
			if(list.size()<=0){
				Toast.makeText(getActivity(), datestr+"没有项目结算", 4000).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Handles only the search icon. It posts the request string; tv1 changes only when a Date
		// event later reaches onEvent(Date).
		switch (v.getId()) {
		case R.id.seach_month:
			EventBus.getDefault().post("date");
			break;

		default:
			break;
		}

	}
}
