/*
 * Record of one chosen person: id, display name and department id, set once in the constructor
 * with no checks, so any of them may be null.
 */
package com.garbeno.yzfgwoa.person.selectAll.selectBean;

/**
 * 已选人员
 */
public class SelectPerson {

    private String id;
    private String name;
    private String deptId;

    public SelectPerson(String id, String name, String deptId) {
        this.id = id;
        this.name = name;
        this.deptId = deptId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDeptId() {
        return deptId;
    }
}
