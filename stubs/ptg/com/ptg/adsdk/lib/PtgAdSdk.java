package com.ptg.adsdk.lib;

/*
 * Stand-in for the PTG ad SDK entry point, which no registry serves. It keeps the privacy
 * controller the app hands in; it serves no ads.
 */
public final class PtgAdSdk {
    private static PtgCustomController customController;

    private PtgAdSdk() {
    }

    public static void setPtgCustomController(PtgCustomController controller) {
        customController = controller;
    }

    public static PtgCustomController getPtgCustomController() {
        return customController;
    }
}
