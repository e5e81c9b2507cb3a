/*
 * Supplies one machine id per process. After the first lookup it is kept in memory; before that it
 * is taken from AdConfig, then SharedPrefs, or else generated as a random hash that is then saved.
 */
package com.ja.adx.qiming.internal;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ja.adx.qiming.config.AdConfig;

/**
 * 机器ID提供者
 * 提供获取设备唯一机器ID的方法，支持持久化存储。
 */
public class MachineIdProvider {
  public static MachineIdProvider instance;
  public String machineId;

  /**
   * 获取 MachineIdProvider 的单例实例。
   *
   * @return MachineIdProvider 实例。
   */
  public static MachineIdProvider getInstance() {
    if (instance == null) {
      synchronized (MachineIdProvider.class) {
        if (instance == null) {
          instance = new MachineIdProvider();
        }
      }
    }
    return instance;
  }

  /**
   * 获取设备的机器ID。
   * @return 设备的机器ID。
   */
  public synchronized String getMachineId() {
    if (!TextUtils.isEmpty(machineId)) {
      return machineId;
    }
    String machineIdFromConfig = AdConfig.getInstance().getMachineId();
    if (!TextUtils.isEmpty(machineIdFromConfig)) {
      machineId = machineIdFromConfig;
      return machineId;
    }
    machineId = SharedPrefs.getInstance().getString("machine", "QIMING_MACHINE_ID");

    if (!TextUtils.isEmpty(machineId)) {
      return machineId;
    }
    machineId = generateMachineId();
    SharedPrefs.getInstance().putString("machine", "QIMING_MACHINE_ID", machineId);

    return machineId;
  }

  /**
   * 生成机器ID。
   *
   * @return 生成的机器ID。
   */
  public final String generateMachineId() {
    // If building the combined string throws, the id falls back to a hash of a random string
    // alone.
    try {
      // 随机串加上开机以来的毫秒数
      String combined = RandomUtils.randomString(32) + SystemClock.elapsedRealtime();
      return HashUtils.hash(combined);
    } catch (Exception e) {
      return HashUtils.hash(RandomUtils.randomString(32));
    }
  }
}
