package cn.evvitra.ad.topon.adapter;

import cn.evvitra.ad.inland.base.util.init.EvvitraLocation;
import cn.evvitra.ad.inland.base.util.init.EvvitraPrivateController;

import com.anythink.core.api.ATDeviceUtils;

/**
 * Fallback that EvvitraTopOnInitManager installs when no controller was set. Every permission check
 * returns true, and the OAID comes from ATDeviceUtils.
 */
public final class DefaultPrivateController extends EvvitraPrivateController {

    @Override
    public boolean isCanUsePhoneState() {
        return true;
    }

    @Override
    public String getImei() {
        return "";
    }

    @Override
    public boolean isCanUseLocation() {
        return true;
    }

    @Override
    public EvvitraLocation getLocation() {
        return new EvvitraLocation(0.0, 0.0, 0.0);
    }

    @Override
    public boolean isCanReadAppList() {
        return true;
    }

    @Override
    public boolean isCanUseGaid() {
        return true;
    }

    @Override
    public String getOaid() {
        return ATDeviceUtils.getOaid();
    }
}
