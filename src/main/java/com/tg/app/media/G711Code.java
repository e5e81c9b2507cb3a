package com.tg.app.media;

/**
 * G.711 A-law, under the media package's older name; the codec is com.tg.data.media.G711Code.
 */
public class G711Code extends com.tg.data.media.G711Code {
}
