/*
 * Holds a check flag with its button text and summary text; NeedVChk reads 0 until set, and no
 * code here gives its values a meaning.
 */
package com.melnovan.chumenla.cbean;

public class VedioCheckCInfo {

    private int NeedVChk;
    private String Button;
    private String Summary;

    public String getSummary() {
        return Summary;
    }

    public void setSummary(String summary) {
        Summary = summary;
    }

    public String getButton() {
        return Button;
    }

    public void setButton(String button) {
        Button = button;
    }

    public int getNeedVChk() {
        return NeedVChk;
    }

    public void setNeedVChk(int needVChk) {
        NeedVChk = needVChk;
    }
}
