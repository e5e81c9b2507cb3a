package com.ja.adx.qiming.internal;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

/**
 * OAID 帮助类
 * 用于获取和管理设备的 Open Anonymous Device Identifier（开放匿名设备标识符）。
 * 提供初始化、注册监听器和获取 OAID 的方法。
 */
public final class OaidHelper implements IdCallback {
  public Application application;
  public String oaid;
  /**
   * 初始化 OaidHelper 实例。
   *
   * @param application Application 实例，用于获取 Application 上下文。
   */
  public static void init(Application application) {
    // A null application is ignored: nothing registers and getOaid keeps returning "".
    if (application == null) {
      return;
    }
    OaidHelperHolder.INSTANCE.application = application;
    register(application, OaidHelperHolder.INSTANCE);
  }

  /**
   * 获取设备的 OAID 标识符。
   *
   * @return OAID 标识符字符串，如果未初始化或获取失败则返回空字符串。
   */
  public static String getOaid() {
    String oaid = OaidHelperHolder.INSTANCE.oaid;
    // Callers get "" rather than null until a non-empty OAID has arrived.
    return oaid == null ? "" : oaid;
  }

  /**
   * 内部静态类持有 OaidHelper 单例实例。
   */
  public static abstract class OaidHelperHolder {
    /** OaidHelper 单例实例。 */
    public static final OaidHelper INSTANCE = new OaidHelper();
  }

  /**
   * 注册 OAID 变化的监听器。
   *
   * @param context  Android 上下文，用于获取 OAID 服务。
   * @param callback 接收 OAID 变化通知的回调对象。
   */
  public static void register(Context context, IdCallback callback) {
    OaidProvider.get(context).requestOaid(callback);
  }

  @Override
  public void onOaidAcquired(String oaid) {
    // An empty value goes to onError and leaves any earlier OAID in place.
    if (TextUtils.isEmpty(oaid)) {
      onError(new IdServiceException("OAID is empty"));
      return;
    }
    this.oaid = oaid;
  }

  /**
   * Errors leave the stored OAID unchanged.
   */
  @Override
  public void onError(Exception e) {

  }

}
