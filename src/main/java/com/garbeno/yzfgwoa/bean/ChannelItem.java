/*
 * A mutable channel entry with a name and an unread count stored as a string; both stay null until
 * set.
 */
package com.garbeno.yzfgwoa.bean;

/**
 * 栏目（菜单项）
 */
public class ChannelItem {

    private String name;
    private String unread;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnread() {
        return unread;
    }

    public void setUnread(String unread) {
        this.unread = unread;
    }
}
