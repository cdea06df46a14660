/*
 * Holds nine string fields, each with a getter and setter and no other logic. Nothing relates
 * ybtype to ybtypeName, so setting one leaves the other unchanged, and every field starts as null
 * until set.
 */
package com.garbeno.yzfgwoa.bean;

public class DocActionDao {
	
	private String bllx;
	private String bldesc;
	private String zfdesc;
	private String blyj;
	private String blr;
	/**
	 * flag is a free String, and any value passed to setFlag is kept exactly as given.
	 */
	private String flag;
	private String ybtype;
	private String zfr;
	private String ybtypeName;
	public String getYbtypeName() {
		return ybtypeName;
	}
	public void setYbtypeName(String ybtypeName) {
		this.ybtypeName = ybtypeName;
	}
	public String getZfr() {
		return zfr;
	}
	public void setZfr(String zfr) {
		this.zfr = zfr;
	}
	public String getYbtype() {
		return ybtype;
	}
	public void setYbtype(String ybtype) {
		this.ybtype = ybtype;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getBlr() {
		return blr;
	}
	public void setBlr(String blr) {
		this.blr = blr;
	}
	public String getBlyj() {
		return blyj;
	}
	public void setBlyj(String blyj) {
		this.blyj = blyj;
	}
	public String getBldesc() {
		return bldesc;
	}
	public void setBldesc(String bldesc) {
		this.bldesc = bldesc;
	}
	public String getZfdesc() {
		return zfdesc;
	}
	public void setZfdesc(String zfdesc) {
		this.zfdesc = zfdesc;
	}
	public String getBllx() {
		return bllx;
	}
	public void setBllx(String bllx) {
		this.bllx = bllx;
	}
	
}
