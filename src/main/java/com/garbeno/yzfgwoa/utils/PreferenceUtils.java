package com.garbeno.yzfgwoa.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.garbeno.yzfgwoa.bean.ChannelItem;

import java.util.List;

/**
 * Generic helpers read and write the default shared preferences, while main_id and the channel
 * lists go to the separate "test" file, so hasKey and the getPref methods never see those entries.
 */
public class PreferenceUtils{

    /**
     * 获取保存在手机里面的字符串
     * @param context
     * @param key
     * @param defaultKey
     * @return
     */
    public static String getPrefString(Context context, final String key, final String defaultKey) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultKey);
    }
    /**
     * 保存布尔值到手机里面
     *
     * @param context
     * @param key
     * @param defaultKey
     */
    public static void setPrefBoolean(Context context, final String key, final boolean defaultKey) {
        // commit() writes to disk synchronously on the calling thread. Each setter opens its own
        // editor, so saving several keys costs one write per key.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, defaultKey).commit();
    }
    /**
     * 从手机里面获取保存的布尔值
     *
     * @param context
     * @param key
     * @param defaultKey
     * @return
     */
    public static boolean getPrefBoolean(Context context, final String key, final boolean defaultKey) {
        // If the key was stored with a different type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultKey);
    }
    /**
     * 保存字符串到手机里面
     *
     * @param context
     * @param key
     * @param defaultKey
     */
    public static void setPrefString(Context context, final String key, final String defaultKey) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, defaultKey).commit();
    }


    /**
     * 判断保存在手机里面的key是否存在
     *
     * @param contex
     * @param key
     * @return
     */
    public static boolean hasKey(Context contex, String key) {
        // This is true whatever type the value was stored as, so a later typed getter can still
        // fail.
        return PreferenceManager.getDefaultSharedPreferences(contex).contains(key);
    }

    /**
     * 保存整数到手机里面
     *
     * @param context
     * @param key
     * @param defaultKey
     */
    public static void setPrefInt(Context context, final String key, final int defaultKey) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, defaultKey).commit();
    }

    /**
     * 从手机里面获取保存的整数
     *
     * @param context
     * @param key
     * @param defaultKey
     * @return
     */
    public static int getPrefInt(Context context, final String key, int defaultKey) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultKey);
    }

    /**
     * 保存Preference的name还有相应的值 (float)
     *
     * @param context
     * @param name
     * @param value
     */
    public static void setPrefFloat(Context context, final String name, final float value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(name, value).commit();
    }

    /**
     * 获取Preference设置  (float)
     *
     * @param context
     * @param name
     * @param defaultValue
     * @return
     */
    public static float getPrefFloat(Context context, final String name, final float defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(name, defaultValue);
    }

    /**
     * 保存Preference的name还有相应的值  (long)
     *
     * @param context
     * @param name
     * @param value
     */
    public static void setSettingLong(Context context, final String name, final long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(name, value).commit();
    }

    /**
     * 获取Preference设置  (long)
     *
     * @param context
     * @param name
     * @param defaultValue
     * @return
     */
    public static long getPrefLong(Context context, final String name, final long defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(name, defaultValue);
    }

    /**
     * 清除某个Preference中的全部设置
     *
     * @param context
     * @param p
     */
    public static void clearPreference(Context context, SharedPreferences p) {
        // Removes every key in the given preferences, whichever file they belong to, and writes
        // synchronously.
        final SharedPreferences.Editor editor = p.edit();
        editor.clear();
        editor.commit();
    }
    
	/**
	 * 保存一个登陆的id
	 * @param context
	 * @param main_id
	 */
	public static void saveMain_id(Context context, String main_id) {
		// Kept in the private "test" file, not in the default preferences.
		SharedPreferences.Editor editor = context.getSharedPreferences("test", context.MODE_PRIVATE).edit();
		editor.putString("main_id", main_id);
		editor.commit();
	}
	/**
	 * 获取main_id
	 * @param context
	 * @return
	 */
	public static String getMain_id(Context context){
		SharedPreferences sp = context.getSharedPreferences("test", context.MODE_PRIVATE);
		// When no id has been saved, the empty default is returned rather than null.
		String main_id = sp.getString("main_id", "");
		return main_id;
	}
	
	/**
	 * 保存用户频道列表
	 * 
	 * @param context
	 * @param userChannelList
	 */
	public static void saveColumn(Context context,
			List<ChannelItem> userChannelList) {
		SharedPreferences.Editor sp = context.getSharedPreferences("test",
				context.MODE_PRIVATE).edit();
		Gson gson = new Gson();
		// Gson writes the list as a JSON array string. A null list is stored as the text "null".
		String strJson = gson.toJson(userChannelList);
		sp.putString("column", strJson);
		sp.commit();
	}

	/**
	 * Same format as saveColumn, but under the "othercolumn" key of the same file, so the two
	 * lists are stored separately.
	 */
	public static void saveOtherColmn(Context context,
			List<ChannelItem> otherChannelList) {
		SharedPreferences.Editor sp = context.getSharedPreferences("test",
				context.MODE_PRIVATE).edit();
		Gson gson = new Gson();
		String strJson = gson.toJson(otherChannelList);
		sp.putString("othercolumn", strJson);
		sp.commit();
	}

}
