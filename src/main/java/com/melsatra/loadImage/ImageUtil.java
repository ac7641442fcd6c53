package com.melsatra.loadImage;

import java.io.File;
import java.security.MessageDigest;

/**
 * Small helpers of the image loader.
 */
public class ImageUtil {

    /** Lower-case hex MD5 of the text, used to build cache keys. */
    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(String.valueOf(text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean fileIsExists(String path) {
        return path != null && new File(path).exists();
    }
}
