package com.tg.appcommon.transform;

import android.content.Context;

/**
 * A lighter blur than {@link BlurTransformation}, for a doorbell snapshot behind the call screen.
 */
public class BlurTransformation2 extends BlurTransformation {

    public BlurTransformation2(Context context) {
        super(15, 2);
    }
}
