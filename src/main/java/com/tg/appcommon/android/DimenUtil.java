package com.tg.appcommon.android;

/**
 * The same helpers as {@link com.brirolin.base.toolkit.DimenUtil}, under this package's name.
 */
public class DimenUtil extends com.brirolin.base.toolkit.DimenUtil {
}
