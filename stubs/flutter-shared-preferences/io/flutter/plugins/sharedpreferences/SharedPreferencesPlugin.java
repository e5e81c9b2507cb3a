// Stand-in for the Flutter shared_preferences plugin's SharedPreferencesPlugin (not served by Maven Central).
// Its channels answer the Dart side of a Flutter module, which does not run here, so attaching it
// to an engine sets nothing up.
package io.flutter.plugins.sharedpreferences;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class SharedPreferencesPlugin implements FlutterPlugin {
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }
}
