package com.pribefen.android.model;

/*
 * Stand-in for the YF (pribefen) ad SDK, which no registry serves. An ad error.
 */
public class YFAdError {
    public final String code;
    public final String msg;

    public YFAdError(String code, String msg) {
        this.code = code == null ? "" : code;
        this.msg = msg == null ? "" : msg;
    }

    @Override
    public String toString() {
        return "YFAdError{code=" + code + ", msg=" + msg + "}";
    }
}
