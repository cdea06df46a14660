/*
 * Holds one of the user's own requests: an int id, a reason, status text, a creation time and an
 * optional use date. Equality and hash code use the id alone.
 */
package com.garbeno.yzfgwoa.bean;

/**
 * 我的申请列表项（请假、出差、用餐、耗材、用车）
 */
public class Leave {

    private int id;
    private String reason;
    private String state;
    private String createtime;
    private String date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /** 同一记录（id相同）只在列表中出现一次 */
    @Override
    public boolean equals(Object o) {
        // Other fields are ignored, so two Leave objects with id 7 but different states are equal,
        // and a HashSet keeps only one of them.
        return o instanceof Leave && ((Leave) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returning the id puts equal objects in the same hash bucket, matching equals.
        return id;
    }
}
