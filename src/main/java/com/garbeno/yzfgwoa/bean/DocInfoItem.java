/*
 * Holds the fields of one document entry. These are its number, codes, ids, type, publisher, time,
 * title and content, plus its body-file, form-writing, opinion, action and favorite details. Every
 * field is public and also has a getter and setter, so callers may read or assign it either way;
 * none of the accessors checks or transforms a value.
 */
package com.garbeno.yzfgwoa.bean;

public class DocInfoItem {
	/**
	 * Because these fields are public, assigning docuID directly bypasses setDocuID; both routes
	 * give the same result, since the setter only assigns.
	 */
	public String content;
	public String dbType;
	public String docNO;
	public String docType;
	public String docuCode;
	public String docuID;
	public String pubDept;
	public String pubTime;
	public String title;
	/**
	 * hasAttach is the only boolean and defaults to false; its getter takes the JavaBeans isX
	 * form, isHasAttach.
	 */
	public boolean hasAttach;// 是否有附件
	public String gwBodyPrefix;// 正文类型
	/**
	 * gwBodyPrefix and gwBodyPath are set independently, and nothing here joins them into one file
	 * name.
	 */
	public String gwBodyPath;// 正文文件名
	public String writePath;// 包含正文，公文类型，公文ID等信息（用于填写表单）
	public String writeId;// 填写编号，表示填写信息表的主键
	public String nbyj;// 内部意见
	public String hwmID;// 操作ID
	public String actionName;// 操作名称
	/**
	 * favorite is a String, not a boolean, so its value is whatever text the setter receives.
	 */
	public String favorite;// 收藏
	public String docFileType;//公文文件类型
	
	public String getActionName() {
		return actionName;
	}
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
	public String getHwmID() {
		return hwmID;
	}
	public void setHwmID(String hwmID) {
		this.hwmID = hwmID;
	}
	public String getNbyj() {
		return nbyj;
	}
	public void setNbyj(String nbyj) {
		this.nbyj = nbyj;
	}
	public String getWritePath() {
		return writePath;
	}
	public void setWritePath(String writePath) {
		this.writePath = writePath;
	}
	public String getWriteId() {
		return writeId;
	}
	public void setWriteId(String writeId) {
		this.writeId = writeId;
	}
	public String getGwBodyPrefix() {
		return gwBodyPrefix;
	}
	public void setGwBodyPrefix(String gwBodyPrefix) {
		this.gwBodyPrefix = gwBodyPrefix;
	}
	public String getGwBodyPath() {
		return gwBodyPath;
	}
	public void setGwBodyPath(String gwBodyPath) {
		this.gwBodyPath = gwBodyPath;
	}

	public String getContent() {
		return content;
	}
	public String getDbType() {
		return dbType;
	}
	public String getDocNO() {
		return docNO;
	}
	public String getDocType() {
		return docType;
	}
	public String getDocuCode() {
		return docuCode;
	}
	public String getDocuID() {
		return docuID;
	}
	public String getPubDept() {
		return pubDept;
	}
	public String getPubTime() {
		return pubTime;
	}
	public String getTitle() {
		return title;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDbType(String dbType) {
		this.dbType = dbType;
	}
	public void setDocNO(String docNO) {
		this.docNO = docNO;
	}
	public void setDocType(String docType) {
		this.docType = docType;
	}
	public void setDocuCode(String docuCode) {
		this.docuCode = docuCode;
	}
	public void setDocuID(String docuID) {
		this.docuID = docuID;
	}
	public void setPubDept(String pubDept) {
		this.pubDept = pubDept;
	}
	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public boolean isHasAttach() {
		return hasAttach;
	}
	public void setHasAttach(boolean hasAttach) {
		this.hasAttach = hasAttach;
	}
	public String getFavorite() {
		return favorite;
	}
	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}
	public String getDocFileType() {
		return docFileType;
	}
	public void setDocFileType(String docFileType) {
		this.docFileType = docFileType;
	}

}
