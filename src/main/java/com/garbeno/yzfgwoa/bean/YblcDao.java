/*
 * Holds a document's flow history as two lists, handled (YbDao) and transferred (ZbDao). Both
 * start as empty lists, so they are non-null unless a setter is given null.
 */
package com.garbeno.yzfgwoa.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 公文流转记录：已办与转办
 */
public class YblcDao {

    private List<YbDao> ybDao = new ArrayList<YbDao>();
    private List<ZbDao> zbDao = new ArrayList<ZbDao>();

    public List<YbDao> getYbDao() {
        return ybDao;
    }

    public void setYbDao(List<YbDao> ybDao) {
        this.ybDao = ybDao;
    }

    public List<ZbDao> getZbDao() {
        return zbDao;
    }

    public void setZbDao(List<ZbDao> zbDao) {
        this.zbDao = zbDao;
    }
}
