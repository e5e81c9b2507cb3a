// Stand-in for Aliyun push's CloudPushService (com.aliyun.ams:alicloud-android-push, not served by
// Maven Central).
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, CommonCallback callback);

    String getDeviceId();
}
