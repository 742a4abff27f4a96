/*
 * Base for list adapters backed by a caller-supplied List: count, item and id come straight from
 * the list, and each row view comes from the subclass's bindView.
 */
package com.pj.medical.patient.chat.adapter.base;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** 列表适配器基类：持有数据 list，子类在 bindView 中给出每行的视图 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected List<T> list;
	protected Context mContext;
	protected LayoutInflater mInflater;

	public BaseListAdapter(Context context, List<T> list) {
		this.mContext = context;
		// Kept by reference, so add writes into the caller's own list.
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	/** 在末尾加一条并刷新 */
	public void add(T item) {
		list.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items are inserted before
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	public abstract View bindView(int position, View convertView, ViewGroup parent);
}
