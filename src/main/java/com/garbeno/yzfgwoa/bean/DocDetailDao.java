/*
 * Bundles the data for one document view: a DocInfoItem, a list of DocAttachmentDao entries, a
 * YblcDao, a YbyjDao and a favorite marker, each stored by reference through its setter.
 */
package com.garbeno.yzfgwoa.bean;

import java.util.ArrayList;

/**
 * 包含了公文信息和公文附件信息
 *
 */
public class DocDetailDao {
		private DocInfoItem deDao;
		/**
		 * setDadDao keeps the caller's list object itself, so later additions to that list show
		 * through getDadDao; it stays null until set.
		 */
		private ArrayList<DocAttachmentDao> dadDao;
		private YblcDao yDao;
		private	YbyjDao ybDao;
		private String isFavorite;

		public String getIsFavorite() {
			return isFavorite;
		}
		public void setIsFavorite(String isFavorite) {
			this.isFavorite = isFavorite;
		}
		public YblcDao getyDao() {
			return yDao;
		}
		public void setyDao(YblcDao yDao) {
			this.yDao = yDao;
		}
		public YbyjDao getYbDao() {
			return ybDao;
		}
		public void setYbDao(YbyjDao ybDao) {
			this.ybDao = ybDao;
		}
		public DocInfoItem getDeDao() {
			return deDao;
		}
		public void setDeDao(DocInfoItem deDao) {
			this.deDao = deDao;
		}
		public ArrayList<DocAttachmentDao> getDadDao() {
			return dadDao;
		}
		public void setDadDao(ArrayList<DocAttachmentDao> dadDao) {
			this.dadDao = dadDao;
		}
		
}
