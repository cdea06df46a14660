/*
 * Declares one private name field and no accessors or constructor.
 */
package com.garbeno.yzfgwoa.bean;

public class LeaveApproveInfo {

    private String name;

}
