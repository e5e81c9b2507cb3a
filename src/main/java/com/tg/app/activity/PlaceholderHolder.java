/*
 * Declares an empty final class with no members or behaviour.
 */
package com.tg.app.activity;

public final class PlaceholderHolder {
}
