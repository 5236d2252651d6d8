/*
 * Holds five int flags bound by JsonParser.parseAdmin from the "result" object of a server reply.
 * It has only getters and setters and checks nothing. Each field is a plain int, so a key missing
 * from the reply leaves it at 0.
 */
package com.melnovan.chumenla.cbean;

public class AdminCInfo {
	private int IsMarkAdv;
	private int IsForbidReply;
	private int IsForbidTopic;
	private int IsGag;
	private int IsReview;

	public int getIsMarkAdv() {
		return IsMarkAdv;
	}

	public void setIsMarkAdv(int isMarkAdv) {
		IsMarkAdv = isMarkAdv;
	}

	public int getIsForbidReply() {
		return IsForbidReply;
	}

	public void setIsForbidReply(int isForbidReply) {
		IsForbidReply = isForbidReply;
	}

	public int getIsForbidTopic() {
		return IsForbidTopic;
	}

	public void setIsForbidTopic(int isForbidTopic) {
		IsForbidTopic = isForbidTopic;
	}

	public int getIsGag() {
		return IsGag;
	}

	public void setIsGag(int isGag) {
		IsGag = isGag;
	}

	public int getIsReview() {
		return IsReview;
	}

	public void setIsReview(int isReview) {
		IsReview = isReview;
	}
}
