/*
 * Detail of one supplies request as filled by Gson. All five values, the quantity and value
 * included, stay as Strings, so any arithmetic must parse them and cope with null or non-numeric
 * text. Field names such as create_time must match the incoming JSON keys, since no naming policy
 * or annotation maps them.
 */
package com.garbeno.yzfgwoa.bean;

/**
 * 耗材申请详情（由Gson填充）
 */
public class SuppliesInfo {

    private String supply;
    private String supplynum;
    private String supplyvalue;
    private String create_time;
    private String user_name;

    public String getSupply() {
        return supply;
    }

    public void setSupply(String supply) {
        this.supply = supply;
    }

    public String getSupplynum() {
        return supplynum;
    }

    public void setSupplynum(String supplynum) {
        this.supplynum = supplynum;
    }

    public String getSupplyvalue() {
        return supplyvalue;
    }

    public void setSupplyvalue(String supplyvalue) {
        this.supplyvalue = supplyvalue;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
