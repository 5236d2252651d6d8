/*
 * Holds the data for one payment order: the order ID, the goods details, the amounts and the
 * identifiers for two payment channels, each behind a plain getter and setter. Amounts such as
 * Money and Price are Strings, so their format is whatever the setter received; only Credit is an
 * int. Nothing here converts, checks or combines the values.
 */
package com.melnovan.chumenla.cbean;

public class PayCInfo {
	/**
     * 交易订单
     */
	private String OrderID;
	
    /**
     * 微信支付Partner
     */
    private String WXPartner;

    /**
     * 微信支付Key
     */
    private String WXKey;

    /**
     * 商品名
     */
    private String GoodsName;

    /**
     * 商品描述
     */
    private String GoodsDes;

    /**
     * Credit is an int that defaults to 0, held apart from the String amount fields.
     */
    private int Credit;

    /**
     * 支付宝私钥
     */
    private String PrivateKey;

    /**
     * 合作PartnerID
     */
    private String Partner;

    /**
     * 支付宝合作人
     */
    private String Seller;

    /**
     * 金额
     */
    private String Money;

    /**
     * 标题
     */
    private String Title;
    /**
     * 价格
     */
    private String Price;

    /**
     * MoneyToken is a separate String, and this class enforces no link between it and Money.
     */
    private String MoneyToken;
    /**
     * 微信APPID
     */
    private String WXID;

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String value) {
        this.OrderID = value;
    }
    
    /**
     * Each getter returns its field directly, so a field whose setter was never called returns
     * null.
     */
    public String getWXPartner() {
        return WXPartner;
    }

    public void setWXPartner(String value) {
        this.WXPartner = value;
    }

    public String getWXKey() {
        return WXKey;
    }

    public void setWXKey(String value) {
        this.WXKey = value;
    }

    public String getGoodsName() {
        return GoodsName;
    }

    public void setGoodsName(String value) {
        this.GoodsName = value;
    }

    public String getGoodsDes() {
        return GoodsDes;
    }

    public void setGoodsDes(String value) {
        this.GoodsDes = value;
    }

    public int getCredit() {
        return Credit;
    }

    public void setCredit(int value) {
        this.Credit = value;
    }

    public String getPrivateKey() {
        return PrivateKey;
    }

    public void setPrivateKey(String value) {
        this.PrivateKey = value;
    }

    public String getPartner() {
        return Partner;
    }

    public void setPartner(String value) {
        this.Partner = value;
    }

    public String getSeller() {
        return Seller;
    }

    public void setSeller(String value) {
        this.Seller = value;
    }

    /**
     * Returns the stored text as is; for example, "12.50" stays a String. Callers that need a
     * number must parse it and handle text that is not numeric.
     */
    public String getMoney() {
        return Money;
    }

    public void setMoney(String value) {
        this.Money = value;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String value) {
        this.Title = value;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String value) {
        this.Price = value;
    }

    public String getMoneyToken() {
        return MoneyToken;
    }

    public void setMoneyToken(String value) {
        this.MoneyToken = value;
    }

    public String getWXID() {
        return WXID;
    }

    public void setWXID(String value) {
        this.WXID = value;
    }
}
