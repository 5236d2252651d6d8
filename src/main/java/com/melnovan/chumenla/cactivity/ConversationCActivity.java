/*
 * Shows the signed-in user's chat conversations from the chat SDK, newest first, and fills in each
 * row's nickname, avatar, VIP flag and group ID. It uses the local user cache first, and the
 * server for anything the cache lacks. Load, update and remove each run on a worker thread under
 * conversationsLock, then post to the UI thread. There the adapter is given a shallow clone of the
 * shared conversations list, so its data never aliases the list that later threads mutate. Server
 * lookups go through UserInfoTask, which merges the results, saves them to the cache and pushes a
 * fresh clone to the adapter. Pull-to-refresh sets refreshMode to 1 so that every name is looked
 * up again, and tapping a row opens ChatCActivity.
 */
package com.melnovan.chumenla.cactivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.adapter.ConversationAdapter;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.UserCInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cview.xlist.XListView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

@SuppressLint({ "NewApi", "InflateParams" })
public class ConversationCActivity extends BaseCActivity implements XListView.IXListViewListener {
  // Last server response for a user lookup; onPostExecute reads its resultDes to decide whether to
  // show a toast.
  private CxrRequestInfo<UserCInfo> userInfoResponse;
  // Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span and
  // callers must check for it.
  private static ConversationCActivity instance;
  private TextView titleView;
  private TextView rightTextView;
  private ImageView rightIcon;
  public RelativeLayout errorLayout;
  public TextView errorMessage;
  private EditText searchEdit;
  private ImageButton clearButton;
  private com.melnovan.chumenla.db.UserCacheDao userCache;
  // Ordered newest-message-first, and only touched while holding conversationsLock;
  // loadConversations replaces the whole list, the other methods edit it in place.
  private List<UserCInfo> conversations = new ArrayList<>();
  // Written by UserInfoTask.doInBackground on the task's thread and read in onPostExecute on the
  // UI thread.
  private List<UserCInfo> serverUserInfos = new ArrayList<>();
  // Guards conversations, which worker threads and the UI thread both read and change.
  private final Object conversationsLock = new Object();
  private ImageView progressView;
  private XListView conversationList;
  private ConversationAdapter conversationAdapter;
  private SharedPreferences prefs;
  private UserCInfo selectedItem;
  // 0 fills names from the user cache and looks up only the misses; 1 (set by onRefresh) sends
  // every name to the server. It is reset to 0 once the request string is built.
  private int refreshMode = 0;
  // Copied from updateConversation's isRefresh and cleared when the conversation is moved to the
  // top, so the in-place update branch runs only when it was not moved.
  private boolean needsRefresh = false;
  private View searchBar;

