// Stand-in for Flutter's TransparencyMode (io.flutter embedding, not served by Maven Central).
package io.flutter.embedding.android;

public enum TransparencyMode {
    opaque
}
