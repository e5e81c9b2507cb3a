package com.anythink.core.api;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. Per-adapter settings handed to ATSDK.addCustomAdapterConfig.
 */
public final class ATCustomAdapterConfig {
    private final boolean realTimeBid;
    private final long adCacheTime;

    private ATCustomAdapterConfig(Builder builder) {
        realTimeBid = builder.realTimeBid;
        adCacheTime = builder.adCacheTime;
    }

    public boolean isRealTimeBid() {
        return realTimeBid;
    }

    public long getAdCacheTime() {
        return adCacheTime;
    }

    public static final class Builder {
        private boolean realTimeBid;
        private long adCacheTime;

        public Builder realTimeBidSwitch(boolean on) {
            realTimeBid = on;
            return this;
        }

        public Builder adCacheTime(long millis) {
            adCacheTime = millis;
            return this;
        }

        public ATCustomAdapterConfig build() {
            return new ATCustomAdapterConfig(this);
        }
    }
}
