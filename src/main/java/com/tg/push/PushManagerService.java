package com.tg.push;

import android.content.Context;

/**
 * A push channel (a vendor's push service).
 */
public interface PushManagerService {
    void init(Context context);

    /** Registers this phone with the channel; the callback hears the push id. */
    void register(Context context, TGCommonCallback callback);

    /** The push id, or the last error when registering failed. */
    String getDeviceId();

    /** The channel's name, e.g. "vivo". */
    String getPushChannel();
}
