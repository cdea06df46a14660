/*
 * Finds and writes the chat media files: images go under one fixed folder on external storage as
 * name.jpg, voice under another as name.mp3. GenerateImage and GenerateVoic both decode through
 * writeBase64, which creates the folder, writes the bytes and deletes the file again on any
 * failure, so a null return leaves no partial file behind; judge checks whether a file is already
 * present.
 */
package com.garbeno.yzfgwoa.utils;

import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 聊天图片、语音文件的保存与查找
 */
public class CommonUtils {

    /** 聊天图片目录 */
    public static String getImagePathFromSD() {
        return Environment.getExternalStorageDirectory() + "/tzoa/image";
    }

    /** 聊天语音目录 */
    public static String getVoicePathFromSD() {
        return Environment.getExternalStorageDirectory() + "/TZOACHAT/Record";
    }

    /**
     * 判断文件是否已保存到本地
     * @param dir 聊天文件所在目录
     * @param path 文件完整路径
     */
    public static boolean judge(String dir, String path) {
        File file = new File(path);
        // An existing but empty file counts as not saved, so a zero-byte leftover from an
        // interrupted write is treated like a missing file.
        return file.isFile() && file.length() > 0;
    }

    /**
     * 把 Base64 图片数据保存为 图片目录/name.jpg
     * @return 文件路径，保存失败时返回 null
     */
    public static String GenerateImage(String base64, String name) {
        return writeBase64(base64, new File(getImagePathFromSD(), name + ".jpg"));
    }

    /**
     * 把 Base64 语音数据保存为 语音目录/name.mp3
     * @return 文件路径，保存失败时返回 null
     */
    public static String GenerateVoic(String base64, String name) {
        return writeBase64(base64, new File(getVoicePathFromSD(), name + ".mp3"));
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    private static String writeBase64(String base64, File file) {
        // The parent is not null here because both callers build the File from a directory path;
        // mkdirs simply returns false when the folder already exists.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        boolean ok = false;
        try {
            out = new FileOutputStream(file);
            out.write(Base64.decode(base64, Base64.DEFAULT));
            ok = true;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // A failed close may mean buffered bytes were never written, so the file is
                    // discarded like a failed write.
                    ok = false;
                    e.printStackTrace();
                }
            }
        }
        if (!ok) {
            file.delete();
            return null;
        }
        return file.getPath();
    }
}
