package com.ptg.adsdk.lib;

/*
 * Stand-in for the PTG ad SDK's privacy controller, which no registry serves.
 */
public abstract class PtgCustomController {
    public boolean isCanUseLocation() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseOaid() {
        return true;
    }

    public String getDevOaid() {
        return "";
    }
}
