package com.ixdevex.icam.feat.device.homepage.widget

import android.app.Application
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.Utils
import com.tg.data.bean.DeviceItem
import com.tg.data.http.entity.IconEntranceBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The 30-day services sheet of a home page: the system brings it back, with the device's services, after the phone is turned. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class Open30DaysDialogTest {

    @Test
    fun theServicesSheetSurvivesTurningThePhone() {
        Utils.init(RuntimeEnvironment.getApplication())
        val camera = DeviceItem().apply {
            uuid = "cam-1"
            iconEntranceBeans = listOf(
                IconEntranceBean(text = "Cloud", url = "https://example.com/cloud", badge = null, detailPageBackGroundStyle = null,
                    serviceType = "CLOUD_SERVICE_STORAGE", subServiceType = "CLOUD_SERVICE_STORAGE", serviceStatus = "in-trial")
            )
        }
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        Open30DaysDialog(camera).show(controller.get())
        shadowOf(Looper.getMainLooper()).idle()

        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = controller.get().supportFragmentManager.fragments.filterIsInstance<Open30DaysDialog>().single()
        assertEquals(1, sheet.viewBinding.rvServiceList.adapter!!.itemCount)
        assertEquals("the row is laid out", 1, sheet.viewBinding.rvServiceList.childCount)
    }
}
