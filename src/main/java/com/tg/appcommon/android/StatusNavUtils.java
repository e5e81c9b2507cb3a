package com.tg.appcommon.android;

/**
 * The same helpers as {@link com.brirolin.base.toolkit.StatusNavUtils}, under this package's name.
 */
public class StatusNavUtils extends com.brirolin.base.toolkit.StatusNavUtils {
}
