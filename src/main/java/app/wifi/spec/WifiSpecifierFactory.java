/*
 * Returns a new platform WifiNetworkSpecifier.Builder on every call, with nothing preset.
 */
package app.wifi.spec;

import android.net.wifi.WifiNetworkSpecifier;

/**
 * Platform spec builder creator.
 */
public final class WifiSpecifierFactory {
    public static WifiNetworkSpecifier.Builder newBuilder() {
        return new WifiNetworkSpecifier.Builder();
    }
}
