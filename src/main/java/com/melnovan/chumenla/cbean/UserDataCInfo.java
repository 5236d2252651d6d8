/*
 * Holds one labelled row of profile data: a name, its text and a colour, stored and returned as
 * given with no checks; UserCInfo keeps a list of these.
 */
package com.melnovan.chumenla.cbean;

public class UserDataCInfo {

    private String Key; // 内容名称
    private String Value; // 内容
    private String TagColor; // 标签颜色

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public String getTagColor() {
        return TagColor;
    }

    public void setTagColor(String tagColor) {
        TagColor = tagColor;
    }

}
