/*
 * Carries one 公车 application as plain fields. It records who applied and for which department,
 * when and why the car is used, the SMS-request details, the driver and plate, and the approval
 * state as both a numeric status and a display name. Every field is set and read through a
 * one-line setter and getter, and no method validates a value or ties one field to another.
 */
package com.garbeno.yzfgwoa.bean;

/**
 * 公车信息
 *
 *
 */
public class CarInfo {

    /**
     * 公车申请信息
     *
     */
    private String is_sms;//    是否是短信用车，N：是短信用车
    /**
     * The setters for phone, passenger and useroute accept values whatever is_sms holds; only the
     * field comments tie them to the SMS case.
     */
    private String phone;//    是短信用车时，申请人的联系方式
    private String passenger;//    是短信用车时，乘客信息
    private String useroute;//    是短信用车时，用车路线
    private String user_id;//    操作用户id
    /**
     * id is an int, so an instance whose id was never set reads 0 rather than null.
     */
    private int id;//申请ID
    /**
     * status also defaults to 0, which is not one of the listed codes, so 0 here means no listed
     * state applies, as when the field was never set.
     */
    private int status;//    申请状态，100：待提交，200：待初审，210：初审通过，220：初审未通过，     221：待终审，230：终审通过，240：终审未通过
    private String driver;//    驾驶员
    private String departname;//    用车部门名称
    private String create_time;//    申请创建时间
    private String user_name;//    申请人姓名
    private String dep_id;//    用车部门ID
    private String address;//    详细地址
    private String usereason;//    用车原因
    private String useremark;//    备注
    /**
     * usedate and create_time are kept as raw strings, so their format is whatever the setter
     * receives; nothing here parses or compares them.
     */
    private String usedate;//    用车时间
    private String examine_content;//    审批意见
    private String car_num;//    车牌号
    /**
     * status_name is stored apart from status, and setting one never updates the other, so
     * setStatus(230) leaves status_name as it was.
     */
    private String status_name;//    状态名

    public String getExamine_content() {
        return examine_content;
    }

    public void setExamine_content(String examine_content) {
        this.examine_content = examine_content;
    }

    public String getCar_num() {
        return car_num;
    }

    public void setCar_num(String car_num) {
        this.car_num = car_num;
    }

    public String getIs_sms() {
        return is_sms;
    }

    public void setIs_sms(String is_sms) {
        this.is_sms = is_sms;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassenger() {
        return passenger;
    }

    public void setPassenger(String passenger) {
        this.passenger = passenger;
    }

    public String getUseroute() {
        return useroute;
    }

    public void setUseroute(String useroute) {
        this.useroute = useroute;
    }

    public void setId(int id) {
        this.id = id;
    }
    public int getId() {
        return id;
    }

    public void setAddress(String address) {
        this.address = address;
    }
    public String getAddress() {
        return address;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }
    public String getDriver() {
        return driver;
    }

    public void setUsereason(String usereason) {
        this.usereason = usereason;
    }
    public String getUsereason() {
        return usereason;
    }

    public void setUseremark(String useremark) {
        this.useremark = useremark;
    }
    public String getUseremark() {
        return useremark;
    }

    public void setUsedate(String usedate) {
        this.usedate = usedate;
    }
    public String getUsedate() {
        return usedate;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
    public String getUser_id() {
        return user_id;
    }

    public void setDep_id(String dep_id) {
        this.dep_id = dep_id;
    }
    public String getDep_id() {
        return dep_id;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
    public String getCreate_time() {
        return create_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    public int getStatus() {
        return status;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }
    public String getStatus_name() {
        return status_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
    public String getUser_name() {
        return user_name;
    }

    public void setDepartname(String departname) {
        this.departname = departname;
    }
    public String getDepartname() {
        return departname;
    }
    /**
     * 公车申请信息结束
     *
     */
}
