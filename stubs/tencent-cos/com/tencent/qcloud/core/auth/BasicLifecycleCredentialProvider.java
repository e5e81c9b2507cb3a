// Stand-in for Tencent Cloud core's BasicLifecycleCredentialProvider (not served by Maven Central).
// The app supplies fresh credentials through fetchNewCredentials.
package com.tencent.qcloud.core.auth;

public abstract class BasicLifecycleCredentialProvider {
    protected abstract QCloudLifecycleCredentials fetchNewCredentials();
}
