package com.melnovan.chumenla.cbean;

public class EmojiTypeCInfo {
	private int PackID;

	public int getPackID() {
		return PackID;
	}

	public void setPackID(int packID) {
		PackID = packID;
	}
}
