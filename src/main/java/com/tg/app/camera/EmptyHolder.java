/*
 * Empty final class with no members.
 */
package com.tg.app.camera;

public final class EmptyHolder {
}
