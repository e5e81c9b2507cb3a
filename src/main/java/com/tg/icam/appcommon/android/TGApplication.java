package com.tg.icam.appcommon.android;

import com.tg.appcommon.android.TGApplicationBase;

/**
 * The advert module's view of the application: the same state as {@link TGApplicationBase}.
 */
public class TGApplication extends TGApplicationBase {
}
