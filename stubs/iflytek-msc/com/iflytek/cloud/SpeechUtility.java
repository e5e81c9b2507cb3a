// Stand-in for iFlytek MSC's SpeechUtility (com.iflytek.cloud, no public Maven coordinate).
// A plain engine stand-in: setting up the engine with the app's parameters succeeds; the cloud
// engine itself cannot be reached, which the synthesizer reports when it is created.
package com.iflytek.cloud;

import android.content.Context;

public final class SpeechUtility {
    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility();
        return utility;
    }
}
