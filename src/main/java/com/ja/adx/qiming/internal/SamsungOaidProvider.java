/*
 * Obtains the OAID by binding, through ServiceConnector, to the device ID service package named in
 * the intent, and reading the ID over its IDeviceIdService binder interface. requestOaid does
 * nothing when the context or callback is null; otherwise the callback is handed to
 * ServiceConnector together with an adapter that extracts the ID. isAvailable reports whether that
 * service package is installed.
 */
package com.ja.adx.qiming.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.RemoteException;

import qiming.adx.ja.com.samsung.android.deviceidservice.IDeviceIdService;

/**
 * 三星 OAID
 */
class SamsungOaidProvider implements IdProvider{

    public final Context context;

    public SamsungOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public void requestOaid(final IdCallback callback) {
        if (this.context == null || callback == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
        ServiceConnector.connect(this.context, intent, callback, new ServiceConnector.BinderAdapter() {
            @Override
            public String getId(IBinder binder) throws RemoteException {
                // A null interface becomes an IdServiceException thrown out of getId, so a missing
                // service shows up as a failure rather than a null ID.
                IDeviceIdService idDevice = IDeviceIdService.Stub.asInterface(binder);
                if (idDevice == null) {
                    throw new IdServiceException("IDeviceIdService is null");
                }
                return idDevice.getOAID();
            }
        });
    }

    @Override
    public boolean isAvailable() {
        if (this.context == null) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws when the package is absent, so that case is logged and
            // reported as unavailable; the null check is a second guard.
            packageInfo = this.context.getPackageManager().getPackageInfo("com.samsung.android.deviceidservice", 0);
        } catch (Exception exception) {
            ErrorLogger.log(exception);
            return false;
        }
        return (packageInfo != null);
    }
}
