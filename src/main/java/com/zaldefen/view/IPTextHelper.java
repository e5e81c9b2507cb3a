/*
 * Cleans a single IPv4 segment. getValidIP normalises a whole part given at once, while
 * isFocusInNextBtn handles text as it is typed and leaves its result in tempIp for getTempIp to
 * return.
 */
package com.zaldefen.view;

import com.brirolin.base.toolkit.StringUtils;

public class IPTextHelper {

    public static final int SEGMENT_COUNT = 3;

    public static final int MAX_SEGMENT_VALUE = 255;

    public String tempIp = null;

    /**
     * Non-empty numeric input loses leading zeros, keeping at least one digit, and is capped at
     * 255; more than three digits also caps it. For example, "0007" becomes "7", "0000" becomes
     * "0" and "1234" becomes "255". Empty or non-numeric input returns an empty string.
     */
    public static String getValidIP(String ip) {
        if (StringUtils.isEmpty(ip)) {
            return "";
        }
        if (!StringUtils.isNumeric(ip)) {
            return "";
        }
        while (ip.length() > 1 && ip.startsWith("0")) {
            ip = ip.substring(1);
        }
        if ((ip.length() > 3) || (Integer.parseInt(ip) > MAX_SEGMENT_VALUE)) {
            ip = String.valueOf(MAX_SEGMENT_VALUE);
        }
        return ip;
    }

    /**
     * Stores the cleaned segment for getTempIp. Returns true when the segment is complete: three
     * characters, or a dot, which is dropped ("12." and "1.2" become "12").
     */
    public boolean isFocusInNextBtn(CharSequence s) {
        if (s.toString().trim().equals(".")) {
            tempIp = "";
            return false;
        }
        boolean isContainsPoint = s.toString().trim().contains(".");
        if (s.length() < 3 && !isContainsPoint) {
            tempIp = s.toString().trim();
            //If the input starts with 0, delete the first 0
            if (tempIp.length() == 2 && tempIp.startsWith("0")) {
                tempIp = tempIp.substring(1, s.length());
            }
            return false;
        }
        if (isContainsPoint) {
            tempIp = s.toString().trim().replace(".", "");
        } else {
            tempIp = s.toString().trim();
        }
        // Values above 255 are capped, so "300" becomes "255". The parse requires the remaining
        // text to be digits, or it throws NumberFormatException.
        if (Integer.parseInt(tempIp) > MAX_SEGMENT_VALUE) {
            tempIp = String.valueOf(MAX_SEGMENT_VALUE);
        }
        return true;
    }

    public String getTempIp() {
        return tempIp;
    }
}
