/*
 * Describes one group and the current user's standing in it as a flat set of private fields with
 * matching getters and setters. Nothing is computed: each setter stores its argument and each
 * getter returns it, so the object is only as consistent as the code that fills it. Several counts
 * are held in two forms, such as the int GroupUserCount beside the String GroupUserCountX. This
 * class never keeps those pairs in step.
 */
package com.melnovan.chumenla.cbean;

public class GroupCInfo {
	/**
     * 当前用户vip
     */
    private int GroupUserVip;
    /**
     * UserCategoryAdmin and UserCategory are separate ints with no link in this class, so updating
     * one leaves the other unchanged.
     */
    private int UserCategoryAdmin;
    private int IsInvite;
    private int CanInvite;
    private String TellInvite;
    /**
     * Kept as a String, so it can hold text that is not a number. Nothing here parses or checks it
     * against GroupUserCount.
     */
    private String GroupUserCountX;
    private int CanJoin;
    private String CanJoinDes;
    /**
     * Level is an int with no bounds, so negative or very large values are stored as given.
     */
    private int Level;

    private String GroupName;

    private int GroupID;

    /**
     * 群人数
     */
    private int GroupUserCount;

    private String GroupFace;

    private String GroupDesc;

    /**
     * HGroupID is a String while GroupID is an int, and the two are set independently of each
     * other.
     */
    private String HGroupID;

    private String GroupAdminName;

    private int UserCategory;

    /**
     * Pics stays null until setPics is called. An empty array and null are stored as different
     * values, so callers must handle both.
     */
    private String[] Pics;

    private String Province;

    /**
     * 城市
     */
    private String City;

    /**
     * 验证加入
     */
    private int GroupCanJoin;

    /**
     * 群主id
     */
    private int GroupAdminID;

    /**
     * GroupMaxCount, GroupDTCount and GroupHDCount are Strings rather than ints. Comparing them
     * with GroupUserCount requires the caller to convert them first.
     */
    private String GroupMaxCount;

    private String GroupAdminFace;

    private String GroupDTCount;

    private String GroupHDCount;

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String value) {
        this.GroupName = value;
    }

    public int getGroupID() {
        return GroupID;
    }

    public void setGroupID(int value) {
        this.GroupID = value;
    }

    public int getGroupUserCount() {
        return GroupUserCount;
    }

    public void setGroupUserCount(int value) {
        this.GroupUserCount = value;
    }

    public String getGroupFace() {
        return GroupFace;
    }

    public void setGroupFace(String value) {
        this.GroupFace = value;
    }

    public String getGroupDesc() {
        return GroupDesc;
    }

    public void setGroupDesc(String value) {
        this.GroupDesc = value;
    }

    public String getHGroupID() {
        return HGroupID;
    }

    public void setHGroupID(String value) {
        this.HGroupID = value;
    }

    public String getGroupAdminName() {
        return GroupAdminName;
    }

    public void setGroupAdminName(String value) {
        this.GroupAdminName = value;
    }

    public int getUserCategory() {
        return UserCategory;
    }

    public void setUserCategory(int value) {
        this.UserCategory = value;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into the returned array changes this
     * object's contents.
     */
    public String[] getPics() {
        return Pics;
    }

    /**
     * Keeps the caller's array reference, so later changes the caller makes to that array show up
     * through getPics.
     */
    public void setPics(String[] pics) {
        this.Pics = pics;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String value) {
        this.Province = value;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String value) {
        this.City = value;
    }

    /**
     * GroupCanJoin and CanJoin are separate fields, and this class does not derive one from the
     * other.
     */
    public int getGroupCanJoin() {
        return GroupCanJoin;
    }

    public void setGroupCanJoin(int value) {
        this.GroupCanJoin = value;
    }

    public int getGroupAdminID() {
        return GroupAdminID;
    }

    public void setGroupAdminID(int value) {
        this.GroupAdminID = value;
    }

    public String getGroupMaxCount() {
        return GroupMaxCount;
    }

    public void setGroupMaxCount(String value) {
        this.GroupMaxCount = value;
    }

    public String getGroupAdminFace() {
        return GroupAdminFace;
    }

    public void setGroupAdminFace(String value) {
        this.GroupAdminFace = value;
    }

    public String getGroupDTCount() {
        return GroupDTCount;
    }

    public void setGroupDTCount(String value) {
        this.GroupDTCount = value;
    }

    public String getGroupHDCount() {
        return GroupHDCount;
    }

    public void setGroupHDCount(String value) {
        this.GroupHDCount = value;
    }

    public int getGroupUserVip() {
        return GroupUserVip;
    }

    public void setGroupUserVip(int value) {
        this.GroupUserVip = value;
    }

    public int getUserCategoryAdmin() {
        return UserCategoryAdmin;
    }

    public void setUserCategoryAdmin(int value) {
        this.UserCategoryAdmin = value;
    }

    public int getIsInvite() {
        return IsInvite;
    }

    public void setIsInvite(int value) {
        this.IsInvite = value;
    }

    public int getCanInvite() {
        return CanInvite;
    }

    public void setCanInvite(int value) {
        this.CanInvite = value;
    }

    public String getTellInvite() {
        return TellInvite;
    }

    public void setTellInvite(String value) {
        this.TellInvite = value;
    }

    public String getGroupUserCountX() {
        return GroupUserCountX;
    }

    public void setGroupUserCountX(String value) {
        this.GroupUserCountX = value;
    }

    public int getCanJoin() {
        return CanJoin;
    }

    public void setCanJoin(int value) {
        this.CanJoin = value;
    }

    public String getCanJoinDes() {
        return CanJoinDes;
    }

    public void setCanJoinDes(String value) {
        this.CanJoinDes = value;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int value) {
        this.Level = value;
    }
}
