/*
 * Holds a set of user-search preferences as eight String fields named by number, with the trailing
 * notes giving each one's meaning. The accessors store and return values unchanged. Nothing here
 * parses the numeric ones or checks that Key2 is not above Key3.
 */
package com.melnovan.chumenla.cbean;

public class UserNeedCInfo {

    private String Key1; // Sex
    private String Key2; // AgeMin
    private String Key3; // AgeMax
    private String Key4; // AreaCode
    private String Key5; // ProfessionCode
    /**
     * Key5List and Key5Title sit beside Key5 and are set separately, so changing Key5 leaves them
     * as they were.
     */
    private String Key5List; // ProfessionList
    private String Key5Title; // ProfessionTitle
    private String Key6; // IncomeCode

    public String getKey1() {
        return Key1;
    }

    public void setKey1(String key1) {
        Key1 = key1;
    }

    public String getKey2() {
        return Key2;
    }

    public void setKey2(String key2) {
        Key2 = key2;
    }

    public String getKey3() {
        return Key3;
    }

    public void setKey3(String key3) {
        Key3 = key3;
    }

    public String getKey4() {
        return Key4;
    }

    public void setKey4(String key4) {
        Key4 = key4;
    }

    public String getKey5() {
        return Key5;
    }

    public void setKey5(String key5) {
        Key5 = key5;
    }

    public String getKey5List() {
        return Key5List;
    }

    public void setKey5List(String key5List) {
        Key5List = key5List;
    }

    public String getKey5Title() {
        return Key5Title;
    }

    public void setKey5Title(String key5Title) {
        Key5Title = key5Title;
    }

    public String getKey6() {
        return Key6;
    }

    public void setKey6(String key6) {
        Key6 = key6;
    }

}
