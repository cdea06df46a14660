/*
 * Holds one work-log entry as mutable strings: an id, the time it was added, separate morning and
 * afternoon content, and a pic field. The id is a string too, so no numeric parsing happens here.
 */
package com.garbeno.yzfgwoa.bean;

/**
 * 工作日志列表项
 */
public class LogList {

    private String dailyid;
    private String add_time;
    private String am_content;
    private String pm_content;
    private String pic;

    public String getDailyid() {
        return dailyid;
    }

    public void setDailyid(String dailyid) {
        this.dailyid = dailyid;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getAm_content() {
        return am_content;
    }

    public void setAm_content(String am_content) {
        this.am_content = am_content;
    }

    public String getPm_content() {
        return pm_content;
    }

    public void setPm_content(String pm_content) {
        this.pm_content = pm_content;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
