// Stand-in for the Easemob chat SDK 2.x (in-process replacement). The chat server lives in this process:
// its state (accounts, every user's conversations) is static and shared by all users; this client holds the
// one logged-in user. Everything runs on the caller's thread, callbacks and events too. sendMessage stores
// the message in the sender's and each receiver's conversation; a receiver that is the logged-in user gets
// EventNewMessage, a logged-in sender gets EventDeliveryAck, and EventReadAck when the receiver marks the
// conversation read. A test acts as another user by setting the sender with EMMessage.setFrom and calling
// sendMessage.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMChatRoomChangeListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private static final Map<String, String> passwords = new HashMap<String, String>();
    private static final Map<String, Hashtable<String, EMConversation>> conversations =
            new HashMap<String, Hashtable<String, EMConversation>>();
    private static final EMChatManager instance = new EMChatManager();

    private final EMChatOptions chatOptions = new EMChatOptions();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
    private final Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners =
            Collections.synchronizedMap(new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>());
    private volatile String currentUser;
    private volatile String accessToken;

    public static EMChatManager getInstance() {
        return instance;
    }

    static synchronized Hashtable<String, EMConversation> conversationsOf(String user) {
        Hashtable<String, EMConversation> table = conversations.get(user);
        if (table == null) {
            table = new Hashtable<String, EMConversation>();
            if (user != null) {
                conversations.put(user, table);
            }
        }
        return table;
    }

    static EMConversation conversationOf(String user, String peer, EMConversation.EMConversationType type) {
        Hashtable<String, EMConversation> table = conversationsOf(user);
        synchronized (table) {
            EMConversation conversation = table.get(peer);
            if (conversation == null) {
                conversation = new EMConversation(peer, type);
                table.put(peer, conversation);
            }
            return conversation;
        }
    }

    public void login(String username, String password, EMCallBack callback) {
        synchronized (EMChatManager.class) {
            if (username == null || username.isEmpty()) {
                callback.onError(101, "invalid user name");
                return;
            }
            if (passwords.containsKey(username) && !Objects.equals(passwords.get(username), password)) {
                callback.onError(202, "invalid password");
                return;
            }
            // Any name not yet seen is registered with the given password and logged in, unlike
            // the Easemob server, which refuses accounts never registered.
            passwords.put(username, password);
        }
        currentUser = username;
        accessToken = UUID.randomUUID().toString();
        for (ConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
        callback.onSuccess();
    }

    public void logout() {
        currentUser = null;
        accessToken = null;
    }

    public boolean isConnected() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Only reports whether a user is logged in: the nickname goes nowhere, whereas the SDK sends
     * it to the server.
     */
    public boolean updateCurrentUserNick(String nick) {
        return currentUser != null;
    }

    public EMChatOptions getChatOptions() {
        return chatOptions;
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        eventListeners.put(listener, Arrays.asList(events));
    }

    public void unregisterEventListener(EMEventListener listener) {
        eventListeners.remove(listener);
    }

    private void notify(EMNotifierEvent.Event event, Object data) {
        List<Map.Entry<EMEventListener, List<EMNotifierEvent.Event>>> entries;
        synchronized (eventListeners) {
            entries = new ArrayList<Map.Entry<EMEventListener, List<EMNotifierEvent.Event>>>(eventListeners.entrySet());
        }
        for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry : entries) {
            if (entry.getValue().contains(event)) {
                entry.getKey().onEvent(new EMNotifierEvent(event, data));
            }
        }
    }

    /**
     * The listener is dropped, so no chat room events ever arrive, unlike the SDK, which keeps and
     * calls it.
     */
    public void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
    }

    public void removeChatRoomChangeListener(EMChatRoomChangeListener listener) {
    }

    public void leaveChatRoom(String roomId) {
        conversationsOf(currentUser).remove(roomId);
    }

    public void loadAllConversations() {
        for (EMConversation conversation : getAllConversations().values()) {
            conversation.reload();
        }
    }

    public Hashtable<String, EMConversation> getAllConversations() {
        return conversationsOf(currentUser);
    }

    public EMConversation getConversation(String username) {
        return conversationOf(currentUser, username, EMConversation.EMConversationType.Chat);
    }

    public EMConversation getConversationByType(String username, EMConversation.EMConversationType type) {
        return conversationOf(currentUser, username, type);
    }

    public boolean clearConversation(String username) {
        EMConversation conversation = getAllConversations().get(username);
        if (conversation != null) {
            conversation.clear();
        }
        return conversation != null;
    }

    /**
     * isGroup and deleteMessages are ignored here: the conversation is only removed from the
     * user's table, whereas the SDK can also delete its stored messages.
     */
    public boolean deleteConversation(String username, boolean isGroup, boolean deleteMessages) {
        return getAllConversations().remove(username) != null;
    }

    public EMMessage getMessage(String msgId) {
        for (EMConversation conversation : new ArrayList<EMConversation>(getAllConversations().values())) {
            EMMessage message = conversation.getStored(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    void readAck(EMMessage received) {
        EMConversation conversation = conversationsOf(received.getFrom()).get(received.getTo());
        EMMessage sent = conversation == null ? null : conversation.getStored(received.getMsgId());
        if (sent != null) {
            sent.isAcked = true;
            if (received.getFrom().equals(currentUser)) {
                notify(EMNotifierEvent.Event.EventReadAck, sent);
            }
        }
    }

    public void sendMessage(EMMessage message, EMCallBack callback) {
        message.status = EMMessage.Status.INPROGRESS;
        String from = message.getFrom();
        MessageBody body = message.getBody();
        String error = from == null ? "not logged in" : message.getTo() == null ? "no receiver" : null;
        if (error == null && body instanceof FileMessageBody) {
            FileMessageBody fileBody = (FileMessageBody) body;
            if (new File(fileBody.getLocalUrl()).exists()) {
                fileBody.upload();
            } else {
                error = "file not found";
            }
        }
        if (error != null) {
            message.status = EMMessage.Status.FAIL;
            callback.onError(1, error);
            return;
        }
        EMConversation.EMConversationType type = EMConversation.EMConversationType.valueOf(message.getChatType().name());
        conversationOf(from, message.getTo(), type).addMessage(message);
        // Group and chat room messages reach no receiver here, only the sender's own conversation,
        // while the Easemob server delivers them to the members.
        List<String> receivers = message.getChatType() == EMMessage.ChatType.Chat
                ? Collections.singletonList(message.getTo()) : Collections.<String>emptyList();
        for (String receiver : receivers) {
            if (receiver.equals(from) || EMContactManager.blocks(receiver, from)) {
                continue;
            }
            EMMessage copy = message.receivedCopy();
            String peer = message.getChatType() == EMMessage.ChatType.Chat ? from : message.getTo();
            conversationOf(receiver, peer, type).addMessage(copy);
            message.isDelivered = true;
            if (receiver.equals(currentUser)) {
                notify(EMNotifierEvent.Event.EventNewMessage, copy);
            }
        }
        message.status = EMMessage.Status.SUCCESS;
        callback.onSuccess();
        if (message.isDelivered && from.equals(currentUser)) {
            notify(EMNotifierEvent.Event.EventDeliveryAck, message);
        }
    }

    /** The server ends this login because the same account signed in on another device. */
    public void conflict() {
        for (ConnectionListener listener : connectionListeners) {
            listener.onDisConnected("conflict");
        }
    }
}
