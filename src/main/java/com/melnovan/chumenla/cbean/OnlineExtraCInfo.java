/*
 * Holds a fixed set of broadcast titles, pictures and one link as separate String fields rather
 * than arrays, each with its own getter and setter. All of them start as null, and each can be set
 * or left unset independently.
 */
package com.melnovan.chumenla.cbean;

public class OnlineExtraCInfo {
	/**
     * 广播1
     */
    private String Title1;

    /**
     * 广播2
     */
    private String Title2;

    /**
     * 广播3
     */
    private String Title3;
    /**
     * 图1
     */
    private String Pic1;

    /**
     * 图2
     */
    private String Pic2;

    /**
     * 图3
     */
    private String Pic3;

    /**
     * 图4
     */
    private String Pic4;

    /**
     * 链接
     */
    private String Url;

    /**
     * There are three titles but four pictures. Nothing here pairs a title with a picture, so any
     * pairing is up to the caller.
     */
    public String getTitle1() {
        return Title1;
    }

    public void setTitle1(String value) {
        this.Title1 = value;
    }

    public String getTitle2() {
        return Title2;
    }

    public void setTitle2(String value) {
        this.Title2 = value;
    }

    public String getTitle3() {
        return Title3;
    }

    public void setTitle3(String value) {
        this.Title3 = value;
    }

    public String getPic1() {
        return Pic1;
    }

    public void setPic1(String value) {
        this.Pic1 = value;
    }

    public String getPic2() {
        return Pic2;
    }

    public void setPic2(String value) {
        this.Pic2 = value;
    }

    public String getPic3() {
        return Pic3;
    }

    public void setPic3(String value) {
        this.Pic3 = value;
    }

    public String getPic4() {
        return Pic4;
    }

    public void setPic4(String value) {
        this.Pic4 = value;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String value) {
        this.Url = value;
    }
}
