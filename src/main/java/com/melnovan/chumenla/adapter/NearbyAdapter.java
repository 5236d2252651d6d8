/*
 * Draws user rows (avatar, nickname, profile line, distance) from the UserCInfo items held by
 * BaseListAdapter, with the nickname's color marking members.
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
import com.melnovan.chumenla.cbean.UserCInfo;
import com.melnovan.chumenla.cutil.AccountUtil;

import java.util.List;

/**
 * 用户列表（在线、谁看过我）
 */
public class NearbyAdapter extends BaseListAdapter<UserCInfo> {

	public NearbyAdapter(Context context, List<UserCInfo> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_c_nearby, null);
		}
		UserCInfo user = (UserCInfo) getItem(position);
		ImageView ivFace = ViewHolder.get(convertView, R.id.iv_face);
		TextView tvNickName = ViewHolder.get(convertView, R.id.tv_nickname);
		TextView tvUserInfor = ViewHolder.get(convertView, R.id.tv_userinfor);
		TextView tvDistance = ViewHolder.get(convertView, R.id.tv_distance);
		// The placeholder face shows until the new avatar loads, so a recycled row does not keep
		// showing the previous user's picture.
		Glide.with(context).load(user.getFace()).asBitmap().approximate().dontAnimate().placeholder(R.drawable.user_c_face).into(ivFace);
		tvNickName.setText(AccountUtil.formatNickName(context, tvNickName, user.getNick()));
		// Any positive VIP level picks the member color, and zero or less the normal color. Both
		// branches set a color, so recycled rows never keep a stale one.
		tvNickName.setTextColor(context.getResources().getColor(
				user.getUserVip() > 0 ? R.color.text_member_color : R.color.main_text_color));
		tvUserInfor.setText(user.getUserInfor());
		// Shows the distance string the item already holds; nothing is computed here.
		tvDistance.setText(user.getDistance());
		return convertView;
	}
}
