/*
 * Global mutable settings shared across the app: server endpoints, paging and screen switches, and
 * the logged-in user's details. API_URL, HANDWRITE_URL and ATTACH_DOWNLOAD_URL are concatenated
 * from SERVER_URL once, when the class is initialised. Reassigning SERVER_URL later therefore
 * leaves them pointing at the old server, so the oa.server property must be set before the class
 * is first used. FILE_BASE_PATH is likewise fixed at load time from the external storage
 * directory.
 */
package com.garbeno.yzfgwoa.common;

import android.os.Environment;

import com.garbeno.yzfgwoa.bean.ChannelItem;
import com.garbeno.yzfgwoa.bean.YblcDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局参数：服务器地址以及登录后保存的用户信息
 */
public class StaticParam {

    /** 服务器地址（以"/"结尾），可用系统属性 oa.server 指定 */
    public static String SERVER_URL = System.getProperty("oa.server", "http://127.0.0.1:8080/");
    /** Retrofit 接口地址 */
    public static String API_URL = SERVER_URL + "oa/";
    /** 手写公文地址前缀，后接 writePath */
    public static String HANDWRITE_URL = SERVER_URL + "oa/files/handwrite";
    /** 附件下载地址前缀，后接附件编号 */
    public static String ATTACH_DOWNLOAD_URL = SERVER_URL + "oa/attach/";
    /** 即时通讯服务器 host:port，可用系统属性 oa.chat 指定 */
    public static String CHAT_URL = System.getProperty("oa.chat", "127.0.0.1:5222");
    /** 附件保存目录 */
    public static String FILE_BASE_PATH = Environment.getExternalStorageDirectory().getPath() + "/tzoa/attach";

    /** 每页条数 */
    public static int PER_NUMS = 10;
    /** 主界面：0 侧滑菜单，1 九宫格 */
    public static int MAINVIEW_ID = 1;
    /** 1：点击联系人进入聊天 */
    public static int CHAT_STATE = 0;
    /** 1：已登录 */
    public static int DENGLU = 0;
    /** 工作日志月份 yyyyMM */
    public static int LogTime;
    public static int LogDate;

    /**
     * The user fields start as empty strings rather than null, so they can be compared or
     * concatenated before login without a null check.
     */
    public static String USER_ID = "";
    public static String USER_NAME = "";
    public static String USER_ROLE = "";
    public static String DEPT_ID = "";
    public static String DEPT_NAME = "";
    /** 分管领导所在部门 */
    public static String JLD_DEPTID = "";
    /** 用餐审批领导所在部门：登录时取分管领导部门（镇里即镇领导） */
    public static String ZHEN_DEPTID = "";
    public static String DOC_VIEW_ID = "";
    public static String MEID = "";
    public static String IMSI = "";
    /** 是否启用手势密码（"1" 启用） */
    public static String ISGUSPWD = "0";
    public static String GUSTUREPWD = "";
    /** 工作日志权限（"1" 有） */
    public static String LOG_RIGHT = "";
    public static String UNREAD_DOC = "";
    public static String UNREAD_NOTICE = "";
    public static String UNREAD_MAIL = "";
    public static String IDLIST = "";
    public static String NAMELIST = "";
    public static String UID = "";

    /**
     * Each channel list is created once and shared by all readers, so an edit in place is seen
     * everywhere, while assigning a new list replaces it for every later reader.
     */
    public static List<ChannelItem> USERCHANNElLIST = new ArrayList<ChannelItem>();
    public static List<ChannelItem> OTHERCHANNElLIST = new ArrayList<ChannelItem>();

    /**
     * Unlike the user strings, these two start null and stay null until something assigns them.
     */
    public static YblcDao YBLCDAO;
    public static YblcDao actionData;
}
