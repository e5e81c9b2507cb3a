package com.tg.appcommon.android;

/**
 * The cipher of {@link com.brirolin.base.toolkit.DESDecrypt}, under this package's name.
 */
public class DESDecrypt extends com.brirolin.base.toolkit.DESDecrypt {
}
