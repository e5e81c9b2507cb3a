// Stand-in for Flutter's FlutterPlugin (io.flutter embedding, not served by Maven Central).
package io.flutter.embedding.engine.plugins;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    /** What a plugin is attached with; the app's plugins read nothing from it. */
    class FlutterPluginBinding {
        FlutterPluginBinding() {
        }
    }
}
