/*
 * Turns Chinese text into lowercase pinyin without tones for address-book search, through one
 * shared instance. Callers either set a string with setResource and then read its full spelling
 * with getSpelling, or pass a key to getPYSearchRegExp. Both paths go character by character
 * through toPinyin. The resource field lives on the shared instance, so a setResource and the
 * getSpelling that follows act as a pair on the same state.
 */
package com.garbeno.yzfgwoa.common;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（不带声调），用于通讯录的拼音检索
 */
public class ChineseSpelling {

    private static ChineseSpelling instance;
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
    private String resource;

    /**
     * Lowercase output, no tone marks, and ü written as v, so 绿 comes out as lv.
     */
    private ChineseSpelling() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized ChineseSpelling getInstance() {
        if (instance == null) {
            instance = new ChineseSpelling();
        }
        return instance;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    /**
     * @return setResource所设字符串的全拼，非汉字原样保留
     */
    public String getSpelling() {
        // A null resource gives an empty string instead of throwing.
        if (resource == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < resource.length(); i++) {
            sb.append(toPinyin(resource.charAt(i)));
        }
        return sb.toString();
    }

    /**
     * 把检索词逐字转为拼音并以separator连接，例如 "zs" 为 "z%s"，"张三" 为 "zhang%san"
     */
    public String getPYSearchRegExp(String key, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < key.length(); i++) {
            // The separator goes only between characters, so a one-character key returns just its
            // pinyin and an empty key returns an empty string.
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(toPinyin(key.charAt(i)));
        }
        return sb.toString();
    }

    private String toPinyin(char c) {
        try {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (pinyins != null && pinyins.length > 0) {
                // For a character with several readings, only the first one pinyin4j returns is
                // used.
                return pinyins[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        // Non-Chinese characters, and any failed conversion, fall back to the character itself in
        // lowercase, so 'A' becomes 'a' and '3' stays '3'.
        return String.valueOf(Character.toLowerCase(c));
    }
}
