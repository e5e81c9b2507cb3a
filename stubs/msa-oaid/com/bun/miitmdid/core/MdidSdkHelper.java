// Stand-in for the MSA OAID SDK's MdidSdkHelper (com.bun.miitmdid, no public Maven coordinate).
// The device ids come from the phone maker's id service, which this stand-in has no access to:
// every device counts as one whose maker is not supported, and no id is handed out.
package com.bun.miitmdid.core;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;

import java.util.Collections;

public final class MdidSdkHelper {
    /** InitSdk result: the phone maker is not supported. */
    public static final int INIT_ERROR_MANUFACTURER_NOSUPPORT = 1008611;
    /** InitSdk result: the certificate was not accepted. */
    public static final int INIT_ERROR_CERT_ERROR = 1008616;

    private static boolean certLoaded;

    private MdidSdkHelper() {
    }

    /** Takes the app's certificate; an empty one is refused. */
    public static synchronized boolean InitCert(Context context, String certPem) {
        certLoaded = !TextUtils.isEmpty(certPem);
        return certLoaded;
    }

    /** No id service is asked, so there is nothing to time out. */
    public static void setGlobalTimeout(long timeoutMillis) {
    }

    public static synchronized int InitSdk(Context context, boolean logOn, boolean getOaid, boolean getVaid,
                                           boolean getAaid, IIdentifierListener listener) {
        if (!certLoaded) {
            return INIT_ERROR_CERT_ERROR;
        }
        return INIT_ERROR_MANUFACTURER_NOSUPPORT;
    }

    public static void requestOAIDPermission(Context context, IPermissionCallbackListener listener) {
        listener.onDenied(Collections.<String>emptyList());
    }
}
