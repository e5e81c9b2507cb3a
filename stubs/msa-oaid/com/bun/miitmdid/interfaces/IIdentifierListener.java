// Stand-in for the MSA OAID SDK's IIdentifierListener (com.bun.miitmdid, no public Maven coordinate).
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
