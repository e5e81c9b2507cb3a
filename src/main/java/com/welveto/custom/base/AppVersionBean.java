package com.welveto.custom.base;

/**
 * The newest app version the server offers.
 */
public class AppVersionBean {
    private int version_no;
    private int forced_upgrade;

    public int getVersion_no() {
        return version_no;
    }

    public void setVersion_no(int version_no) {
        this.version_no = version_no;
    }

    public int getForced_upgrade() {
        return forced_upgrade;
    }

    public void setForced_upgrade(int forced_upgrade) {
        this.forced_upgrade = forced_upgrade;
    }
}
