package com.anythink.splashad.api;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. How a splash ad was dismissed.
 */
public class ATSplashAdExtraInfo {
    private final int dismissType;

    public ATSplashAdExtraInfo(int dismissType) {
        this.dismissType = dismissType;
    }

    public int getDismissType() {
        return dismissType;
    }
}
