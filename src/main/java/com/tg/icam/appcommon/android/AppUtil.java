package com.tg.icam.appcommon.android;

/**
 * The same helpers as {@link com.brirolin.base.toolkit.AppUtil}, under this package's name.
 */
public class AppUtil extends com.brirolin.base.toolkit.AppUtil {
}
