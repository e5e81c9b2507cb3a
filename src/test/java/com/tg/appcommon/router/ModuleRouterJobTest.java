package com.tg.appcommon.router;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tg.app.CarModuleHelper;
import com.tg.app.helper.ModuleImpl;
import com.tg.lamp.helper.LampModuleImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start registers the app's modules, and every caller's lookup finds them. */
@RunWith(RobolectricTestRunner.class)
public class ModuleRouterJobTest {

    @Test
    public void lookupsFindTheModulesTheStartRegistered() {
        assertSame(ModuleImpl.sImpl, TGBusiness.getAppModule());
        assertSame(ModuleImpl.sImpl, TGBusiness.getLoginModule());
        assertSame(ModuleImpl.sImpl, TGBusiness.getMessageModule());
        assertSame(CarModuleHelper.CarModuleImpl.sImpl, TGBusiness.getCarModule());
        assertSame(LampModuleImpl.sImpl, TGBusiness.getLampModule());
    }

    @Test
    public void aModuleNobodyRegisteredIsTheEmptyOneNotNull() {
        TGModuleRouter registered = TGModuleRouter.InstanceHolder.INSTANCE;
        TGModuleRouter.InstanceHolder.INSTANCE = new TGModuleRouter();
        try {
            assertTrue(TGBusiness.getAppModule() instanceof AppModuleEmptyImpl);
            assertTrue(TGBusiness.getLoginModule() instanceof LoginModuleEmptyImpl);
        } finally {
            TGModuleRouter.InstanceHolder.INSTANCE = registered;
        }
    }
}
