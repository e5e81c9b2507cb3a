// Stand-in for Flutter's StandardMessageCodec (io.flutter embedding, not served by Maven Central).
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
