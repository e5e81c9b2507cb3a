package com.brirolin.feature.media.source.api;

/**
 * Status codes of a media source (e.g. 2002, 2005, 2007 from the cloud source).
 */
public interface MediaSourceStateListener {
    void onStatus(int status);
}
