/*
 * Groups the EmojiCInfo entries of one package under its PackID; JsonParser.parseEmojiType and
 * parseEmojiTypeList bind it.
 */
package com.melnovan.chumenla.cbean;

import java.util.List;

public class EmojiTypeCInfo {
	private int PackID;
	private List<EmojiCInfo> Emojis;

	public int getPackID() {
		return PackID;
	}

	public void setPackID(int packID) {
		PackID = packID;
	}

	public List<EmojiCInfo> getEmojis() {
		return Emojis;
	}

	public void setEmojis(List<EmojiCInfo> emojis) {
		Emojis = emojis;
	}
}
