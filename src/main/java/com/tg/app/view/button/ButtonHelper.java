/*
 * Holds an empty final class that declares no members at all.
 */
package com.tg.app.view.button;

public final class ButtonHelper {
}
