/*
 * Reads a whole file into memory and returns it as one Base64 string without line breaks, the
 * reverse of the decoding that CommonUtils does.
 */
package com.garbeno.yzfgwoa.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

public class FileUtils {

    /**
     * 读取文件并转为 Base64 字符串（不换行）
     */
    public static String encodeBase64File(String path) throws Exception {
        // A missing file throws FileNotFoundException here, before the try, so there is no stream
        // left to close.
        FileInputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            in.close();
        }
    }
}
