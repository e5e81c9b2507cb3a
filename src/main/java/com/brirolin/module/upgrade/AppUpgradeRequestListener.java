package com.brirolin.module.upgrade;

import com.welveto.custom.base.AppVersionBean;

/**
 * The answer to AppUpgradeManager.requestUpgrade: the newest version the server offers, or why
 * it could not be read.
 */
public interface AppUpgradeRequestListener {
    void onSuccess(AppVersionBean content);

    void onFailed(String msg);
}
