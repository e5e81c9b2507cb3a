// Stand-in for Flutter's MethodCall (io.flutter embedding, not served by Maven Central).
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * The named argument when the arguments are a map, null when the key is missing or there are
     * no arguments; a ClassCastException when the arguments are not a map.
     */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        throw new ClassCastException("MethodCall arguments are not a map: " + arguments.getClass());
    }
}
