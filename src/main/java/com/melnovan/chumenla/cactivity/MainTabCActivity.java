/*
 * Hosts four tabs, each an activity, and links them to the chat SDK. onCreate builds the tabs,
 * registers a connection listener, logs in if not already connected, and counts unread messages.
 * While this screen is visible, new-message events go through refreshConversation. That method
 * lets the conversation tab update itself or, if that tab has no live instance, refreshes the
 * badge directly. The static instance lets other screens call loginChat and updateUnreadBadge.
 * Connection state is shown through the conversation tab's errorLayout.
 */
package com.melnovan.chumenla.cactivity;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.cutil.CommonUtils;

/**
 * 主界面：动态、附近、消息、我的四个标签；登录聊天服务，显示未读消息数
 */
public class MainTabCActivity extends TabActivity implements EMEventListener {

	/**
	 * Cleared in onDestroy only if it still points to this object, so an older instance being
	 * destroyed cannot clear a newer one.
	 */
	private static MainTabCActivity instance;
	private TabHost tabHost;
	private TextView unreadBadge;
	private ChatConnectionListener connectionListener = new ChatConnectionListener();

	public static MainTabCActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first: the conversation tab calls updateUnreadBadge while it is created.
		instance = this;
		setContentView(R.layout.activity_c_main_tab);
		tabHost = getTabHost();
		addTab("dynamic", R.string.tab_dynamic, ShowDynamicCFragmentActivity.class);
		// The nearby tab is index 1 because it is added second, and the click check depends on
		// that order.
		addTab("nearby", R.string.tab_nearby, NearbyCActivity.class).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the open nearby tab again scrolls its list to the top and reloads it.
				if (tabHost.getCurrentTab() == 1 && NearbyCActivity.getInstance() != null) {
					NearbyCActivity.getInstance().resetListPosition();
				} else {
					tabHost.setCurrentTab(1);
				}
			}
		});
		// The unread badge lives inside the conversation tab's indicator view.
		unreadBadge = (TextView) addTab("conversation", R.string.tab_conversation, ConversationCActivity.class)
				.findViewById(R.id.tv_unread_count);
		addTab("me", R.string.tab_me, MyInfoCActivity.class);
		EMChatManager.getInstance().addConnectionListener(connectionListener);
		// Login is skipped when the SDK is already connected.
		if (!EMChatManager.getInstance().isConnected()) {
			loginChat(false, this);
		}
		updateUnreadBadge();
	}

	private View addTab(String tag, int label, Class<?> cls) {
		View indicator = LayoutInflater.from(this).inflate(R.layout.view_c_tab_indicator, tabHost.getTabWidget(), false);
		((TextView) indicator.findViewById(R.id.tv_tab_title)).setText(label);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(new Intent(this, cls)));
		return indicator;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// New-message events reach this activity only between onResume and onStop.
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
		// Recounted on resume, because messages may have been read on another screen.
		updateUnreadBadge();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// Only EventNewMessage is registered, so the data is always an EMMessage.
		refreshConversation((EMMessage) event.getData());
	}

	/**
	 * A new message arrived outside its chat screen: moves its conversation up and updates the badge.
	 */
	public void refreshConversation(final EMMessage message) {
		// Posted to the UI thread because it touches views, so callers may call it from any
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ConversationCActivity conversations = ConversationCActivity.getInstance();
				if (conversations != null) {
					// A one-to-one chat is keyed by the sender. Any other chat type is keyed by
					// the message's recipient.
					conversations.updateConversation(message.getChatType() == EMMessage.ChatType.Chat
							? message.getFrom() : message.getTo(), true);
				} else {
					updateUnreadBadge();
				}
			}
		});
	}

	public void updateUnreadBadge() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int count = 0;
				// Sums unread messages across all conversations. For example, 60 + 50 = 110 shows
				// "99+", and 0 hides the badge.
				for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
					count += conversation.getUnreadMsgCount();
				}
				unreadBadge.setText(count > 99 ? "99+" : "" + count);
				unreadBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Logs in to the chat server with the stored account; with showTip a progress dialog is shown
	 * and a failure is reported.
	 */
	public void loginChat(final boolean showTip, final Context context) {
		SharedPreferences prefs = getSharedPreferences("userinfo", MODE_PRIVATE);
		final Dialog dialog = showTip ? CommonUtils.showProgressDialog(context, R.string.being_login, false) : null;
		// The chat account is the numeric UserID from the "userinfo" preferences. If it is
		// missing, the login is attempted as "0" with an empty secret.
		EMChatManager.getInstance().login(prefs.getInt("UserID", 0) + "", prefs.getString("UserSecret", ""), new EMCallBack() {
			@Override
			public void onSuccess() {
				// Conversations are loaded into memory before the UI refresh, so the list and
				// counts reflect them.
				EMChatManager.getInstance().loadAllConversations();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CommonUtils.dismissDialog(dialog);
						if (ConversationCActivity.getInstance() != null) {
							ConversationCActivity.getInstance().loadConversations();
						} else {
							updateUnreadBadge();
						}
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CommonUtils.dismissDialog(dialog);
						// A login without showTip fails silently; only the dialog dismissal runs.
						if (showTip) {
							CommonUtils.showToast(context, R.string.chat_connect_error);
						}
					}
				});
			}
		});
	}

	private void showConnectionError(final boolean show) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ConversationCActivity conversations = ConversationCActivity.getInstance();
				// errorLayout is checked because the conversation tab may not have built its views
				// yet.
				if (conversations != null && conversations.errorLayout != null) {
					conversations.errorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	private class ChatConnectionListener implements ConnectionListener {
		@Override
		public void onConnected() {
			showConnectionError(false);
		}

		@Override
		public void onReConnected() {
			showConnectionError(false);
		}

		@Override
		public void onReConnecting() {
		}

		@Override
		public void onConnecting(String message) {
		}

		@Override
		public void onDisConnected(String error) {
			// A conflict is handled by BaseCActivity, which logs out.
			if (error == null || !error.contains("conflict")) {
				showConnectionError(true);
			}
		}
	}
}
