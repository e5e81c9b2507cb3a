package com.ja.adx.qiming.internal;

public abstract class ProcessorFactory {
    public static ConfigProcessor create() {
        return new ConfigProcessor() {
        };
    }
}
