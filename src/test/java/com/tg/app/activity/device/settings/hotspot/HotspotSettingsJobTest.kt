package com.tg.app.activity.device.settings.hotspot

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import com.blankj.utilcode.util.Utils
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.hotspot.DeviceHotspotRepository
import com.ixdevex.icam.data.deviceconfig.hotspot.model.DeviceHotspotConfig
import com.tg.data.bean.DeviceItem
import com.welveto.custom.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * The device hotspot's password change: the new password is written to the device and counts only
 * when the device reads it back; the password goes out as a zero-padded 64-byte field.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HotspotSettingsJobTest {
    private val scope = CoroutineScope(Dispatchers.Main)
    private val effects = mutableListOf<HotspotSettingsEffect>()
    private var onDevice = "old-pass"
    private var applies = true

    private val repository = object : DeviceHotspotRepository {
        override suspend fun getHotspotConfig(deviceId: String): Result<DeviceHotspotConfig> =
            Result.Success(DeviceHotspotConfig(onDevice))

        override suspend fun setHotspotConfig(deviceId: String, config: DeviceHotspotConfig): Result<*> {
            if (applies) onDevice = DeviceHotspotConfig.fromByteArray(config.toByteArray()).password
            return Result.SUCCESS
        }
    }

    @Before
    fun init() = Utils.init(RuntimeEnvironment.getApplication())

    @After
    fun stop() = scope.cancel()

    private fun submit(password: String): HotspotSettingsViewModel {
        val vm = HotspotSettingsViewModel(SavedStateHandle(mapOf("arg_device_item" to DeviceItem().apply { uuid = "cam-1" })), repository)
        scope.launch { vm.uiEffect.collect { effects += it } }
        ShadowLooper.idleMainLooper()
        vm.sendViewIntent(HotspotSettingsViewIntent.SubmitPassword(password))
        val end = System.currentTimeMillis() + 5000
        while (effects.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        ShadowLooper.idleMainLooper()
        return vm
    }

    @Test
    fun passwordCountsOnlyWhenTheDeviceReadsItBack() {
        val vm = submit("new-pass-1")
        assertEquals("new-pass-1", onDevice)
        assertTrue(vm.uiState.value.isSuccess)
        assertFalse(vm.uiState.value.isLoading)
        assertEquals(listOf(HotspotSettingsEffect.CenterToast(RuntimeEnvironment.getApplication().getString(R.string.modify_password_success))), effects)
        assertEquals(64, DeviceHotspotConfig("new-pass-1").toByteArray().size)

        effects.clear()
        applies = false
        val refused = submit("other-pass")
        assertFalse(refused.uiState.value.isSuccess)
        assertEquals(listOf(HotspotSettingsEffect.CenterToast(RuntimeEnvironment.getApplication().getString(R.string.modify_password_failed))), effects)
    }
}
