/*
 * Holds one row of a document list as mutable fields filled through setters: string ids, a title,
 * a type, content and an integer have_file.
 */
package com.garbeno.yzfgwoa.bean;

/**
 * 公文列表项
 */
public class DocListItem {

    private String id;
    private String title;
    private String type;
    private String lzId;
    private String ybid;
    private String content;
    /**
     * An int, so it reads 0 until setHave_file is called.
     */
    private int have_file;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLzId() {
        return lzId;
    }

    public void setLzId(String lzId) {
        this.lzId = lzId;
    }

    public String getYbid() {
        return ybid;
    }

    public void setYbid(String ybid) {
        this.ybid = ybid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getHave_file() {
        return have_file;
    }

    public void setHave_file(int have_file) {
        this.have_file = have_file;
    }
}
