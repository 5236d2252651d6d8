/*
 * Carries a set of group activity settings as private fields, each read and written through its
 * own getter and setter with no checks. The counts and flags are ints that default to 0. The texts
 * and the image reference are Strings that default to null.
 */
package com.melnovan.chumenla.cbean;

public class GroupActivityCInfo {
    private int DTCount;

    private int HDCount;
    private int UserCategory;

    /**
     * IsSilence is an int rather than a boolean, so callers compare it against numbers. The class
     * itself gives no meaning to any particular value.
     */
    private int IsSilence;
    private String SilenceDes;
    private String Remind;
    private String BgImage;
    private String GameName;
    private String RoundName;
    private String BonusName;
    /**
     * BonusType is a plain int with no range check, and any value passed to setBonusType is kept
     * as given, including negatives.
     */
    private int BonusType;

    public int getDTCount() {
        return DTCount;
    }

    public void setDTCount(int value) {
        this.DTCount = value;
    }

    public int getHDCount() {
        return HDCount;
    }

    public void setHDCount(int value) {
        this.HDCount = value;
    }

    public int getUserCategory() {
        return UserCategory;
    }

    public void setUserCategory(int value) {
        this.UserCategory = value;
    }

    public int getIsSilence() {
        return IsSilence;
    }

    public void setIsSilence(int value) {
        this.IsSilence = value;
    }

    public String getSilenceDes() {
        return SilenceDes;
    }

    public void setSilenceDes(String value) {
        this.SilenceDes = value;
    }

    public String getRemind() {
        return Remind;
    }

    public void setRemind(String value) {
        this.Remind = value;
    }

    public String getBgImage() {
        return BgImage;
    }

    public void setBgImage(String value) {
        this.BgImage = value;
    }

    public String getGameName() {
        return GameName;
    }

    public void setGameName(String value) {
        this.GameName = value;
    }

    public String getRoundName() {
        return RoundName;
    }

    public void setRoundName(String value) {
        this.RoundName = value;
    }

    public String getBonusName() {
        return BonusName;
    }

    public void setBonusName(String value) {
        this.BonusName = value;
    }

    public int getBonusType() {
        return BonusType;
    }

    public void setBonusType(int value) {
        this.BonusType = value;
    }
}
