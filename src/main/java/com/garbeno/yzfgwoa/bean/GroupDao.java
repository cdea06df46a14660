/*
 * Holds one top-level contact group's id, name and ordering value, all kept as strings with
 * getters and setters. Each field is null until its setter runs.
 */
package com.garbeno.yzfgwoa.bean;

/**
 * 通讯录一级分组
 */
public class GroupDao {

    private String groupID;
    private String groupName;
    private String groupOrder;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupOrder() {
        return groupOrder;
    }

    public void setGroupOrder(String groupOrder) {
        this.groupOrder = groupOrder;
    }
}
