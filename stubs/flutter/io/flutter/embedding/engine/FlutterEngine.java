// Stand-in for Flutter's FlutterEngine (io.flutter embedding, not served by Maven Central).
// A plain engine: no Dart VM runs. It holds the message channels (DartExecutor), the plugins,
// the navigation channel and the platform view factories, so the app's engine manager can set
// them up, and its method-call handlers can be reached through DartExecutor.dispatchMethodCall.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;
import io.flutter.plugin.platform.PlatformViewsController;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PluginRegistry plugins = new PluginRegistry();
    private final NavigationChannel navigationChannel = new NavigationChannel();
    private final PlatformViewsController platformViewsController = new PlatformViewsController();
    private boolean destroyed;

    public FlutterEngine(Context context) {
        this(context, null);
    }

    public FlutterEngine(Context context, String[] dartVmArgs) {
        this(context, dartVmArgs, true);
    }

    public FlutterEngine(Context context, String[] dartVmArgs, boolean automaticallyRegisterPlugins) {
        this(context, dartVmArgs, automaticallyRegisterPlugins, false);
    }

    public FlutterEngine(Context context, String[] dartVmArgs, boolean automaticallyRegisterPlugins,
                         boolean waitForRestorationData) {
        if (automaticallyRegisterPlugins) {
            GeneratedPluginRegistrant.registerWith(this);
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public NavigationChannel getNavigationChannel() {
        return navigationChannel;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    /** Detaches every plugin and drops every channel handler; the engine is unusable afterwards. */
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        plugins.removeAll();
        dartExecutor.clear();
    }
}
