/*
 * Pairs an image path with a page value, both strings written and read through plain accessors.
 */
package com.garbeno.yzfgwoa.bean;

public class BookItem {
	private String imgPath;
	private String page;
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}
	
}
