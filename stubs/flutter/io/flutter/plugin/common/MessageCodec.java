// Stand-in for Flutter's MessageCodec (io.flutter embedding, not served by Maven Central).
// Values pass between the app and the stand-in engine as objects, so nothing is encoded.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
