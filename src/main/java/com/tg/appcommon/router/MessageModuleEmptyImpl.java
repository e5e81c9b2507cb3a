/*
 * Placeholder IMessageModule reached through empty(). The queries return null, and the helper and
 * click methods only log the class name, so no native helper is created and clicks have no effect.
 */
package com.tg.appcommon.router;

import android.app.Activity;

import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.business.IMessageModule;

import java.util.List;

public class MessageModuleEmptyImpl implements IMessageModule {
    static MessageModuleEmptyImpl sEmpty = new MessageModuleEmptyImpl();
    public static MessageModuleEmptyImpl empty() {
        return sEmpty;
    }
    @Override
    public List<Integer> getEventArrs(String productType) {
        return null;
    }

    @Override
    public void createNativeHelper(int width, int height) {
        TGLog.d("MessageModuleEmptyImpl");
    }

    @Override
    public Object getDeviceSettingsInfo() {
        return null;
    }

    @Override
    public Object getMessageFilter() {
        return null;
    }

    @Override
    public void onMessageItemClick(Activity activity, Object message, Object device, String deviceDesKey) {
        TGLog.d("MessageModuleEmptyImpl");
    }

    @Override
    public void onMessageItemClick(Activity activity, Object message, Object device, String deviceDesKey, int show) {
        TGLog.d("MessageModuleEmptyImpl");
    }

}
