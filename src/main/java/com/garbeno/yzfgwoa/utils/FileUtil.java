/*
 * Opens a local file in whichever installed app handles its MIME type, the type coming from
 * OpenCustom.getMIMEType.
 */
package com.garbeno.yzfgwoa.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garbeno.yzfgwoa.common.OpenCustom;

import java.io.File;

public class FileUtil {

    /**
     * 用系统中能处理该类型的应用打开文件
     */
    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets the caller pass a context that is not an Activity, such as
        // the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), OpenCustom.getMIMEType(file));
        context.startActivity(intent);
    }
}
