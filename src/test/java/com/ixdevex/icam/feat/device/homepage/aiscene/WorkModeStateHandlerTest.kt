package com.ixdevex.icam.feat.device.homepage.aiscene

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.ixdevex.icam.data.deviceconfig.work.model.WorkMode
import com.welveto.custom.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The AI-scene page's work mode label: the device's mode gives the text shown for it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WorkModeStateHandlerTest {

    @Test
    fun aWorkModeGivesItsLabel() {
        val app = RuntimeEnvironment.getApplication()
        Utils.init(app)
        assertEquals(app.getString(R.string.work_mode_power_saving), collectWorkModeState(AiSceneHomepageUiState(workMode = WorkMode.POWER_SAVING)))
        assertEquals(app.getString(R.string.battery), collectWorkModeState(AiSceneHomepageUiState()))
    }
}
