// Stand-in for BluetoothKit's BleConnectOptions (not served by Maven Central): retries and
// timeouts of a connect.
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {
    final int connectRetry;
    final int connectTimeout;
    final int serviceDiscoverRetry;
    final int serviceDiscoverTimeout;

    BleConnectOptions(Builder builder) {
        connectRetry = builder.connectRetry;
        connectTimeout = builder.connectTimeout;
        serviceDiscoverRetry = builder.serviceDiscoverRetry;
        serviceDiscoverTimeout = builder.serviceDiscoverTimeout;
    }

    public int getConnectRetry() {
        return connectRetry;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getServiceDiscoverRetry() {
        return serviceDiscoverRetry;
    }

    public int getServiceDiscoverTimeout() {
        return serviceDiscoverTimeout;
    }

    @Override
    public String toString() {
        return "BleConnectOptions{connectRetry=" + connectRetry + ", connectTimeout=" + connectTimeout
                + ", serviceDiscoverRetry=" + serviceDiscoverRetry + ", serviceDiscoverTimeout="
                + serviceDiscoverTimeout + "}";
    }

    public static class Builder {
        private int connectRetry;
        private int connectTimeout = 30000;
        private int serviceDiscoverRetry;
        private int serviceDiscoverTimeout = 30000;

        public Builder setConnectRetry(int retry) {
            connectRetry = retry;
            return this;
        }

        public Builder setConnectTimeout(int timeoutMillis) {
            connectTimeout = timeoutMillis;
            return this;
        }

        public Builder setServiceDiscoverRetry(int retry) {
            serviceDiscoverRetry = retry;
            return this;
        }

        public Builder setServiceDiscoverTimeout(int timeoutMillis) {
            serviceDiscoverTimeout = timeoutMillis;
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}
