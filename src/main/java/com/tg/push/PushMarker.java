/*
 * Declares an empty final class with no members.
 */
package com.tg.push;

public final class PushMarker {
}
