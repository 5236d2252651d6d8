/*
 * Gathers the current user's profile texts, counters, share texts and related links in one object,
 * with a getter and setter per field. Every accessor just stores or returns its field, and nothing
 * is checked or computed. Two fields start at 1 instead of the Java default, so a freshly built
 * object is not all zeros and nulls; the rest start at 0 or null. There is no static or shared
 * state, and setters may be called in any order.
 */
package com.melnovan.chumenla.cbean;

public class MyCInfo {
	/**
	 * AccountIsPWD and AccountIsPhone are ints rather than booleans, and the class attaches no
	 * meaning to particular values.
	 */
	private int AccountIsPWD;

	private int AccountIsPhone;
	
    /**
     * Defaults to 1, not 0. An instance whose setter is never called reads 1 from getNeedVChk,
     * while the same new object reads 0 from getCarID.
     */
    private int NeedVChk = 1;

    /**
     * Has the same default of 1 as NeedVChk, but the two are independent: setting one leaves the
     * other at whatever it held.
     */
    private int NeedCChk = 1;
    private int CarID;

    /**
     * The share texts come in two parallel sets, one plain and one with a 1 suffix. Each field has
     * its own setter, and nothing copies values from one set to the other.
     */
    private String ShareTitle;

    private String ShareDes;
    private String SharePic;
    private String ShareUrl;
    private String ShareNotice;
    private String ShareTitle1;

    private String ShareDes1;

    private String SharePic1;
    private String ShareUrl1;
    private String ShareNotice1;
    private String CharmUrl;

    private String CharmDes;

    /**
     * 回复次数
     */
    private int ReplyCount;

    /**
     * 相册次数
     */
    private int XCCount;

    private int HFCount;

    /**
     * 宣言
     */
    private String Notice;

    private String MarryDes;

    private String MarryNew;

    private String MarryUrl;

    /**
     * Charm is a String while the counters around it are ints, so it may hold text that is not a
     * number.
     */
    private String Charm;

    private int MeetCount;

    private int MeetMeCount;

    private int WeMeetCount;

    private int SortCount;
    /**
     * Percent is kept as a String, so any arithmetic on it needs the caller to parse it first. The
     * class never checks its format.
     */
    private String Percent;
    private int UserVip;
    /**
     * Key1, Key2 and Key3 are plain Strings, and this class enforces no relation between them.
     */
    private String Key1;

    private String Key2;
    private String Key3;
    private String SongUrl;
    private int ViewCount;
    /**
     * Gold is a String here, unlike the int Gold in GiftCInfo, so values moved between the two
     * classes need converting.
     */
    private String Gold;

    /**
     * ViewFaces is null until setViewFaces is called.
     */
    private String[] ViewFaces;

    public String getCharm() {
        return Charm;
    }

    public void setCharm(String value) {
        this.Charm = value;
    }

    public String getSongUrl() {
        return SongUrl;
    }

    public void setSongUrl(String value) {
        this.SongUrl = value;
    }

    public int getAccountIsPhone() {
        return AccountIsPhone;
    }

    public void setAccountIsPhone(int value) {
        this.AccountIsPhone = value;
    }

    public int getAccountIsPWD() {
        return AccountIsPWD;
    }

    public void setAccountIsPWD(int value) {
        this.AccountIsPWD = value;
    }

    public int getNeedVChk() {
        return NeedVChk;
    }

    public void setNeedVChk(int value) {
        this.NeedVChk = value;
    }

    public int getNeedCChk() {
        return NeedCChk;
    }

    public void setNeedCChk(int value) {
        this.NeedCChk = value;
    }


    public int getCarID() {
        return CarID;
    }

    public void setCarID(int value) {
        this.CarID = value;
    }

    public String getShareTitle() {
        return ShareTitle;
    }

    public void setShareTitle(String value) {
        this.ShareTitle = value;
    }

    public String getShareDes() {
        return ShareDes;
    }

    public void setShareDes(String value) {
        this.ShareDes = value;
    }

    public String getSharePic() {
        return SharePic;
    }

    public void setSharePic(String value) {
        this.SharePic = value;
    }

