package cn.evvitra.ad.inland.core.config;

/*
 * Stand-in for the Evvitra (Menta) ad SDK that the Evvitra TopOn adapters wrap; no registry serves
 * it. An ad error.
 */
public class EvvitraAdError {
    private final String code;
    private final String desc;

    public EvvitraAdError(String code, String desc) {
        this.code = code == null ? "" : code;
        this.desc = desc == null ? "" : desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getPlatformMSG() {
        return desc;
    }
}
