// Stand-in for Flutter's FlutterUiDisplayListener (io.flutter embedding, not served by Maven
// Central). FlutterFragment calls it on a host activity that implements it.
package io.flutter.embedding.engine.renderer;

public interface FlutterUiDisplayListener {
    void onFlutterUiDisplayed();

    void onFlutterUiNoLongerDisplayed();
}
