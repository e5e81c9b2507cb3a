package com.brirolin.core.backend.service.response;

/**
 * Result of a backend query handed to Rx subscribers: content on success, error code and text
 * otherwise.
 */
public class RxResponse<T> {
    public boolean isSuccess;
    public T content;
    public int errorCode;
    public String errorMsg;

    public static <T> RxResponse<T> createSuccess(T content) {
        RxResponse<T> response = new RxResponse<>();
        response.isSuccess = true;
        response.content = content;
        return response;
    }

    public static <T> RxResponse<T> createFailed(String errorMsg) {
        return createFailed(-1, errorMsg);
    }

    public static <T> RxResponse<T> createFailed(int errorCode, String errorMsg) {
        RxResponse<T> response = new RxResponse<>();
        response.isSuccess = false;
        response.errorCode = errorCode;
        response.errorMsg = errorMsg;
        return response;
    }

    @Override
    public String toString() {
        return "RxResponse{isSuccess=" + isSuccess + ", content=" + content + ", errorCode=" + errorCode + ", errorMsg='" + errorMsg + "'}";
    }
}
