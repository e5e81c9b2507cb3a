// Stand-in for the MSA OAID SDK's IdSupplier (com.bun.miitmdid, no public Maven coordinate).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();

    boolean isSupportRequestOAIDPermission();
}
