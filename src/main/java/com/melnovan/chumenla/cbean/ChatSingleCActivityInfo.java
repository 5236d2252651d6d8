/*
 * Holds three int values and four texts, with getters and setters only; nothing in the class reads
 * or checks them. The ints start at 0 and the texts at null until they are set, so callers must
 * handle null texts.
 */
package com.melnovan.chumenla.cbean;

public class ChatSingleCActivityInfo {
	/**
	 * Type, ChatFlag and NewEmoji are plain ints with no range check; any value is stored as
	 * given.
	 */
	private int Type;
	private int ChatFlag;
	private String ChatDes;
	private int NewEmoji;
	private String Remind;
	private String Title;
	private String Notice;

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public int getChatFlag() {
		return ChatFlag;
	}

	public void setChatFlag(int chatFlag) {
		ChatFlag = chatFlag;
	}

	public String getChatDes() {
		return ChatDes;
	}

	public void setChatDes(String chatDes) {
		ChatDes = chatDes;
	}

	public int getNewEmoji() {
		return NewEmoji;
	}

	public void setNewEmoji(int newEmoji) {
		NewEmoji = newEmoji;
	}

	public String getRemind() {
		return Remind;
	}

	public void setRemind(String remind) {
		Remind = remind;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getNotice() {
		return Notice;
	}

	public void setNotice(String notice) {
		Notice = notice;
	}
}
