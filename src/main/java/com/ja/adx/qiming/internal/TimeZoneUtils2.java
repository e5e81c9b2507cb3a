/*
 * Returns the short, non-daylight display name of the default time zone, cached after the first
 * non-empty read, or an empty string if the lookup throws.
 */
package com.ja.adx.qiming.internal;

import android.text.TextUtils;

import java.util.TimeZone;

/**
 * 时区工具类
 * 提供获取当前时区信息的方法。
 */
public abstract class TimeZoneUtils2 {
  public static String cachedName;

  /**
   * 获取当前时区的名称。
   *
   * @return 当前时区的名称，如果获取失败则返回空字符串。
   */
  public static String getTimeZoneName() {
    try {
      if (TextUtils.isEmpty(cachedName)) {
        cachedName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
      }
      return cachedName;
    } catch (AssertionError | Exception e) {
      // ignore
    }
    return "";
  }
}
