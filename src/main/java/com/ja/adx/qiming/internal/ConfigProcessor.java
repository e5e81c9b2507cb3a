package com.ja.adx.qiming.internal;

/**
 * 配置处理组件，由 {@link QimingConfig} 持有。
 */
public interface ConfigProcessor {
}
