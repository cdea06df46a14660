/*
 * Describes one department-or-group entry: an id and name, a group id, an order number, an isgw
 * value and an org_type. It has getters and setters and two constructors.
 */
package com.garbeno.yzfgwoa.bean;

/**
 * 此bean类用于创建部门以及群组表的关系信息
 *
 */
public class DeptDao {

    private String deptID;
    private String deptName;
    private String groupID;
    private int orderid;
    private int isgw;
    /**
     * Because an int defaults to 0, an instance never given an org_type reads as a department (0),
     * not a group.
     */
    private int org_type;//部门类型：0部门,1群组


    public DeptDao() {}

    /**
     * Sets only the id and name; groupID stays null, and orderid, isgw and org_type stay 0.
     */
    public DeptDao(String deptID, String deptName) {
        this.deptID = deptID;
        this.deptName = deptName;
    }
    public int getOrg_type() {
        return org_type;
    }
    public void setOrg_type(int org_type) {
        this.org_type = org_type;
    }

    public String getDeptID() {
        return deptID;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptID(String deptID) {
        this.deptID = deptID;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }
    public int getOrderid() {
        return orderid;
    }
    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }
    public int getIsgw() {
        return isgw;
    }
    public void setIsgw(int isgw) {
        this.isgw = isgw;
    }
}
