package com.tg.appcommon.android;

/**
 * The same helpers as {@link com.brirolin.base.toolkit.PreferenceUtil}, under this package's name.
 */
public class PreferenceUtil extends com.brirolin.base.toolkit.PreferenceUtil {
}
