/*
 * Holds one entry of a topic list, bound by JsonParser.parseTopicList from each object in a
 * reply's "result" array. It carries the poster's profile, the title and summary, and optional
 * pictures, audio, song, video, web link, reply previews and a collect count. It is a plain holder
 * with no logic. A key missing from the reply leaves its field at 0 for ints and null for strings
 * and arrays, so readers must expect both.
 */
package com.melnovan.chumenla.cbean;

public class TopicCListInfo {
	/**
	 * UserID and TopicID are plain ints, so an id missing from the reply reads as 0 rather than
	 * null.
	 */
	private int UserID;
	private int TopicID;
	private String NickName;
	/**
	 * Kept as text, separate from the numeric UserID; nothing in this class derives one from the
	 * other.
	 */
	private String UserIDNice;
	private String UserPicFace;
	private int Sex;
	private int Age;
	private int VID;
	private int UserVip;
	private String LevelCity;
	private String Title;
	private String Summary;
	private String PostTime;
	/**
	 * Picture entries exactly as sent, or null when absent. CommonUtils.toStringArray returns a
	 * new array without null or empty entries: for example {"a.jpg", "", null} becomes {"a.jpg"}.
	 */
	private String[] Pics;
	private String AudioFile;
	private int AudioSec;
	private String SongName;
	private String ArtistName;
	private String SongUrl;
	private int SongTime;
	private String VideoFile;
	private String WebUrl;
	private String WebTitle;
	/**
	 * Colour text. CommonUtils.parseColor accepts it with or without a leading "#" and gives gray
	 * when it is null or empty.
	 */
	private String WebColor;
	/**
	 * ReplyNickName and ReplyContent are two separate arrays, and nothing in this class checks
	 * that their lengths match. Code that walks both at one index must not assume they are equally
	 * long.
	 */
	private String[] ReplyNickName;
	private String[] ReplyContent;
	private int CollectCount;
	private int TopicIsCollect;

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public int getTopicID() {
		return TopicID;
	}

	public void setTopicID(int topicID) {
		TopicID = topicID;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getUserIDNice() {
		return UserIDNice;
	}

	public void setUserIDNice(String userIDNice) {
		UserIDNice = userIDNice;
	}

	public String getUserPicFace() {
		return UserPicFace;
	}

	public void setUserPicFace(String userPicFace) {
		UserPicFace = userPicFace;
	}

	public int getSex() {
		return Sex;
	}

	public void setSex(int sex) {
		Sex = sex;
	}

	public int getAge() {
		return Age;
	}

	public void setAge(int age) {
		Age = age;
	}

	public int getVID() {
		return VID;
	}

	public void setVID(int vID) {
		VID = vID;
	}

	public int getUserVip() {
		return UserVip;
	}

	public void setUserVip(int userVip) {
		UserVip = userVip;
	}

	public String getLevelCity() {
		return LevelCity;
	}

	public void setLevelCity(String levelCity) {
		LevelCity = levelCity;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getSummary() {
		return Summary;
	}

	public void setSummary(String summary) {
		Summary = summary;
	}

	public String getPostTime() {
		return PostTime;
	}

	public void setPostTime(String postTime) {
		PostTime = postTime;
	}

	/**
	 * Returns the stored array itself, not a copy. Changes a caller makes to it show up in this
	 * bean and for anyone else holding the same array.
	 */
	public String[] getPics() {
		return Pics;
	}

	/**
	 * Keeps the caller's array without copying it, so later changes to that array also change this
	 * bean.
	 */
	public void setPics(String[] pics) {
		Pics = pics;
	}

	public String getAudioFile() {
		return AudioFile;
	}

	public void setAudioFile(String audioFile) {
		AudioFile = audioFile;
	}

	public int getAudioSec() {
		return AudioSec;
	}

	public void setAudioSec(int audioSec) {
		AudioSec = audioSec;
	}

	public String getSongName() {
		return SongName;
	}

	public void setSongName(String songName) {
		SongName = songName;
	}

	public String getArtistName() {
		return ArtistName;
	}

	public void setArtistName(String artistName) {
		ArtistName = artistName;
	}

	public String getSongUrl() {
		return SongUrl;
	}

	public void setSongUrl(String songUrl) {
		SongUrl = songUrl;
	}

	public int getSongTime() {
		return SongTime;
	}

	public void setSongTime(int songTime) {
		SongTime = songTime;
	}

	public String getVideoFile() {
		return VideoFile;
	}

	public void setVideoFile(String videoFile) {
		VideoFile = videoFile;
	}

	public String getWebUrl() {
		return WebUrl;
	}

	public void setWebUrl(String webUrl) {
		WebUrl = webUrl;
	}

	public String getWebTitle() {
		return WebTitle;
	}

	public void setWebTitle(String webTitle) {
		WebTitle = webTitle;
	}

	public String getWebColor() {
		return WebColor;
	}

	public void setWebColor(String webColor) {
		WebColor = webColor;
	}

	public String[] getReplyNickName() {
		return ReplyNickName;
	}

	public void setReplyNickName(String[] replyNickName) {
		ReplyNickName = replyNickName;
	}

	public String[] getReplyContent() {
		return ReplyContent;
	}

	public void setReplyContent(String[] replyContent) {
		ReplyContent = replyContent;
	}

	public int getCollectCount() {
		return CollectCount;
	}

	public void setCollectCount(int collectCount) {
		CollectCount = collectCount;
	}

	public void setTopicIsCollect(int topicIsCollect) {
		TopicIsCollect = topicIsCollect;
	}
}
