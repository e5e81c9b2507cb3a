// Stand-in for Getui one-click login's GyCallBack (com.g.gysdk, vendor repository only).
package com.g.gysdk;

public interface GyCallBack {
    void onSuccess(GYResponse response);

    void onFailed(GYResponse response);
}
