package com.ja.adx.qiming.internal;

import android.content.Context;
import android.text.TextUtils;

/**
 * ID 缓存存储工具类。
 *
 * <p>用于将广告 ID 保存到本地存储以及从中加载。
 */
public abstract class IdCacheStore {

  /** 存储 ID 所用的键。 */
  public static String idSaveKey = "QIMING_ID_SAVE_KEY";

  /**
   * 保存广告 ID 到本地存储。
   *
   * @param context 上下文。
   * @param adId    要保存的广告 ID。
   */
  public static void saveId(Context context, String adId) {
    try {
      // Null or empty IDs are not written, so an earlier stored ID is kept; any storage exception
      // is swallowed.
      if (!TextUtils.isEmpty(adId)) {
        LocalStore.put(context, idSaveKey, adId);
      }
    } catch (Exception ee) {
    }
  }

  /**
   * 从本地存储加载广告 ID。
   *
   * @param context 上下文。
   * @return 返回保存的广告 ID，读取出错时返回 null。
   */
  public static String loadId(Context context) {
    try {
      // Returns LocalStore's value as is; any exception yields null.
      return LocalStore.get(context, idSaveKey);
    } catch (Exception e) {
    }
    return null;
  }
}
