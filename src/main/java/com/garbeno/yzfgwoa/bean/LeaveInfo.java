/*
 * Holds one leave or business-trip detail line as mutable strings: name, content, type, and a
 * start and end time. Every field stays null until its setter runs.
 */
package com.garbeno.yzfgwoa.bean;

/**
 * 请假（出差）详情的一行
 */
public class LeaveInfo {

    private String name;
    private String content;
    private String type;
    private String startTime;
    private String endTiem;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTiem() {
        return endTiem;
    }

    public void setEndTiem(String endTiem) {
        this.endTiem = endTiem;
    }
}
