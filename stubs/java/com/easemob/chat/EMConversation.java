// Stand-in for the Easemob chat SDK 2.x (in-process replacement): one user's conversation with a peer or
// group: the stored history ("DB") and the messages loaded from it into memory, with the unread count.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType {
        Chat, GroupChat, ChatRoom
    }

    private static final int LOADED_ON_START = 20;

    private final String username;
    private final EMConversationType type;
    /**
     * History is kept only in this in-memory list and is lost when the process ends, unlike the
     * SDK, which stores it in a local database on the device.
     */
    private final List<EMMessage> stored = new ArrayList<EMMessage>();
    private final List<EMMessage> loaded = new ArrayList<EMMessage>();
    private int unreadCount;

    EMConversation(String username, EMConversationType type) {
        this.username = username;
        this.type = type;
    }

    public String getUserName() {
        return username;
    }

    public boolean isGroup() {
        return type != EMConversationType.Chat;
    }

    public synchronized void addMessage(EMMessage message) {
        if (getStored(message.getMsgId()) == null) {
            stored.add(message);
            loaded.add(message);
            if (message.unread) {
                unreadCount++;
            }
        }
    }

    synchronized EMMessage getStored(String msgId) {
        for (EMMessage message : stored) {
            if (message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    public synchronized void removeMessage(String msgId) {
        EMMessage message = getStored(msgId);
        if (message != null) {
            stored.remove(message);
            loaded.remove(message);
            if (message.unread) {
                unreadCount--;
            }
        }
    }

    synchronized void clear() {
        stored.clear();
        loaded.clear();
        unreadCount = 0;
    }

    synchronized void reload() {
        loaded.clear();
        loaded.addAll(stored.subList(Math.max(0, stored.size() - LOADED_ON_START), stored.size()));
    }

    public synchronized List<EMMessage> getAllMessages() {
        return loaded;
    }

    public synchronized EMMessage getMessage(int position) {
        return loaded.get(position);
    }

    public synchronized EMMessage getLastMessage() {
        return loaded.isEmpty() ? null : loaded.get(loaded.size() - 1);
    }

    public synchronized int getMsgCount() {
        return loaded.size();
    }

    public synchronized int getAllMsgCount() {
        return stored.size();
    }

    public synchronized int getUnreadMsgCount() {
        return unreadCount;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : stored) {
            if (message.unread) {
                message.unread = false;
                EMChatManager.getInstance().readAck(message);
            }
        }
        unreadCount = 0;
    }

    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        EMMessage start = getStored(startMsgId);
        int end = start == null ? stored.size() - loaded.size() : stored.indexOf(start);
        List<EMMessage> older = new ArrayList<EMMessage>(stored.subList(Math.max(0, end - pageSize), Math.max(0, end)));
        older.removeAll(loaded);
        loaded.addAll(0, older);
        return older;
    }

    public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
        return loadMoreMsgFromDB(startMsgId, pageSize);
    }
}
