/*
 * Plain data holder for one notice list entry: seven String fields, each with a getter and setter
 * that copy the value straight through. Nothing is converted or checked, so the time stays raw
 * text and any field is null until set. The underscore in create_name is kept in both the field
 * and its accessor names.
 */
package com.garbeno.yzfgwoa.bean;

/**
 * 通知公告列表项
 */
public class NoticeItem {

    private String id;
    private String title;
    private String content;
    private String time;
    private String type;
    private String flag;
    private String create_name;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getCreate_name() {
        return create_name;
    }

    public void setCreate_name(String create_name) {
        this.create_name = create_name;
    }
}
