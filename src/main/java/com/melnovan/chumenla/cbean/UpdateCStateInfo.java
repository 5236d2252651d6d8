/*
 * Holds six int settings bound by JsonParser.parseUpdateState from a reply's "result" object.
 * PicSize and PicPress share their names with the "userinfo" keys that CommonUtils reads for
 * upload width and JPEG quality; there, a value of 0 falls back to 800 and 80.
 */
package com.melnovan.chumenla.cbean;

public class UpdateCStateInfo {
	private int PicSize;
	private int PicPress;
	private int Beauty;
	private int BeautyLevel;
	private int UserVip;
	private int MID;

	public int getPicSize() {
		return PicSize;
	}

	public void setPicSize(int picSize) {
		PicSize = picSize;
	}

	public int getPicPress() {
		return PicPress;
	}

	public void setPicPress(int picPress) {
		PicPress = picPress;
	}

	public int getBeauty() {
		return Beauty;
	}

	public void setBeauty(int beauty) {
		Beauty = beauty;
	}

	public int getBeautyLevel() {
		return BeautyLevel;
	}

	public void setBeautyLevel(int beautyLevel) {
		BeautyLevel = beautyLevel;
	}

	public int getUserVip() {
		return UserVip;
	}

	public void setUserVip(int userVip) {
		UserVip = userVip;
	}

	public int getMID() {
		return MID;
	}

	public void setMID(int mID) {
		MID = mID;
	}
}
