/*
 * Carries one document attachment's path and title as mutable strings. It implements Serializable,
 * so both fields are included when an instance is serialized.
 */
package com.garbeno.yzfgwoa.bean;

import java.io.Serializable;

/**
 * 公文附件
 */
public class DocAttachmentDao implements Serializable {

    private String attachpath;
    private String attachtitle;

    public String getAttachpath() {
        return attachpath;
    }

    public void setAttachpath(String attachpath) {
        this.attachpath = attachpath;
    }

    public String getAttachtitle() {
        return attachtitle;
    }

    public void setAttachtitle(String attachtitle) {
        this.attachtitle = attachtitle;
    }
}
