// Stand-in for Flutter's DartExecutor (io.flutter embedding, not served by Maven Central).
// It is the engine's message hub. There is no Dart side: a call that the app makes towards Dart is
// answered "not implemented" on the main thread, as Flutter answers a channel with no handler on
// the other end. Calls coming from the Dart side (a test, the start runner) go through
// dispatchMethodCall to the handler that the app set on that channel.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DartEntrypoint entrypoint;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    /** Records the entry point; only the first call counts, as a Dart isolate starts once. */
    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        if (entrypoint == null) {
            entrypoint = dartEntrypoint;
        }
    }

    @Override
    public synchronized void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        if (result != null) {
            mainHandler.post(result::notImplemented);
        }
    }

    /**
     * Delivers a call from the Dart side to the app's handler for the channel, on the main thread;
     * with no handler set the result hears notImplemented.
     */
    public void dispatchMethodCall(String channel, MethodCall call, MethodChannel.Result result) {
        mainHandler.post(() -> {
            MethodChannel.MethodCallHandler handler;
            synchronized (DartExecutor.this) {
                handler = handlers.get(channel);
            }
            if (handler == null) {
                result.notImplemented();
            } else {
                handler.onMethodCall(call, result);
            }
        });
    }

    public synchronized void clear() {
        handlers.clear();
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint(
                    io.flutter.FlutterInjector.instance().flutterLoader().findAppBundlePath(), "main");
        }
    }
}
