package com.ja.adx.qiming.internal;

/**
 * 配置分发组件，由 {@link QimingConfig} 持有。
 */
public interface ConfigDispatcher {
}
