package com.tg.appcommon.router;

/**
 * Supplies registered business modules to TGModuleRouter.
 */
public interface IModuleFetcher {
    <T extends IBusinessModule> T getBusinessModule(Class<T> type);

    <T extends IBusinessModule> boolean isa(Class<T> type);
}
