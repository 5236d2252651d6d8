/*
 * Plain data holder of eight values: a flag with its description, three texts and three more ints.
 * Each is reached through a getter and setter pair with no logic or checks.
 */
package com.melnovan.chumenla.cbean;

public class AddCRuleInfo {
	/**
	 * Until set, the int fields are 0 and the String fields are null.
	 */
	private int Flag;
	private String FlagDes;
	private String Wish;
	private String Explain;
	private String Topic;
	private int UpChoice;
	private int UpSize;
	private int UpTime;

	public int getFlag() {
		return Flag;
	}

	public void setFlag(int flag) {
		Flag = flag;
	}

	public String getFlagDes() {
		return FlagDes;
	}

	public void setFlagDes(String flagDes) {
		FlagDes = flagDes;
	}

	public String getWish() {
		return Wish;
	}

	public void setWish(String wish) {
		Wish = wish;
	}

	public String getExplain() {
		return Explain;
	}

	public void setExplain(String explain) {
		Explain = explain;
	}

	public String getTopic() {
		return Topic;
	}

	public void setTopic(String topic) {
		Topic = topic;
	}

	public int getUpChoice() {
		return UpChoice;
	}

	public void setUpChoice(int upChoice) {
		UpChoice = upChoice;
	}

	public int getUpSize() {
		return UpSize;
	}

	public void setUpSize(int upSize) {
		UpSize = upSize;
	}

	public int getUpTime() {
		return UpTime;
	}

	public void setUpTime(int upTime) {
		UpTime = upTime;
	}
}
