package com.tg.data.http.entity;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.PreferenceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The signed-in user as the login answer gives it.
 */
public class LoginBean {
    public static final String PRE_USER_CREATE_TIME = "pre_user_create_time";

    private String id;
    private String token;
    private String nickname;
    private String area_code;
    private String device_num;
    /** When the account was made: seconds since 1970, or "yyyy-MM-dd HH:mm:ss". */
    private String created_at;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    public String getArea_code() {
        return area_code;
    }

    public String getDevice_num() {
        return device_num;
    }

    public String getCreated_at() {
        return created_at;
    }

    /** Keeps when the account was made, in milliseconds, where the ad reports read it. */
    public void saveCreatedAtTimestamp(Context context) {
        long timestamp = parseCreatedAt(created_at);
        if (timestamp > 0) {
            PreferenceUtil.setLong(context, PRE_USER_CREATE_TIME, timestamp);
        }
    }

    static long parseCreatedAt(String createdAt) {
        if (TextUtils.isEmpty(createdAt)) {
            return 0;
        }
        String value = createdAt.trim();
        if (value.matches("\\d+")) {
            long number = Long.parseLong(value);
            // Ten digits are seconds; longer values are already milliseconds.
            return value.length() <= 10 ? number * 1000L : number;
        }
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(value);
            return date == null ? 0 : date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "LoginBean{id='" + id + "', nickname='" + nickname + "', area_code='" + area_code
                + "', device_num='" + device_num + "', created_at='" + created_at + "'}";
    }
}
