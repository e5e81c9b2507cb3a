package com.ja.adx.qiming.ad.error;

/**
 * 广告错误：错误码与说明。
 */
public class Error {
    public final int code;
    public final String error;

    public Error(int code, String error) {
        this.code = code;
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "code:" + code + ", msg:" + error;
    }
}
