/*
 * Plain text rows from a list of strings, where each row's root view is itself the TextView.
 */
package com.melnovan.chumenla.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.adapter.base.BaseListAdapter;

import java.util.List;

/**
 * 文字列表（标签、职业、宣言）
 */
public class StringListAdapter extends BaseListAdapter<String> {

	public StringListAdapter(Context context, List<String> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The cast below holds only while listitem_c_string's root view is a TextView.
			convertView = inflater.inflate(R.layout.listitem_c_string, null);
		}
		((TextView) convertView).setText((String) getItem(position));
		return convertView;
	}
}
