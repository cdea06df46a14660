/*
 * Top-level group in the department picker: a name and its list of departments, both fixed at
 * construction. The list is kept as passed and may be null.
 */
package com.garbeno.yzfgwoa.person.selectAll.selectBean;

import java.util.List;

/**
 * 一级分组及其下属部门
 */
public class OneBean {

    private List<TwoBean> children;
    private String name;

    public OneBean(List<TwoBean> children, String name) {
        this.children = children;
        this.name = name;
    }

    public List<TwoBean> getChildren() {
        return children;
    }

    public String getName() {
        return name;
    }
}
