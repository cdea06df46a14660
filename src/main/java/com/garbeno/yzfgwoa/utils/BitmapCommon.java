/*
 * Decodes an image at reduced size: a bounds-only pass reads its dimensions, then a second pass
 * decodes it with a power-of-two sample so its longest side is at most 480 pixels.
 */
package com.garbeno.yzfgwoa.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapCommon {

    /** 缩略图的最长边（像素） */
    private static final int MAX_SIDE = 480;

    /**
     * 按比例缩小解码图片，避免大图占用过多内存
     */
    public static Bitmap setBitmapSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until the longest side fits: a 2000-pixel side goes 2000, 1000, 500,
        // 250, stopping at sample 8. If the bounds pass fails, outWidth and outHeight stay -1 and
        // the sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
