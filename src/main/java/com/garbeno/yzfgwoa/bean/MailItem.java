/*
 * Holds one mail list row as mutable strings: id, title, time, sender name, lzid, rec_flag and
 * type. Every field stays null until its setter runs, and rec_flag is text rather than a boolean.
 */
package com.garbeno.yzfgwoa.bean;

/**
 * 邮件列表项
 */
public class MailItem {

    private String id;
    private String title;
    private String time;
    private String name;
    private String lzid;
    private String rec_flag;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLzid() {
        return lzid;
    }

    public void setLzid(String lzid) {
        this.lzid = lzid;
    }

    public String getRec_flag() {
        return rec_flag;
    }

    public void setRec_flag(String rec_flag) {
        this.rec_flag = rec_flag;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
