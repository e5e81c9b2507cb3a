package cn.evvitra.ad.inland.base.util.init;

/*
 * Stand-in for the Evvitra (Menta) ad SDK that the Evvitra TopOn adapters wrap; no registry serves
 * it. What the app lets the SDK read about the device.
 */
public abstract class EvvitraPrivateController {
    public boolean isCanUsePhoneState() {
        return true;
    }

    public String getImei() {
        return "";
    }

    public boolean isCanUseLocation() {
        return true;
    }

    public EvvitraLocation getLocation() {
        return null;
    }

    public boolean isCanReadAppList() {
        return true;
    }

    public boolean isCanUseGaid() {
        return true;
    }

    public String getOaid() {
        return "";
    }
}
