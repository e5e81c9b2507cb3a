// Stand-in for Flutter's NavigationChannel (io.flutter embedding, not served by Maven Central).
// Keeps the initial route that the Dart app would open with.
package io.flutter.embedding.engine.systemchannels;

public class NavigationChannel {
    private String initialRoute = "/";

    public void setInitialRoute(String initialRoute) {
        this.initialRoute = initialRoute;
    }
}
