/*
 * Carries a chat description and an int flag, the same pair UserCInfo also holds as ChatDes and
 * ChatFlag.
 */
package com.melnovan.chumenla.cbean;

public class UserMeetCReply {
	private String ChatDes;
	private int ChatFlag;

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
}
