/*
 * Holds one pending approval: its own id, the leaveId of the request it belongs to, the applicant
 * name, reason, type, creation time and use date. Only id takes part in equals and hashCode, so
 * leaveId plays no part in deciding equality.
 */
package com.garbeno.yzfgwoa.bean;

/**
 * 待审批列表项（请假、出差、用餐、耗材、用车）
 */
public class LeaveApprove {

    private int id;
    private int leaveId;
    private String name;
    private String reason;
    private String type;
    private String createtime;
    private String date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLeaveId() {
        return leaveId;
    }

    public void setLeaveId(int leaveId) {
        this.leaveId = leaveId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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
        // E.g. two entries with id 3 and different leaveId values are equal; the instanceof test
        // makes a null argument unequal.
        return o instanceof LeaveApprove && ((LeaveApprove) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashing consistent with the id-only equals.
        return id;
    }
}
