package com.brirolin.base.toolkit;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers. Device character encodings are numbered 0 US-ASCII, 1 UTF-8, 2 GB2312, 3 GBK.
 */
public class StringUtils {
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random RANDOM = new Random();
    private static final Pattern IPV6 = Pattern.compile(
            "(?i)(?<![0-9a-f:])(([0-9a-f]{1,4}:){7}[0-9a-f]{1,4}|([0-9a-f]{1,4}:){1,7}:|([0-9a-f]{1,4}:){1,6}(:[0-9a-f]{1,4}){1,6}|::([0-9a-f]{1,4}:){0,5}[0-9a-f]{1,4})(?![0-9a-f:])");
    private static final Pattern URL = Pattern.compile("^(?i)(https?|ftp|rtsp|rtmp)://[^\\s/$.?#][^\\s]*$");
    private static final Pattern NUMERIC = Pattern.compile("^-?[0-9]+(\\.[0-9]+)?$");
    private static final Pattern LEADING_NUMBER = Pattern.compile("[0-9]+(\\.[0-9]+)?");

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        if (a == null) {
            return b == null;
        }
        return a.equalsIgnoreCase(b);
    }

    public static String join(Collection<?> items, String separator) {
        if (items == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Iterator<?> it = items.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    public static String join(Object[] items, String separator) {
        if (items == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }

    /** An optional minus sign, digits, and an optional decimal part. */
    public static boolean isNumeric(String s) {
        return s != null && NUMERIC.matcher(s).matches();
    }

    public static boolean isUrl(String s) {
        return s != null && URL.matcher(s.trim()).matches();
    }

    /** A web link to an installable or downloadable file rather than a page. */
    public static boolean isDownloadUrl(String url) {
        if (url == null) {
            return false;
        }
        String path = url.toLowerCase(Locale.ROOT);
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        return path.endsWith(".apk") || path.endsWith(".zip") || path.endsWith(".rar")
                || path.endsWith(".pdf") || path.endsWith(".7z");
    }

    public static String getRandomStr(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    public static String getString(int resId) {
        return GlobalApplicationContext.application().getString(resId);
    }

    /** Text containing an IPv6 address, such as an ICE candidate line. */
    public static boolean isIPV6Format(String s) {
        return s != null && IPV6.matcher(s).find();
    }

    /** An ICE candidate over TCP. */
    public static boolean isTCP(String s) {
        return s != null && s.toLowerCase(Locale.ROOT).matches("(?s).*\\btcp\\b.*");
    }

    /** An ICE candidate of type relay. */
    public static boolean isRelay(String s) {
        return s != null && s.toLowerCase(Locale.ROOT).contains("typ relay");
    }

    public static boolean isEnOrNum(String s) {
        return s != null && s.matches("^[A-Za-z0-9]+$");
    }

    public static boolean isContainChinese(String s) {
        return s != null && Pattern.compile("[\\u4e00-\\u9fa5]").matcher(s).find();
    }

    public static boolean containsEmoji(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            if ((cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
                    || (cp >= 0xFE00 && cp <= 0xFE0F) || cp == 0x200D) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    public static Charset charsetOf(int encoding) {
        switch (encoding) {
            case 0:
                return Charset.forName("US-ASCII");
            case 2:
                return Charset.forName("GB2312");
            case 3:
                return Charset.forName("GBK");
            case 1:
            default:
                return Charset.forName("UTF-8");
        }
    }

    /** Whether the whole text can be written in the device encoding. */
    public static boolean checkStringWithEncoding(String s, int encoding) {
        if (s == null) {
            return true;
        }
        CharsetEncoder encoder = charsetOf(encoding).newEncoder();
        return encoder.canEncode(s);
    }

    /** The text in the device encoding, or null when it cannot be written in it. */
    public static byte[] toByte(String s, int encoding) {
        if (s == null) {
            return null;
        }
        try {
            CharsetEncoder encoder = charsetOf(encoding).newEncoder()
                    .onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT);
            ByteBuffer buffer = encoder.encode(java.nio.CharBuffer.wrap(s));
            byte[] out = new byte[buffer.remaining()];
            buffer.get(out);
            return out;
        } catch (CharacterCodingException e) {
            return null;
        }
    }

    /** A NUL-terminated UTF-8 string from a fixed-size field. */
    public static String toString(byte[] data) {
        return toString(data, 1);
    }

    /** A NUL-terminated string from a fixed-size field, in the device encoding. */
    public static String toString(byte[] data, int encoding) {
        if (data == null) {
            return "";
        }
        int len = 0;
        while (len < data.length && data[len] != 0) {
            len++;
        }
        return new String(data, 0, len, charsetOf(encoding));
    }

    /** The charset name that decodes the bytes cleanly: UTF-8 first, then GBK, else ISO-8859-1. */
    public static String GuessEncoding(byte[] data) {
        if (data == null) {
            return "UTF-8";
        }
        for (String name : new String[]{"UTF-8", "GBK"}) {
            CharsetDecoder decoder = Charset.forName(name).newDecoder()
                    .onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT);
            try {
                decoder.decode(ByteBuffer.wrap(data));
                return name;
            } catch (CharacterCodingException ignored) {
            }
        }
        return "ISO-8859-1";
    }

    /** A bitrate in KB/s as shown on the player, e.g. 512 gives "512KB/s", 2048 gives "2.0MB/s". */
    public static String getBitrateString(float bitrate) {
        if (bitrate <= 0) {
            return "";
        }
        if (bitrate < 1024) {
            return String.format(Locale.US, "%dKB/s", (int) bitrate);
        }
        return String.format(Locale.US, "%.1fMB/s", bitrate / 1024f);
    }

    /**
     * The version number part of a firmware version string, e.g. "V2.3.10_20230101" gives
     * "2.3.10".
     */
    public static String getDeviceVersion(String version) {
        if (version == null) {
            return "";
        }
        Matcher m = Pattern.compile("[0-9]+(\\.[0-9]+)+").matcher(version);
        return m.find() ? m.group() : version;
    }

    /** The first number in a zoom part such as "S2F4" (2) or "10" (10). */
    public static String replaceZoom(String s) {
        if (s == null) {
            return "";
        }
        Matcher m = LEADING_NUMBER.matcher(s);
        return m.find() ? m.group() : s;
    }

    public static String toURLEncoded(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
