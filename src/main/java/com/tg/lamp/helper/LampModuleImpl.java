package com.tg.lamp.helper;

import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.business.ILampModule;

import java.io.File;

/**
 * The lamp module of the router: where a named lamp sound is kept on the phone.
 */
public class LampModuleImpl implements ILampModule {
    public static final LampModuleImpl sImpl = new LampModuleImpl();

    @Override
    public String getLampPath(String name) {
        return LampAlertSoundHelper.getInstance().getVoiceFileDir(TGApplicationBase.getApplicationContext()) + File.separator + name;
    }
}
