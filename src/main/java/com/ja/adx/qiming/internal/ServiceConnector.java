package com.ja.adx.qiming.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * 绑定厂商 ID 服务，读出 ID 后交给回调并解绑。
 */
public abstract class ServiceConnector {

    public interface BinderAdapter {
        String getId(IBinder binder) throws RemoteException;
    }

    public static void connect(final Context context, Intent intent, final IdCallback callback,
                               final BinderAdapter adapter) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    String id = adapter.getId(service);
                    if (id == null || id.length() == 0) {
                        throw new IdServiceException("OAID/AAID acquire failed");
                    }
                    callback.onOaidAcquired(id);
                } catch (Exception e) {
                    callback.onError(e);
                } finally {
                    try {
                        context.unbindService(this);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        try {
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                callback.onError(new IdServiceException("Service binding failed"));
            }
        } catch (Exception e) {
            callback.onError(e);
        }
    }
}
