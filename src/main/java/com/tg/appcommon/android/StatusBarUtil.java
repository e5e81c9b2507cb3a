package com.tg.appcommon.android;

/**
 * The same helpers as {@link com.brirolin.base.toolkit.StatusBarUtil}, under this package's name.
 */
public class StatusBarUtil extends com.brirolin.base.toolkit.StatusBarUtil {
}
