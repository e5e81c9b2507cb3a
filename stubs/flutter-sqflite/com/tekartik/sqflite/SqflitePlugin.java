// Stand-in for the Flutter sqflite plugin's SqflitePlugin (not served by Maven Central).
// Its channels answer the Dart side of a Flutter module, which does not run here, so attaching it
// to an engine sets nothing up.
package com.tekartik.sqflite;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class SqflitePlugin implements FlutterPlugin {
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }
}
