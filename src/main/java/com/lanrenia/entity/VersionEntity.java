/*
 * Version record with an int code, a name and a download address string, downurl. Fields are set
 * and read directly, and nothing here compares versions.
 */
package com.lanrenia.entity;

public class VersionEntity {
    private int code;
    private String name,downurl;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDownurl(String downurl) {
        this.downurl = downurl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDownurl() {
        return downurl;
    }

    public String getName() {
        return name;
    }
}
