package cn.evvitra.ad.inland.base.util.init;

/*
 * Stand-in for the Evvitra (Menta) ad SDK that the Evvitra TopOn adapters wrap; no registry serves
 * it. Init settings.
 */
public final class EvvitraSdkConfig {
    private final String appId;
    private final String appKey;
    private final boolean enableLog;
    private final EvvitraPrivateController privateController;

    private EvvitraSdkConfig(Builder builder) {
        appId = builder.appId;
        appKey = builder.appKey;
        enableLog = builder.enableLog;
        privateController = builder.privateController;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public EvvitraPrivateController getPrivateController() {
        return privateController;
    }

    public static final class Builder {
        private String appId = "";
        private String appKey = "";
        private boolean enableLog;
        private EvvitraPrivateController privateController;

        public Builder setAppId(String id) {
            appId = id == null ? "" : id;
            return this;
        }

        public Builder setAppKey(String key) {
            appKey = key == null ? "" : key;
            return this;
        }

        public Builder setEnableLog(boolean enable) {
            enableLog = enable;
            return this;
        }

        public Builder setPrivateController(EvvitraPrivateController controller) {
            privateController = controller;
            return this;
        }

        public EvvitraSdkConfig build() {
            return new EvvitraSdkConfig(this);
        }
    }
}
