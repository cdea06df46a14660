/*
 * Holds one attachment record with a numeric id, a title, an extension and a separate string
 * attachment id, each behind a plain getter and setter.
 */
package com.garbeno.yzfgwoa.bean;

public class CarAttach {

    /**
     * The int id defaults to 0 until set and is independent of attach_id; nothing here keeps the
     * two in step.
     */
    private int id;
    private String attachmenttitle;
    private String extend;
    private String attach_id;//附件id

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getAttachmenttitle() {
        return attachmenttitle;
    }
    public void setAttachmenttitle(String attachmenttitle) {
        this.attachmenttitle = attachmenttitle;
    }
    public String getExtend() {
        return extend;
    }
    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getAttach_id() {
        return attach_id;
    }
    public void setAttach_id (String attach_id ) {
        this.attach_id  = attach_id ;
    }
}
