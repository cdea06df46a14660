/*
 * Holds one address-book entry. It covers a person id, a name, several phone numbers, a position,
 * department and 科室 names, a department id, a leader marker, an order number, a display flag and a
 * login name. A no-arg and a five-argument constructor create it; every field is otherwise set and
 * read through plain accessors with no checks.
 */
package com.garbeno.yzfgwoa.bean;

/**
 * 存放通讯录
 *
 */
public class PersonDao {

    private String pID;
    private String userName;
    private String dh1;
    private String dh2;
    private String telPhone;
    private String telHome;
    private String mobilePhone;
    private String mobile2;
    private String position;
    private String deptName;
    private String ksName;
    private String depID;
    /**
     * isLeader is a String, so its value is whatever text is set; no method here interprets it.
     */
    private String isLeader;//是否是领导
    private int orderid;
    /**
     * Since txl is an int defaulting to 0, an entry built by either constructor starts hidden from
     * the address book until setTxl(1) is called.
     */
    private int txl;//控制通信录的显示,1:显示通信录,0:不显示
    private String loginName;

    public PersonDao() {}

    /**
     * Sets only pID, userName, telPhone, mobilePhone and depID; every other String stays null, and
     * orderid and txl stay 0.
     */
    public PersonDao(String pID, String userName, String telPhone, String mobilePhone, String depID) {
        this.pID = pID;
        this.userName = userName;
        this.telPhone = telPhone;
        this.mobilePhone = mobilePhone;
        this.depID = depID;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName ) {
        this.loginName = loginName ;
    }

    public String getDepID() {
        return depID;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getKsName() {
        return ksName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getPosition() {
        return position;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public String getUserName() {
        return userName;
    }

    public String getpID() {
        return pID;
    }

    public void setDepID(String adepID) {
        this.depID = adepID;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setKsName(String ksName) {
        this.ksName = ksName;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setTelPhone(String telPhone) {
        this.telPhone = telPhone;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setpID(String pID) {
        this.pID = pID;
    }

    public String getIsLeader() {
        return isLeader;
    }

    public void setIsLeader(String isLeader) {
        this.isLeader = isLeader;
    }

    public String getMobile2() {
        return mobile2;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public String getDh1() {
        return dh1;
    }

    public void setDh1(String dh1) {
        this.dh1 = dh1;
    }

    public String getDh2() {
        return dh2;
    }

    public void setDh2(String dh2) {
        this.dh2 = dh2;
    }

    public String getTelHome() {
        return telHome;
    }

    public void setTelHome(String telHome) {
        this.telHome = telHome;
    }

    public int getOrderid() {
        return orderid;
    }

    /**
     * The order value is stored unchanged, and nothing here sorts entries by it.
     */
    public void setOrderid(int order) {
        this.orderid = order;
    }

    /**
     * Despite the is prefix, isTxl returns the stored int, not a boolean, so testing for display
     * reads isTxl() == 1.
     */
    public int isTxl() {
        return txl;
    }

    public void setTxl(int isTxl) {
        this.txl = isTxl;
    }
}
