/*
 * Holds one shared setup for the BeiZi SDK and starts it with AnyThink's personalization setting.
 * Adapters call getInstance() and then initSDK on each load. setCustomController must run before
 * initSDK to take effect. The default controller reads the oaid field each time getDevOaid is
 * called, so setOaid also reaches a controller that already exists. getLossReason converts
 * AnyThink loss types for bid-loss reports.
 */
package com.ixdevex.icam.feat.advert_topon.custom.adapter;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.RequiresPermission;

import com.anythink.core.api.ATDeviceUtils;
import com.anythink.core.api.ATSDK;
import com.beizi.fusion.BeiZiCustomController;
import com.beizi.fusion.BeiZis;

public class BeiZiATInitManager {
    /**
     * Checked twice in getInstance; volatile makes the instance written inside the lock visible to
     * threads that read the field without the lock.
     */
    public static volatile BeiZiATInitManager instance;
    public BeiZiCustomController customController;
    public String oaid;

    public static BeiZiATInitManager getInstance() {
        if (instance == null) {
            synchronized (BeiZiATInitManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new BeiZiATInitManager();
                }
            }
        }
        return instance;
    }

    // Maps the bid loss type to a loss reason code.
    public String getLossReason(String requestId) {
        // Example: "102" and "103" both give "1", "2" gives "2", and any other value gives "999".
        // A null argument makes the string switch throw NullPointerException.
        switch (requestId) {
            case "2":
                return "2";
            case "102":
            case "103":
                return "1";
            default:
                return "999";
        }
    }

    @RequiresPermission("android.permission.INTERNET")
    public void initSDK(Context context, String app_id) {
        // Read again on every call, so a change in AnyThink's status is picked up at the next
        // initSDK.
        int personalizedAdSwitch = ATSDK.getPersionalizedAdStatus();
        BeiZiCustomController beiZiCustomController = this.customController;
        // A controller set through setCustomController wins. Otherwise a default one is built
        // whose permission checks all defer to the base class.
        if (beiZiCustomController != null) {
            BeiZis.init(context, app_id, beiZiCustomController);
        } else {
            BeiZis.init(context, app_id, new BeiZiCustomController() {
                @Override
                public boolean isCanUseLocation() {
                    return super.isCanUseLocation();
                }

                @Override
                public boolean isCanUsePhoneState() {
                    return super.isCanUsePhoneState();
                }

                @Override
                public String getDevOaid() {
                    // OAID source order is the value from setOaid, then AnyThink's device OAID,
                    // then the base class. A null or empty string counts as missing at each step.
                    if (!TextUtils.isEmpty(BeiZiATInitManager.this.oaid)) {
                        return BeiZiATInitManager.this.oaid;
                    }
                    String oaidStr = ATDeviceUtils.getOaid();
                    if (!TextUtils.isEmpty(oaidStr)) {
                        return oaidStr;
                    }
                    return super.getDevOaid();
                }

                @Override
                public boolean isCanUseWifiState() {
                    return super.isCanUseWifiState();
                }

                @Override
                public boolean isCanUseOaid() {
                    return super.isCanUseOaid();
                }

                @Override
                public boolean isCanUseGaid() {
                    return super.isCanUseGaid();
                }
            });
        }
        // Only status 2 turns personalized ads off, and no branch here turns them back on.
        if (personalizedAdSwitch == 2) {
            BeiZis.setSupportPersonalized(false);
        }
    }

    /**
     * Affects only initSDK calls made after it, since initSDK reads the field at call time.
     */
    public void setCustomController(BeiZiCustomController customController) {
        this.customController = customController;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }
}
