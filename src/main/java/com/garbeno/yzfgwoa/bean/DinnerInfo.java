package com.garbeno.yzfgwoa.bean;

/**
 * Holds one record with use_time, user_name, bz, l_person, l_depart and yc_reason, each behind a
 * plain getter and setter with no checks.
 */
public class DinnerInfo {

    private String use_time;
    private String user_name;
    private String bz;
    /**
     * l_person is the only int field, so an unset value reads 0, while every other field reads
     * null until set.
     */
    private int l_person;
    private String l_depart;
    private String yc_reason;

    public String getYc_reason() {
        return yc_reason;
    }

    public void setYc_reason(String yc_reason) {
        this.yc_reason = yc_reason;
    }

    public String getL_depart() {
        return l_depart;
    }

    public void setL_depart(String l_depart) {
        this.l_depart = l_depart;
    }

    public int getL_person() {
        return l_person;
    }

    public void setL_person(int l_person) {
        this.l_person = l_person;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getUse_time() {
        return use_time;
    }
    public void setUse_time(String use_time) {
        this.use_time = use_time;
    }
    public String getUser_name() {
        return user_name;
    }
    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
