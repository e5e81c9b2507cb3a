/*
 * Declares an empty final class with no fields or methods.
 */
package com.tg.app.view.video;

public final class VideoUtils {
}
