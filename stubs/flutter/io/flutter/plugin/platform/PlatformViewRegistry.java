// Stand-in for Flutter's PlatformViewRegistry (io.flutter embedding, not served by Maven Central).
// Keeps the factories by view type, as a Dart widget would ask for them.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    /** False, and nothing changes, when the view type already has a factory. */
    public synchronized boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }
}
