package com.garbeno.yzfgwoa.common;

import java.io.File;
import java.util.Locale;

/**
 * 根据文件扩展名取得打开文件所用的MIME类型
 */
public class OpenCustom {

    /**
     * Each row is {extension with its leading dot, MIME type}. The keys are lowercase because
     * lookups lowercase the extension first, and the first matching row wins.
     */
    private static final String[][] MIME_MAP = {
            {".doc", "application/msword"},
            {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {".xls", "application/vnd.ms-excel"},
            {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {".ppt", "application/vnd.ms-powerpoint"},
            {".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {".pdf", "application/pdf"},
            {".wps", "application/vnd.ms-works"},
            {".txt", "text/plain"},
            {".htm", "text/html"},
            {".html", "text/html"},
            {".xml", "text/xml"},
            {".jpg", "image/jpeg"},
            {".jpeg", "image/jpeg"},
            {".png", "image/png"},
            {".gif", "image/gif"},
            {".bmp", "image/bmp"},
            {".mp3", "audio/x-mpeg"},
            {".amr", "audio/amr"},
            {".wav", "audio/x-wav"},
            {".mp4", "video/mp4"},
            {".3gp", "video/3gpp"},
            {".avi", "video/x-msvideo"},
            {".zip", "application/zip"},
            {".rar", "application/x-rar-compressed"},
            {".apk", "application/vnd.android.package-archive"},
    };

    public static String getMIMEType(File file) {
        String name = file.getName();
        // lastIndexOf takes only the final extension, so report.tar.zip is looked up as .zip.
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "*/*";
        }
        // The substring keeps the dot so it matches the table keys. Locale.ROOT keeps lowercasing
        // independent of the device language, so REPORT.PDF finds .pdf. A trailing dot yields ".",
        // which matches no row.
        String ext = name.substring(dot).toLowerCase(Locale.ROOT);
        for (String[] pair : MIME_MAP) {
            if (pair[0].equals(ext)) {
                return pair[1];
            }
        }
        return "*/*";
    }
}
