// Stand-in for the MSA OAID SDK's IPermissionCallbackListener (com.bun.miitmdid, no public Maven
// coordinate).
package com.bun.miitmdid.interfaces;

import java.util.List;

public interface IPermissionCallbackListener {
    void onDenied(List<String> permissions);
}
