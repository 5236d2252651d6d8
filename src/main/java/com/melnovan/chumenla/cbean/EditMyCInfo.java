/*
 * Holds five profile texts (face, nickname, tag, job and sign), with getters and setters only.
 * Each stays null until set, and no length or format is checked.
 */
package com.melnovan.chumenla.cbean;

public class EditMyCInfo {
	private String Face;
	private String NickName;
	private String Tag;
	private String Job;
	private String Sign;

	public String getFace() {
		return Face;
	}

	public void setFace(String face) {
		Face = face;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getTag() {
		return Tag;
	}

	public void setTag(String tag) {
		Tag = tag;
	}

	public String getJob() {
		return Job;
	}

	public void setJob(String job) {
		Job = job;
	}

	public String getSign() {
		return Sign;
	}

	public void setSign(String sign) {
		Sign = sign;
	}
}
