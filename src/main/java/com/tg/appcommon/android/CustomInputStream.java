package com.tg.appcommon.android;

/**
 * The byte reader of {@link com.brirolin.base.toolkit.CustomInputStream}, under this package's
 * name.
 */
public class CustomInputStream extends com.brirolin.base.toolkit.CustomInputStream {
}
