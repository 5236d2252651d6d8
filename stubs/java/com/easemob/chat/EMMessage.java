// Stand-in for the Easemob chat SDK 2.x (in-process replacement): one message with its body and attributes;
// the sender and the receiver each hold their own copy under the same id.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage implements Cloneable {
    public enum Type {
        TXT, IMAGE, VIDEO, VOICE, LOCATION, FILE
    }

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        CREATE, INPROGRESS, SUCCESS, FAIL
    }

    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    public Status status = Status.CREATE;
    public Direct direct;
    public boolean isAcked;
    public boolean isDelivered;
    boolean unread;
    private final Type type;
    private ChatType chatType = ChatType.Chat;
    private String msgId = String.valueOf(ids.incrementAndGet());
    private String from;
    private String to;
    private long msgTime = System.currentTimeMillis();
    private MessageBody body;
    private Map<String, String> attributes = new HashMap<String, String>();

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMChatManager.getInstance().getCurrentUser();
        return message;
    }

    /**
     * The receiver's copy is cloned in memory, not parsed from a network message as in the SDK, so
     * it keeps the sender's id, time and chat type.
     */
    EMMessage receivedCopy() {
        try {
            EMMessage copy = (EMMessage) clone();
            copy.direct = Direct.RECEIVE;
            copy.unread = true;
            copy.body = body.copy();
            copy.attributes = new HashMap<String, String>(attributes);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String getMsgId() {
        return msgId;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getFrom() {
        return from;
    }

    /** Sets the sender; a test sends as another user with this and EMChatManager.sendMessage. */
    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public MessageBody getBody() {
        return body;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    /**
     * Only string attributes exist here, unlike the SDK, which also has int, boolean and JSON
     * ones.
     */
    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws EaseMobException {
        String value = attributes.get(key);
        if (value == null) {
            throw new EaseMobException("attribute " + key + " not found");
        }
        return value;
    }
}
