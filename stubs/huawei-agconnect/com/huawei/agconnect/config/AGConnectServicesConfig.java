// Stand-in for Huawei AGConnect's AGConnectServicesConfig (com.huawei.agconnect:agconnect-core, not
// served by Maven Central). The app only obtains it; there is no AGConnect service to configure.
package com.huawei.agconnect.config;

import android.content.Context;

public class AGConnectServicesConfig {
    private AGConnectServicesConfig() {
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig();
    }
}
