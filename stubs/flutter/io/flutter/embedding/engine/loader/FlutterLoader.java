// Stand-in for Flutter's FlutterLoader (io.flutter embedding, not served by Maven Central).
// There is no Flutter engine library or Dart snapshot to load here: initialization only records
// that it was asked for, and the completion callback is posted on the caller's handler.
package io.flutter.embedding.engine.loader;

import android.content.Context;
import android.os.Handler;

public final class FlutterLoader {
    private static final String APP_BUNDLE_PATH = "flutter_assets";

    private boolean initialized;

    public void startInitialization(Context applicationContext) {
        initialized = true;
    }

    public void ensureInitializationCompleteAsync(
            Context applicationContext, String[] args, Handler callbackHandler, Runnable callback) {
        if (!initialized) {
            throw new IllegalStateException("ensureInitializationCompleteAsync must be called after startInitialization");
        }
        callbackHandler.post(callback);
    }

    public String findAppBundlePath() {
        return APP_BUNDLE_PATH;
    }
}
