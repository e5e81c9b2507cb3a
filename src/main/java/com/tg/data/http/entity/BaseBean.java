package com.tg.data.http.entity;

/**
 * The envelope of every answer of the app's HTTP API: ok is 1 on success, data the payload, code
 * and msg the error otherwise.
 */
public class BaseBean<T> {
    private int ok;
    private int code;
    private String msg;
    private T data;

    public int getOk() {
        return ok;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
