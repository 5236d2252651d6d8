/*
 * Runs a single or group chat screen: it loads the conversation from the chat SDK, shows it
 * through MessageAdapter in a pull-to-load list, and turns typed text, emoticons, held-to-record
 * voice, camera shots, album images, videos, files and locations into outgoing EMMessage objects
 * added to that conversation. For single chats it also asks ServerApi whether chatting is allowed,
 * and it shows accept or refuse controls whose choice goes back to the server through
 * MeetActionTask. SDK listeners are registered in onResume and loadConversation and removed in
 * onStop and onDestroy. Results from child screens come back through onActivityResult, keyed by
 * request codes this class chooses. The static instance and ConversationCActivity calls let other
 * screens see which chat is open and whether its unread state changed.
 */
package com.melnovan.chumenla.cactivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.adapter.MessageAdapter;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.ChatSingleCActivityInfo;
import com.melnovan.chumenla.cbean.EmojiTypeCInfo;
import com.melnovan.chumenla.cbean.EmoticonCBean;
import com.melnovan.chumenla.cbean.PicCInfo;
import com.melnovan.chumenla.cbean.UserMeetCReply;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.capplication.AppPaths;
import com.melnovan.chumenla.capplication.SettingKeys;
import com.melnovan.chumenla.cservice.MusicPlayCService;
import com.melnovan.chumenla.cutil.AccountUtil;
import com.melnovan.chumenla.cutil.VoicePlayClickListener;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cutil.FileCopier;
import com.melnovan.chumenla.cutil.SmileUtils;
import com.melnovan.chumenla.cutil.UrlUtils;
import com.melnovan.chumenla.cview.DropdownListView;
import com.melnovan.chumenla.cview.ResizeLayout;
import com.melnovan.chumenla.cview.popup.ActionPopup;
import com.melnovan.chumenla.cview.emoji.AutoHeightLayout;
import com.melnovan.chumenla.cview.emoji.EmoticonBuilder;
import com.melnovan.chumenla.cview.emoji.EmoticonsIndicatorView;
import com.melnovan.chumenla.cview.emoji.EmoticonsPageView;
import com.melnovan.chumenla.cview.emoji.EmoticonsToolBarView;
import com.melnovan.chumenla.cview.emoji.listener.EmoticonViewListener;
import com.melnovan.chumenla.manager.ChatSessionManager;
import com.melnovan.chumenla.data.EmojiTypeStore;
import com.easemob.EMChatRoomChangeListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.GroupReomveListener;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.VoiceRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click handler for the input panel buttons, the pull-to-refresh listener
 * of messageList and the SDK event listener, so all three roles share the fields below and all run
 * on the UI thread except onEvent, which posts its UI work back with runOnUiThread.
 */
