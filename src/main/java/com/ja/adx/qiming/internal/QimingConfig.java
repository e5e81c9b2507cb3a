/*
 * Immutable set of SDK switches plus a processor and a dispatcher, built by setting public fields
 * on ConfigBuilder and calling build. ConfigManager builds one with all defaults when none was
 * supplied.
 */
package com.ja.adx.qiming.internal;

/**
 * SDK 配置类
 * 保存 SDK 的各项功能开关及相关组件，通过 {@link ConfigBuilder} 创建。
 */
public class QimingConfig {

  public static ConfigBuilder newBuilder() {
    return new ConfigBuilder();
  }

  public final boolean cacheEnabled;
  public final boolean debugMode;
  public final boolean logEnabled;
  public final boolean networkEnabled;

  public final ConfigProcessor processor;
  public final ConfigDispatcher dispatcher;

  public final int retryCount;

  public final boolean strictMode;

  /**
   * 使用构造者模式初始化 SDK 配置。
   *
   * @param builder 配置构造器，用于构造 QimingConfig 实例。
   */
  public QimingConfig(ConfigBuilder builder) {
    this.cacheEnabled = builder.cacheEnabled;
    this.debugMode = builder.debugMode;
    this.logEnabled = builder.logEnabled;
    this.networkEnabled = builder.networkEnabled;
    this.retryCount = builder.retryCount;
    // A null processor or dispatcher on the builder is replaced here by one created from the
    // factory, so an untouched builder still yields both components.
    this.processor = builder.processor == null ? ProcessorFactory.create() : builder.processor;
    this.dispatcher = builder.dispatcher == null ? DispatcherFactory.create() : builder.dispatcher;
    this.strictMode = builder.strictMode;
  }

  /**
   * 配置构造者，用于封装 SDK 所有可配置信息。
   */
  public static final class ConfigBuilder {
    /**
     * By default networking and strict mode are on, while debug mode and caching are off and the
     * retry count is 0.
     */
    public boolean networkEnabled = true;

    public int retryCount;
    public ConfigProcessor processor;
    public ConfigDispatcher dispatcher;
    public boolean debugMode;
    public boolean cacheEnabled;
    public boolean strictMode = true;
    /** 是否开启日志。默认值为 true。 */
    public boolean logEnabled = true;

    /**
     * 构造 QimingConfig 实例。
     *
     * @return QimingConfig 实例。
     */
    public QimingConfig build() {
      return new QimingConfig(this);
    }
  }
}
