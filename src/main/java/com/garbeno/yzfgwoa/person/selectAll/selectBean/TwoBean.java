/*
 * Department entry with a checked flag, a name and an id, all set in the constructor; with no
 * setter, the flag never changes after creation.
 */
package com.garbeno.yzfgwoa.person.selectAll.selectBean;

/**
 * 部门
 */
public class TwoBean {

    private boolean checked;
    private String name;
    private String id;

    public TwoBean(boolean checked, String name, String id) {
        this.checked = checked;
        this.name = name;
        this.id = id;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
