// Stand-in for Flutter's PlatformViewsController (io.flutter embedding, not served by Maven Central).
package io.flutter.plugin.platform;

public class PlatformViewsController {
    private final PlatformViewRegistry registry = new PlatformViewRegistry();

    public PlatformViewRegistry getRegistry() {
        return registry;
    }
}
