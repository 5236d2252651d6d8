/*
 * Keeps the items behind a list view. setData, addData, remove and removeItem each end with
 * notifyDataSetChanged so the count, item lookup and rows stay in step. getView forwards to
 * getItemView, which returns convertView unchanged unless a subclass overrides one of the two.
 */
package com.melnovan.chumenla.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items; subclasses draw a row in getView or getItemView.
 */
public class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	/**
	 * The given list is kept, not copied, so addData and the removes also change the caller's
	 * list.
	 */
	private List<T> items;

	public BaseListAdapter(Context context, List<T> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Null becomes an empty list, so getCount and addData never see null.
		this.items = items != null ? items : new ArrayList<T>();
	}

	public List<T> getItems() {
		return items;
	}

	public void setData(List<T> list) {
		items = list != null ? list : new ArrayList<T>();
		notifyDataSetChanged();
	}

	public void addData(List<T> list) {
		if (list != null) {
			items.addAll(list);
		}
		// A null list adds nothing but still triggers a redraw.
		notifyDataSetChanged();
	}

	public void remove(T item) {
		items.remove(item);
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		// Removes by index; an out-of-range position throws before any redraw.
		items.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}

	public View getItemView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
