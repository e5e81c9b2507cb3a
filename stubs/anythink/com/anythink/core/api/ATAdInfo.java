package com.anythink.core.api;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. What the mediation reports about the ad that filled.
 */
public class ATAdInfo {
    private final String placementId;
    private final String adsourceId;
    private final String networkName;
    private final int networkFirmId;
    private final String showId;
    private final double ecpm;

    public ATAdInfo(String placementId, String adsourceId, String networkName, int networkFirmId, String showId, double ecpm) {
        this.placementId = placementId == null ? "" : placementId;
        this.adsourceId = adsourceId == null ? "" : adsourceId;
        this.networkName = networkName == null ? "" : networkName;
        this.networkFirmId = networkFirmId;
        this.showId = showId == null ? "" : showId;
        this.ecpm = ecpm;
    }

    public String getTopOnPlacementId() {
        return placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdsourceId() {
        return adsourceId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public int getNetworkFirmId() {
        return networkFirmId;
    }

    public String getShowId() {
        return showId;
    }

    public double getEcpm() {
        return ecpm;
    }

    public double getPublisherRevenue() {
        return ecpm / 1000d;
    }

    public String getChannel() {
        return "";
    }

    public String getSubChannel() {
        return "";
    }

    public int getSegmentId() {
        return 0;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId=" + placementId + ", adsourceId=" + adsourceId + ", networkName=" + networkName
                + ", networkFirmId=" + networkFirmId + ", showId=" + showId + ", ecpm=" + ecpm + "}";
    }
}
