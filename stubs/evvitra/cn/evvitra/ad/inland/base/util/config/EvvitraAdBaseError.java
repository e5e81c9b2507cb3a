package cn.evvitra.ad.inland.base.util.config;

/*
 * Stand-in for the Evvitra (Menta) ad SDK; no registry serves it. Its mediation loads the network
 * adapters (such as the QiMing one) that subclass these bases; errors an adapter reports.
 */
public enum EvvitraAdBaseError {
    OTHER_AD_RENDER_ERROR(30001, "ad render error"),
    OTHER_AD_SHOW_ERROR(30002, "ad show error"),
    OTHER_AD_SHOW_EXCEPTION_ERROR(30003, "ad show exception"),
    OTHER_AD_IS_DESTROY(30004, "ad is destroyed");

    private final int errorCode;
    private final String errorMessage;

    EvvitraAdBaseError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
