package com.ixdevex.icam.feat.devicerecording.setting

import android.app.Application
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.Utils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The record type choice: the system brings the sheet back after the phone is turned. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoRecordTypeDialogTest {

    @Test
    fun theRecordTypeSheetSurvivesTurningThePhone() {
        Utils.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        VideoRecordTypeDialog(listOf(VideoRecordTypeItem(true, "Continuous", "Records all day"), VideoRecordTypeItem(false, "Event", "Records on motion"))) {}
            .show(controller.get())
        shadowOf(Looper.getMainLooper()).idle()

        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, controller.get().supportFragmentManager.fragments.filterIsInstance<VideoRecordTypeDialog>().size)
    }
}
