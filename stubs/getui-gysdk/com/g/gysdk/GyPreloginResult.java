// Stand-in for Getui one-click login's GyPreloginResult (com.g.gysdk, vendor repository only).
package com.g.gysdk;

public class GyPreloginResult {
    private final String operator;
    private final String privacyName;
    private final String privacyUrl;

    GyPreloginResult(String operator, String privacyName, String privacyUrl) {
        this.operator = operator;
        this.privacyName = privacyName;
        this.privacyUrl = privacyUrl;
    }

    public String getOperator() {
        return operator;
    }

    public String getPrivacyName() {
        return privacyName;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    @Override
    public String toString() {
        return "GyPreloginResult{operator=" + operator + ", privacyName=" + privacyName + ", privacyUrl=" + privacyUrl + "}";
    }
}
