/*
 * Declares an empty final class with no fields or methods.
 */
package com.tg.app.helper;

public final class MarkerStubB {
}
