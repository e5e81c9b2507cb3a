package com.tg.appcommon.business;

import com.tg.appcommon.router.IBusinessModule;

/**
 * Entry points of the yard-lamp module.
 */
public interface ILampModule extends IBusinessModule {
    /** The local file of a lamp sound by its name. */
    String getLampPath(String name);
}
