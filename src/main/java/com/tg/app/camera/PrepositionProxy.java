/*
 * Routes frame-type-3 arrivals from a Cs2Camera to the preset image views. attach registers
 * notifyPrepositionImage as the camera's callback. Each position from 1 to 6 is then passed to up
 * to two listener objects looked up in the application's global object store.
 */
package com.tg.app.camera;

import com.tg.app.adapter.PrePositionAdapter;
import com.tg.app.adapter.PrePositionDialogAdapter;
import com.tg.app.adapter.PrePositionFragmentAdapter;
import com.tg.appcommon.android.TGApplicationBase;

public class PrepositionProxy {

    public static void attach(Cs2Camera camera) {
        if (camera != null) {
            camera.setOnFrameType3ArriveCallback(PrepositionProxy::notifyPrepositionImage);
        }
    }

    public static void notifyPrepositionImage(int pos) {
        // Positions outside 1-6, such as 0 or 7, are dropped.
        if (pos <= 0 || pos >= 7) {
            return;
        }

        // PrePositionDialogFragment
        Object tag1 = TGApplicationBase.getInstance().getGlobalObject(PrePositionDialogAdapter.TAG);
        Object tag2 = TGApplicationBase.getInstance().getGlobalObject(PrePositionFragmentAdapter.TAG);
        // The instanceof check also skips a null entry, so each view is refreshed only while a
        // listener is stored under its tag.
        if (tag1 instanceof PrePositionAdapter.PrePositionImageListener) {
            ((PrePositionAdapter.PrePositionImageListener) tag1).updateImage(pos);
        }

        //PrePositionFragment
        if (tag2 instanceof PrePositionAdapter.PrePositionImageListener) {
            ((PrePositionAdapter.PrePositionImageListener) tag2).updateImage(pos);
        }
    }
}
