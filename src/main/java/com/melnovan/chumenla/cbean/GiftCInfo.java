/*
 * Holds one gift record as plain fields, each with a getter and setter pair, plus a clone method
 * that makes a field-by-field copy. No setter checks or changes its argument, so whatever the
 * caller stores comes back unchanged. The int fields start at 0 and the String fields start at
 * null until they are set. The class keeps no static or shared state, and its methods can be
 * called in any order.
 */
package com.melnovan.chumenla.cbean;

public class GiftCInfo implements Cloneable {
    private int GiftID;
    private String Name;
    private String Pic;
    private int Gold;
    private int SureID;
    private String GoldDes;
    private String Unit;

    private int GiftClickNum;
    private int AniID;

    private int AniNum;

    private int Hit;

    private int TypeID;
    private String Color;
    private String Title;
    private String Say;
    private int Num;

    /**
     * Object.clone copies each field. Every field here is an int or a String, which cannot be
     * changed in place, so setters called on the copy never alter the original. The covariant
     * return type spares callers a cast.
     */
    @Override
    public GiftCInfo clone() {
        GiftCInfo info = null;
        try {
            info = (GiftCInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // If the exception were thrown, the stack trace is printed and the method returns
            // null. A caller that uses the result directly would then fail on that null.
            e.printStackTrace();
        }
        return info;
    }

    public int getGiftID() {
        return GiftID;
    }

    public void setGiftID(int value) {
        this.GiftID = value;
    }

    public String getName() {
        return Name;
    }

    public void setName(String value) {
        this.Name = value;
    }

    public String getPic() {
        return Pic;
    }

    public void setPic(String value) {
        this.Pic = value;
    }

    public int getGold() {
        return Gold;
    }

    public void setGold(int value) {
        this.Gold = value;
    }

    public int getSureID() {
        return SureID;
    }

    public void setSureID(int value) {
        this.SureID = value;
    }

    public String getGoldDes() {
        return GoldDes;
    }

    public void setGoldDes(String value) {
        this.GoldDes = value;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String value) {
        this.Unit = value;
    }

    public int getGiftClickNum() {
        return GiftClickNum;
    }

    public void setGiftClickNum(int value) {
        this.GiftClickNum = value;
    }

    public int getAniID() {
        return AniID;
    }

    public void setAniID(int value) {
        this.AniID = value;
    }

    public int getAniNum() {
        return AniNum;
    }

    public void setAniNum(int value) {
        this.AniNum = value;
    }

    public int getHit() {
        return Hit;
    }

    public void setHit(int value) {
        this.Hit = value;
    }

    public int getTypeID() {
        return TypeID;
    }

    public void setTypeID(int value) {
        this.TypeID = value;
    }

    public String getColor() {
        return Color;
    }

    public void setColor(String value) {
        this.Color = value;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String value) {
        this.Title = value;
    }

    public String getSay() {
        return Say;
    }

    public void setSay(String value) {
        this.Say = value;
    }

    public int getNum() {
        return Num;
    }

    public void setNum(int value) {
        this.Num = value;
    }
}