@SuppressLint({ "NewApi", "HandlerLeak", "ClickableViewAccessibility", "Wakelock", "InflateParams" })
public class ChatCActivity extends BaseCActivity implements OnClickListener,
		DropdownListView.DropdownRefreshListener, EMEventListener {

	// Copying an image message stores "EASEMOBIMG" plus its local path here, and request code 11
	// reads the same prefix back to resend that image, so both sides must keep the prefix
	// identical.
	private ClipboardManager clipboard;
	private InputMethodManager manager;

	private ImageView micImage;
	private ImageView toolbarLeft;
	private TextView toolbarTitle;
	private ImageView toolbarRight;
	private ImageView newEmojiDot;
	private ImageView chatBgView;
	
	// The list scrolls oldest to newest; onRefresh loads older pages when it is pulled down at the
	// top, and onEvent reads its last visible position to choose how to refresh.
	private DropdownListView messageList;
	private TextView recordingHint;
	// Set in initData and cleared in onDestroy, so outside code sees null whenever no chat screen
	// is alive; if two are alive, it holds the one created last.
	public static ChatCActivity instance = null;
	// The SDK id of the other user or of the group, taken from the "userId" or "groupId" extra;
	// every conversation lookup, receipt and listener check compares against it.
	private String chatTargetId;
	private EMConversation conversation;
	private EditText inputEditText;
	private View recordingContainer;
	// VoiceRecorder posts messages to this handler while recording, and msg.what picks one of the
	// 14 microphone frames; a value of 14 or a negative one is ignored, so the image keeps its
	// previous frame.
	private Handler micHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 切换话筒动画图片
			if (msg.what >= 0 && msg.what < 14) {
				micImage.setImageDrawable(micImages[msg.what]);
			}
		}
	};
	private Button moreButton;
	private GroupChangeListener groupListener;
	private EMChatRoomChangeListener chatRoomListener;
	private View buttonSetModeKeyboard;
	private View buttonSetModeVoice;
	private View buttonSend;
	private View buttonPressToSpeak;
	private RelativeLayout editTextLayout;
	private RelativeLayout emoticonsLayout;
	private ImageView emoticonsIcon;
	private ImageView keyboardIcon;
	private TextView talkButtonText;
	private LinearLayout faceContainer;
	private LinearLayout buttonContainer;
	private VoiceRecorder voiceRecorder;
	private MessageAdapter chatAdapter;
	// Set by takePicture before the camera starts and read back when request code 18 returns,
	// since the camera writes to this path instead of returning the image in the result intent.
	private File cameraFile;

	// Delay in milliseconds before onRefresh reads older messages from the database.
	private static int refreshDelay = 100;
	// Number of older messages read per page; onRefresh treats a page shorter than this as the
	// last one.
	private final int pageSize = 20;
	// Guards onRefresh so a second pull during a pending load only ends the refresh animation
	// instead of reading the same page twice.
	private boolean loadingMore;
	// Becomes true when the conversation had unread messages on open, when a message is deleted,
	// and it is passed to ConversationCActivity.updateConversation when the screen is left with
	// the toolbar or back key.
	private boolean hasUnread = false;

	private LinearLayout coverPanel;
	private LinearLayout cannotChatLayout;
	private LinearLayout chatBottom;
	private TextView cannotDesView;
	private TextView acceptView;
	private TextView refuseView;
	private TextView reportTipView;
	private ActionPopup popupMenu;
	private android.view.View.OnClickListener menuClickListener;

	// A screen-dim wake lock held only while the record button is pressed; every path that ends
	// recording (release, start failure, onPause) releases it when held.
	private PowerManager.WakeLock wakeLock;
	public String sharedText;
	private SharedPreferences userPrefs;
	private int userId;
	private int midId;
	private String nickName;
	private String face;
	// Parsed from chatTargetId for single chats and left at 0 when that id is not a number; it is
	// sent to the server and to the profile and report screens.
	private int personId;
	private UserMeetCReply meetReply;
	// Must be set before MeetActionTask runs, because sendMeetAction reads this field rather than
	// its parameters: 1 when accept was tapped, -1 for refuse or refuse-and-report.
	private int meetAction;
	// Holds only the VIP dialog, so its custom buttons can dismiss it; the other dialogs are
	// dismissed through the DialogInterface they receive.
	private Dialog dialog;
	private CxrRequestInfo<String> sendTextResult;
	// Filled by LoadChatInfoTask on a background thread and read by the accept click and dialogs,
	// so those handlers assume the task has already finished at least once.
	private ChatSingleCActivityInfo chatInfo;
	private CxrRequestInfo<ChatSingleCActivityInfo> chatInfoResult;
	private ProgressDialog progressDialog;
	private CxrRequestInfo<UserMeetCReply> meetResult;
	private SharedPreferences settingPrefs;
	private AutoHeightLayout autoHeightLayout;
	// The emoji marker from the server; it is compared with the saved NEW_EMOJI setting to show
	// the new-emoji dot, and saved once the emoticon panel is opened.
	private int newEmojiFlag = 0;

	private EmoticonsPageView emoticonsPageView;
	private EmoticonsIndicatorView indicatorView;
	private EmoticonsToolBarView toolBarView;
	// 表示聊天类型：1为单聊/2为群聊/3为聊天室
	private int chatType;
	private int groupId;

	// Reacts to the current user being removed from a group or to the group being deleted; both
	// callbacks may come from an SDK thread, so the toast, finish and conversation removal are
	// posted to the UI thread.
	class GroupChangeListener extends GroupReomveListener {

		@Override
		public void onUserRemoved(final String groupId, String groupName) {
			// Events for other groups are ignored, so one screen never closes because of a group
			// it is not showing.
			if (chatTargetId.equals(groupId)) {
				runOnUiThread(new Runnable() {
					public void run() {
						CommonUtils.showToast(mContext,
								R.string.you_are_removed_from_group);
						if (chatTargetId.equals(groupId))
							finish();
						
						// The conversation is removed from the list screen as well, so the deleted
						// group does not stay listed after this screen closes.
						if (ConversationCActivity.getInstance() != null)
							ConversationCActivity.getInstance().removeConversation(groupId);
					}
				});
			}
		}

		@Override
		public void onGroupDestroy(final String groupId, String groupName) {
			// 群组解散正好在此页面，提示群组被解散，并finish此页面
			if (chatTargetId.equals(groupId)) {
				runOnUiThread(new Runnable() {
					public void run() {
						CommonUtils.showToast(mContext,
								R.string.the_current_group_is_deleted);
						if (chatTargetId.equals(groupId))
							finish();

						if (ConversationCActivity.getInstance() != null)
							ConversationCActivity.getInstance().removeConversation(groupId);
					}
				});
			}
		}
	}

	// The order matters: preferences and chatType are read first, initViews creates the views,
	// loadEmoticonBuilder needs the emoticon views, initData needs the views and chatType, and
	// setupListeners attaches to views created in initViews.
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_chat);

		userPrefs = getSharedPreferences("userinfo", MODE_PRIVATE);
		userId = userPrefs.getInt("UserID", 0);
		nickName = userPrefs.getString("NickName", "");
		face = userPrefs.getString("Face", "");

		settingPrefs = getSharedPreferences("shared_key_setting", MODE_PRIVATE);
		
		chatType = getIntent().getIntExtra("chatType", 1);
		groupId = getIntent().getIntExtra("GroupId", 0);
		midId = userPrefs.getInt("MID", 0);
		initViews();

		loadEmoticonBuilder();

		initData();

		setupListeners();
	}
	
	// Attaches listeners to the keyboard-resize layout, the emoticon pager, indicator and toolbar,
	// and the accept and refuse buttons, and builds a click listener for the popup menu items.
	private void setupListeners() {
		// Both menu items first dismiss the popup and then send a refuse through MeetActionTask;
		// the report item also opens ReportUserCActivity for personId without waiting for the
		// refusal to finish.
		menuClickListener = new OnClickListener() {
			public void onClick(View view) {
				
				if (popupMenu != null)
					popupMenu.dismiss();
				
				switch (view.getId()) {
				case R.id.ll_refuse:
					meetAction = -1;
					new MeetActionTask().execute();
					break;
				
				case R.id.ll_refuse_and_report:
					meetAction = -1;
					new MeetActionTask().execute();
					
					Intent intent = new Intent(mContext, ReportUserCActivity.class);
					intent.putExtra("PersonID", personId);
					startActivity(intent);
					break;
				}
			}
		};
		
		// Keeps the emoticon panel as tall as the soft keyboard, so switching between keyboard and
		// emoticons does not move the input bar.
		autoHeightLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			
			@Override
			public void onSoftKeyboardShown(final int viewHeight) {
				// The height update is posted to run on the view's queue, after the current resize
				// callback returns.
				autoHeightLayout.post(new Runnable() {
					@Override
					public void run() {
						autoHeightLayout.setAutoViewHeight(viewHeight);
					}
				});
			}
			
			@Override
			public void onSoftKeyboardHidden(int viewHeight) {
				// When the keyboard closes while the emoticon icon is visible, the emoticon panel
				// is not the active input, so the auto view is hidden rather than left as an empty
				// gap.
				if (emoticonsIcon.getVisibility() == View.VISIBLE) {
					autoHeightLayout.hideAutoView();
				}
			}
			
			@Override
			public void onSoftKeyboardHeightChanged(final int viewHeight) {
				autoHeightLayout.post(new Runnable() {
					@Override
					public void run() {
						autoHeightLayout.setAutoViewHeight(viewHeight);
					}
				});
			}
		});
		
		// Forwards paging events from the emoticon pager to the dot indicator so the selected dot
		// follows the page.
		emoticonsPageView.setOnIndicatorListener(new EmoticonsPageView.IndicatorListener() {
			@Override
			public void onIndicatorInit(int direction) {
				indicatorView.initIndicator(direction);
			}
			
			@Override
			public void onIndicatorCountChanged(int pageSize) {
				indicatorView.setIndicatorCount(pageSize);
			}
			
			@Override
			public void onIndicatorSelected(int cur) {
				indicatorView.selectIndicator(cur);
			}
			
			@Override
			public void onIndicatorMoved(int cur_pos, int next_pos) {
				indicatorView.moveIndicator(cur_pos, next_pos);
			}
		});
		
		// Each emoticon tap first focuses the input field, then acts by event type: 1 is a delete
		// key, 2 sends a sticker message at once, and any other type inserts a SmileUtils text
		// code at the cursor.
		emoticonsPageView.setIViewListener(new EmoticonViewListener() {
			@Override
			public void onItemClick(final EmoticonCBean bean) {
				if (inputEditText != null) {
					inputEditText.setFocusable(true);
					inputEditText.setFocusableInTouchMode(true);
					inputEditText.requestFocus();
					if (bean.getEventType() == 1L) {
						// Delete on an empty field does nothing.
						if (!TextUtils.isEmpty(inputEditText.getText())) {
							int action = KeyEvent.ACTION_DOWN;
							int code = KeyEvent.KEYCODE_DEL;
							// Example: text "ok[x]" with the cursor at 5 gives body "ok[x]" and
							// endIndex 2; if "[x]" is a SmileUtils key, the whole span 2 to 5 is
							// removed in one step, otherwise a single delete key event removes one
							// character.
							int selectionStart = inputEditText.getSelectionStart();
							if (selectionStart > 0) {
								String body = inputEditText.getText().toString().substring(0, selectionStart);
								int endIndex = body.lastIndexOf("[");
								if (body.endsWith("]") && endIndex != -1) {
									String emojiStr = body.substring(endIndex, selectionStart);
									if (SmileUtils.containsKey(emojiStr)) {
										inputEditText.getEditableText().delete(endIndex, selectionStart);
									} else {
										// A synthetic KEYCODE_DEL down event makes the EditText
										// delete one character before the cursor, the same as a
										// hardware delete key.
										KeyEvent event = new KeyEvent(0, 0, action, code, 0, 0, 0, 0, 6);
										inputEditText.dispatchKeyEvent(event);
									}
								} else {
									KeyEvent event = new KeyEvent(0, 0, action, code, 0, 0, 0, 0, 6);
									inputEditText.dispatchKeyEvent(event);
								}
							}
						}
					} else if (bean.getEventType() == 2L) {

						
						// The sticker is sent as a text message whose package id and emoticon name
						// ride in the pid and eid attributes, so receivers can rebuild the sticker
						// from those rather than from the text.
						sendEmojiMessage("(\u8868\u60c5)", bean.getmPkgId()+"", bean.getmName());
						
						// With storage permission, the saved list of emoticon packages is
						// reordered; if it is denied, the message is still sent and only the
						// reordering is skipped.
						com.mylhyl.acp.Acp.getInstance(mContext).request(
								new com.mylhyl.acp.AcpOptions.Builder().setPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }).setDeniedMessage(
										mContext.getString(R.string.denied_msg_storage)).setRationalMessage(
										mContext.getString(R.string.ration_msg_storage)).build(),
								new com.mylhyl.acp.AcpListener() {
									@Override
									public void onGranted() {
										// Moves the used package to the front of the saved list,
										// for example [A, B, C] with C tapped becomes [C, A, B];
										// if the package is not in the list nothing is saved.
										List<EmojiTypeCInfo> list = EmojiTypeStore.loadEmojiTypes();
										int pos = -1;
										for (int i=0; i<list.size(); i++) {
											if (list.get(i).getPackID() == bean.getmPkgId()) {
												pos = i;
												break;
											}
										}
										if (pos != -1) {
											EmojiTypeCInfo info = list.remove(pos);
											list.add(0, info);
											EmojiTypeStore.save(mContext, EmojiTypeStore.serialize(list));
										}
									}
									
									@Override
									public void onDenied(List<String> permission) {
									}
								});
						
					} else {
						// The emoticon name is used as the name of a public static String field on
						// SmileUtils, and that field's value is the code inserted; a name with no
						// such field only prints a stack trace.
						try {
							Class<?> forName = Class.forName("com.melnovan.chumenla.cutil.SmileUtils");
							Field field = forName.getField(bean.getmName());
							int index = inputEditText.getSelectionStart();
							Editable editable = inputEditText.getEditableText();
							// A cursor at the end, or a negative one when there is no selection,
							// falls back to appending, since insert needs an index inside the
							// text.
							if (index < 0 || index >= editable.length()) {
								editable.append((String) field.get(null));
							} else {
								editable.insert(index, (String) field.get(null));
							}
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			@Override
			public void onPageChanged(int pos) {
				toolBarView.setToolBtnSelect(pos);
			}
		
		});
		
		// Tapping a toolbar icon jumps the pager to that package's page; onPageChanged above
		// updates the toolbar in the other direction.
		toolBarView.setOnToolBarItemClickListener(new EmoticonsToolBarView.OnToolBarItemClickListener() {
			@Override
			public void onToolBarItemClick(int position) {
				emoticonsPageView.setPageSelect(position);
			}
		});
		
		// The accept tap only sets meetAction and opens a dialog chosen by chatInfo.getType();
		// MeetActionTask runs only when the accept dialog is confirmed, while the other two
		// dialogs send the user to another screen.
		acceptView.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				meetAction = 1;
				if (chatInfo.getType() == 1)
					showCertificateDialog();
				else if (chatInfo.getType() == 2)
					showVipDialog();
				else
					showAcceptDialog();
			}
		});
		
		// Refuse always goes through a confirmation dialog that then runs MeetActionTask with
		// meetAction -1.
		refuseView.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				meetAction = -1;
				showRefuseDialog();
			}
		});
	}
	
	// Rebuilds the emoticon pages before jumping, so a page added since the last build can be
	// selected.
	public void selectEmoticonPage(int pos) {
		loadEmoticonBuilder();

		emoticonsPageView.showPage(pos, true);
		emoticonsPageView.setPageSelect(pos);
	}
	
	// Creates the EmoticonBuilder and gives it to both the pager and the toolbar so they share one
	// set of packages; onDenied calls onGranted, so the builder is created whether or not storage
	// access is granted.
	private void loadEmoticonBuilder() {
		com.mylhyl.acp.Acp.getInstance(mContext).request(
				new com.mylhyl.acp.AcpOptions.Builder().setPermissions(new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE})
						.setDeniedMessage(mContext.getString(R.string.denied_msg_storage))
						.setRationalMessage(mContext.getString(R.string.ration_msg_storage)).build(),
				new com.mylhyl.acp.AcpListener() {
					@Override
					public void onGranted() {
						EmoticonBuilder builder = CommonUtils.createEmoticonBuilder(mContext);
						emoticonsPageView.setBuilder(builder);
						toolBarView.setBuilder(builder);
					}

					@Override
					public void onDenied(List<String> permission) {
						onGranted();
					}
				});
	}
	
	// Looks up every view used by the class, sets the toolbar, the emoticon panel and the record
	// button, and watches the input text to swap the more button for the send button.
	protected void initViews() {
		toolbarLeft = (ImageView) findViewById(R.id.toolbar_iv_left);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		toolbarRight = (ImageView) findViewById(R.id.toolbar_iv_right);
		toolbarRight.setImageResource(R.drawable.ico_c_more);
		toolbarRight.setVisibility(View.VISIBLE);
		toolbarLeft.setVisibility(View.VISIBLE);
		// The title is the nickname passed in the starting intent, formatted by AccountUtil, not a
		// value read from the server.
		toolbarTitle.setText(AccountUtil.formatNickName(mContext, toolbarTitle, getIntent().getStringExtra("NickName")));
		reportTipView = (TextView) findViewById(R.id.tv_chat_report_tip);
		
		newEmojiDot = (ImageView) findViewById(R.id.iv_emotions_new);

		chatBgView = (ImageView) findViewById(R.id.iv_chat_bg);
		
		// Before closing, the list screen is told about this chat's unread state, the same as the
		// back key path in onKeyDown.
		toolbarLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ConversationCActivity.getInstance() != null) {
					ConversationCActivity.getInstance().updateConversation(chatTargetId, hasUnread);
				}
				finish();
			}
		});
		
		toolbarRight.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(mContext, UserInfoCActivity.class);
				intent.putExtra("PersonID", personId);
				intent.putExtra("IsFromCvs", true);
				startActivity(intent);
			}
		});

		recordingContainer = findViewById(R.id.recording_container);
		micImage = (ImageView) findViewById(R.id.mic_image);
		recordingHint = (TextView) findViewById(R.id.recording_hint);
		messageList = (DropdownListView) findViewById(R.id.list);
		messageList.setOnRefreshListenerHead(this);
		inputEditText = (EditText) findViewById(R.id.et_sendmessage);
		buttonSetModeKeyboard = findViewById(R.id.btn_set_mode_keyboard);

		editTextLayout = (RelativeLayout) findViewById(R.id.edittext_layout);
		coverPanel = (LinearLayout) findViewById(R.id.ll_cover_panel);
		cannotChatLayout = (LinearLayout) findViewById(R.id.ll_cannot_chat);
		chatBottom = (LinearLayout) findViewById(R.id.ll_chat_bottom);
		cannotDesView = (TextView) findViewById(R.id.tv_cannot_des);
		acceptView = (TextView) findViewById(R.id.tv_contact_accept);
		refuseView = (TextView) findViewById(R.id.tv_contact_refuse);
		buttonSetModeVoice = findViewById(R.id.btn_set_mode_voice);

		buttonSend = findViewById(R.id.btn_send);
		buttonPressToSpeak = findViewById(R.id.btn_press_to_speak);
		talkButtonText = (TextView) findViewById(R.id.tv_btntalk);

		faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		buttonContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
		emoticonsIcon = (ImageView) findViewById(R.id.iv_emoticons);
		keyboardIcon = (ImageView) findViewById(R.id.iv_keyboard);
		emoticonsLayout = (RelativeLayout) findViewById(R.id.rl_emoticons);
		moreButton = (Button) findViewById(R.id.btn_more);
		
		emoticonsIcon.setVisibility(View.VISIBLE);
		keyboardIcon.setVisibility(View.INVISIBLE);

		autoHeightLayout = (AutoHeightLayout) findViewById(R.id.aht_chat);
		// faceContainer is the view AutoHeightLayout shows, hides and resizes as the emoticon
		// panel.
		autoHeightLayout.setAutoHeightLayoutView(faceContainer);

		emoticonsPageView = (EmoticonsPageView) this.findViewById(R.id.view_epv);
		indicatorView = (EmoticonsIndicatorView) this.findViewById(R.id.view_eiv);
		toolBarView = (EmoticonsToolBarView) this.findViewById(R.id.view_etv);
		
        // An extra tool button is inflated and added to the emoticon toolbar; it opens
        // ShowEmojiCActivity instead of selecting a page.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toolView = inflater.inflate(R.layout.view_c_toolbtn_right, null);
        toolView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShowEmojiCActivity.class);
				startActivity(intent);
			}
		});
        toolBarView.addToolView(toolView, true);

		// Fourteen frames, matching the range 0 to 13 checked in micHandler.
		micImages = new Drawable[] {
				getResources().getDrawable(R.drawable.record_c_animate_01),
				getResources().getDrawable(R.drawable.record_c_animate_02),
				getResources().getDrawable(R.drawable.record_c_animate_03),
				getResources().getDrawable(R.drawable.record_c_animate_04),
				getResources().getDrawable(R.drawable.record_c_animate_05),
				getResources().getDrawable(R.drawable.record_c_animate_06),
				getResources().getDrawable(R.drawable.record_c_animate_07),
				getResources().getDrawable(R.drawable.record_c_animate_08),
				getResources().getDrawable(R.drawable.record_c_animate_09),
				getResources().getDrawable(R.drawable.record_c_animate_10),
				getResources().getDrawable(R.drawable.record_c_animate_11),
				getResources().getDrawable(R.drawable.record_c_animate_12),
				getResources().getDrawable(R.drawable.record_c_animate_13),
				getResources().getDrawable(R.drawable.record_c_animate_14), };

		// The recorder reports amplitude frames to micHandler, which is why micImages must exist
		// before recording can start.
		voiceRecorder = new VoiceRecorder(micHandler);
		buttonPressToSpeak.setOnTouchListener(new VoiceTouchListener());
		// Send and more share one slot: any text shows send, an empty field shows more.
		inputEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					moreButton.setVisibility(View.GONE);
					buttonSend.setVisibility(View.VISIBLE);
				} else {
					moreButton.setVisibility(View.VISIBLE);
					buttonSend.setVisibility(View.GONE);
				}

				if (before <= 0 && s.length() == 0) {
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	// Binds the emoticon and keyboard icons, gets system services, creates the wake lock, picks
	// the chat target from the intent by chatType, and loads the conversation and adapter for all
	// types but 3.
	protected void initData() {

		// Published here, so instance is null during the rest of onCreate's earlier steps.
		instance = this;
		emoticonsIcon.setOnClickListener(this);
		keyboardIcon.setOnClickListener(this);
		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the keyboard closed when the screen opens, so the message list gets the space
		// first.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Created here but acquired only while the record button is held.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "chat");

		if (chatType == 1) {
			// 单聊
			chatTargetId = getIntent().getStringExtra("userId");
			try {
				// A non-numeric id leaves personId at 0, but LoadChatInfoTask still runs with that
				// 0.
				personId = Integer.parseInt(chatTargetId);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Only single chats ask the server for chat info; the input bar stays hidden until
			// applyChatInfo or applyMeetResult shows it.
			new LoadChatInfoTask().execute();
		} else {
			// 群聊或聊天室
			chatTargetId = getIntent().getStringExtra("groupId");
			// Group and room chats show the input bar at once, since their permission is not
			// checked with the server here.
			chatBottom.setVisibility(View.VISIBLE);

			if (chatType == 2)
				registerGroupListener();
		}
		
		// Chat rooms (type 3) get no conversation or adapter here, so chatAdapter stays null for
		// them. onResume and the ack events check it for null before refreshing.
		if (chatType != 3) {
			loadConversation();
			initAdapter();

			String forward_msg_id = getIntent().getStringExtra("forward_msg_id");
			if (forward_msg_id != null) {
				// 显示发送要转发的消息
				forwardMessage(forward_msg_id);
			}
		}
	}

	// Gets the conversation for chatTargetId by chatType, marks it read, tops up the in-memory
	// page from the database, and registers the chat-room listener; it runs only from initData
	// when chatType is not 3.
	protected void loadConversation() {
		// 获取当前conversation对象
		try {
			if (chatType == 1) {
				conversation = EMChatManager.getInstance()
						.getConversationByType(chatTargetId,
								EMConversation.EMConversationType.Chat);
			} else if (chatType == 2) {
				conversation = EMChatManager.getInstance()
						.getConversationByType(chatTargetId,
								EMConversation.EMConversationType.GroupChat);
			} else if (chatType == 3) {
				conversation = EMChatManager.getInstance()
						.getConversationByType(chatTargetId,
								EMConversation.EMConversationType.ChatRoom);
			}
		} catch (Exception e) {
			// A lookup failure closes the screen and returns before conversation is used.
			e.printStackTrace();
			finish();
			return;
		}

		// The unread count must be read before markAllMessagesAsRead, which would otherwise leave
		// it at zero.
		if (conversation.getUnreadMsgCount() > 0) {
			hasUnread = true;
		}
		conversation.markAllMessagesAsRead();
		List<EMMessage> msgs = conversation.getAllMessages();
		int msgCount = msgs != null ? msgs.size() : 0;
		if (msgCount > 0)
			messageList.setPullRefreshEnable(true);// 下拉重新获取之前消息列表
		// Example: 5 messages in memory and 40 in the database gives 5 < 40 and 5 < 20, so up to
		// 20 more are read from before the oldest loaded message; with none in memory msgId stays
		// null.
		if (msgCount < conversation.getAllMsgCount() && msgCount < pageSize) {
			String msgId = null;
			if (msgs != null && msgs.size() > 0)
				msgId = msgs.get(0).getMsgId();
			// Single chats use loadMoreMsgFromDB and every other type the group variant, the same
			// split as onRefresh.
			if (chatType == 1)
				conversation.loadMoreMsgFromDB(msgId, pageSize);
			else
				conversation.loadMoreGroupMsgFromDB(msgId, pageSize);
		}

		// Registered for every chat type. It finishes the screen when the current room is
		// destroyed, or when the current user is kicked from it (after leaving the room). It is
		// removed in onDestroy.
		EMChatManager.getInstance().addChatRoomChangeListener(
				chatRoomListener = new EMChatRoomChangeListener() {

					@Override
					public void onChatRoomDestroyed(String roomId, String roomName) {
						if (roomId.equals(chatTargetId)) {
							finish();
						}
					}

					@Override
					public void onMemberJoined(String roomId, String participant) {
					}

					@Override
					public void onMemberExited(String roomId, String roomName,
							String participant) {

					}

					@Override
					public void onMemberKicked(String roomId, String roomName,
							String participant) {
						if (roomId.equals(chatTargetId)) {
							String curUser = EMChatManager.getInstance()
									.getCurrentUser();
							if (curUser.equals(participant)) {
								EMChatManager.getInstance().leaveChatRoom(
										chatTargetId);
								finish();
							}
						}
					}
				});

	}

	// The adapter receives the target id, own nickname, chat type and the "Face" extra, and starts
	// scrolled to the newest message.
	protected void initAdapter() {
		chatAdapter = new MessageAdapter(this, chatTargetId, nickName,
				chatType, getIntent().getStringExtra("Face"));
		messageList.setAdapter(chatAdapter);
		chatAdapter.refreshSelectLast();

		// Touching the list closes the emoticon panel and the button panel; returning false lets
		// the list still scroll and handle taps.
		messageList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				autoHeightLayout.hideAutoView();
				emoticonsIcon.setVisibility(android.view.View.VISIBLE);
				keyboardIcon.setVisibility(View.INVISIBLE);
				buttonContainer.setVisibility(View.GONE);
				return false;
			}
		});
	}

	// Kept in groupListener so onDestroy can remove the same instance.
	protected void registerGroupListener() {
		groupListener =  new GroupChangeListener();
		// 监听群组改变事件
		EMGroupManager.getInstance().addGroupChangeListener(
				groupListener);
	}

	// Resends a stored message by id: text is sent as new text, an image is sent from its local
	// file or, when that file is missing, from the path UrlUtils.getThumbnailPath returns; other
	// types are ignored.
	protected void forwardMessage(String forward_msg_id) {
		final EMMessage forward_msg = EMChatManager.getInstance().getMessage(forward_msg_id);
		EMMessage.Type type = forward_msg.getType();
		switch (type) {
		case TXT:
			// 获取消息内容，发送消息
			String content = ((TextMessageBody) forward_msg.getBody()).getMessage();
			sendTextMessage(content);
			break;
		case IMAGE:
			// 发送图片
			String filePath = ((ImageMessageBody) forward_msg.getBody()).getLocalUrl();
			if (filePath != null) {
				File file = new File(filePath);
				// The thumbnail path is used only if the full image no longer exists on disk.
				if (!file.exists()) {
					filePath = UrlUtils.getThumbnailPath(filePath);
				}
				sendImageMessage(filePath);
			}
			break;
		default:
			break;
		}

	}

	// resultCode 8 from any child closes this screen with RESULT_OK. Otherwise the long-press menu
	// (request 3) is handled by its own result codes, and then RESULT_OK results are routed by
	// request code; RESULT_OK is -1, so menu results 1, 2 and 7 never also reach the second chain.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == 8) {
			setResult(RESULT_OK);
			finish();
		} else {
			if (requestCode == 3) { // 长按消息菜单
				switch (resultCode) {
				case 2: // 删除消息
					// The menu screen returns the list position of the long-pressed message in the
					// "position" extra.
					EMMessage deleteMsg = chatAdapter.getMessage(data
							.getIntExtra("position", -1));
					conversation.removeMessage(deleteMsg.getMsgId());
					// After deleting, the list seeks to the row before the deleted one, for
					// example position 7 seeks to 6; hasUnread is set so the list screen refreshes
					// its preview.
					chatAdapter.refreshSeekTo(data.getIntExtra("position",
							chatAdapter.getCount()) - 1);
					hasUnread = true;
					break;
				case 1: // 复制消息
					// Images are copied as the prefix plus local path, read back by request code
					// 11; every other type is cast to TextMessageBody.
					EMMessage copyMsg = chatAdapter.getMessage(data.getIntExtra("position", -1));
					if (copyMsg.getType() == EMMessage.Type.IMAGE) {
						ImageMessageBody imgBody = (ImageMessageBody) copyMsg.getBody();
						clipboard.setText("EASEMOBIMG" + imgBody.getLocalUrl());
					} else {
						TextMessageBody txtBody = (TextMessageBody) copyMsg.getBody();
						clipboard.setText(txtBody.getMessage());
					}
					break;
				case 7: // 保存视频到相册
					final VideoMessageBody body = (VideoMessageBody) chatAdapter.getMessage(
							data.getIntExtra("position", -1)).getBody();
					// With a local copy the video is copied straight into DCIM/Camera; otherwise
					// it is downloaded first.
					File file = new File(body.getLocalUrl());
					if (file.exists()) {
						String path = body.getLocalUrl();
						// fileName keeps its leading slash, for example "/clip.mp4" from
						// ".../video/clip.mp4".
						String fileName = path.substring(path.lastIndexOf("/"));

						String destPath = Environment.getExternalStorageDirectory()
								+ File.separator + Environment.DIRECTORY_DCIM
								+ File.separator + "Camera" + File.separator
								+ fileName;

						final String localPath = path;
						final String savePath = destPath;

						progressDialog = CommonUtils.showProgressDialog(mContext, R.string.being_save, false);

						// This Handler belongs to the UI thread's looper, so the copy runs on the
						// main thread after onActivityResult returns, and the dialog stays up
						// until the copy ends.
						new Handler().post(new Runnable() {
							public void run() {
								FileCopier.copyFile(localPath, savePath);

								runOnUiThread(new Runnable() {
									public void run() {
										CommonUtils.dismissDialog(progressDialog);
										CommonUtils.showToast(mContext, "已保存到相册!");
										MediaScannerConnection.scanFile(
												mContext,
												new String[] { savePath }, null,
												null);
									}
								});

							}
						});
					} else {
						String path = body.getRemoteUrl();
						String localPath = body.getLocalUrl();
						String savePath = null;

						// With no local path the download target is VIDEO_DIR plus the last remote
						// segment plus ".mp4", for example remote ".../chatfiles/abc" becomes
						// "abc.mp4".
						if (TextUtils.isEmpty(localPath)) {
							savePath = AppPaths.VIDEO_DIR + path.substring(path.lastIndexOf("/") + 1) + ".mp4";
						} else {
							savePath = localPath;
						}

						String fileName = path.substring(path.lastIndexOf("/"));
						String toFile = Environment.getExternalStorageDirectory()
								+ File.separator
								+ Environment.DIRECTORY_DCIM
								+ File.separator
								+ "Camera"
								+ File.separator + fileName + ".mp4";

						// The download sends the SDK access token as a Bearer token, the message's
						// share secret when it has one, and asks for raw bytes.
						final Map<String, String> headers = new HashMap<String, String>();
						headers.put("Authorization", "Bearer "
								+ EMChatManager.getInstance().getAccessToken());
						if (!TextUtils.isEmpty(body.getSecret())) {
							headers.put("share-secret", body.getSecret());
						}

						headers.put("Accept", "application/octet-stream");
						final HttpFileManager httpFileMgr = new HttpFileManager(
								mContext, EMChatConfig.getInstance()
								.getStorageUrl());
						final String finalSavePath = savePath;
						final String finalToFile = toFile;
						progressDialog = CommonUtils.showProgressDialog(mContext, R.string.being_save, false);
						// The download runs on its own thread. The gallery copy happens in
						// onSuccess, and the dialog, toast and media scan are posted back to the
						// UI thread. onError posts the dialog's dismissal and a failure toast.
						new Thread(new Runnable() {

							public void run() {
								httpFileMgr
										.downloadFile(
												body.getRemoteUrl(),
												finalSavePath,
												EMChatConfig.getInstance()
														.APPKEY,
												headers,
												new CloudOperationCallback() {

													@Override
													public void onError(
															String msg) {
														runOnUiThread(new Runnable() {
															public void run() {
																CommonUtils.dismissDialog(progressDialog);
																CommonUtils.showToast(mContext, R.string.save_picture_fail);
															}
														});
													}

													@Override
													public void onSuccess(
															String msg) {

														FileCopier
																.copyFile(
																		finalSavePath,
																		finalToFile);

														runOnUiThread(new Runnable() {
															public void run() {
																CommonUtils.dismissDialog(progressDialog);
																CommonUtils.showToast(mContext, "已保存到相册!");
																MediaScannerConnection
																		.scanFile(
																				mContext,
																				new String[] { finalToFile },
																				null,
																				null);
															}
														});

													}

													@Override
													public void onProgress(
															int progress) {

													}
												});
							}
						}).start();
					}
					break;
				default:
					break;
				}
			}
			// Routes results by the request code used to start each child screen: 185 from the VIP
			// dialog, 18 from takePicture, 23 from the video picker, 101 from openAlbum and 4 from
			// the location picker.
			if (resultCode == RESULT_OK) {
				if (requestCode == 185) {
					// After the VIP screen succeeds, chat info is fetched again so the screen
					// reflects the new state.
					new LoadChatInfoTask().execute();
				} else if (requestCode == 2) {
					// Clears the stored conversation for this target and refreshes the list to
					// empty.
					EMChatManager.getInstance().clearConversation(
							chatTargetId);
					chatAdapter.refresh(false);
				} else if (requestCode == 18) { // 发送照片
					// The camera writes into cameraFile, so its existence is the only success
					// check; a cancelled shot or a recreated activity that lost cameraFile sends
					// nothing.
					if (cameraFile != null && cameraFile.exists()) {
						sendImageMessage(cameraFile.getAbsolutePath());
						// 通知图库更新
						MediaScannerConnection.scanFile(mContext, new String[] { cameraFile.getAbsolutePath() }, null, null);
						// moreClick here closes the button panel the picker was opened from, since
						// the panel is visible and the emoticon panel is not.
						moreClick(moreButton);
					}
				} else if (requestCode == 23) { // 发送视频消息
					// The picker returns the duration in milliseconds; integer division gives
					// seconds, for example 15300 becomes 15.
					int duration = data.getIntExtra("Duration", 0);
					String videoPath = data.getStringExtra("Video_path");

					File file = new File(AppPaths.MEDIA_DIR, "thvideo"
							+ System.currentTimeMillis());
					Bitmap bitmap = null;
					FileOutputStream fos = null;
					try {
						if (!file.getParentFile().exists()) {
							file.getParentFile().mkdirs();
						}
						// Kind 3 asks ThumbnailUtils for a small square thumbnail; when none can
						// be made, a built-in video icon is used so the message always has a
						// thumbnail file.
						bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
								3);
						if (bitmap == null) {
							bitmap = BitmapFactory.decodeResource(
									this.getResources(),
									R.drawable.app_panel_c_video_icon);
						}
						fos = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// The bitmap is recycled only after it is compressed to the file, since
						// the message uses the file path, not the bitmap.
						if (bitmap != null) {
							bitmap.recycle();
							bitmap = null;
						}
					}

					sendVideoMessage(videoPath, file.getAbsolutePath(),
							duration / 1000);
					moreClick(moreButton);
				} else if (requestCode == 101) {
					// The album returns the chosen pictures as a parcelable list under "Images";
					// missing data, extras or list sends nothing.
					Bundle extras = null;
					if (data != null)
						extras = data.getExtras();
					if (extras != null) {
						ArrayList<PicCInfo> pics = extras
								.getParcelableArrayList("Images");
						if (pics != null) {
							sendImages(pics);
							moreClick(moreButton);
						}
					}
				} else if (requestCode == 24) { // 发送选中的文件
					if (data != null) {
						Uri uri = data.getData();
						if (uri != null) {
							sendFileMessage(uri);
							moreClick(moreButton);
						}
					}

				} else if (requestCode == 4) { // 地图
		            // An empty or missing address counts as a failed lookup, whatever the
		            // coordinates are.
		            double latitude = data.getDoubleExtra("Latitude", 0);
		            double longitude = data.getDoubleExtra("Longitude", 0);
		            String locationAddress = data.getStringExtra("Address");
		            if (locationAddress != null && !locationAddress.equals("")) {
		                moreClick(moreButton);
		                sendLocationMessage(latitude, longitude, "", locationAddress);
		            }else {
		                CommonUtils.showToast(mContext, R.string.unable_to_get_loaction);
		            }
				} else if (requestCode == 11) { // 粘贴剪贴板中的图片
					// Only clipboard text that starts with the image prefix is sent, as the image
					// at the path that follows it.
					if (!TextUtils.isEmpty(clipboard.getText())) {
						String pasteText = clipboard.getText().toString();
						if (pasteText.startsWith("EASEMOBIMG")) {
							String imagePath = pasteText.replace("EASEMOBIMG",
									"");
							// 发送剪贴板图片
							sendImageMessage(imagePath);
						}
					}
				} else if (requestCode == 25) { // 移入黑名单
					// The sender of the message at the returned position is added to the SDK block
					// list.
					String username = chatAdapter.getMessage(
							data.getIntExtra("position", -1)).getFrom();
					blockUser(username);
				} else if (conversation.getMsgCount() > 0) {
					chatAdapter.refresh(false);
					setResult(RESULT_OK);
				}
			}
		}
	}

	// Handles the input panel buttons; camera, album, location and video first request the needed
	// runtime permissions and do nothing when they are denied.
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_send) {
			String text = inputEditText.getText().toString();
			sendTextMessage(text);
			
			// For a personId from 100 to 1000 inclusive, the text is also posted to the server
			// through SendTextTask after it is added to the conversation.
			if (personId >= 100 && personId <= 1000) {
				new SendTextTask().execute(text);
			}
		} else if (id == R.id.btn_take_picture) {
			com.mylhyl.acp.Acp.getInstance(mContext).request(
					new com.mylhyl.acp.AcpOptions.Builder().setPermissions(new String[]{ Manifest.permission.CAMERA}).setDeniedMessage(
							mContext.getString(R.string.denied_msg_camera)).setRationalMessage(
							mContext.getString(R.string.ration_msg_camera)).build(), new com.mylhyl.acp.AcpListener() {
						@Override
						public void onGranted() {
							takePicture();
						}

						@Override
						public void onDenied(List<String> permission) {
						}
					});	
		} else if (id == R.id.btn_picture) {
			com.mylhyl.acp.Acp.getInstance(mContext).request(
					new com.mylhyl.acp.AcpOptions.Builder().setPermissions(new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE}).setDeniedMessage(
							mContext.getString(R.string.denied_msg_storage)).setRationalMessage(
							mContext.getString(R.string.ration_msg_storage)).build(), new com.mylhyl.acp.AcpListener() {
						@Override
						public void onGranted() {
							openAlbum();
						}

						@Override
						public void onDenied(List<String> permission) {
						}
					});				
		} else if (id == R.id.btn_location) { // 位置
			com.mylhyl.acp.Acp.getInstance(mContext).request(
					new com.mylhyl.acp.AcpOptions.Builder().setPermissions(new String[]{ Manifest.permission.ACCESS_FINE_LOCATION}).setDeniedMessage(
							getResources().getString(R.string.denied_msg_location)).setRationalMessage(
									getResources().getString(R.string.ration_msg_location)).build(), new com.mylhyl.acp.AcpListener() {
						@Override
						public void onGranted() {
							startActivityForResult(new Intent(mContext, LocationCActivity.class), 4);
						}
						
						@Override
						public void onDenied(List<String> permission) {
						}
					});
		} else if (id == R.id.iv_emoticons) { // 点击显示表情框
			// Opening the emoticon panel hides the keyboard and the button panel and clears the
			// new-emoji dot.
			emoticonsIcon.setVisibility(View.INVISIBLE);
			keyboardIcon.setVisibility(View.VISIBLE);
			buttonContainer.setVisibility(View.GONE);
			autoHeightLayout.showAutoView();
			CommonUtils.hideSoftInput(mContext);
			newEmojiDot.setVisibility(View.GONE);
			
			// Saving the server's marker makes applyChatInfo hide the dot next time, until the
			// server sends a different value; a 0 marker is never saved.
			if (newEmojiFlag != 0)
				settingPrefs.edit().putInt(SettingKeys.NEW_EMOJI, newEmojiFlag).commit();
		} else if (id == R.id.iv_keyboard) {
			emoticonsIcon.setVisibility(View.VISIBLE);
			keyboardIcon.setVisibility(View.INVISIBLE);
			buttonContainer.setVisibility(View.GONE);
			// The keyboard icon returns to typing; the emoticon panel is left to the resize
			// listener, which hides it once the keyboard shows.
			CommonUtils.showSoftInput(inputEditText);
		} else if (id == R.id.btn_video) { // 发送本地视频
			com.mylhyl.acp.Acp.getInstance(mContext).request(
					new com.mylhyl.acp.AcpOptions.Builder().setPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,  Manifest.permission.CAMERA })
							.setDeniedMessage(mContext.getString(R.string.denied_msg_camera_storage)).setRationalMessage(
									mContext.getString(R.string.ration_msg_camera_storage)).build(),
					new com.mylhyl.acp.AcpListener() {
						@Override
						public void onGranted() {
							Intent intent = new Intent(ChatCActivity.this, ImageVideoGridCActivity.class);
							startActivityForResult(intent, 23);
						}

						@Override
						public void onDenied(List<String> permission) {
						}
					});
		}
	}

	/**
	 * 照相获取图片
	 */
	public void takePicture() {
		// Without external storage there is nowhere to write the photo, so no camera is started.
		if (!CommonUtils.hasSdCard()) {
			CommonUtils.showToast(mContext, R.string.sd_card_does_not_exist_can_not_photograph);
			return;
		}

		// The file name is the current time in milliseconds, so each shot gets its own file in
		// MEDIA_DIR.
		cameraFile = new File(AppPaths.MEDIA_DIR, System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), 18);

	}

	/**
	 * 打开本地相册选择照片
	 */
	public void openAlbum() {
		// The album screen is told to allow picking up to 4 pictures through the "PicCount" extra.
		Intent intent = new Intent(mContext, AlbumImageCGridActivity.class);
		Bundle bnd = new Bundle();
		bnd.putInt("PicCount", 4);
		intent.putExtras(bnd);
		startActivityForResult(intent, 101);
	}

	// Builds a text message carrying the sender's nickname and VIP level, adds it to the
	// conversation, scrolls to it and clears the input; an empty string sends nothing.
	private void sendTextMessage(String content) {
		int length = content.length();
		try {
			if (length > 0) {
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				// Only group and room messages carry the sender's face, since single chats already
				// know who the other side is; every message sent from this class follows the same
				// rule.
				if (chatType == 2) {
					message.setChatType(EMMessage.ChatType.GroupChat);
					message.setAttribute("Face", face);
				} else if (chatType == 3) {
					message.setChatType(EMMessage.ChatType.ChatRoom);
					message.setAttribute("Face", face);
				}
				
				message.setAttribute("NickName", nickName);
				message.setAttribute("VIP", userPrefs.getInt("VIP", 0) + "");
				TextMessageBody txtBody = new TextMessageBody(
						content);
				message.addBody(txtBody);
				// The receipt is the chat target id, which is what routes the message to the user
				// or group.
				message.setReceipt(chatTargetId);
				conversation.addMessage(message);

				chatAdapter.refreshSelectLast();
				inputEditText.setText("");

				// RESULT_OK tells the starting screen that this chat changed.
				setResult(RESULT_OK);
			}
		} catch (Exception e) {
			runOnUiThread(new Runnable() {
				public void run() {
					CommonUtils.showToast(mContext, "发送失败");
				}
			});
			e.printStackTrace();
		}
	}
	
	// Same as sendTextMessage, with the pid and eid attributes added so the text content is only a
	// placeholder for the sticker.
	private void sendEmojiMessage(String content, String pid, String eid) {
		int length = content.length();
		try {
			if (length > 0) {
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				if (chatType == 2) {
					message.setChatType(EMMessage.ChatType.GroupChat);
					message.setAttribute("Face", face);
				} else if (chatType == 3) {
					message.setChatType(EMMessage.ChatType.ChatRoom);
					message.setAttribute("Face", face);
				}
				
				message.setAttribute("NickName", nickName);
				message.setAttribute("pid", pid);
				message.setAttribute("eid", eid);
				message.setAttribute("VIP", userPrefs.getInt("VIP", 0) + "");
				TextMessageBody txtBody = new TextMessageBody(
						content);
				message.addBody(txtBody);
				message.setReceipt(chatTargetId);
				conversation.addMessage(message);

				chatAdapter.refreshSelectLast();
				inputEditText.setText("");

				setResult(RESULT_OK);
			}
		} catch (Exception e) {
			runOnUiThread(new Runnable() {
				public void run() {
					CommonUtils.showToast(mContext, "发送失败");
				}
			});
			e.printStackTrace();
		}
	}

	/**
	 * 发送语音
	 */
	private void sendVoiceMessage(String filePath, String fileName,
			String length, boolean isResend) {
		// Sends nothing when the recording file is missing; fileName and isResend are not used in
		// building the message.
		if (!(new File(filePath).exists())) {
			return;
		}
		try {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
			if (chatType == 2) {
				message.setChatType(EMMessage.ChatType.GroupChat);
				message.setAttribute("Face", face);
			} else if (chatType == 3) {
				message.setChatType(EMMessage.ChatType.ChatRoom);
				message.setAttribute("Face", face);
			}
			message.setAttribute("NickName", nickName);
			message.setAttribute("VIP", userPrefs.getInt("VIP", 0) + "");
			message.setReceipt(chatTargetId);
			// length is the recorded duration as a string; a non-number is caught below and shown
			// as a send failure.
			int len = Integer.parseInt(length);
			VoiceMessageBody body = new VoiceMessageBody(new File(filePath),
					len);
			message.addBody(body);

			conversation.addMessage(message);
			chatAdapter.refreshSelectLast();
			setResult(RESULT_OK);

		} catch (Exception e) {
			CommonUtils.showToast(mContext, "发送失败");
			e.printStackTrace();
		}
	}

	/**
	 * 发送图片
	 */

	private void sendImageMessage(String imagePath) {
		// Sends one image file; only IllegalArgumentException is caught here, so other exceptions
		// reach the caller.
		try {

			EMMessage message = EMMessage
					.createSendMessage(EMMessage.Type.IMAGE);
			if (chatType == 2) {
				message.setChatType(EMMessage.ChatType.GroupChat);
				message.setAttribute("Face", face);
			} else if (chatType == 3) {
				message.setChatType(EMMessage.ChatType.ChatRoom);
				message.setAttribute("Face", face);
			}
			message.setAttribute("NickName", nickName);
			message.setAttribute("VIP", userPrefs.getInt("VIP", 0) + "");
			message.setReceipt(chatTargetId);
			ImageMessageBody body = new ImageMessageBody(new File(imagePath));
			message.addBody(body);
			conversation.addMessage(message);
			// The adapter is set on the list again before scrolling to the new last row.
			messageList.setAdapter(chatAdapter);
			chatAdapter.refreshSelectLast();
			setResult(RESULT_OK);
		} catch (IllegalArgumentException e) {
			CommonUtils.showToast(mContext, "发送失败");
			e.printStackTrace();
		}

	}

	// Adds one image message per picked picture, in list order, then refreshes the list once; a
	// failure stops the loop, so earlier pictures stay sent.
	private void sendImages(ArrayList<PicCInfo> pics) {
		try {
			for (PicCInfo info : pics) {
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
				if (chatType == 2) {
					message.setChatType(EMMessage.ChatType.GroupChat);
					message.setAttribute("Face", face);
				} else if (chatType == 3) {
					message.setChatType(EMMessage.ChatType.ChatRoom);
					message.setAttribute("Face", face);
				}
				
				message.setAttribute("NickName", nickName);
				message.setAttribute("VIP", userPrefs.getInt("VIP", 0) + "");
				message.setReceipt(chatTargetId);
				ImageMessageBody body = new ImageMessageBody(new File(info.getPath()));
				message.addBody(body);
				conversation.addMessage(message);
			}

			messageList.setAdapter(chatAdapter);
			chatAdapter.refreshSelectLast();
			setResult(RESULT_OK);
		} catch (IllegalArgumentException e) {
			CommonUtils.showToast(mContext, "发送失败");
			e.printStackTrace();
		}

	}

	/**
	 * 发送视频
	 */
	private void sendVideoMessage(String videoPath, String thumbPath,
			int videoLength) {
		// A missing video file sends nothing and shows no message; the body gets the file, its
		// thumbnail, the length in seconds and the size in bytes.
		File videoFile = new File(videoPath);
		if (videoFile.exists()) {
			try {
				EMMessage message = EMMessage
						.createSendMessage(EMMessage.Type.VIDEO);
				if (chatType == 2) {
					message.setChatType(EMMessage.ChatType.GroupChat);
					message.setAttribute("Face", face);
				} else if (chatType == 3) {
					message.setChatType(EMMessage.ChatType.ChatRoom);
					message.setAttribute("Face", face);
				}
				message.setAttribute("NickName", nickName);
				message.setAttribute("VIP", userPrefs.getInt("VIP", 0) + "");
				message.setReceipt(chatTargetId);
				VideoMessageBody body = new VideoMessageBody(videoFile,
						thumbPath, videoLength, videoFile.length());
				message.addBody(body);

				conversation.addMessage(message);
				messageList.setAdapter(chatAdapter);
				chatAdapter.refreshSelectLast();
				setResult(RESULT_OK);
			} catch (Exception e) {
				CommonUtils.showToast(mContext, "发送失败");
				e.printStackTrace();
			}
		}

	}

	/**
	 * 发送位置信息
	 */
	private void sendLocationMessage(double latitude, double longitude,
			String imagePath, String locationAddress) {
		// The imagePath parameter is not used; the message carries only the address and the
		// coordinates.
		try {
			EMMessage message = EMMessage
					.createSendMessage(EMMessage.Type.LOCATION);
			if (chatType == 2) {
				message.setChatType(EMMessage.ChatType.GroupChat);
				message.setAttribute("Face", face);
			} else if (chatType == 3) {
				message.setChatType(EMMessage.ChatType.ChatRoom);
				message.setAttribute("Face", face);
			}
			message.setAttribute("NickName", nickName);
			message.setAttribute("VIP", userPrefs.getInt("VIP", 0) + "");
			LocationMessageBody locBody = new LocationMessageBody(
					locationAddress, latitude, longitude);
			message.addBody(locBody);
			message.setReceipt(chatTargetId);
			conversation.addMessage(message);
			messageList.setAdapter(chatAdapter);
			chatAdapter.refreshSelectLast();
			setResult(RESULT_OK);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送文件
	 */
	private void sendFileMessage(Uri uri) {
		// Finds a file path from the picker's Uri, checks it exists and is at most 10 MB, then
		// sends it as a file message.
		String filePath = null;

		// A content Uri is resolved through the media DATA column, and a file Uri gives its path
		// directly; any other scheme leaves filePath null and ends in the missing-file toast.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = null;

			try {
				cursor = getContentResolver().query(uri, filePathColumn, null,
						null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					filePath = cursor.getString(column_index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}

		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			filePath = uri.getPath();
		}
		File file = filePath != null ? new File(filePath) : null;
		if (file == null || !file.exists()) {
			CommonUtils.showToast(mContext, R.string.file_does_not_exist);
			return;
		}
		// The limit is 10 * 1024 * 1024 = 10,485,760 bytes; a file of exactly that size is still
		// sent.
		if (file.length() > 10 * 1024 * 1024) {
			CommonUtils.showToast(mContext, R.string.the_file_is_not_greater_than_10_m);
			return;
		}
		
		// 创建一个文件消息
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
			message.setAttribute("Face", face);
		} else if (chatType == 3) {
			message.setChatType(EMMessage.ChatType.ChatRoom);
			message.setAttribute("Face", face);
		}
		message.setAttribute("NickName", nickName);
		message.setAttribute("VIP", userPrefs.getInt("VIP", 0) + "");
		message.setReceipt(chatTargetId);
		NormalFileMessageBody body = new NormalFileMessageBody(new File(filePath));
		message.addBody(body);
		conversation.addMessage(message);
		messageList.setAdapter(chatAdapter);
		chatAdapter.refreshSelectLast();
		setResult(RESULT_OK);
	}

	/**
	 * 重发消息
	 */
	public void resendMessage(int pos) {
		// Setting the status back to CREATE makes the adapter treat the message as new when the
		// list is redrawn at that position.
		EMMessage msg = conversation.getMessage(pos);
		msg.status = EMMessage.Status.CREATE;
		chatAdapter.refreshSeekTo(pos);
	}

	/**
	 * 切换到语音输入
	 * 
	 * @param view
	 */
	public void setModeVoice(View view) {
		// Hides typing and emoticon controls, shows the hold-to-talk button, and requests the
		// microphone permission; both callbacks are empty, so recording itself still starts on
		// touch.
		editTextLayout.setVisibility(View.GONE);
		autoHeightLayout.hideAutoView();
		view.setVisibility(View.GONE);
		emoticonsLayout.setVisibility(View.GONE);
		buttonSetModeKeyboard.setVisibility(View.VISIBLE);
		buttonSend.setVisibility(View.GONE);
		moreButton.setVisibility(View.VISIBLE);
		buttonPressToSpeak.setVisibility(View.VISIBLE);
		emoticonsIcon.setVisibility(View.VISIBLE);
		keyboardIcon.setVisibility(View.INVISIBLE);
		buttonContainer.setVisibility(View.GONE);

		com.mylhyl.acp.Acp.getInstance(mContext).request(
				new com.mylhyl.acp.AcpOptions.Builder().setPermissions(new String[]{ Manifest.permission.RECORD_AUDIO}).setDeniedMessage(
						mContext.getString(R.string.denied_msg_audio)).setRationalMessage(
						mContext.getString(R.string.ration_msg_audio)).build(),
				new com.mylhyl.acp.AcpListener() {
					@Override
					public void onGranted() {
					}

					@Override
					public void onDenied(List<String> permission) {
					}
				});
	}

	/**
	 * 切换到键盘输入
	 * 
	 * @param view
	 */
	public void setModeKeyboard(View view) {
		// Restores the text input and picks send or more from whether the field already has text,
		// the same rule as the text watcher.
		emoticonsLayout.setVisibility(View.VISIBLE);
		editTextLayout.setVisibility(View.VISIBLE);
		view.setVisibility(View.GONE);
		buttonSetModeVoice.setVisibility(View.VISIBLE);
		inputEditText.requestFocus();
		buttonPressToSpeak.setVisibility(View.GONE);
		if (TextUtils.isEmpty(inputEditText.getText())) {
			moreButton.setVisibility(View.VISIBLE);
			buttonSend.setVisibility(View.GONE);
		} else {
			moreButton.setVisibility(View.GONE);
			buttonSend.setVisibility(View.VISIBLE);
		}

	}

	// Toggles the button panel: when it is hidden it opens and the emoticon panel closes; when it
	// is shown, an open emoticon panel is closed and the panel stays, otherwise the panel closes.
	public void moreClick(android.view.View view) {
		if (buttonContainer.getVisibility() == View.GONE) {
			System.out.println("more gone");
			autoHeightLayout.hideAutoView();
			buttonContainer.setVisibility(View.VISIBLE);
		} else {
			if (faceContainer.getVisibility() == View.VISIBLE) {
				faceContainer.setVisibility(android.view.View.GONE);
				buttonContainer.setVisibility(android.view.View.VISIBLE);
				emoticonsIcon.setVisibility(View.VISIBLE);
				keyboardIcon.setVisibility(View.INVISIBLE);
			} else {
				buttonContainer.setVisibility(android.view.View.GONE);
			}
		}
	}

	// Tapping the text field closes the button panel and shows the emoticon icon again.
	public void editClick(View view) {
		buttonContainer.setVisibility(View.GONE);
		emoticonsIcon.setVisibility(View.VISIBLE);
		keyboardIcon.setVisibility(View.INVISIBLE);
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	// Filled in initViews and indexed by micHandler.
	private Drawable[] micImages;

	// Removes the group and chat-room listeners added at start; either may be null if it was never
	// added, which the checks allow.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		
		try {
			if (groupListener != null)
				EMGroupManager.getInstance().removeGroupChangeListener(groupListener);
			if (chatRoomListener != null)
				EMChatManager.getInstance().removeChatRoomChangeListener(chatRoomListener);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Refreshes the list to pick up changes made while the screen was hidden, and starts listening
	// for new, offline, delivery and read-ack events; onStop undoes both registrations.
	@Override
	protected void onResume() {
		super.onResume();
		if (chatAdapter != null)
			chatAdapter.refresh(false);
		
		ChatSessionManager.getInstance(mContext).register(this);
		
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage,
					EMNotifierEvent.Event.EventOfflineMessage, 
					EMNotifierEvent.Event.EventDeliveryAck, 
					EMNotifierEvent.Event.EventReadAck });
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		ChatSessionManager.getInstance(mContext).unregister(this);
		
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	// Leaving the screen ends any voice playback and throws away an unfinished recording, so
	// nothing is sent from a recording the user did not release.
	@Override
	protected void onPause() {
		super.onPause();
		if (wakeLock.isHeld())
			wakeLock.release();

		if (VoicePlayClickListener.isPlaying) {
			if (VoicePlayClickListener.currentPlayer != null)
				VoicePlayClickListener.currentPlayer.stopPlay();
		}

		if (voiceRecorder.isRecording()) {
			voiceRecorder.discardRecording();
			recordingContainer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 将对方拉入黑名单
	 */
	private void blockUser(final String username) {
		// The second argument of addUserToBlackList is passed as true; a failure only prints a
		// stack trace.
		try {
			EMContactManager.getInstance().addUserToBlackList(username, true);
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}

	public String getChatTargetId() {
		return chatTargetId;
	}

	public ListView getMessageList() {
		return messageList;
	}

	// Press starts recording, moving above the button's top edge switches the hint to cancel, and
	// release either discards or sends. The music service is sent PlayStatus 2 on press and 3 on
	// release.
	class VoiceTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			boolean result = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				CommonUtils.setRecordingState(mContext, true);
				
				if (MusicPlayCService.getInstance() != null) {
					Intent intent = new Intent();
					intent.setClass(mContext, MusicPlayCService.class);
					intent.setPackage(mContext.getPackageName());
					intent.putExtra("PlayStatus", 2);
					mContext.startService(intent);
				}
				
				// Without external storage the recorder has nowhere to write, so the touch is not
				// consumed and nothing starts.
				if (!CommonUtils.hasSdCard()) {
					CommonUtils.showToast(mContext, R.string.send_voice_need_sdcard_support);
					return false;
				}
				try {
					talkButtonText.setText(R.string.button_releasetotalk);
					v.setPressed(true);
					// The wake lock is taken before recording, so the screen stays on for the
					// whole recording.
					wakeLock.acquire();
					if (VoicePlayClickListener.isPlaying)
						VoicePlayClickListener.currentPlayer.stopPlay();
					recordingContainer.setVisibility(View.VISIBLE);
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
					// The recording is named for the chat target; the failure branch below undoes
					// the pressed state, wake lock and overlay.
					voiceRecorder.startRecording(null, chatTargetId,
							getApplicationContext());

					result = true;
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();

					recordingContainer.setVisibility(View.INVISIBLE);
					CommonUtils.showToast(mContext, R.string.recoding_fail);
				}
				break;
			case MotionEvent.ACTION_UP:
				
				CommonUtils.setRecordingState(mContext, false);
				
				if (MusicPlayCService.getInstance() != null) {
					Intent intent = new Intent();
					intent.setClass(mContext, MusicPlayCService.class);
					intent.setPackage(mContext.getPackageName());
					intent.putExtra("PlayStatus", 3);
					mContext.startService(intent);
				}
				
				v.setPressed(false);
				talkButtonText.setText(R.string.button_pushtotalk);
				recordingContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				
				// A negative y means the finger was released above the button, which cancels the
				// recording.
				if (event.getY() < 0) {
					// discard the recorded audio.
					voiceRecorder.discardRecording();

				} else {
					// stop recording and send voice file
					try {
						// The returned value is the duration when positive; -1011 means the
						// microphone was not allowed, and any other value is treated as too short.
						int length = voiceRecorder.stopRecoding();
						if (length > 0) {
							sendVoiceMessage(voiceRecorder.getVoiceFilePath(),
									voiceRecorder.getVoiceFileName(chatTargetId),
									Integer.toString(length), false);
						} else if (length == -1011) {
							CommonUtils.showToast(mContext, R.string.Recording_without_permission);
						} else {
							CommonUtils.showToast(mContext, R.string.The_recording_time_is_too_short);
						}
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtils.showToast(mContext, R.string.send_failure_please);
					}

				}
				result = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// Same boundary as on release, so the hint always matches what releasing at that
				// point would do.
				if (event.getY() < 0) {
					talkButtonText.setText(R.string.button_pushtotalk);
					recordingHint.setText(getString(R.string.release_to_cancel));
					recordingHint
							.setBackgroundResource(R.drawable.recording_text_c_hint_bg);
				} else {
					talkButtonText.setText(R.string.button_releasetotalk);
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
				}
				result = true;
				break;
			default:
				result = false;
			}
			return result;
		}

	}

	/**
	 * 事件监听
	 * 
	 * see {@link EMNotifierEvent}
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		// Called from SDK threads; every branch that touches views posts to the UI thread.
		switch (event.getEvent()) {
		case EventNewMessage: {
			EMMessage message = (EMMessage) event.getData();
			String username = null;
			// 群组消息
			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				username = message.getTo();
			} else {
				// 单聊消息
				username = message.getFrom();
			}
			
			// 如果是当前会话的消息，刷新聊天页面
			if (getChatTargetId().equals(username)) {
				// Messages for other chats go to MainTabCActivity instead of this list.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// refresh(true) is used only when the list sits at the bottom or one row
						// above it, for example with 30 rows and last visible 28 or 29; otherwise
						// refresh(false) is used.
						if (messageList.getLastVisiblePosition() == messageList
								.getCount() - 1
								|| messageList.getLastVisiblePosition() == messageList
										.getCount() - 2) {
							// 刷新消息列表
							chatAdapter.refresh(true);
						} else {
							chatAdapter.refresh(false);
						}
					}
				});
			} else {
				// 如果消息不是和当前聊天ID的消息
				if (MainTabCActivity.getInstance() != null)
					MainTabCActivity.getInstance().refreshConversation(message);
			}
			break;
		}

		// Both ack events only redraw the list; the null check covers chat rooms, which have no
		// adapter.
		case EventDeliveryAck: {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (chatAdapter != null)
						chatAdapter.refresh(false);
				}
			});
			break;
		}
		case EventReadAck: {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (chatAdapter != null)
						chatAdapter.refresh(false);
				}
			});
			break;
		}
		default:
			break;
		}

	}

	// An intent for the same user goes to the default handling; any other user closes this screen
	// and starts a new one, so one instance never mixes two chats.
	@Override
	protected void onNewIntent(Intent intent) {
		// 不是当前会话时关闭本页面并重新打开
		String username = intent.getStringExtra("userId");
		if (chatTargetId.equals(username))
			super.onNewIntent(intent);
		else {
			finish();
			startActivity(intent);
		}

	}

	// Inserts "@name " at the cursor and opens the keyboard so the user can keep typing.
	public void insertAtMention(String username) {
		inputEditText.getEditableText().insert(
				inputEditText.getSelectionStart(), "@" + username + " ");
		CommonUtils.showSoftInput(inputEditText);
	}

	// Back closes the emoticon panel first, then the button panel, and only then leaves, reporting
	// hasUnread to the list screen; only the first press counts, repeats are consumed.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			
			if (faceContainer.getVisibility() == View.VISIBLE) {
				faceContainer.setVisibility(View.GONE);
				emoticonsIcon.setVisibility(View.VISIBLE);
				keyboardIcon.setVisibility(View.INVISIBLE);
			} else if (buttonContainer.getVisibility() == View.VISIBLE) {
				buttonContainer.setVisibility(View.GONE);
			} else {
				super.onBackPressed();// 响应返回事件
				if (ConversationCActivity.getInstance() != null)
					ConversationCActivity.getInstance().updateConversation(
							chatTargetId, hasUnread);
				finish();
			}
			 result = true;
		 }
		 else
		 	result = super.onKeyDown(keyCode, event);
		
		return result;
	}

	/**
	 * 加载更多消息
	 * 
	 * 滑动顶部监听
	 */
	@Override
	public void onRefresh() {
		// Loads only when the top row is visible and no load is pending; any other pull just ends
		// the animation.
		if (messageList.getFirstVisiblePosition() == 0 && !loadingMore) {
			loadingMore = true;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// 从db获取更多消息
					List<EMMessage> messages = null;
					try {
						if (chatType == 1) {
							// The first adapter row is the oldest loaded message, so the next page
							// is read from before it.
							messages = conversation.loadMoreMsgFromDB(
									chatAdapter.getMessage(0).getMsgId(), pageSize);
						} else {
							messages = conversation.loadMoreGroupMsgFromDB(
									chatAdapter.getMessage(0).getMsgId(), pageSize);
						}
					} catch (Exception e) {
						loadingMore = false;
						messageList.onRefreshComplete();
						return;
					}

					// Seeking by the number of added rows keeps the row the user was looking at in
					// place; a page shorter than 20, for example 13, or an empty one turns off
					// further pulls.
					if (messages.size() > 0) {
						chatAdapter.refreshSeekTo(messages.size());
						if (messages.size() != pageSize) {
							messageList.setPullRefreshEnable(false);
						}
					} else {
						messageList.setPullRefreshEnable(false);
					}

					loadingMore = false;
					messageList.onRefreshComplete();
				}
			}, refreshDelay);
		} else {
			messageList.onRefreshComplete();
		}
	}

	// Shows the server's notice; the positive button is labelled cancel and only dismisses, and
	// the negative one opens EditMyInfoCActivity.
	private void showCertificateDialog() {
		AlertDialog.Builder builder = CommonUtils.createDialogBuilder(mContext);
		builder.setMessage(chatInfo.getNotice())
				.setTitle(R.string.tip)
				.setPositiveButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.go_certificate,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent = new Intent(mContext,
										EditMyInfoCActivity.class);
								startActivity(intent);
							}
						});
		builder.create().show();
	}

	// Uses a custom panel with the server's title and notice; opening VIP starts the VIP screen
	// with request code 185, whose success reloads chat info in onActivityResult.
	private void showVipDialog() {
		AlertDialog.Builder builder = CommonUtils.createDialogBuilder(mContext);
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View container = inflater.inflate(R.layout.view_c_dlg_edit_panel, null);
		builder.setView(container);
		
		TextView titleView = (TextView) container.findViewById(R.id.tv_title);
		TextView subTitleView = (TextView) container.findViewById(R.id.tv_sub_title);
		titleView.setText(chatInfo.getTitle());
		subTitleView.setText(chatInfo.getNotice());
		
		Button okButton = (Button) container.findViewById(R.id.btn_confirm);
		okButton.setText(R.string.open_vip);
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(mContext, VIPTypeCActivity.class);
				startActivityForResult(intent, 185);
			}
		});
		
		container.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog = builder.create();
		dialog.show();
	}

	// Confirming sends the refusal with meetAction already set to -1 by the caller.
	private void showRefuseDialog() {
		AlertDialog.Builder builder = CommonUtils.createDialogBuilder(mContext);
		builder.setMessage(mContext.getResources().getString(R.string.dialog_refuse))
				.setPositiveButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								new MeetActionTask().execute();
							}
						});
		builder.create().show();
	}

	// Confirming sends the acceptance with meetAction already set to 1 by the caller.
	private void showAcceptDialog() {
		AlertDialog.Builder builder = CommonUtils.createDialogBuilder(mContext);
		builder.setMessage(mContext.getResources().getString(R.string.dialog_accept))
				.setPositiveButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								new MeetActionTask().execute();
							}
						});
		builder.create().show();
	}

	// Sends meetAction to the server on a background thread and applies the reply on the UI
	// thread.
	private class MeetActionTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			return sendMeetAction(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			applyMeetResult(result);
		}

		protected Integer sendMeetAction(String... params) {

			// Both server results are stored in fields rather than returned, so applyMeetResult
			// reads meetReply from the field.
			meetResult = ServerApi.getUserReply(userId, personId, meetAction);
			meetReply = meetResult.getInfo();

			return meetResult.resultCode;
		}

		protected void applyMeetResult(Integer resultCode) {
			// Only a positive result code changes the screen; both buttons are hidden and the
			// reply's chat flag chooses what is shown next, as in applyChatInfo.
			if (resultCode > 0) {
				acceptView.setVisibility(View.GONE);
				refuseView.setVisibility(View.GONE);

				if (meetReply.getChatFlag() == -2) {
					cannotChatLayout.setVisibility(View.VISIBLE);
					cannotDesView.setText(meetReply.getChatDes());
				} else if (meetReply.getChatFlag() == 1) {
					cannotChatLayout.setVisibility(View.GONE);
					chatBottom.setVisibility(View.VISIBLE);
				} else {
					coverPanel.setVisibility(View.VISIBLE);
				}

				// After a refusal the stored conversation is cleared and the list screen is told
				// to update this entry.
				if (meetAction == -1) {
					EMChatManager.getInstance().clearConversation(chatTargetId);
					if (ConversationCActivity.getInstance() != null)
						ConversationCActivity.getInstance().updateConversation(
								chatTargetId, true);
					chatAdapter.refresh(false);
				}
			}
		}
	}

	// Fetches chat info for personId and midId on a background thread, then sets the input hint,
	// the new-emoji dot and which bottom panel shows.
	private class LoadChatInfoTask extends AsyncTask<String, Void, Integer> {
		protected Integer doInBackground(String... params) {
			return loadChatInfo(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			applyChatInfo(result);
		}

		protected Integer loadChatInfo(String... params) {

			chatInfoResult = ServerApi.getUserDistance(userId, personId,
					midId);
			chatInfo = chatInfoResult.getInfo();

			return chatInfoResult.resultCode;
		}

		protected void applyChatInfo(Integer resultCode) {
			// A finishing screen ignores the result, so views of a closing activity are not
			// changed.
			if (!isFinishing()) {
				if (resultCode > 0) {
					newEmojiFlag = chatInfo.getNewEmoji();
					inputEditText.setHint(chatInfo.getRemind());
					// The dot shows whenever the server marker differs from the one saved when the
					// emoticon panel was last opened.
					if (newEmojiFlag == settingPrefs.getInt(SettingKeys.NEW_EMOJI, 0))
						newEmojiDot.setVisibility(View.GONE);
					else
						newEmojiDot.setVisibility(View.VISIBLE);
					
					// A chat flag of -2 shows only the reason, -1 also shows accept and refuse, 1
					// opens the input bar, and any other value shows the cover panel.
					if (chatInfo.getChatFlag() == -2) {
						cannotChatLayout.setVisibility(View.VISIBLE);
						cannotDesView.setText(chatInfo.getChatDes());
					} else if (chatInfo.getChatFlag() == -1) {
						cannotChatLayout.setVisibility(View.VISIBLE);
						cannotDesView.setText(chatInfo.getChatDes());
						acceptView.setVisibility(View.VISIBLE);
						refuseView.setVisibility(View.VISIBLE);
					} else if (chatInfo.getChatFlag() == 1) {
						cannotChatLayout.setVisibility(View.GONE);
						chatBottom.setVisibility(View.VISIBLE);
					} else {
						coverPanel.setVisibility(View.VISIBLE);
					}
				} else if (resultCode == -999 && !CommonUtils.checkLogin(mContext)) {
					// The screen closes only for code -999 when CommonUtils.checkLogin also
					// returns false.
					finish();
				}
			}
		}
	}
	// Posts the sent text to the server with ServerApi.postAdvice; the result is stored in
	// sendTextResult and no result is shown to the user.
	private class SendTextTask extends AsyncTask<String, Void, Integer> {
		protected Integer doInBackground(String... params) {
			return sendText(params);
		}

		protected Integer sendText(String... params) {

			sendTextResult = ServerApi.postAdvice(userId, personId, params[0], 0, "");

			return sendTextResult.resultCode;
		}
	}
}
