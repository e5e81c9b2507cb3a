/*
 * Handles a radio picker choice by opening the cloud service page for the activity's device, its
 * service URL and the info's spm and event type.
 */
package com.ixdevex.icam.feat.device.homepage.reader.companion

import com.ixdevex.icam.core.widget.dialog.OnAppRadioPickerDialogListener
import com.tg.appcommon.router.TGBusiness

internal class LearningPickerListener(
    private val activity: AiReaderCompanionActivity
) : OnAppRadioPickerDialogListener {
    /**
     * The index is ignored, so every option opens the same page.
     */
    override fun onPickerResult(index: Int) {
        TGBusiness.getAppModule().openCloudServicePage(
            activity,
            activity.deviceItem,
            activity.aiReaderCompanionServiceUrl,
            activity.info.spm,
            activity.info.eventType
        )
    }
}
