/*
 * Holds one approval step as four strings with plain getters and setters. The status is kept only
 * as a display name, so no code here maps numeric status values.
 */
package com.garbeno.yzfgwoa.bean;

public class LeaveInfoApprove {

    /**
     * 审批信息
     *
     */
    private String examine_time;//    审批时间
    private String examine_status_name;//    审批状态名称
    private String examine_user_name;//    审批人姓名
    private String examine_content;//    审核意见

    /**
     * examine_time is returned exactly as stored; nothing parses it, so its format is set by
     * whoever calls setExamine_time.
     */
    public String getExamine_time() {
        return examine_time;
    }

    public void setExamine_time(String examine_time) {
        this.examine_time = examine_time;
    }

    public String getExamine_user_name() {
        return examine_user_name;
    }

    public void setExamine_user_name(String examine_user_name) {
        this.examine_user_name = examine_user_name;
    }

    public String getExamine_status_name() {
        return examine_status_name;
    }

    public void setExamine_status_name(String examine_status_name) {
        this.examine_status_name = examine_status_name;
    }

    public String getExamine_content() {
        return examine_content;
    }

    public void setExamine_content(String examine_content) {
        this.examine_content = examine_content;
    }
}
