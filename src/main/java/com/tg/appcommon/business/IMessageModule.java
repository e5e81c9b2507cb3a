package com.tg.appcommon.business;

import android.app.Activity;

import com.tg.appcommon.router.IBusinessModule;

import java.util.List;

/**
 * Entry points of the message module.
 */
public interface IMessageModule extends IBusinessModule {
    List<Integer> getEventArrs(String productType);

    void createNativeHelper(int width, int height);

    Object getDeviceSettingsInfo();

    Object getMessageFilter();

    void onMessageItemClick(Activity activity, Object message, Object device, String deviceDesKey);

    void onMessageItemClick(Activity activity, Object message, Object device, String deviceDesKey, int show);
}
