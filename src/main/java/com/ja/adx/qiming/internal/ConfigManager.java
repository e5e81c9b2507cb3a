package com.ja.adx.qiming.internal;

import java.util.LinkedHashMap;

/**
 * 配置管理器
 * 用于管理 SDK 的配置信息，包括启用状态和默认配置等。
 */
public class ConfigManager {
  public final LinkedHashMap cache = new LinkedHashMap<>();
  public boolean enabled;
  public static volatile ConfigManager instance;
  public static volatile QimingConfig defaultConfig;

  public static void setDefaultConfig(QimingConfig config) {
    if (defaultConfig == null) {
      // Locks on QimingConfig.class, not on ConfigManager.class.
      synchronized (QimingConfig.class) {
        if (defaultConfig == null) {
          // The first call wins: later configs are ignored once one is set, and null installs the
          // builder defaults.
          defaultConfig = config == null ? QimingConfig.newBuilder().build() : config;
        }
      }
    }
  }

  /**
   * 获取 ConfigManager 的单例实例。
   *
   * @return ConfigManager 实例。
   */
  public static ConfigManager getInstance() {
    if (instance == null) {
      synchronized (ConfigManager.class) {
        if (instance == null) {
          instance = new ConfigManager();
        }
      }
    }
    return instance;
  }

  /**
   * 默认构造函数，按默认配置初始化启用状态。
   */
  public ConfigManager() {
    // If no default config was set yet, this installs the builder defaults, so enabled starts
    // true.
    enabled = getDefaultConfig().logEnabled;
  }

  /**
   * 检查配置功能是否已启用。
   *
   * @return true 如果功能已启用，否则 false。
   */
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * 设置配置功能的启用状态。
   *
   * @param enabled true 启用功能，false 禁用功能。
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * 获取默认的 QimingConfig 实例。
   *
   * @return QimingConfig 实例。
   */
  public static QimingConfig getDefaultConfig() {
    // With null this creates defaults only when none exist; an existing config is kept.
    setDefaultConfig(null);
    return defaultConfig;
  }
}
