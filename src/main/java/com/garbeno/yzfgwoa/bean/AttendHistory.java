/*
 * Holds one attendance record as five strings: the date, the sign time, the user and department
 * names, and whether it was a sign-in or sign-out. Each is set and read through a plain setter and
 * getter, with no checks or parsing.
 */
package com.garbeno.yzfgwoa.bean;

/**
 * 考勤返回数据
 */
public class AttendHistory {
    private String attenddate;//考勤日期
    private String attendtime;//上下班签到时间
    private String username;//用户名
    private String departname;//科室信息
    private String type;//签到或签退

    public void setAttenddate(String attenddate) {
        this.attenddate = attenddate;
    }

    public String getAttenddate() {
        return attenddate;
    }

    public void setAttendtime(String attendtime) {
        this.attendtime = attendtime;
    }

    public String getAttendtime() {
        return attendtime;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setDepartname(String departname) {
        this.departname = departname;
    }

    public String getDepartname() {
        return departname;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
