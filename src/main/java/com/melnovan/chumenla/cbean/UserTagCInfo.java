/*
 * Describes one custom tag with its colour, an image, a time text and a source text, all kept as
 * Strings.
 */
package com.melnovan.chumenla.cbean;

public class UserTagCInfo {

    // 标签
    private String Name; // 自定义标签名称
    private String Color; // 标签颜色
    private String Face; // 头像
    private String Time; // 时间
    private String From; // 数据来源

    /**
     * Leaves every field null.
     */
    public UserTagCInfo() {

    }

    /**
     * The parameters share the fields' names, so this is required; without it each parameter would
     * be assigned to itself and the fields would stay null. Face, Time and From stay null here.
     */
    public UserTagCInfo(String Name, String Color) {
        this.Name = Name;
        this.Color = Color;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getColor() {
        return Color;
    }

    public void setColor(String color) {
        Color = color;
    }

    public String getFace() {
        return Face;
    }

    public void setFace(String face) {
        Face = face;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getFrom() {
        return From;
    }

    public void setFrom(String from) {
        From = from;
    }

}