    public String getShareUrl() {
        return ShareUrl;
    }

    public void setShareUrl(String value) {
        this.ShareUrl = value;
    }

    public String getShareNotice() {
        return ShareNotice;
    }

    public void setShareNotice(String value) {
        this.ShareNotice = value;
    }

    public String getShareTitle1() {
        return ShareTitle1;
    }

    public void setShareTitle1(String value) {
        this.ShareTitle1 = value;
    }

    public String getShareDes1() {
        return ShareDes1;
    }

    public void setShareDes1(String value) {
        this.ShareDes1 = value;
    }

    public String getSharePic1() {
        return SharePic1;
    }

    public void setSharePic1(String value) {
        this.SharePic1 = value;
    }

    public String getShareUrl1() {
        return ShareUrl1;
    }

    public void setShareUrl1(String value) {
        this.ShareUrl1 = value;
    }

    public String getShareNotice1() {
        return ShareNotice1;
    }

    public void setShareNotice1(String value) {
        this.ShareNotice1 = value;
    }

    public String getCharmDes() {
        return CharmDes;
    }

    public void setCharmDes(String value) {
        this.CharmDes = value;
    }

    public String getCharmUrl() {
        return CharmUrl;
    }

    public void setCharmUrl(String value) {
        this.CharmUrl = value;
    }

    public String getNotice() {
        return Notice;
    }

    public void setNotice(String value) {
        this.Notice = value;
    }

    public int getReplyCount() {
        return ReplyCount;
    }

    public void setReplyCount(int value) {
        this.ReplyCount = value;
    }

    public int getXCCount() {
        return XCCount;
    }

    public void setXCCount(int value) {
        this.XCCount = value;
    }

    public int getHFCount() {
        return HFCount;
    }

    public void setHFCount(int value) {
        this.HFCount = value;
    }

    public String getMarryDes() {
        return MarryDes;
    }

    public void setMarryDes(String value) {
        this.MarryDes = value;
    }

    public String getMarryNew() {
        return MarryNew;
    }

    public void setMarryNew(String value) {
        this.MarryNew = value;
    }

    public String getMarryUrl() {
        return MarryUrl;
    }

    public void setMarryUrl(String value) {
        this.MarryUrl = value;
    }

    public int getMeetCount() {
        return MeetCount;
    }

    public void setMeetCount(int value) {
        this.MeetCount = value;
    }

    public int getMeetMeCount() {
        return MeetMeCount;
    }

    public void setMeetMeCount(int value) {
        this.MeetMeCount = value;
    }

    public int getWeMeetCount() {
        return WeMeetCount;
    }

    public void setWeMeetCount(int value) {
        this.WeMeetCount = value;
    }

    public int getSortCount() {
        return SortCount;
    }

    public void setSortCount(int value) {
        this.SortCount = value;
    }

    public String getPercent() {
        return Percent;
    }

    public void setPercent(String value) {
        this.Percent = value;
    }

    public int getUserVip() {
        return UserVip;
    }

    public void setUserVip(int value) {
        this.UserVip = value;
    }

    public String getKey1() {
        return Key1;
    }

    public void setKey1(String value) {
        this.Key1 = value;
    }

    public String getKey2() {
        return Key2;
    }

    public void setKey2(String value) {
        this.Key2 = value;
    }

    public void setKey3(String value) {
        this.Key3 = value;
    }

    public String getKey3() {
        return Key3;
    }

    /**
     * ViewCount is an int counter held apart from ViewFaces, and its value is not tied to that
     * array's length.
     */
    public int getViewCount() {
        return ViewCount;
    }

    public void setViewCount(int value) {
        this.ViewCount = value;
    }

    public String getGold() {
        return Gold;
    }

    public void setGold(String value) {
        this.Gold = value;
    }

    /**
     * Returns the stored array itself, so a caller that edits its elements changes this object as
     * well.
     */
    public String[] getViewFaces() {
        return ViewFaces;
    }

    /**
     * Stores the passed reference without copying, and passing null clears the field.
     */
    public void setViewFaces(String[] viewFaces) {
        this.ViewFaces = viewFaces;
    }
}
