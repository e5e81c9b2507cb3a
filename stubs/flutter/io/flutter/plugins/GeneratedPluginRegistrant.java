// Stand-in for the GeneratedPluginRegistrant that the Flutter tool writes for a Flutter module (not
// served by Maven Central). Registers the plugins the app's Flutter module uses.
package io.flutter.plugins;

import com.tekartik.sqflite.SqflitePlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.pathprovider.PathProviderPlugin;
import io.flutter.plugins.sharedpreferences.SharedPreferencesPlugin;

public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new PathProviderPlugin());
        flutterEngine.getPlugins().add(new SharedPreferencesPlugin());
        flutterEngine.getPlugins().add(new SqflitePlugin());
    }
}
