package com.tg.appcommon.android;

/**
 * The same helpers as {@link com.brirolin.base.toolkit.NetworkUtil}, under this package's name.
 */
public class NetworkUtil extends com.brirolin.base.toolkit.NetworkUtil {
}
