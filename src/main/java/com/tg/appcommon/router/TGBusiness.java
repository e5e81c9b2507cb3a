package com.tg.appcommon.router;

import com.tg.appcommon.business.IAppModule;
import com.tg.appcommon.business.ICarModule;
import com.tg.appcommon.business.ILampModule;
import com.tg.appcommon.business.ILoginModule;
import com.tg.appcommon.business.IMessageModule;

/**
 * The business modules registered with TGModuleRouter; a module that is not registered is
 * replaced by its empty implementation, so callers never get null.
 */
public class TGBusiness {
    private static final ILampModule EMPTY_LAMP = name -> "";

    private static <T extends IBusinessModule> T module(Class<T> type, T empty) {
        T module = TGModuleRouter.getInstance().getBusinessModule(type);
        return module != null ? module : empty;
    }

    public static IAppModule getAppModule() {
        return module(IAppModule.class, AppModuleEmptyImpl.empty());
    }

    public static ILoginModule getLoginModule() {
        return module(ILoginModule.class, LoginModuleEmptyImpl.empty());
    }

    public static IMessageModule getMessageModule() {
        return module(IMessageModule.class, MessageModuleEmptyImpl.empty());
    }

    public static ICarModule getCarModule() {
        return module(ICarModule.class, CarModuleEmptyImpl.empty());
    }

    public static ILampModule getLampModule() {
        return module(ILampModule.class, EMPTY_LAMP);
    }
}
