/*
 * Container for the address-book data synced after login: four lists, one per record type
 * (GroupDao, DeptDao, BmksDao, PersonDao), kept exactly as passed in, with no copying. A list
 * stays null until its setter is called, so code that writes them into the local database must
 * check each one.
 */
package com.garbeno.yzfgwoa.bean;

import java.util.List;

/**
 * 登录后从服务器同步的通讯录数据，写入本地数据库
 */
public class SynDataObj {

    private List<GroupDao> listGroup;
    private List<DeptDao> listDept;
    private List<BmksDao> listBmks;
    private List<PersonDao> listPerson;

    public List<GroupDao> getListGroup() {
        return listGroup;
    }

    public void setListGroup(List<GroupDao> listGroup) {
        this.listGroup = listGroup;
    }

    public List<DeptDao> getListDept() {
        return listDept;
    }

    public void setListDept(List<DeptDao> listDept) {
        this.listDept = listDept;
    }

    public List<BmksDao> getListBmks() {
        return listBmks;
    }

    public void setListBmks(List<BmksDao> listBmks) {
        this.listBmks = listBmks;
    }

    public List<PersonDao> getListPerson() {
        return listPerson;
    }

    public void setListPerson(List<PersonDao> listPerson) {
        this.listPerson = listPerson;
    }
}
