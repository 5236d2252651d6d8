/*
 * Fills BaseListAdapter's getItemView with one row per PoiItem, writing the title and an address
 * line. The layout's choose mark is always hidden in these rows.
 */
package com.melnovan.chumenla.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.adapter.base.BaseListAdapter;
import com.melnovan.chumenla.adapter.base.ViewHolder;

import java.util.List;

// Keyword search hits of the location picker: name and address.
public class PoiListAdapter extends BaseListAdapter<PoiItem> {

	public PoiListAdapter(Context context, List<PoiItem> list) {
		super(context, list);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_c_location_item, parent, false);
		// The address line is the city name followed directly by the snippet, with no separator.
		PoiItem item = (PoiItem) getItem(position);
		((TextView) ViewHolder.get(convertView, R.id.tv_location)).setText(item.getTitle());
		((TextView) ViewHolder.get(convertView, R.id.tv_detail_adr)).setText(item.getCityName() + item.getSnippet());
		// Hidden on every bind, so recycled rows never show it.
		ViewHolder.get(convertView, R.id.iv_choose).setVisibility(View.GONE);
		return convertView;
	}
}
