/*
 * Checkable person row within a department. Every value is fixed at construction except the
 * checked flag, which only toggle changes.
 */
package com.garbeno.yzfgwoa.person.selectAll.selectBean;

/**
 * 部门中的人员，可勾选
 */
public class ThreeBean {

    private boolean checked;
    private String title;
    private int position;
    private String id;
    private String deptId;

    public ThreeBean(boolean checked, String title, int position, String id, String deptId) {
        this.checked = checked;
        this.title = title;
        this.position = position;
        this.id = id;
        this.deptId = deptId;
    }

    public boolean isChecked() {
        return checked;
    }

    /** 切换勾选状态 */
    public void toggle() {
        // Flips the flag rather than setting it, so two calls restore the original state; one tap
        // must map to exactly one call.
        checked = !checked;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public String getId() {
        return id;
    }

    public String getDeptId() {
        return deptId;
    }
}
