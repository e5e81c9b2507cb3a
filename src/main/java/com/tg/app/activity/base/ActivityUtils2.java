/*
 * Declares an empty, uninstantiable-by-subclass final class with no members.
 */
package com.tg.app.activity.base;

public final class ActivityUtils2 {
}
