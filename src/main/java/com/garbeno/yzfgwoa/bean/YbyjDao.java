/*
 * Handling opinion on a document: three String values with plain accessors and no checks, so
 * swTime stays unparsed text and any of the three may be null.
 */
package com.garbeno.yzfgwoa.bean;

/**
 * 公文办理意见
 */
public class YbyjDao {

    private String dbType;
    private String swTime;
    private String ybyj;

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public String getSwTime() {
        return swTime;
    }

    public void setSwTime(String swTime) {
        this.swTime = swTime;
    }

    public String getYbyj() {
        return ybyj;
    }

    public void setYbyj(String ybyj) {
        this.ybyj = ybyj;
    }
}
