/*
 * Holds a topic id, a picture, four share fields, an order id and three fields that pick how
 * something is opened. Only the three open fields have initial values. Before any setter call,
 * getOpenNative and getOpenBrowser return 0 and getOpenDes returns an empty String rather than
 * null, while the other String getters return null.
 */
package com.melnovan.chumenla.cbean;

public class WebUrlCInfo {

    private int TopicID;
    private String Pic;
    private String ShareTitle;
    private String ShareDes;
    private String ShareUrl;
    private String SharePic;

    /**
     * Values other than 0 and 1 are accepted unchanged; nothing here checks them.
     */
    private int OpenNative = 0; // 是否打开原生界面 0默认无 1开通Vip
    private int OpenBrowser = 0; // 是否打开浏览器
    /**
     * setOpenDes accepts null, which undoes the empty-String default.
     */
    private String OpenDes = ""; // 跳转界面描述

    private String OrderID;

    public int getOpenNative() {
        return OpenNative;
    }

    public void setOpenNative(int openNative) {
        OpenNative = openNative;
    }

    public int getOpenBrowser() {
        return OpenBrowser;
    }

    public void setOpenBrowser(int openBrowser) {
        OpenBrowser = openBrowser;
    }

    public String getOpenDes() {
        return OpenDes;
    }

    public void setOpenDes(String openDes) {
        OpenDes = openDes;
    }

    public int getTopicID() {
        return TopicID;
    }

    public void setTopicID(int topicID) {
        TopicID = topicID;
    }

    public String getPic() {
        return Pic;
    }

    public void setPic(String pic) {
        Pic = pic;
    }

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String orderID) {
        this.OrderID = orderID;
    }

    public String getShareTitle() {
        return ShareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.ShareTitle = shareTitle;
    }

    public String getShareDes() {
        return ShareDes;
    }

    public void setShareDes(String shareDes) {
        this.ShareDes = shareDes;
    }

    public String getShareUrl() {
        return ShareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.ShareUrl = shareUrl;
    }

    public String getSharePic() {
        return SharePic;
    }

    public void setSharePic(String sharePic) {
        this.SharePic = sharePic;
    }

}
