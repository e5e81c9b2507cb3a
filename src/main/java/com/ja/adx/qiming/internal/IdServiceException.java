package com.ja.adx.qiming.internal;

public class IdServiceException extends RuntimeException {
    public IdServiceException(String message) {
        super(message);
    }
}
