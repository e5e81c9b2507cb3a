/*
 * Keeps one process-wide default-network callback. When a network becomes available, the callback
 * clears the process network binding unless the connected Wi-Fi SSID ends in an underscore plus 12
 * word characters. register() proceeds only with privacy consent and a current activity whose
 * class name does not contain ".device.add". It then drops any earlier callback, builds a fresh
 * one through initNetworkCallback, and registers it only if both location permissions are granted.
 * unregister() removes the callback and nulls both shared fields, but only when location
 * permission is held.
 */
package com.tg.appcommon.helper;

import android.Manifest;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.Network;
import android.text.TextUtils;

import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.base.toolkit.WifiAp;
import com.tg.appcommon.android.AbLogUtil;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;

/**
 * 应用级网络状态管理类，用于监听网络变化
 */
public class ConnectivityManagerHelper {
    public static final String TAG = "ConnectivityManagerHelper";
    
    public ConnectivityManager.NetworkCallback mNetworkCallback;
    public ConnectivityManager mConnectivityManager;
    
    // 单例实例
    public static volatile ConnectivityManagerHelper sInstance;
    
    /**
     * 获取单例实例
     * @return ConnectivityManagerHelper实例
     */
    public static ConnectivityManagerHelper getInstance() {
        // Double-checked locking: the volatile sInstance lets the unsynchronised first check see a
        // fully built object, and the second check stops two threads that both saw null from
        // creating two instances.
        if (sInstance == null) {
            synchronized (ConnectivityManagerHelper.class) {
                if (sInstance == null) {
                    sInstance = new ConnectivityManagerHelper();
                }
            }
        }
        return sInstance;
    }
    
    /**
     * 注册网络状态回调
     */
    public void register() {
        // Consent is checked before anything else so no Wi-Fi identifier is read before agreement;
        // onAvailable checks again when the callback fires.
        if (!isPrivacyAgreed()) {
            TGLog.i(TAG, "register skipped: privacy not agreed");
            return;
        }

        Activity activity = TGApplicationBase.getAppLifecycleCallbacks().getCurrentActivity();
        if (activity == null) {
            return;
        }
        // 包含配网，不监听网络状态
        if (activity.getComponentName().getClassName().contains(".device.add")) {
            return;
        }
        
        // The earlier callback is unregistered first so repeated register() calls leave at most
        // one active; an exception, such as for a callback that was never registered, is only
        // logged.
        if (mConnectivityManager != null && mNetworkCallback != null) {
            try {
                mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
            } catch (Throwable e) {
                TGLog.i(TAG, "register: unregister previous error " + e);
            }
        }

        // Replaces both fields with a fresh manager reference and a new callback object, so the
        // previous callback is no longer reachable from here.
        initNetworkCallback();
        
        try {
            if (mConnectivityManager != null && mNetworkCallback != null) {
                // 检查权限
                if (!hasLocationPermission()) {
                    return;
                }

                mConnectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
            }
        } catch (Exception e) {
            TGLog.i(TAG, "register: error " + e);
        }
    }
    
    /**
     * 注销网络状态监听
     */
    public void unregister() {
        try {
            if (mConnectivityManager != null && mNetworkCallback != null) {
                // 检查权限
                if (!hasLocationPermission()) {
                    return;
                }

                try {
                    mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
                } catch(Throwable e){
                    TGLog.i(TAG, "unregister: error " + e);
                } finally{
                    // The finally block clears both fields whether or not unregistering threw, so
                    // a second unregister() does nothing.
                    mConnectivityManager = null;
                    mNetworkCallback = null;
                }
            }
        } catch (Exception e) {
            TGLog.i(TAG, "unregister: error " + e);
        }
    }

    public final boolean isPrivacyAgreed() {
        // Delegates to PrivacyConsentHelper, which reads only the pre_protocol flag.
        return PrivacyConsentHelper.isPrivacyAgreed(TGApplicationBase.getApplication());
    }
    
    /**
     * 初始化网络状态回调
     */
    public final void initNetworkCallback() {
        mConnectivityManager = TGApplicationBase.getApplication()
                .getSystemService(ConnectivityManager.class);
        
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // The network the process is currently bound to; null when there is no binding.
                Network nwk = ConnectivityManager.getProcessDefaultNetwork();
                AbLogUtil.d(TAG, "The getProcessDefaultNetwork " + "  is now: " + nwk);
                if (!isPrivacyAgreed()) {
                    TGLog.i(TAG, "skip wifi identifier read before privacy consent");
                    return;
                }
                if(hasLocationPermission()){
                    // SSID 不是以 "_" 加 12 位字符结尾时，取消进程默认网络绑定
                    WifiAp wInfo = NetworkUtil.getConnectWifiSSID(TGApplicationBase.getApplication());
                    // Example: an SSID "Cam_0123456789ab" matches (underscore, then 12 word
                    // characters at the end) and keeps the binding; "HomeWiFi" or an empty SSID
                    // does not, so the binding is cleared.
                    if (TextUtils.isEmpty(wInfo.ssid) || !wInfo.ssid.matches(".*_\\w{12}")) {
                        // Clearing is skipped when nothing is bound, so no redundant call is made.
                        if (nwk != null) {
                            ConnectivityManager.setProcessDefaultNetwork(null);
                        }
                    }
                }
            }
        };
    }

    public final boolean hasLocationPermission() {
        PermissionUtil permissionUtil = new PermissionUtil(TGApplicationBase.getApplication());
        // Both fine and coarse location must be granted; either one missing yields false.
        return permissionUtil.check(Manifest.permission.ACCESS_FINE_LOCATION)
                && permissionUtil.check(Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
