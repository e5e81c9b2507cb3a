package com.tg.appcommon.business;

/**
 * Marks a screen that holds a video call, so an incoming call can close it.
 */
public interface VideoChatContainer {
}
