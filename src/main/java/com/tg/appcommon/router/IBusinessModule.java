package com.tg.appcommon.router;

/**
 * A business module that TGModuleRouter hands out by its interface type.
 */
public interface IBusinessModule {
}
