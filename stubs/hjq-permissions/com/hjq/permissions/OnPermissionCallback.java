// Stand-in for XXPermissions' OnPermissionCallback (com.hjq.permissions, JitPack only).
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** The permissions now granted; all tells whether every requested one is. */
    void onGranted(List<String> permissions, boolean all);

    /** The permissions still refused; never tells whether Android will no longer ask for one. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
