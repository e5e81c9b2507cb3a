// Stand-in for Flutter's BinaryMessenger (io.flutter embedding, not served by Maven Central).
// Carries method calls between the app and the (absent) Dart side, by channel name.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets, or with null removes, the app's handler for calls that arrive on the channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call towards Dart; the reply, if asked for, comes back through result. */
    void invokeMethod(String channel, MethodCall call, MethodChannel.Result result);
}
