// Stand-in for Aliyun HttpDNS's HttpDnsService (com.aliyun.ams:alicloud-android-httpdns, not
// served by Maven Central).
package com.alibaba.sdk.android.httpdns;

import java.util.ArrayList;

public interface HttpDnsService {
    void setPreResolveHosts(ArrayList<String> hostList);

    /** A resolved address, or null while the host is not resolved. */
    String getIpByHostAsync(String host);
}
