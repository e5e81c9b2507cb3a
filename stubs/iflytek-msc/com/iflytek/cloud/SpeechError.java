// Stand-in for iFlytek MSC's SpeechError (com.iflytek.cloud, no public Maven coordinate).
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public SpeechError(String description) {
        super(description);
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
