package com.anythink.core.api;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. Error codes and the factory that adapters report through.
 */
public final class ErrorCode {
    public static final String noADError = "4001";
    public static final String timeOutError = "2001";
    public static final String adapterNotExistError = "2002";
    public static final String adShowError = "4006";

    private ErrorCode() {
    }

    public static AdError getErrorCode(String code, String platformCode, String platformMsg) {
        return new AdError(code, describe(code), platformCode, platformMsg);
    }

    private static String describe(String code) {
        if (noADError.equals(code)) {
            return "No fill";
        }
        if (timeOutError.equals(code)) {
            return "Timeout";
        }
        if (adapterNotExistError.equals(code)) {
            return "No adapter";
        }
        if (adShowError.equals(code)) {
            return "Show failed";
        }
        return "";
    }
}
