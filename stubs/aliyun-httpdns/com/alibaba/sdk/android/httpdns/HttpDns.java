// Stand-in for Aliyun HttpDNS's HttpDns (com.aliyun.ams:alicloud-android-httpdns, not served by
// Maven Central). The HTTPDNS servers cannot be reached from here, so the service never resolves a
// host: lookups answer null and the caller falls back to the system resolver.
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

import java.util.ArrayList;

public final class HttpDns {
    private HttpDns() {
    }

    public static HttpDnsService getService(Context context, String accountId) {
        return new HttpDnsService() {
            @Override
            public void setPreResolveHosts(ArrayList<String> hostList) {
            }

            @Override
            public String getIpByHostAsync(String host) {
                return null;
            }
        };
    }
}
