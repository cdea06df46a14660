/*
 * Describes one tile of the grid main screen: a label, an icon resource id, a numeric id and an
 * unread count kept as text, all fixed at construction. The click callback is the only mutable
 * part. It stays null until setOnClickListener is called, so getOnClickListener can return null.
 */
package com.garbeno.yzfgwoa.bean;

/**
 * 九宫格主界面中的一个栏目
 */
public class ChannelInfoBean {

    private String name;
    private int iconID;
    private int id;
    private String unread;
    private onGridViewItemClickListener onClickListener;

    public ChannelInfoBean(String name, int iconID, int id, String unread) {
        this.name = name;
        this.iconID = iconID;
        this.id = id;
        this.unread = unread;
    }

    public String getName() {
        return name;
    }

    public int getIconID() {
        return iconID;
    }

    public int getId() {
        return id;
    }

    public String getUnread() {
        return unread;
    }

    public onGridViewItemClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(onGridViewItemClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface onGridViewItemClickListener {
        /**
         * @param position 栏目在整个列表中的位置
         */
        void ongvItemClickListener(int position);
    }
}
