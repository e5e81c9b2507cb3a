/*
 * Final class with no fields, methods or constructors declared.
 */
package com.tg.app.activity.device.list;

public final class PlaceholderOne {
}
