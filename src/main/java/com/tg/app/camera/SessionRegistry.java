/*
 * Holds one raw, untyped HashMap field, keyFrameFlags, that starts empty.
 */
package com.tg.app.camera;

import java.util.HashMap;

public final class SessionRegistry {
    public final HashMap keyFrameFlags = new HashMap<>();

    public SessionRegistry() {
    }
}
