/*
 * Tests that a string is neither null nor of length zero.
 */
package com.garbeno.yzfgwoa.utils;

public class StringUtil {

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }
}
