package com.ixdevex.icam.feat.device_feed.control

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import com.blankj.utilcode.util.Utils
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.device_feed.FeedRepository
import com.ixdevex.icam.data.device_feed.model.FeedConfig
import com.ixdevex.icam.data.device_feed.model.FeedTimingTask
import com.ixdevex.icam.data.device_feed.model.TodayFeed
import com.ixdevex.icam.data.deviceconfig.general.GeneralRepository
import com.ixdevex.icam.data.deviceconfig.general.model.NetworkLaserConfig
import com.ixdevex.icam.feat.device_feed.FeedLocalConfig
import com.tg.data.bean.DeviceItem
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The feeder's controls: a confirmed portion count is sent to the feeder, and the toast tells how it went. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeederControlViewModelTest {

    private val effects = mutableListOf<FeederControlUiEffect>()
    private val scope = CoroutineScope(Dispatchers.Main)
    private val fed = mutableListOf<Int>()

    private val feeds = object : FeedRepository {
        override suspend fun feed(id: String, time: Int): Result<*> {
            fed += time
            return Result.Failed(-1, "The network timed out")
        }

        override suspend fun getFeedConfig(id: String): Result<FeedConfig> = Result.Success(FeedConfig(10, 5))

        override suspend fun getTimingTasks(id: String): Result<List<FeedTimingTask>> = throw UnsupportedOperationException()

        override suspend fun getTodayFeeding(id: String): Result<TodayFeed> = throw UnsupportedOperationException()

        override suspend fun updateTimingTasks(id: String, tasks: List<FeedTimingTask>): Result<*> =
            throw UnsupportedOperationException()
    }

    private val general = object : GeneralRepository {
        override suspend fun getLastCallEvent(deviceId: String): Result<*> = throw UnsupportedOperationException()

        override suspend fun getLaserConfig(deviceId: String): Result<NetworkLaserConfig> = throw UnsupportedOperationException()

        override suspend fun setLaserConfig(deviceId: String, enabled: Boolean): Result<*> = throw UnsupportedOperationException()

        override suspend fun setTeasePetConfig(deviceId: String, level: Int): Result<*> = throw UnsupportedOperationException()
    }

    @Before
    fun init() = Utils.init(RuntimeEnvironment.getApplication())

    @After
    fun stop() = scope.cancel()

    @Test
    fun aFeedTheFeederRefusesIsToldAsFailed() {
        val feeder = DeviceItem().apply { uuid = "feed-1" }
        val vm = FeederControlViewModel(SavedStateHandle(mapOf("arg_device_item" to feeder)), FeedLocalConfig(), feeds, general)
        scope.launch { vm.uiEffect.collect { effects += it } }
        ShadowLooper.idleMainLooper()
        vm.setState(vm.state.copy(deviceOnline = true))

        vm.sendViewIntent(FeederControlViewIntent.FeedAmountPickerAffirm(2))
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(listOf(2), fed)
        assertEquals(listOf<FeederControlUiEffect>(FeederControlUiEffect.Toast("Feeding failed")), effects)
        assertEquals(false, vm.state.isLoading)
    }
}
