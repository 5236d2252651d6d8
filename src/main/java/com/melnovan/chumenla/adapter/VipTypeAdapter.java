/*
 * Rows of membership plans drawn through getItemView, each showing title, summary, price and a
 * picture from a VIPTypeCInfo.
 */
package com.melnovan.chumenla.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.adapter.base.BaseListAdapter;
import com.melnovan.chumenla.adapter.base.ViewHolder;
import com.melnovan.chumenla.cbean.VIPTypeCInfo;

import java.util.List;

/**
 * 会员套餐列表
 */
public class VipTypeAdapter extends BaseListAdapter<VIPTypeCInfo> {

	public VipTypeAdapter(Context context, List<VIPTypeCInfo> list) {
		super(context, list);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_c_vip_type, parent, false);
		}
		// Reads the typed list directly, which gives the same item as getItem without the cast;
		// the price is shown as the string the item holds.
		VIPTypeCInfo vip = getItems().get(position);
		((TextView) ViewHolder.get(convertView, R.id.tv_vip_title)).setText(vip.getVipTitle());
		((TextView) ViewHolder.get(convertView, R.id.tv_vip_summary)).setText(vip.getVipSummary());
		((TextView) ViewHolder.get(convertView, R.id.tv_vip_price)).setText(vip.getVipPrice());
		Glide.with(context).load(vip.getVipPic()).into((ImageView) ViewHolder.get(convertView, R.id.iv_vip_pic));
		return convertView;
	}
}
