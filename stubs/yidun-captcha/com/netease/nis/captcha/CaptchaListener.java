// Stand-in for NetEase Yidun captcha's CaptchaListener (io.github.yidun:captcha, not served by Maven
// Central).
package com.netease.nis.captcha;

public interface CaptchaListener {
    void onCaptchaShow();

    void onValidate(String result, String validate, String message, String captchaType, String error);

    void onClose(Captcha.CloseType closeType);

    void onError(int code, String msg);
}
