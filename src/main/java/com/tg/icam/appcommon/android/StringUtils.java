package com.tg.icam.appcommon.android;

/**
 * The same helpers as {@link com.brirolin.base.toolkit.StringUtils}, under this package's name.
 */
public class StringUtils extends com.brirolin.base.toolkit.StringUtils {
}
