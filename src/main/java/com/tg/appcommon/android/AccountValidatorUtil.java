package com.tg.appcommon.android;

import java.util.regex.Pattern;

/**
 * Account name checks: a mobile number (digits, optional leading +) or an e-mail address.
 */
public class AccountValidatorUtil {
    private static final Pattern MOBILE = Pattern.compile("^\\+?[0-9]{5,15}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean isMobile(String account) {
        return account != null && MOBILE.matcher(account).matches();
    }

    public static boolean isEmail(String account) {
        return account != null && EMAIL.matcher(account).matches();
    }
}
