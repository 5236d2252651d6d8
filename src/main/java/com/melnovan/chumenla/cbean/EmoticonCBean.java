/*
 * Holds an event type, a name and a package id exactly as given; the two longs start at 0 and the
 * name at null.
 */
package com.melnovan.chumenla.cbean;

public class EmoticonCBean {
	private long eventType;
	private String mName;
	private long mPkgId;

	public long getEventType() {
		return eventType;
	}

	public void setEventType(long eventType) {
		this.eventType = eventType;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public long getmPkgId() {
		return mPkgId;
	}

	public void setmPkgId(long mPkgId) {
		this.mPkgId = mPkgId;
	}
}
