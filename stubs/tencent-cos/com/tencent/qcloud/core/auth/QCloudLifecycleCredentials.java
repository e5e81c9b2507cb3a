// Stand-in for Tencent Cloud core's QCloudLifecycleCredentials (not served by Maven Central).
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {
}
