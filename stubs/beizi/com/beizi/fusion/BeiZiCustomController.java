package com.beizi.fusion;

/*
 * Stand-in for the BeiZi (fusion) ad SDK, which no registry serves. It keeps the init settings and
 * answers every load with no fill, as an ad service with nothing to show would.
 */
public abstract class BeiZiCustomController {
    public boolean isCanUseLocation() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseWifiState() {
        return true;
    }

    public boolean isCanUseOaid() {
        return true;
    }

    public boolean isCanUseGaid() {
        return true;
    }

    public String getDevOaid() {
        return null;
    }
}
