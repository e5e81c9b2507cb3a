/*
 * Single-method callback that receives device info as a possibly null JSON string.
 */
package com.ixdevex.icam.feat.advert;

import org.jetbrains.annotations.Nullable;

public interface AdvertDeviceInfoCallback {
    void deviceInfo(@Nullable String json);
}
