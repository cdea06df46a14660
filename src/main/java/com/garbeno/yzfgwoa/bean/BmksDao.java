/*
 * Holds one 科室 record as five strings, each behind a one-line getter and setter with no
 * validation.
 */
package com.garbeno.yzfgwoa.bean;

public class BmksDao {
    private String ksbm;//科室编码
    private String ksname;//科室名字
    /**
     * px is kept as a String, so comparing it directly orders it as text, where "10" sorts before
     * "9".
     */
    private String px;
    private String ksid;//科室编号
    private String parent_depid;//部门编号

    public String getKsid() {return ksid;}
    public void setKsid(String ksid) {this.ksid = ksid;}

    public String getKsbm() {return ksbm;}
    public void setKsbm(String ksbm) {this.ksbm = ksbm;}

    public String getKsname() {return ksname;}
    public void setKsname(String ksname) {this.ksname = ksname;}

    public String getParent_depid() {return parent_depid;}
    public void setParent_depid(String parent_depid) {this.parent_depid = parent_depid;}

    public String getPx() {return px;}
    public void setPx(String px) {this.px = px;}

}
