/*
 * Pairs a display title with a boolean flag, both set once in the constructor; only the title has
 * a getter.
 */
package com.garbeno.yzfgwoa.bean;

/**
 * 选择列表中的一项
 */
public class ChoseItem {

    private String title;
    private boolean flag;

    public ChoseItem(String title, boolean flag) {
        this.title = title;
        this.flag = flag;
    }

    public String getTitle() {
        return title;
    }
}
