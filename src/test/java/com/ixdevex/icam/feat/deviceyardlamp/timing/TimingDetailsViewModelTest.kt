package com.ixdevex.icam.feat.deviceyardlamp.timing

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.ixdevex.icam.core.remote.Response
import com.ixdevex.icam.data.device_yardlamp.LampSettingRepository
import com.ixdevex.icam.data.device_yardlamp.model.LampDetectSetting
import com.ixdevex.icam.data.device_yardlamp.model.LampTimingTask
import com.ixdevex.icam.data.device_yardlamp.model.Time
import com.ixdevex.icam.data.device_yardlamp.model.toByteArray
import com.ixdevex.icam.data.device_yardlamp.model.fromByteArray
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
 * The yard lamp's timing task page: intents build the task, saving sends the whole list to the
 * device unless the task repeats one already there; the list travels in the lamp's byte layout.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TimingDetailsViewModelTest {

    private val sent = mutableListOf<List<LampTimingTask>>()
    private val effects = mutableListOf<TimingDetailsUiEffect>()
    private val scope = CoroutineScope(Dispatchers.Main)
    private val existing = LampTimingTask(formTime = Time(7, 0))
    private var refusals = 0

    private val repository = object : LampSettingRepository {
        override suspend fun updateTimingTasks(deviceId: String, tasks: List<LampTimingTask>): Response<*> {
            sent += tasks.toList()
            return if (refusals-- > 0) Response.error(msg = "Device busy", data = null) else Response.success("", null)
        }

        override suspend fun getTimingTasks(deviceId: String, start: Int, count: Int): Response<List<LampTimingTask>> =
            throw UnsupportedOperationException()

        override suspend fun updateLampDetectorStatus(deviceId: String, status: Int): Response<*> =
            throw UnsupportedOperationException()

        override suspend fun getLampDetectorSetting(deviceId: String): Response<LampDetectSetting> =
            throw UnsupportedOperationException()
    }

    @Before
    fun init() = Utils.init(RuntimeEnvironment.getApplication())

    @After
    fun stop() = scope.cancel()

    private fun newTask(vararg intents: TimingDetailsViewIntent): TimingDetailsViewModel {
        val vm = TimingDetailsViewModel(repository)
        scope.launch { vm.uiEffect.collect { effects += it } }
        ShadowLooper.idleMainLooper()
        vm.sendViewIntent(TimingDetailsViewIntent.OnInitialize("dev-1", listOf(existing), -1))
        intents.forEach {
            ShadowLooper.idleMainLooper()
            vm.sendViewIntent(it)
        }
        ShadowLooper.idleMainLooper()
        return vm
    }

    @Test
    fun savingAddsTheTaskAndSendsTheList() {
        val vm = newTask(
            TimingDetailsViewIntent.OnTimingType(isUp = true),
            TimingDetailsViewIntent.OnTimeSelected("8", "30"),
        )
        // Repeat: Monday and Wednesday ticked in the picker are the days saved (bits 1 and 3).
        val days = vm.uiState.value.weekList.map { it.copy() }
        days[0].isChecked = true
        days[2].isChecked = true
        vm.sendViewIntent(TimingDetailsViewIntent.OnWeekSelected(days))
        ShadowLooper.idleMainLooper()
        vm.sendViewIntent(TimingDetailsViewIntent.OnRightClick)
        ShadowLooper.idleMainLooper()
        val added = LampTimingTask(repeat = 10, action = 1, formTime = Time(8, 30))
        assertEquals(listOf(listOf(existing, added)), sent)
        assertEquals(listOf<TimingDetailsUiEffect>(TimingDetailsUiEffect.Finish), effects)
        assertFalse(vm.uiState.value.loading)

        // The lamp's layout: version 1, count, then 20-byte records (size, times, state, repeat, action).
        val bytes = sent[0].toByteArray()
        assertEquals(8 + 40, bytes.size)
        assertEquals(listOf<Byte>(1, 0, 0, 0, 2, 0, 0, 0, 20), bytes.take(9))
        assertEquals(listOf<Byte>(8, 30), bytes.slice(32..33))
        assertEquals(listOf(existing, added), mutableListOf<LampTimingTask>().fromByteArray(bytes))
    }

    @Test
    fun aSaveTheLampRefusedIsSentAgainOnTheNextTap() {
        refusals = 1
        val vm = newTask(TimingDetailsViewIntent.OnTimeSelected("8", "30"), TimingDetailsViewIntent.OnRightClick)
        Thread.sleep(600) // the save button takes one tap in 500 ms
        vm.sendViewIntent(TimingDetailsViewIntent.OnRightClick)
        ShadowLooper.idleMainLooper()
        val list = listOf(existing, LampTimingTask(formTime = Time(8, 30)))
        assertEquals(listOf(list, list), sent)
        assertEquals(listOf(TimingDetailsUiEffect.Toast("Device busy"), TimingDetailsUiEffect.Finish), effects)
    }

    @Test
    fun aRepeatedTaskIsRefused() {
        newTask(TimingDetailsViewIntent.OnTimeSelected("7", "0"), TimingDetailsViewIntent.OnRightClick)
        assertTrue(sent.isEmpty())
        assertEquals(listOf<TimingDetailsUiEffect>(TimingDetailsUiEffect.Toast("A schedule at this time already exists.")), effects)
    }
}
