/*
 * Empty final class with no fields or methods, so it has no behavior.
 */
package com.tg.app.playback;

public final class PlaybackStubOne {
}
