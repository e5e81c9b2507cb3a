/*
 * Syncs the activity's web container with the UI state: a non-null webUrl shows the container and
 * puts a web fragment in it, and a null webUrl hides it.
 */
package com.ixdevex.icam.feat.device.homepage.reader.companion

import android.view.View
import com.ixdevex.icam.feat.device.R
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness

internal fun updateWebView(
    activity: AiReaderCompanionActivity,
    state: AiReaderCompanionUiState
) {
    if (state.webUrl != null) {
        TGLog.i("viewInit", "webUrlChange: ${state.webUrl}")
        activity.viewBinding.webViewContaner.visibility = View.VISIBLE
        // The fragment is built only on the first non-null URL, so a later URL change is logged
        // but keeps the existing fragment.
        if (activity.fragment == null) {
            activity.fragment = TGBusiness.getAppModule().getWebFragment(
                state.webUrl,
                activity.deviceItem
            )

            activity.supportFragmentManager.beginTransaction().replace(
                R.id.webViewContaner,
                activity.fragment!!,
            ).commitAllowingStateLoss()
        }

    } else {
        // INVISIBLE keeps the container's layout space, unlike GONE.
        activity.viewBinding.webViewContaner.visibility = View.INVISIBLE
    }
}
