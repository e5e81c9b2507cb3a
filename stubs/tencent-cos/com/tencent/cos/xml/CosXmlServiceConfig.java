// Stand-in for Tencent COS's CosXmlServiceConfig (com.qcloud.cos:cos-android, not served by Maven
// Central). Holds what the app configures.
package com.tencent.cos.xml;

import java.util.LinkedHashMap;
import java.util.Map;

public class CosXmlServiceConfig {
    final boolean https;
    final String region;
    final String hostFormat;
    final Map<String, String> headers;

    CosXmlServiceConfig(Builder builder) {
        this.https = builder.https;
        this.region = builder.region;
        this.hostFormat = builder.hostFormat;
        this.headers = new LinkedHashMap<>(builder.headers);
    }

    public static class Builder {
        private boolean https;
        private String region;
        private String hostFormat;
        private final Map<String, String> headers = new LinkedHashMap<>();

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setHostFormat(String hostFormat) {
            this.hostFormat = hostFormat;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
