/*
 * Describes one VIP option with an id, title, summary, picture and a price kept twice, as text in
 * VipPrice and as a boxed Double in Price; the two are set independently.
 */
package com.melnovan.chumenla.cbean;

public class VIPTypeCInfo {

    private String VipID;
    private String VipTitle;
    private String VipSummary;
    private String VipPrice;
    private Double Price;
    private String VipPic;


    public String getVipID() {
        return VipID;
    }

    public void setVipID(String vipID) {
        this.VipID = vipID;
    }

    public String getVipTitle() {
        return VipTitle;
    }

    public void setVipTitle(String vipTitle) {
        this.VipTitle = vipTitle;
    }

    public String getVipSummary() {
        return VipSummary;
    }

    public void setVipSummary(String vipSummary) {
        this.VipSummary = vipSummary;
    }

    public String getVipPrice() {
        return VipPrice;
    }

    public void setVipPrice(String vipPrice) {
        this.VipPrice = vipPrice;
    }

    /**
     * Returns null until setPrice is called, and unboxing that null to a double throws
     * NullPointerException.
     */
    public Double getPrice() {
        return Price;
    }

    /**
     * The parameter shadows the field, so this is what makes the assignment reach it.
     */
    public void setPrice(Double Price) {
        this.Price = Price;
    }

    public String getVipPic() {
        return VipPic;
    }

    public void setVipPic(String vipPic) {
        this.VipPic = vipPic;
    }
}
