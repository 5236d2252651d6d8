/*
 * Describes an app version with an int number, a display name, a download link, a phone type and
 * an expression text.
 */
package com.melnovan.chumenla.cbean;

public class VersionCInfo {

	/**
	 * versionNum and versionName are set separately; nothing here derives one from the other or
	 * compares versions.
	 */
	private int versionNum;
	private int phoneType;
	private String downUrl;
	private String expression;
	private String versionName;

	public int getVersionNum() {
		return versionNum;
	}

	public void setVersionNum(int versionNum) {
		this.versionNum = versionNum;
	}

	public int getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(int phoneType) {
		this.phoneType = phoneType;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

}
