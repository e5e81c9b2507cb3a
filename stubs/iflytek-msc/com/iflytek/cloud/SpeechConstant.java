// Stand-in for iFlytek MSC's SpeechConstant (com.iflytek.cloud, no public Maven coordinate):
// the parameter key that the app names when it sets up the engine.
package com.iflytek.cloud;

public final class SpeechConstant {
    /** Key of the application id in the setup parameters. */
    public static final String APPID = "appid";

    private SpeechConstant() {
    }
}
