/*
 * Record of one step in a document's handled-flow history: nine String fields with plain accessors
 * and no checks. ZbDao extends it without adding anything, so a field added here also appears in
 * every transfer record, and both lists in YblcDao share one shape. The time fields bltime and
 * zftime are kept as unparsed text, so any sorting or formatting of them is left to whoever reads
 * the record.
 */
package com.garbeno.yzfgwoa.bean;

/**
 * 公文已办流转记录
 */
public class YbDao {

    private String actionlxName;
    private String blruserName;
    private String blresult;
    private String bltime;
    private String flag;
    private String ybtype;
    private String ybtypeName;
    private String zftime;
    private String zfrName;

    public String getActionlxName() {
        return actionlxName;
    }

    public void setActionlxName(String actionlxName) {
        this.actionlxName = actionlxName;
    }

    public String getBlruserName() {
        return blruserName;
    }

    public void setBlruserName(String blruserName) {
        this.blruserName = blruserName;
    }

    public String getBlresult() {
        return blresult;
    }

    public void setBlresult(String blresult) {
        this.blresult = blresult;
    }

    public String getBltime() {
        return bltime;
    }

    public void setBltime(String bltime) {
        this.bltime = bltime;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getYbtype() {
        return ybtype;
    }

    public void setYbtype(String ybtype) {
        this.ybtype = ybtype;
    }

    public String getYbtypeName() {
        return ybtypeName;
    }

    public void setYbtypeName(String ybtypeName) {
        this.ybtypeName = ybtypeName;
    }

    public String getZftime() {
        return zftime;
    }

    public void setZftime(String zftime) {
        this.zftime = zftime;
    }

    public String getZfrName() {
        return zfrName;
    }

    public void setZfrName(String zfrName) {
        this.zfrName = zfrName;
    }
}
