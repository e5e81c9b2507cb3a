package com.pelvavik.sdk.ads.config;

/*
 * Stand-in for the pelvavik fusion ad SDK, which no registry serves. Load requests; every one is answered with no fill.
 */
public final class AdCode {
    private final String codeId;
    private final int adCount;

    private AdCode(Builder builder) {
        codeId = builder.codeId;
        adCount = builder.adCount;
    }

    public String getCodeId() {
        return codeId;
    }

    public int getAdCount() {
        return adCount;
    }

    public static final class Builder {
        private String codeId = "";
        private int adCount = 1;

        public Builder setCodeId(String id) {
            codeId = id == null ? "" : id;
            return this;
        }

        public Builder setAdCount(int count) {
            adCount = count;
            return this;
        }

        public Builder setImgAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            return this;
        }

        public AdCode build() {
            return new AdCode(this);
        }
    }
}
