/*
 * Lists chat partners as rows of avatar, name, last message, time and unread count, reading each
 * row's conversation from EMChatManager at draw time. Two lists are kept: all, set by setData, and
 * shown, which getCount, getItem and getView read. setData points both at the same list, while the
 * filter replaces shown with a new list of matches taken from all. removeItem removes from both,
 * so a filtered list stays in step with the full one.
 */
package com.melnovan.chumenla.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.adapter.base.ViewHolder;
import com.melnovan.chumenla.cbean.UserCInfo;
import com.melnovan.chumenla.cutil.AccountUtil;

import java.util.ArrayList;
import java.util.List;

// Chat partners with their last message and unread count; the filter matches nick or user name.
public class ConversationAdapter extends BaseAdapter implements Filterable {
	private final Context context;
	/**
	 * Same object as shown until a filter result arrives; from then on shown is a separate list.
	 */
	private List<UserCInfo> all;
	private List<UserCInfo> shown;

	public ConversationAdapter(Context context, List<UserCInfo> list) {
		this.context = context;
		setData(list);
	}

	public void setData(List<UserCInfo> list) {
		// A null list becomes an empty one, so getCount never works on null.
		all = list != null ? list : new ArrayList<UserCInfo>();
		shown = all;
		notifyDataSetChanged();
	}

	public void removeItem(UserCInfo item) {
		all.remove(item);
		// Before any filter, all and shown are the same list; after one, this takes the item out
		// of the filtered list as well.
		shown.remove(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.list_c_conversation_item, parent, false);
		UserCInfo user = shown.get(position);
		ImageView avatarView = ViewHolder.get(convertView, R.id.iv_avatar);
		TextView nameView = ViewHolder.get(convertView, R.id.tv_name);
		TextView messageView = ViewHolder.get(convertView, R.id.tv_message);
		TextView timeView = ViewHolder.get(convertView, R.id.tv_time);
		TextView unreadView = ViewHolder.get(convertView, R.id.tv_unread);

		Glide.with(context).load(user.getFace()).asBitmap().approximate().dontAnimate().placeholder(R.drawable.user_c_face).into(avatarView);
		nameView.setText(AccountUtil.formatNickName(context, nameView,
				user.getNick() != null ? user.getNick() : user.getUsername()));
		// A group row looks up its conversation under the same user name, but as a group
		// conversation.
		EMConversation conversation = EMChatManager.getInstance().getConversationByType(user.getUsername(),
				user.getIsGroup() ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat);
		EMMessage last = conversation.getLastMessage();
		if (last != null) {
			// A non-text message shows a digest from chat_msg_digest, indexed by the message
			// type's ordinal, so that array's order must follow EMMessage.Type's declaration
			// order.
			messageView.setText(last.getType() == EMMessage.Type.TXT
					? AccountUtil.formatNickName(context, messageView, ((TextMessageBody) last.getBody()).getMessage())
					: context.getResources().getStringArray(R.array.chat_msg_digest)[last.getType().ordinal()]);
			// Month-day and 24-hour time, with no year.
			timeView.setText(DateFormat.format("MM-dd HH:mm", last.getMsgTime()));
		} else {
			messageView.setText("");
			timeView.setText("");
		}
		// The count is written even when it is zero, but the view is then hidden.
		int unread = conversation.getUnreadMsgCount();
		unreadView.setText(String.valueOf(unread));
		unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence query) {
				List<UserCInfo> found = new ArrayList<UserCInfo>();
				for (UserCInfo user : all) {
					// The searched text is the nick (or nothing) plus a space plus the user name,
					// lowercased; for example nick "Lan" and user name "1024" give "lan 1024",
					// which contains both "an" and "1024".
					String name = (user.getNick() != null ? user.getNick() : "") + " " + user.getUsername();
					if (name.toLowerCase().contains(query))
						found.add(user);
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence query, FilterResults results) {
				// From here on, getCount and getView read the filtered list until setData points
				// shown back at the full one.
				shown = (List<UserCInfo>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
