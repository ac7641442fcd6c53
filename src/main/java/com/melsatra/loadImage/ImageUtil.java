/*
 * Static helpers the image loader uses to build cache keys and to test local paths.
 */
package com.melsatra.loadImage;

import com.belvenix.business.NVBusinessUtil;

import java.io.File;

/**
 * Small helpers of the image loader.
 */
public class ImageUtil {

    /** Lower-case hex MD5 of the text, used to build cache keys. */
    public static String md5(String text) {
        // String.valueOf turns a null text into the string "null", so getMD5 never receives null.
        return NVBusinessUtil.getMD5(String.valueOf(text));
    }

    public static boolean fileIsExists(String path) {
        return path != null && new File(path).exists();
    }
}
