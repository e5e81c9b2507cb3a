/*
 * Callback that receives a failure's error code and message, both as strings.
 */
package cn.evvitra.ad.topon.adapter;

public interface ErrorCallback {
    void onError(String errorCode, String errorMessage);
}
