// Stand-in for NetEase Yidun captcha's CaptchaConfiguration (io.github.yidun:captcha, not served by
// Maven Central).
package com.netease.nis.captcha;

import android.content.Context;

public class CaptchaConfiguration {
    final String captchaId;
    final LangType languageType;
    final CaptchaListener listener;

    CaptchaConfiguration(Builder builder) {
        this.captchaId = builder.captchaId;
        this.languageType = builder.languageType;
        this.listener = builder.listener;
    }

    /** The captcha's display language; one constant per language the app runs in. */
    public enum LangType {
        LANG_ZH_CN, LANG_ZH_TW, LANG_ZH, LANG_EN, LANG_EN_US, LANG_AR, LANG_DE, LANG_ES, LANG_FR, LANG_HI,
        LANG_ID, LANG_IT, LANG_JA, LANG_KO, LANG_MS, LANG_PT, LANG_RU, LANG_TH, LANG_VI
    }

    public static class Builder {
        private String captchaId;
        private LangType languageType = LangType.LANG_EN;
        private CaptchaListener listener;

        public Builder captchaId(String captchaId) {
            this.captchaId = captchaId;
            return this;
        }

        public Builder languageType(LangType languageType) {
            this.languageType = languageType;
            return this;
        }

        public Builder listener(CaptchaListener listener) {
            this.listener = listener;
            return this;
        }

        public CaptchaConfiguration build(Context context) {
            return new CaptchaConfiguration(this);
        }
    }
}
