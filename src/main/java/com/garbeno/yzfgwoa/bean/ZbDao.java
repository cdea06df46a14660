package com.garbeno.yzfgwoa.bean;

/**
 * 公文转办流转记录：与办理记录（YbDao）字段相同
 */
public class ZbDao extends YbDao {
}