  public static ConversationCActivity getInstance() {
    return instance;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_c_conversation);
    instance = this;
    userCache = new com.melnovan.chumenla.db.UserCacheDao(mContext);
    prefs = getSharedPreferences("shared_key_setting", MODE_PRIVATE);
    initViews();
    setListeners();
    // The spinner and the get_msg title set below are undone by the final UI post of the loading
    // thread.
    loadConversations();
    progressView.setVisibility(View.VISIBLE);
    Animation rotateAnim =
        AnimationUtils.loadAnimation(mContext, R.anim.ay_c_rotate);
    rotateAnim.setInterpolator(new LinearInterpolator());
    progressView.startAnimation(rotateAnim);
    titleView.setText(R.string.get_msg);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    instance = null;
  }

  // Rebuilds the list from the SDK on a worker thread. Cached user details are applied directly,
  // and the remaining usernames are joined into one comma-separated request for UserInfoTask. The
  // adapter is updated here only when no lookup is needed; otherwise UserInfoTask updates it after
  // merging.
  public void loadConversations() {
    MainTabCActivity.getInstance().updateUnreadBadge();
    new Thread(new Runnable() {
      @Override
      public void run() {
        synchronized (conversationsLock) {
          // Replaces the shared list with a freshly sorted one, so earlier in-place edits are
          // discarded.
          conversations = collectConversations();
          StringBuffer sb = new StringBuffer();
          if (conversations != null && conversations.size() > 0) {
            // In cache mode a cached user adds nothing to the request, so a fully cached list ends
            // with an empty request string.
            if (refreshMode == 0) {
              for (UserCInfo bean : conversations) {
                UserCInfo cachedUser = userCache.getUser(bean.getUsername());
                if (cachedUser != null) {
                  try {
                    bean.setNick(cachedUser.getNick());
                    bean.setFace(cachedUser.getFace());
                    bean.setUserVip(cachedUser.getUserVip());
                    // Any exception while copying cached fields is only printed, leaving this row
                    // with whatever fields were set before the failure.
                    bean.setGroupID(cachedUser.getGroupID());
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                } else {
                  if (bean.getIsGroup()) {
                    // Group usernames are sent with a "Q" prefix so the server request can tell
                    // them apart, e.g. a group "123" becomes "Q123".
                    sb.append("Q").append(bean.getUsername()).append(",");
                  } else {
                    sb.append(bean.getUsername()).append(",");
                  }
                }
              }
            } else {
              // Refresh mode ignores the cache and requests every conversation again, so server
              // changes to nicknames or avatars replace cached values.
              for (UserCInfo bean : conversations) {
                if (bean.getIsGroup()) {
                  sb.append("Q").append(bean.getUsername()).append(",");
                } else {
                  sb.append(bean.getUsername()).append(",");
                }
              }
            }
            // Reset before the request is sent, so the next plain load goes back to cache mode.
            refreshMode = 0;
            // Empty means every row was filled from the cache; the adapter can be updated at once
            // and no server call is made.
            if (TextUtils.isEmpty(sb.toString())) {
              runOnUiThread(new Runnable() {
                public void run() {
                  conversationList.stopRefresh();
                  synchronized (conversationsLock) {
                    // A shallow clone: the adapter gets its own list, but the UserInfoTask merge
                    // still changes the same UserCInfo objects.
                    conversationAdapter.setData(
                        (List<UserCInfo>) ((ArrayList<UserCInfo>) conversations)
                            .clone());
                  }
                }
              });
            } else {
              // Drops the trailing comma, e.g. "u1,Q123," becomes "u1,Q123".
              String usernames =
                  sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
              new UserInfoTask().execute(usernames);
            }
          } else {
            // No conversations: the refresh header is stopped and the adapter gets an empty clone.
            refreshMode = 0;
            runOnUiThread(new Runnable() {
              public void run() {
                conversationList.stopRefresh();
                synchronized (conversationsLock) {
                  conversationAdapter.setData(
                      (List<UserCInfo>) ((ArrayList<UserCInfo>) conversations)
                          .clone());
                }
              }
            });
          }
        }
        // Runs after the lock is released, whatever branch was taken, so the spinner always stops.
        runOnUiThread(new Runnable() {
          public void run() {
            progressView.setVisibility(View.GONE);
            progressView.clearAnimation();
            titleView.setText(R.string.conversation);
          }
        });
      }
    }).start();
  }

  // Reacts to a change in one conversation. If its last message is at least as new as the current
  // top row, the row is moved to the top with fresh data. Otherwise, when isRefresh is true, the
  // existing row is updated in place, or removed if the SDK has no conversation or last message
  // for userId.
  public void updateConversation(final String userId,
      final boolean isRefresh) {
    MainTabCActivity.getInstance().updateUnreadBadge();
    new Thread(new Runnable() {
      @Override
      public void run() {
        synchronized (conversationsLock) {
          needsRefresh = isRefresh;
          EMConversation conversation =
              EMChatManager.getInstance().getConversation(userId);
          // The list is sorted newest first, so index 0 holds the newest time; with an empty list
          // it is 0, and any message counts as newer.
          final Long lastTime = conversations != null
              && conversations.size() > 0
                  ? conversations.get(0).getMsgLastTime() : 0L;
          // Example: top row at 5000 and a new message at 5000 or later moves this conversation to
          // the top; a message at 4000 falls through to the refresh branch.
          if (conversation != null && conversation.getLastMessage() != null
              && conversation.getLastMessage().getMsgTime() >= lastTime) {
            needsRefresh = false;
            UserCInfo oldConversation = null;
            for (UserCInfo bean : conversations) {
              if (userId.equals(bean.getUsername())) {
                oldConversation = bean;
                break;
              }
            }
            // If no row matched, oldConversation is null and removing it changes nothing, so a new
            // conversation is simply added.
            conversations.remove(oldConversation);
            UserCInfo cinfo = new UserCInfo();
            cinfo.setUsername(conversation.getUserName());
            cinfo.setIsGroup(conversation.isGroup());
            cinfo.setMsgLastTime(conversation.getLastMessage().getMsgTime());
            // Inserted at index 0 to keep newest-first order without sorting again.
            conversations.add(0, cinfo);
            UserCInfo cachedUser = userCache.getUser(cinfo.getUsername());
            if (cachedUser != null) {
              try {
                cinfo.setNick(cachedUser.getNick());
                cinfo.setFace(cachedUser.getFace());
                cinfo.setUserVip(cachedUser.getUserVip());
                cinfo.setGroupID(cachedUser.getGroupID());
                runOnUiThread(new Runnable() {
                  public void run() {
                    synchronized (conversationsLock) {
                      conversationAdapter
                          .setData((List<UserCInfo>) ((ArrayList<UserCInfo>) conversations)
                              .clone());
                    }
                  }
                });
              } catch (Exception e) {
                e.printStackTrace();
              }
            } else {
              // Same "Q" prefix rule as the batch request in loadConversations.
              String username = cinfo.getIsGroup() ? "Q" + cinfo.getUsername()
                  : cinfo.getUsername();
              new UserInfoTask().execute(username);
            }
            // The move to the top is complete; the in-place branch below is for conversations that
            // were not moved.
            return;
          }
          // The work is posted to the UI thread, so it runs after this thread has released the
          // lock and takes the lock again there.
          if (needsRefresh) {
            runOnUiThread(new Runnable() {
              public void run() {
                synchronized (conversationsLock) {
                  // A live conversation keeps its position but has its time and user details
                  // refreshed; otherwise its row is dropped.
                  if (conversation != null
                      && conversation.getLastMessage() != null) {
                    UserCInfo needsRefreshConversation = null;
                    for (UserCInfo bean : conversations) {
                      if (userId.equals(bean.getUsername())) {
                        needsRefreshConversation = bean;
                        break;
                      }
                    }
                    if (needsRefreshConversation != null) {
                      needsRefreshConversation.setUsername(conversation.getUserName());
                      needsRefreshConversation.setIsGroup(conversation.isGroup());
                      needsRefreshConversation.setMsgLastTime(conversation
                          .getLastMessage().getMsgTime());
                      UserCInfo cachedUser =
                          userCache.getUser(
                              needsRefreshConversation
                                  .getUsername());
                      if (cachedUser != null) {
                        try {
                          needsRefreshConversation.setNick(cachedUser
                              .getNick());
                          needsRefreshConversation.setFace(cachedUser
                              .getFace());
                          needsRefreshConversation.setUserVip(cachedUser
                              .getUserVip());
                          needsRefreshConversation.setGroupID(cachedUser
                              .getGroupID());
                          runOnUiThread(new Runnable() {
                            public void run() {
                              conversationAdapter
                                  .setData((List<UserCInfo>) ((ArrayList<UserCInfo>) conversations)
                                      .clone());
                            }
                          });
                        } catch (Exception e) {
                          e.printStackTrace();
                        }
                      } else {
                        String username =
                            needsRefreshConversation.getIsGroup()
                                ? "Q" + needsRefreshConversation.getUsername()
                                : needsRefreshConversation.getUsername();
                        new UserInfoTask().execute(username);
                      }
                    }
                  } else {
                    UserCInfo needsRemoveConversation = null;
                    for (UserCInfo bean : conversations) {
                      if (userId.equals(bean.getUsername())) {
                        needsRemoveConversation = bean;
                        break;
                      }
                    }
                    // Like removeConversation, but done directly on the UI thread, with the
                    // adapter updated in the same step.
                    conversations.remove(needsRemoveConversation);
                    conversationAdapter
                        .setData((List<UserCInfo>) ((ArrayList<UserCInfo>) conversations)
                            .clone());
                  }
                }
              }
            });
          }
        }
      }
    }).start();
  }

  // Drops the row for userId, if any, from the shared list off the UI thread, then gives the
  // adapter a fresh clone; an unknown userId leaves the list unchanged.
  public void removeConversation(final String userId) {
    MainTabCActivity.getInstance().updateUnreadBadge();
    new Thread(new Runnable() {
      @Override
      public void run() {
        synchronized (conversationsLock) {
          UserCInfo needsRemoveConversation = null;
          for (UserCInfo bean : conversations) {
            if (userId.equals(bean.getUsername())) {
              needsRemoveConversation = bean;
              break;
            }
          }
          conversations.remove(needsRemoveConversation);
        }
        runOnUiThread(new Runnable() {
          public void run() {
            synchronized (conversationsLock) {
              conversationAdapter
                  .setData((List<UserCInfo>) ((ArrayList<UserCInfo>) conversations)
                      .clone());
            }
          }
        });
      }
    }).start();
  }

  // Builds the sorted display list from every SDK conversation that has messages. Conversations
  // are skipped if their username has 18 or more characters, if they are group chats marked by the
  // ICR attribute, or if their last message is a chat-room message. Each kept entry is paired with
  // its last message time for sorting.
  private List<UserCInfo> collectConversations() {
    List<Pair<Long, UserCInfo>> conversations = new ArrayList<>();
    Hashtable<String, EMConversation> emConversations =
        EMChatManager.getInstance().getAllConversations();
    int isGuardule;
    int isSystem;
    // Locks the SDK's Hashtable while iterating its values, so concurrent changes made under that
    // lock cannot interleave with the walk.
    synchronized (emConversations) {
      for (EMConversation bean : emConversations.values()) {
        // Conversations with no messages are left out, since the code below reads getLastMessage
        // on each one.
        if (bean.getAllMessages().size() != 0) {
          isGuardule = 0;
          // Group conversations whose last message has ICR = 1 are not listed
          if (bean.getLastMessage().getChatType() == EMMessage.ChatType.GroupChat) {
            try {
              isGuardule = Integer.parseInt(
                  bean.getLastMessage().getStringAttribute("ICR"));
            } catch (EaseMobException e) {
              e.printStackTrace();
            }
          }
          isSystem = 0;
          // Any username of 18 or more characters is excluded, whatever its chat type.
          if (bean.getUserName().length() >= 18)
            isSystem = 1;
          if (isSystem == 1 || isGuardule == 1
              || bean.getLastMessage().getChatType() == EMMessage.ChatType.ChatRoom) {
            continue;
          }
          UserCInfo cinfo = new UserCInfo();
          cinfo.setUsername(bean.getUserName());
          cinfo.setIsGroup(bean.isGroup());
          cinfo.setMsgLastTime(bean.getLastMessage().getMsgTime());
          conversations.add(
              new Pair<Long, UserCInfo>(bean.getLastMessage().getMsgTime(),
                  cinfo));
        }
      }
    }
    try {
      // A failure while sorting is printed and the pairs are returned in map order.
      sortByLastTime(conversations);
    } catch (Exception e) {
      e.printStackTrace();
    }
    List<UserCInfo> sortedUsers = new ArrayList<>();
    Iterator<Pair<Long, UserCInfo>> conversationIter =
        conversations.iterator();
    while (conversationIter.hasNext()) {
      Pair<Long, UserCInfo> bean = conversationIter.next();
      sortedUsers.add(bean.second);
    }
    return sortedUsers;
  }

  // Sorts by last message time in descending order, e.g. times 100, 300, 200 become 300, 200, 100;
  // equal times compare as 0 and keep their relative order.
  private void sortByLastTime(List<Pair<Long, UserCInfo>> conversationList) {
    Collections.sort(conversationList,
        new Comparator<Pair<Long, UserCInfo>>() {
          @Override
          public int compare(Pair<Long, UserCInfo> con1, Pair<Long, UserCInfo> con2) {
            // Long values are compared with equals, since == on two boxed Longs compares
            // references.
            if (con1.first.equals(con2.first)) {
              return 0;
            } else if (con2.first > con1.first) {
              return 1;
            } else {
              return -1;
            }
          }
        });
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  private void initViews() {
    searchBar = LayoutInflater.from(mContext)
        .inflate(R.layout.view_c_search_bar, null);
    searchEdit =
        (EditText) searchBar.findViewById(R.id.et_query);
    clearButton = (ImageButton) searchBar
        .findViewById(R.id.search_clear);
    conversationList = (XListView) findViewById(R.id.lv_conversation);
    conversationList.setXListViewListener(this);
    conversationList.setPullLoadEnable(false);
    // The search bar sits inside the list as a header row, so it scrolls with the conversations.
    conversationList.addHeaderView(searchBar);
    titleView = (TextView) findViewById(R.id.toolbar_title);
    titleView.setText(R.string.conversation);
    rightTextView = (TextView) findViewById(R.id.toolbar_tv_right);
    rightTextView.setText(R.string.my_friends);
    rightTextView.setTextColor(getResources().getColor(R.color.white_trans_0_8));
    rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    rightTextView.setVisibility(View.VISIBLE);
    rightIcon = (ImageView) findViewById(R.id.toolbar_iv_right);
    rightIcon.setImageResource(R.drawable.ico_c_friend);
    // The friend icon has a click listener but is hidden; the text button with the same action is
    // the visible entry point.
    rightIcon.setVisibility(View.GONE);
    errorLayout =
        (RelativeLayout) findViewById(R.id.rl_error_item);
    errorMessage =
        (TextView) errorLayout.findViewById(R.id.tv_connect_errormsg);
    progressView = (ImageView) findViewById(R.id.iv_pb_msg);
    // Starts with no data; the first loadConversations fills it.
    conversationAdapter = new ConversationAdapter(mContext, null);
    conversationList.setSelector(
        getResources().getDrawable(R.drawable.comm_layout_c_selector));
    conversationList.setAdapter(conversationAdapter);
  }

  private void setListeners() {
    rightIcon.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent(mContext,
            ContactCActivity.class);
        startActivity(intent);
      }
    });
    conversationList.setOnScrollListener(new AbsListView.OnScrollListener() {
      public void onScrollStateChanged(AbsListView vw, int scrollState) {
        // When the user starts dragging the list, the search field loses focus and the keyboard is
        // hidden.
        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
          searchEdit.clearFocus();
          CommonUtils.hideSoftInput(mContext, searchEdit);
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem,
          int visibleItemCount, int totalItemCount) {
      }
    });
    rightTextView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent(mContext,
            ContactCActivity.class);
        startActivity(intent);
      }
    });
    conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> arg0, View arg1, int position,
              long arg3) {
                // List positions count header rows ahead of adapter items; positions below 2 are
                // ignored, and position 2 maps to adapter item 0.
                int itemIndex = position - 2;
                if (itemIndex >= 0) {
                  // Opening a chat needs an SDK connection; without one the user is offered a
                  // reconnect instead.
                  if (!EMChatManager.getInstance().isConnected()) {
                    showReconnectDialog();
                  } else {
                    CommonUtils.hideSoftInput(mContext);
                    UserCInfo conversation =
                        (UserCInfo) conversationAdapter.getItem(itemIndex);
                    Intent intent = new Intent(mContext,
                        ChatCActivity.class);
                    // Group chats are passed as chatType 2 with the SDK group name and the server
                    // group ID; one-to-one chats pass userId and avatar instead.
                    if (conversation.getIsGroup()) {
                      intent.putExtra("chatType", 2);
                      intent.putExtra("groupId", conversation.getUsername());
                      intent.putExtra("GroupId", conversation.getGroupID());
                    } else {
                      intent.putExtra("userId", conversation.getUsername());
                      intent.putExtra("Face", conversation.getFace());
                    }
                    intent.putExtra("NickName", conversation.getNick());
                    startActivity(intent);
                  }
                }
          }
        });
    conversationList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
          @Override
          public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
              int position, long arg3) {
                // Same position-to-index offset as the item click.
                int itemIndex = position - 2;
                if (itemIndex >= 0) {
                  // Stored in a field because the delete dialog's button handler reads it later.
                  ConversationCActivity.this.selectedItem =
                      (UserCInfo) conversationAdapter.getItem(itemIndex);
                  showDeleteDialog();
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
          }
        });
    searchEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
        try {
          // Filters the adapter on the converted query; any failure in conversion or filtering is
          // ignored, and the list stays as it was.
          conversationAdapter.getFilter()
              .filter(com.melnovan.chumenla.search.SearchConverter
                  .getInstance(mContext).convert(s.toString()));
        } catch (Exception e) {
        }
        // The clear button is shown only while the query is non-empty.
        if (s.length() > 0) {
          clearButton.setVisibility(View.VISIBLE);
        } else {
          clearButton.setVisibility(View.INVISIBLE);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    clearButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CommonUtils.hideSoftInput(ConversationCActivity.this);
        searchEdit.getText().clear();
      }
    });
  }

  private void showDeleteDialog() {
    AlertDialog.Builder builder = CommonUtils
        .createDialogBuilder(mContext);
    builder.setMessage(R.string.dialog_delete_cvs)
        .setTitle(R.string.delete)
        .setPositiveButton(R.string.confirm,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The conversation is deleted from the SDK first, then removed from the adapter
                // and the shared list, so a later load does not bring it back.
                EMChatManager.getInstance().deleteConversation(
                    ConversationCActivity.this.selectedItem.getUsername(),
                    ConversationCActivity.this.selectedItem.getIsGroup(), false);
                conversationAdapter
                    .removeItem(selectedItem);
                synchronized (conversationsLock) {
                  conversations.remove(ConversationCActivity.this.selectedItem);
                }
                // The badge is refreshed after removal so it reflects the deleted conversation's
                // unread messages.
                MainTabCActivity.getInstance().updateUnreadBadge();
              }
            })
        .setNegativeButton(R.string.cancel,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            });
    builder.create().show();
  }

  @Override
  public void onRefresh() {
    // Forces every user to be looked up from the server on this load; loadConversations sets the
    // flag back to 0.
    refreshMode = 1;
    loadConversations();
  }

  @Override
  public void onLoadMore() {
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  // Asks whether to reconnect; yes hands the login to the main tab activity.
  private void showReconnectDialog() {
    AlertDialog.Builder builder = CommonUtils
        .createDialogBuilder(mContext);
    builder.setMessage(R.string.dialog_chat_reconnect)
        .setTitle(R.string.tip)
        .setPositiveButton(R.string.yes,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MainTabCActivity.getInstance()
                    .loginChat(true, mContext);
              }
            })
        .setNegativeButton(R.string.no,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            });
    builder.create().show();
  }

  // Looks up users for a comma-separated username list on a background thread, then merges the
  // results into the shared list on the UI thread.
  private class UserInfoTask
      extends AsyncTask<String, Void, Integer> {
    @Override
    protected Integer doInBackground(String... params) {
      userInfoResponse = ServerApi.getUsersByIds(
          mUserId, params[0]);
      // Kept in a field because onPostExecute, not doInBackground, does the merge.
      serverUserInfos = userInfoResponse.getListInfo();
      return userInfoResponse.resultCode;
    }

    @Override
    protected void onPostExecute(Integer result) {
      // Skips all UI work if the activity is already closing.
      if (isFinishing())
        return;
      // Stops the pull-to-refresh header whatever the result.
      conversationList.stopRefresh();
      // A positive result code counts as success; -999 fails without a toast, and other failures
      // show resultDes when it is non-empty.
      if (result > 0) {
        synchronized (conversationsLock) {
          // Each server user updates the first row with the same username; rows not returned keep
          // their current fields.
          for (int j = 0; j < serverUserInfos.size(); j++) {
            for (int i = 0; i < conversations.size(); i++) {
              if (conversations.get(i).getUsername()
                  .equals(serverUserInfos.get(j).getUsername())) {
                conversations.get(i).setNick(
                    serverUserInfos.get(j).getNick());
                conversations.get(i).setFace(
                    serverUserInfos.get(j).getFace());
                conversations.get(i).setGroupID(
                    serverUserInfos.get(j).getGroupID());
                conversations.get(i).setUserVip(
                    serverUserInfos.get(j).getUserVip());
                break;
              }
            }
          }
          // Stored in the cache so later cache-mode loads can fill these users without a server
          // call.
          userCache.saveUsers(serverUserInfos);
          conversationAdapter.setData(
              (List<UserCInfo>) ((ArrayList<UserCInfo>) conversations)
                  .clone());
        }
      } else if (result != -999) {
        if (!"".equals(userInfoResponse.resultDes)) {
          CommonUtils.showToast(mContext,
              userInfoResponse.resultDes);
        }
      }
    }
  }
}
