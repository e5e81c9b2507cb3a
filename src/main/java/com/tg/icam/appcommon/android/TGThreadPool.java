package com.tg.icam.appcommon.android;

/**
 * The same helpers as {@link com.brirolin.base.toolkit.TGThreadPool}, under this package's name.
 */
public class TGThreadPool extends com.brirolin.base.toolkit.TGThreadPool {
}
