/*
 * Draws the messages of one conversation, chosen in the constructor by target and chatType (2
 * means group), as sent or received rows. refresh copies the conversation's messages into a
 * snapshot, marks them all read and redraws; its variants then scroll the owning ChatCActivity's
 * list. getView fills the time header, avatar, nick, content and status, and it starts the send of
 * any outgoing message still in CREATE. The send callback only redraws. A long press opens
 * ContextCMenu for request code 3 with the row position, and a tap on a failed row's status icon
 * calls activity.resendMessage.
 */
package com.melnovan.chumenla.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.adapter.base.ViewHolder;
import com.melnovan.chumenla.cactivity.ChatCActivity;
import com.melnovan.chumenla.cactivity.ChatMapCActivity;
import com.melnovan.chumenla.cactivity.ContextCMenu;
import com.melnovan.chumenla.cactivity.GestureImageCPagerActivity;
import com.melnovan.chumenla.cactivity.UserInfoCActivity;
import com.melnovan.chumenla.cactivity.VideoPlayCActivity;
import com.melnovan.chumenla.cutil.AccountUtil;
import com.melnovan.chumenla.cutil.VoicePlayClickListener;
import com.melnovan.chumenla.data.EmojiTypeStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Rows of one chat. Outgoing messages still in CREATE (new, or reset by resendMessage) are sent
// from here once shown.
public class MessageAdapter extends BaseAdapter {
	private final ChatCActivity activity;
	private final EMConversation conversation;
	/**
	 * With 1, getView hides nicks, shows read and delivered labels and disables mentions. Any
	 * other value shows nicks. Only 2 selects a group conversation.
	 */
	private final int chatType;
	/**
	 * Read once from the "userinfo" preferences, defaulting to empty, so a later change of one's
	 * own avatar shows only in a new adapter.
	 */
	private final String myFace;
	/**
	 * When null, each received row uses the sender's "Face" attribute instead.
	 */
	private final String peerFace;
	/**
	 * getCount and getView read this copy, so rows change only when refresh replaces it.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();

	public MessageAdapter(ChatCActivity activity, String target, String myNick, int chatType, String peerFace) {
		this.activity = activity;
		this.chatType = chatType;
		this.peerFace = peerFace;
		conversation = EMChatManager.getInstance().getConversationByType(target, chatType == 2
				? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat);
		myFace = activity.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("Face", "");
	}

	public void refresh(boolean selectLast) {
		messages = new ArrayList<EMMessage>(conversation.getAllMessages());
		// Whatever the open chat shows counts as read.
		conversation.markAllMessagesAsRead();
		notifyDataSetChanged();
		if (selectLast && messages.size() > 0)
			activity.getMessageList().setSelection(messages.size() - 1);
	}

	public void refreshSelectLast() {
		refresh(true);
	}

	public void refreshSeekTo(int position) {
		refresh(false);
		// The position indexes the freshly reloaded snapshot.
		activity.getMessageList().setSelection(position);
	}

	public EMMessage getMessage(int position) {
		return messages.get(position);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Sent and received rows use different layouts; the two view types keep the ListView from
		// reusing one kind of row for the other.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return messages.get(position).direct == EMMessage.Direct.SEND ? 0 : 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EMMessage message = messages.get(position);
		final boolean send = message.direct == EMMessage.Direct.SEND;
		if (convertView == null)
			convertView = LayoutInflater.from(activity).inflate(
					send ? R.layout.row_c_sent_message : R.layout.row_c_received_message, parent, false);
		TextView timeView = ViewHolder.get(convertView, R.id.tv_msg_time);
		ImageView headView = ViewHolder.get(convertView, R.id.iv_userhead);
		TextView nickView = ViewHolder.get(convertView, R.id.tv_nick);
		TextView contentView = ViewHolder.get(convertView, R.id.tv_chatcontent);
		ImageView picView = ViewHolder.get(convertView, R.id.iv_chat_pic);
		TextView ackView = ViewHolder.get(convertView, R.id.tv_ack);
		View statusView = ViewHolder.get(convertView, R.id.iv_msg_status);

		// The time is shown over the first row and wherever five minutes have passed since the
		// previous message.
		if (position == 0 || message.getMsgTime() - messages.get(position - 1).getMsgTime() > 5 * 60 * 1000) {
			// For messages at 10:00, 10:03 and 10:09, the header shows over the first and third
			// rows only: 3 minutes is under the 300000 ms gap, while 6 minutes is over it.
			timeView.setText(DateFormat.format("MM-dd HH:mm", message.getMsgTime()));
			timeView.setVisibility(View.VISIBLE);
		} else {
			timeView.setVisibility(View.GONE);
		}

		final String nick = attribute(message, "NickName");
		// Own rows use myFace; received rows use peerFace when it is set, otherwise the message's
		// own "Face" attribute.
		String face = send ? myFace : peerFace != null ? peerFace : attribute(message, "Face");
		Glide.with(activity).load(face).asBitmap().approximate().dontAnimate().placeholder(R.drawable.user_c_face).into(headView);
		if (!send) {
			nickView.setVisibility(chatType != 1 ? View.VISIBLE : View.GONE);
			nickView.setText(AccountUtil.formatNickName(activity, nickView, nick));
			headView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(activity, UserInfoCActivity.class);
						// The sender id must parse as an integer for the profile page; a
						// non-numeric id makes the tap only log the exception.
						intent.putExtra("PersonID", Integer.parseInt(message.getFrom()));
						activity.startActivity(intent);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			});
			// In a group a long press on a member's face mentions them in the input.
			headView.setOnLongClickListener(chatType == 1 ? null : new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					activity.insertAtMention(nick);
					return true;
				}
			});
		}

		bindContent(message, contentView, picView);

		View.OnLongClickListener menu = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(activity, ContextCMenu.class);
				EMMessage.Type type = message.getType();
				// Menu kind: 1 for text and image, 2 for video, 0 for voice, location and file.
				intent.putExtra("type", type == EMMessage.Type.TXT || type == EMMessage.Type.IMAGE ? 1
						: type == EMMessage.Type.VIDEO ? 2 : 0);
				intent.putExtra("position", position);
				activity.startActivityForResult(intent, 3);
				return true;
			}
		};
		contentView.setOnLongClickListener(menu);
		picView.setOnLongClickListener(menu);

		if (send) {
			// A new message, or one reset for resend, is in CREATE. sendMessage switches it to
			// INPROGRESS at once, so later redraws of the same row do not send it again.
			if (message.status == EMMessage.Status.CREATE)
				sendMessage(message);
			// Only a failed send shows the status icon, and tapping that icon asks the activity to
			// resend this row.
			statusView.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
			statusView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.resendMessage(position);
				}
			});
			// In one-to-one chats the label reads "read" once acked, else "delivered" once
			// delivered, else nothing; in other chats it is always empty.
			ackView.setText(chatType != 1 ? "" : message.isAcked ? activity.getString(R.string.chat_msg_read)
					: message.isDelivered ? activity.getString(R.string.chat_msg_delivered) : "");
		}
		return convertView;
	}

	private void bindContent(final EMMessage message, TextView contentView, ImageView picView) {
		// Every branch starts from this reset because rows are recycled across message kinds.
		// Without it, a voice row could keep an earlier image row's picture or tap action.
		picView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		contentView.setOnClickListener(null);
		picView.setOnClickListener(null);
		switch (message.getType()) {
		case TXT:
			// A sticker carries its package and item in pid/eid; its text is the "(表情)" marker.
			String pid = attribute(message, "pid");
			// attribute gives "" for a missing key, so plain text falls through to the text
			// branch.
			if (!pid.isEmpty()) {
				contentView.setVisibility(View.GONE);
				showPicture(picView, EmojiTypeStore.stickerFile(pid, attribute(message, "eid")).getPath());
				break;
			}
			String text = ((TextMessageBody) message.getBody()).getMessage();
			contentView.setText(AccountUtil.formatNickName(activity, contentView, text));
			break;
		case IMAGE:
			final String image = filePath((FileMessageBody) message.getBody());
			contentView.setVisibility(View.GONE);
			showPicture(picView, image);
			picView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putStringArray("Images", new String[] { image });
					bundle.putInt("position", 0);
					activity.startActivity(new Intent(activity, GestureImageCPagerActivity.class).putExtras(bundle));
				}
			});
			break;
		case VOICE:
			VoiceMessageBody voice = (VoiceMessageBody) message.getBody();
			contentView.setText(activity.getString(R.string.chat_msg_voice, voice.getLength()));
			// The listener gets the local file while it exists, otherwise the remote URL.
			contentView.setOnClickListener(new VoicePlayClickListener(filePath(voice), picView, contentView, voice.getLength(), activity));
			break;
		case VIDEO:
			final VideoMessageBody video = (VideoMessageBody) message.getBody();
			contentView.setText(activity.getString(R.string.chat_msg_video, video.getLength()));
			// The preview comes only from the local thumbnail path.
			showPicture(picView, video.getLocalThumb());
			View.OnClickListener play = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(activity, VideoPlayCActivity.class)
							.putExtra("Video_path", filePath(video)));
				}
			};
			contentView.setOnClickListener(play);
			picView.setOnClickListener(play);
			break;
		case LOCATION:
			final LocationMessageBody location = (LocationMessageBody) message.getBody();
			contentView.setText(activity.getString(R.string.chat_msg_location, location.getAddress()));
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(activity, ChatMapCActivity.class)
							.putExtra("Latitude", location.getLatitude())
							.putExtra("Longitude", location.getLongitude())
							.putExtra("Address", location.getAddress()));
				}
			});
			break;
		case FILE:
			NormalFileMessageBody file = (NormalFileMessageBody) message.getBody();
			// Size in whole kilobytes, rounded down: 2600 bytes shows as 2.
			contentView.setText(activity.getString(R.string.chat_msg_file, file.getFileName(), file.getFileSize() / 1024));
			break;
		}
	}

	private void showPicture(ImageView picView, String path) {
		picView.setVisibility(View.VISIBLE);
		Glide.with(activity).load(path).dontAnimate().dontTransform().placeholder(R.drawable.img_c_placeholder).into(picView);
	}

	// The local file while it is there, otherwise the uploaded copy.
	private static String filePath(FileMessageBody body) {
		// A null local path skips the file check and goes straight to the remote URL.
		return body.getLocalUrl() != null && new File(body.getLocalUrl()).exists() ? body.getLocalUrl() : body.getRemoteUrl();
	}

	private static String attribute(EMMessage message, String key) {
		try {
			// Any failure, such as a missing key, yields "", so callers test with isEmpty rather
			// than for null.
			return message.getStringAttribute(key);
		} catch (Exception e) {
			return "";
		}
	}

	// Sent after the row is drawn; the result redraws the list.
	private void sendMessage(final EMMessage message) {
		// Set on the UI thread before the post, so a redraw that happens before the send starts
		// sees INPROGRESS and does not send again.
		message.status = EMMessage.Status.INPROGRESS;
		activity.getMessageList().post(new Runnable() {
			@Override
			public void run() {
				EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
					@Override
					public void onSuccess() {
						done();
					}

					@Override
					public void onError(int code, String error) {
						done();
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					private void done() {
						// Success and failure both only redraw, and the status icon then follows
						// the message's status. The redraw is moved to the UI thread because
						// adapter changes belong there.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								notifyDataSetChanged();
							}
						});
					}
				});
			}
		});
	}
}
