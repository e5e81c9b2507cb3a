package com.tg.data.http.entity;

/**
 * The answer to a verification code request: whether the account exists and whether a captcha
 * must be solved first.
 */
public class VerifyCodeBean {
    public boolean exist;
    public boolean captcha;

    public boolean isExist() {
        return exist;
    }

    public boolean isCaptcha() {
        return captcha;
    }
}
