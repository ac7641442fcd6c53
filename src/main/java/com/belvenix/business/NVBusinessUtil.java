/*
 * Pure-Java static helpers with no shared state: an MD5 hex digest, field validation, parsing of
 * ten-digit firmware strings, and building of storage keys and Wi-Fi payloads. Every validate
 * method first goes through checkLength, which picks the too-long or too-short code. Only a value
 * whose length passes is then matched against a regex, so a pattern never sees null.
 */
package com.belvenix.business;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * Business helpers without Android: hashing, input checks, firmware numbers and storage keys.
 * The validate* methods return the codes that NVBusinessUtilA.getMessageByUtilCode turns into
 * messages: 0 ok, 2/3 username too long/short, 4 username format, 5/6 password, 7/8 email,
 * 9 email format, 10/11 camera name, 12/13 camera id. A null input counts as empty.
 */
public class NVBusinessUtil {

    private static final int CODE_OK = 0;

    /**
     * Whole-string match of ASCII letters, digits and underscores, so "a-b1" fails with code 4
     * while "a_b1" passes.
     */
    private static final Pattern USERNAME_PATTERN = Pattern.compile("^[A-Za-z0-9_]+$");
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String getMD5(String text) {
        // text must not be null, since getBytes is called on it directly.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking widens the signed byte to 0..255, so byte -1 prints as "ff" and every
                // byte yields exactly two digits, giving a 32-character result.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5 and UTF-8, so these checked exceptions are only
            // rethrown unchecked instead of being declared.
            throw new RuntimeException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /** 3 to 20 letters, digits or underscores. */
    public static int validateUsername(String username) {
        // Null or "ab" has length 0 or 2, below 3, so the result is 3 before the pattern is tried;
        // "abc!" passes the length check and then fails the pattern with 4.
        int code = checkLength(username, 3, 20, 2, 3);
        if (code == CODE_OK && !USERNAME_PATTERN.matcher(username).matches()) {
            code = 4;
        }
        return code;
    }

    /** 6 to 20 characters. */
    public static int validatePassword(String password) {
        return checkLength(password, 6, 20, 5, 6);
    }

    /** 5 to 64 characters, of the form name@domain.tld. */
    public static int validateEmail(String email) {
        int code = checkLength(email, 5, 64, 7, 8);
        if (code == CODE_OK && !EMAIL_PATTERN.matcher(email).matches()) {
            code = 9;
        }
        return code;
    }

    /** 1 to 20 characters, not only blanks. */
    public static int validateCameraName(String name) {
        // Trimming first makes a name of only blanks length 0, which gives code 11; surrounding
        // spaces do not count toward the 20-character limit.
        return checkLength(name == null ? null : name.trim(), 1, 20, 10, 11);
    }

    /** 1 to 20 characters, not only blanks. */
    public static int validateCameraID(String cameraID) {
        return checkLength(cameraID == null ? null : cameraID.trim(), 1, 20, 12, 13);
    }

    /**
     * Too long is tested before too short, and null counts as length 0, so a null value always
     * gets tooShortCode when min is at least 1.
     */
    private static int checkLength(String s, int min, int max, int tooLongCode, int tooShortCode) {
        int len = s == null ? 0 : s.length();
        if (len > max) {
            return tooLongCode;
        }
        if (len < min) {
            return tooShortCode;
        }
        return CODE_OK;
    }

    /**
     * Firmware strings are ten digits: family (2), version (4), build date MMDD (4), e.g.
     * "0000050525" is family 00, version 5, built 05-25. Returns the version, or 0 for a null or
     * malformed string.
     */
    public static int getCameraRomVerNum(String firmware) {
        if (!isRomString(firmware)) {
            return 0;
        }
        // Characters 2..5 hold the version, so "0000050525" gives substring "0005", which parses
        // to 5; leading zeros are dropped.
        return Integer.parseInt(firmware.substring(2, 6));
    }

    /**
     * Version and build date as one comparable number (version * 10000 + MMDD), e.g. 50525 for
     * "0000050525". 0 for a null or malformed string.
     */
    public static int getCameraRomBuildNum(String firmware) {
        if (!isRomString(firmware)) {
            return 0;
        }
        // Characters 2..9 give "00050525", which parses to 50525; at most eight digits means the
        // value never exceeds 99999999 and always fits an int.
        return Integer.parseInt(firmware.substring(2, 10));
    }

    private static boolean isRomString(String firmware) {
        // matches() tests the whole string, so exactly ten digits are needed; this also ensures
        // the parseInt calls above cannot throw.
        return firmware != null && firmware.matches("\\d{10}");
    }

    /**
     * Key of a motion-capture picture in the bucket, also its path below the local image folder:
     * "User1","S1","42" give "user1/S1/42.jpg".
     */
    public static String getMCKey(String username, String serialNumber, String param) {
        // Only the username is lower-cased, while serial and param keep their case; a null
        // username throws from toLowerCase.
        return username.toLowerCase() + "/" + serialNumber + "/" + param + ".jpg";
    }

    /**
     * Payload that hands a camera the network to join (shown as a QR code or played as sound):
     * the SSID and the password on two lines.
     */
    public static String getWiFiConfigMessage(String ssid, String password) {
        return ssid + "\n" + password;
    }
}
