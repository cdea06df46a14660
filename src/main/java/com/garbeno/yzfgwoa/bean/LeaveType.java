/*
 * Holds one leave type: an int id plus a name string and a value string, all readable and writable
 * through getters and setters.
 */
package com.garbeno.yzfgwoa.bean;

/**
 * 请假类型
 */
public class LeaveType {

    private int id;
    private String type_name;
    private String type_value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getType_value() {
        return type_value;
    }

    public void setType_value(String type_value) {
        this.type_value = type_value;
    }
}
