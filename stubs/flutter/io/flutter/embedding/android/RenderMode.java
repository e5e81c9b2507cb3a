// Stand-in for Flutter's RenderMode (io.flutter embedding, not served by Maven Central).
package io.flutter.embedding.android;

public enum RenderMode {
    texture
}
