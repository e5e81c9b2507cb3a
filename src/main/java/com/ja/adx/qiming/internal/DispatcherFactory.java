package com.ja.adx.qiming.internal;

public abstract class DispatcherFactory {
    public static ConfigDispatcher create() {
        return new ConfigDispatcher() {
        };
    }
}
