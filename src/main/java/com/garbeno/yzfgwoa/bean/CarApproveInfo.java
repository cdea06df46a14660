package com.garbeno.yzfgwoa.bean;

/**
 * 公车审批信息
 *
 */
public class CarApproveInfo {
    private int type;//    审批级别，1：一级审批，2：最终审批
    private String time;//更新时间
    private String time1;//审批时间
    private String examine_content;//    审批意见
    private String realname;//    审批用户姓名
    /**
     * If never set, examine_status defaults to 0, the same value as submitted.
     */
    private int examine_status;//    审批状态，0：提交，1：初审通过，2：终审通过，3：初审未通过，     4：终审未通过

}
