/*
 * Throws IncompatibleClassChangeError; the declared return type lets callers write it after throw.
 */
package com.brirolin.feature.device.binding.result;

/**
 * 抛出 IncompatibleClassChangeError
 */
public final class IncompatibleClassChangeThrower {

    public static IncompatibleClassChangeError throwError(){
        throw new IncompatibleClassChangeError();
    }
}
