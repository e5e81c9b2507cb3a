/*
 * Runs five push-notification diagnostics, one after another, against a device the user picks, and
 * shows each result in a fixed row of icon, label and details. onCreate binds the views and loads
 * the device list, and choosing a device calls PushTestManager.startTesting. Each test ends in
 * onTestComplete, which adds a record to testRecords, paints its row and schedules the next test
 * 800 ms later on mainHandler; after the fifth, showSummary colors the header. PushTestManager's
 * runGeneration counter and cancel() let a restart or onDestroy drop callbacks from an earlier run
 * that are still pending.
 */
package com.brirolin.core.auto.test

import android.app.AlertDialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowInsetsController
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.brirolin.core.cloud.message.CloudMessage
import com.brirolin.core.cloud.message.RemotePushConfigure
import com.brirolin.core.device.manage.DeviceInfoBasic
import com.brirolin.core.device.manage.DeviceInfoQuery
import com.brirolin.core.message.distribution.MessagePush
import com.tg.appcommon.android.TGLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PushNotificationTestActivity : AppCompatActivity() {

    companion object {
        const val TAG = "PushNotificationTest_"
        /**
         * Only one page is requested, starting at offset 0, so at most this many devices appear in
         * the picker.
         */
        const val PAGE_LIMIT = 100
        private const val NEXT_TEST_DELAY_MS = 800L
    }

    private lateinit var headerContainer: View
    private lateinit var statusText: TextView
    private lateinit var deviceIdText: TextView
    private lateinit var systemInfoText: TextView
    private lateinit var closeButton: TextView
    private lateinit var retestButton: TextView

    private lateinit var test1Container: LinearLayout
    private lateinit var test1Icon: ImageView
    private lateinit var test1Status: TextView
    private lateinit var test1Details: TextView

    private lateinit var test2Container: LinearLayout
    private lateinit var test2Icon: ImageView
    private lateinit var test2Status: TextView
    private lateinit var test2Details: TextView

    private lateinit var test3Container: LinearLayout
    private lateinit var test3Icon: ImageView
    private lateinit var test3Status: TextView
    private lateinit var test3Details: TextView

    private lateinit var test4Container: LinearLayout
    private lateinit var test4Icon: ImageView
    private lateinit var test4Status: TextView
    private lateinit var test4Details: TextView

    private lateinit var test5Container: LinearLayout
    private lateinit var test5Icon: ImageView
    private lateinit var test5Status: TextView
    private lateinit var test5Details: TextView

    private var selectedDeviceId: String? = null
    /**
     * Shared with PushTestManager: it is cleared on every start and filled by onTestComplete, and
     * showSummary counts its successes.
     */
    private val testRecords = mutableListOf<PushTestRecord>()
    /**
     * Every delayed test step and every posted network callback in PushTestManager goes through
     * this handler, so cancel() can clear them all in one call.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val testManager = PushTestManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_test)

        setupFullScreen()
        bindViews()
        // Runs after bindViews because it writes statusText, a lateinit view that would throw if
        // read before binding.
        loadDeviceList()
    }

    override fun onDestroy() {
        // Cancelling before super bumps the generation and removes pending steps, so no queued
        // test touches the views of a destroyed activity.
        testManager.cancel()
        super.onDestroy()
    }

    private fun bindViews() {
        headerContainer = findViewById(R.id.header_container)
        statusText = findViewById(R.id.status_text)
        deviceIdText = findViewById(R.id.device_id_text)
        systemInfoText = findViewById(R.id.system_info_text)
        closeButton = findViewById(R.id.close_button)
        retestButton = findViewById(R.id.retest_button)

        test1Container = findViewById(R.id.test1_container)
        test1Icon = findViewById(R.id.test1_icon)
        test1Status = findViewById(R.id.test1_status)
        test1Details = findViewById(R.id.test1_details)

        test2Container = findViewById(R.id.test2_container)
        test2Icon = findViewById(R.id.test2_icon)
        test2Status = findViewById(R.id.test2_status)
        test2Details = findViewById(R.id.test2_details)

        test3Container = findViewById(R.id.test3_container)
        test3Icon = findViewById(R.id.test3_icon)
        test3Status = findViewById(R.id.test3_status)
        test3Details = findViewById(R.id.test3_details)

        test4Container = findViewById(R.id.test4_container)
        test4Icon = findViewById(R.id.test4_icon)
        test4Status = findViewById(R.id.test4_status)
        test4Details = findViewById(R.id.test4_details)

        test5Container = findViewById(R.id.test5_container)
        test5Icon = findViewById(R.id.test5_icon)
        test5Status = findViewById(R.id.test5_status)
        test5Details = findViewById(R.id.test5_details)

        closeButton.setOnClickListener { finish() }
        retestButton.setOnClickListener { resetAndRetest() }

        // These three calls read lateinit view fields, so they must stay after every findViewById
        // above.
        showSystemInfo()
        setupStatusBarPadding()
        resetItemViews()
    }

    private fun loadDeviceList() {
        statusText.text = "正在加载设备列表..."
        DeviceInfoQuery.requireBasic(0, PAGE_LIMIT, "") { resp ->
            Handler(Looper.getMainLooper()).post {
                // A failed response, a null data or list, or an empty list all end here with a
                // toast, and no picker is shown; testing then starts only after a retest.
                if (!resp.success || resp.data?.list.isNullOrEmpty()) {
                    Toast.makeText(
                        this@PushNotificationTestActivity,
                        "加载设备列表失败: ${resp.message}",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@post
                }

                // The non-null assertion holds because the check above already returned when data
                // or its list was null or empty.
                resp.data!!.list?.let { showDevicePicker(it) }
            }
        }
    }

    private fun resetAndRetest() {
        // Cancelling first makes callbacks from the old run fail their generation check and
        // removes its pending steps before the rows are reset.
        testManager.cancel()
        selectedDeviceId = null
        testRecords.clear()
        // The header goes back to the green, all-normal look until the next summary sets it again.
        statusText.text = "推送通知功能正常"
        deviceIdText.text = "当前设备: 未选择"
        headerContainer.setBackgroundColor(ContextCompat.getColor(this, android.R.color.holo_green_light))
        resetItemViews()
        loadDeviceList()
    }

    private fun setupFullScreen() {
        try {
            supportActionBar?.hide()
            window.statusBarColor = Color.TRANSPARENT

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On API 30 and above the window draws behind the system bars; the
                // status_bar_padding view then keeps content out from under the status bar.
                window.setDecorFitsSystemWindows(false)
                // A mask of LIGHT_STATUS_BARS with a value of 0 clears that flag, so status bar
                // icons are drawn in their light variant over the transparent bar.
                window.insetsController?.setSystemBarsAppearance(
                    0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            } else {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        } catch (e: Exception) {
            // Failure only leaves the default window styling, so it is logged and the screen still
            // opens.
            TGLog.e(TAG, "[setupFullScreen] failed: ${e.message}")
        }
    }

    private fun setupStatusBarPadding() {
        try {
            val paddingView = findViewById<View>(R.id.status_bar_padding)
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            // The platform dimension is used when it exists; otherwise 24 dp is converted to
            // pixels, for example 24 × 2.75 density = 66 px.
            val height = if (resourceId > 0) {
                resources.getDimensionPixelSize(resourceId)
            } else {
                (24 * resources.displayMetrics.density).toInt()
            }
            // Reassigning layoutParams, rather than only changing its height, makes the view
            // request a new layout.
            paddingView.layoutParams = paddingView.layoutParams.apply { this.height = height }
        } catch (e: Exception) {
            TGLog.e(TAG, "[setupStatusBarPadding] failed: ${e.message}")
        }
    }

    private fun showSystemInfo() {
        systemInfoText.text = "系统信息: ${Build.BRAND} ${Build.MODEL} | Android ${Build.VERSION.RELEASE}"
    }

    /**
     * Sets all five rows to their idle look, the same look as the WAITING state in
     * updateTestItemState, and restores their labels.
     */
    private fun resetItemViews() {
        listOf(
            Triple(test1Icon, test1Status, test1Details),
            Triple(test2Icon, test2Status, test2Details),
            Triple(test3Icon, test3Status, test3Details),
            Triple(test4Icon, test4Status, test4Details),
            Triple(test5Icon, test5Status, test5Details)
        ).forEachIndexed { index, (icon, status, details) ->
            icon.setImageResource(android.R.drawable.presence_offline)
            icon.setColorFilter(ContextCompat.getColor(this, android.R.color.darker_gray))
            // Row labels come from here by position, while the names stored in each PushTestRecord
            // come from PushTestManager.testNames.
            status.text = when (index) {
                0 -> "设备事件推送开关"
                1 -> "历史消息检查"
                2 -> "推送通道绑定"
                3 -> "APP推送权限"
                else -> "推送 WebSocket"
            }
            details.text = "等待中..."
            details.setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray))
        }
    }

    private fun showDevicePicker(devices: List<DeviceInfoBasic>) {
        // A null device name falls back to a placeholder; items keep the order of devices, so the
        // tapped position indexes the list directly.
        val items = devices.map { "${it.deviceId} | ${it.deviceName ?: "未命名设备"}" }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle("选择测试设备")
            .setItems(items) { _, which ->
                selectedDeviceId = devices[which].deviceId
                deviceIdText.text = "当前设备: $selectedDeviceId"
                // Picking a device is the only path that starts a run, so selectedDeviceId is set
                // whenever the tests dereference it with !!.
                testManager.startTesting()
            }
            .setCancelable(false)
            .show()
    }

    private fun currentTimeText(): String =
        SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(Date())

    /**
     * An index outside 0..4 makes getOrNull return null, and the method returns without changing
     * any row.
     */
    private fun updateTestItemState(index: Int, state: TestItemState, details: String = "") {
        val item = listOf(
            Triple(test1Icon, test1Status, test1Details),
            Triple(test2Icon, test2Status, test2Details),
            Triple(test3Icon, test3Status, test3Details),
            Triple(test4Icon, test4Status, test4Details),
            Triple(test5Icon, test5Status, test5Details)
        ).getOrNull(index) ?: return

        val (icon, status, detailsView) = item
        when (state) {
            TestItemState.WAITING -> {
                icon.setImageResource(android.R.drawable.presence_offline)
                icon.setColorFilter(ContextCompat.getColor(this, android.R.color.darker_gray))
                detailsView.text = "等待中..."
                detailsView.setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray))
            }
            TestItemState.RUNNING -> {
                icon.setImageResource(android.R.drawable.presence_busy)
                icon.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_blue_bright))
                detailsView.text = "正在检查..."
                detailsView.setTextColor(ContextCompat.getColor(this, android.R.color.holo_blue_bright))
            }
            TestItemState.SUCCESS -> {
                icon.setImageResource(android.R.drawable.presence_online)
                icon.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark))
                // An empty details string falls back to a default text for the outcome.
                detailsView.text = details.ifEmpty { "正常" }
                detailsView.setTextColor(ContextCompat.getColor(this, android.R.color.holo_green_dark))
            }
            TestItemState.FAILED -> {
                // SUCCESS and FAILED use the same icon and differ only in tint, text color and
                // fallback text.
                icon.setImageResource(android.R.drawable.presence_online)
                icon.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark))
                detailsView.text = details.ifEmpty { "异常" }
                detailsView.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark))
            }
        }
    }

    /**
     * An inner class, so it reads and writes the activity's views, selectedDeviceId and
     * testRecords directly.
     */
    private inner class PushTestManager {
        /**
         * Position of the test now running, and the index of testNames used for its row and
         * record; a value of 5 or more means the run has finished.
         */
        private var currentIndex = 0
        /**
         * Each async test captures this value when it starts; a callback that finds it changed
         * belongs to a cancelled run and returns without acting.
         */
        private var runGeneration = 0
        private val testNames = listOf(
            "服务器推送开关",
            "历史消息检查",
            "推送通道绑定",
            "APP推送权限",
            "推送 WebSocket"
        )

        fun startTesting() {
            // Cancelling first drops any run still in progress, so two sequences never advance
            // currentIndex at the same time.
            cancel()
            currentIndex = 0
            testRecords.clear()
            statusText.text = "正在测试推送通知功能..."
            runNextTest()
        }

        fun cancel() {
            runGeneration++
            mainHandler.removeCallbacksAndMessages(null)
        }

        fun runNextTest() {
            // Reaching the end of testNames, after five completions, is the only path to
            // showSummary.
            if (currentIndex >= testNames.size) {
                showSummary()
                return
            }

            // Tests 2, 3 and 4 finish synchronously, so for them this RUNNING state is replaced
            // within the same call.
            updateTestItemState(currentIndex, TestItemState.RUNNING)
            when (currentIndex) {
                0 -> testPushSwitch()
                1 -> testMessageHistory()
                2 -> testPushChannel()
                3 -> testNotificationPermission()
                4 -> testWebSocket()
            }
        }

        private fun testPushSwitch() {
            val generation = runGeneration
            CloudMessage.queryPushingSwitch(selectedDeviceId!!) { resp ->
                mainHandler.post {
                    // A stale callback returns before onTestComplete, so it neither adds a record
                    // nor advances currentIndex.
                    if (generation != runGeneration) return@post
                    if (!resp.success || resp.data == null) {
                        // A transport failure and a null payload are both reported as failure; the
                        // server message goes into the record, and the row shows a fixed short
                        // text.
                        onTestComplete(0, false, "query failed: ${resp.message}", "查询失败")
                        return@post
                    }

                    val result = buildPushConfigResult(resp.data!!)
                    onTestComplete(
                        0,
                        result.success,
                        if (result.success) "" else result.errorMessage,
                        result.details
                    )
                }
            }
        }

        private fun testMessageHistory() {
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val now = System.currentTimeMillis()
            val today = formatter.format(Date(now))
            // 24*60*60*1000 = 86,400,000 fits in an Int and is widened to Long when subtracted
            // from now, giving the calendar date exactly one day earlier.
            val yesterday = formatter.format(Date(now - 24 * 60 * 60 * 1000))
            val dateList = listOf("今天" to today, "昨天" to yesterday)
            // Keyed by day label; a failed query stores false, so failure and an empty day look
            // the same to the result builder.
            val messageResults = mutableMapOf<String, Boolean>()
            var completedQueries = 0

            fun checkComplete() {
                // Fires once both queries have answered, in either order; both callbacks run on
                // the main thread, so the counter is never updated concurrently.
                if (completedQueries < dateList.size) return

                val result = buildMessageHistoryResult(messageResults, dateList)
                onTestComplete(
                    1,
                    result.success,
                    if (result.success) "" else result.errorMessage,
                    result.details
                )
            }

            val generation = runGeneration
            dateList.forEach { (dayName, dateString) ->
                CloudMessage.queryMessageByDate(selectedDeviceId!!, dateString) { resp ->
                    mainHandler.post {
                        if (generation != runGeneration) return@post
                        if (!resp.success || resp.data == null) {
                            messageResults[dayName] = false
                        } else {
                            messageResults[dayName] = !resp.data!!.messages.isNullOrEmpty()
                        }
                        completedQueries++
                        checkComplete()
                    }
                }
            }
        }

        private fun testPushChannel() {
            try {
                // Ready only when the binding flag is set and both the channel and the id are
                // non-empty strings.
                val pushReady = MessagePush.bindingSuccess &&
                    MessagePush.bindingChannel.isNotEmpty() &&
                    MessagePush.bindingId.isNotEmpty()
                // A non-empty bindingError from MessagePush is shown in preference to the generic
                // text.
                val error = when {
                    pushReady -> ""
                    MessagePush.bindingError.isNotEmpty() -> MessagePush.bindingError
                    else -> "未完成推送绑定或绑定失败"
                }
                val details = if (pushReady) {
                    "推送通道: ${MessagePush.bindingChannel}\nPushID: ${MessagePush.bindingId}"
                } else {
                    error
                }
                onTestComplete(2, pushReady, error, details)
            } catch (e: Exception) {
                val error = "exception: ${e.message}"
                // The exception text serves both as the error and as the row details.
                onTestComplete(2, false, error, error)
            }
        }

        private fun testNotificationPermission() {
            try {
                val enabled = NotificationManagerCompat.from(this@PushNotificationTestActivity)
                    .areNotificationsEnabled()
                // The boolean result of areNotificationsEnabled decides the outcome, and no
                // request for the permission is made here.
                onTestComplete(
                    3,
                    enabled,
                    if (enabled) "" else "notification permission disabled",
                    if (enabled) "权限已开启" else "权限未开启"
                )
            } catch (e: Exception) {
                onTestComplete(3, false, "exception: ${e.message}", "权限检查异常")
            }
        }

        private fun testWebSocket() {
            // Synchronous call whose success, errorMessage and details map straight onto the
            // record and the row.
            val diagnosis = LocalWebSocketDiagnosis.evaluatePushWebSocket()
            onTestComplete(
                4,
                diagnosis.success,
                if (diagnosis.success) "" else diagnosis.errorMessage,
                diagnosis.details
            )
        }

        private fun onTestComplete(
            index: Int,
            success: Boolean,
            errorMessage: String = "",
            details: String = ""
        ) {
            val record = PushTestRecord(
                index,
                testNames[index],
                success,
                errorMessage,
                details
            )
            // Callers have already passed their generation check, so only results from the current
            // run reach testRecords.
            testRecords.add(record)
            updateTestItemState(index, if (success) TestItemState.SUCCESS else TestItemState.FAILED, details)

            // The 800 ms delay between tests goes through mainHandler, so cancel() can drop it
            // before the next test starts.
            currentIndex++
            mainHandler.postDelayed({ runNextTest() }, NEXT_TEST_DELAY_MS)
        }

        private fun showSummary() {
            val successCount = testRecords.count { it.success }
            // Normal only when all five records succeeded; one failure gives 4 ≠ 5 and a red
            // header.
            val isNormal = successCount == testNames.size
            statusText.text = if (isNormal) "推送通知功能正常" else "推送通知存在问题"
            headerContainer.setBackgroundColor(
                if (isNormal) ContextCompat.getColor(this@PushNotificationTestActivity, android.R.color.holo_green_light)
                else ContextCompat.getColor(this@PushNotificationTestActivity, android.R.color.holo_red_dark)
            )
        }

        private fun buildPushConfigResult(config: RemotePushConfigure): PushConfigResult {
            // An enable flag that is null counts as off, the same as false.
            val totalEnabled = config.enable == true
            // A null or empty switcher list yields false, so no configured categories counts as
            // every sub-switch being off.
            val eventOpenEnabled = config.switcher.orEmpty().any { it.enable == true }
            val undisturbedConfigEnabled = config.undisturbed?.enable == true
            val undisturbedStart = config.undisturbed?.start.orEmpty()
            val undisturbedEnd = config.undisturbed?.end.orEmpty()
            // Do-not-disturb spanning the whole day blocks every push
            val fullDayEnabled = undisturbedConfigEnabled &&
                (undisturbedStart == "00:00" && undisturbedEnd == "23:59"
                    || undisturbedStart == "0:00" && undisturbedEnd == "24:00")

            val isNormal = totalEnabled && eventOpenEnabled && !fullDayEnabled
            // Lists every failing condition, joined by commas; this is empty exactly when isNormal
            // is true.
            val failureReason = buildList {
                if (!totalEnabled) add("总开关已关闭")
                if (!eventOpenEnabled) add("所有子开关都已关闭")
                if (fullDayEnabled) add("勿扰时间覆盖全天")
            }.joinToString(", ")

            val summary = buildString {
                appendLine("总开关: ${if (totalEnabled) "开启" else "关闭"}")
                // Each category becomes an indented line, with a placeholder name when
                // categoryName is null or empty.
                val columns = config.switcher.orEmpty().map { pushItem ->
                    " |__ ${pushItem.categoryName?.takeIf { it.isNotEmpty() } ?: "未知开关"}: ${if (pushItem.enable == true) "开启" else "关闭"}"
                }
                if (columns.isEmpty()) {
                    appendLine("事件类型推送开关: 无配置")
                } else {
                    appendLine("事件类型推送开关:")
                    appendLine(columns.joinToString("\n"))
                }
                append(
                    if (undisturbedConfigEnabled) {
                        "勿扰设置: ${config.undisturbed?.start}-${config.undisturbed?.end}"
                    } else {
                        "勿扰设置: 未启用"
                    }
                )
            }
            return PushConfigResult(isNormal, failureReason, summary)
        }

        private fun buildMessageHistoryResult(
            messageResults: Map<String, Boolean>,
            dateList: List<Pair<String, String>>
        ): PushConfigResult {
            // Normal if either day has at least one message; failing for both days is the only
            // failure case.
            val isNormal = messageResults.values.any { it }
            // Destructuring takes only the label, and a label missing from the map is shown as
            // having no messages.
            val summary = dateList.joinToString("\n") { (label) ->
                "$label: ${if (messageResults[label] == true) "有消息" else "无消息"}"
            }
            val failureReason = if (isNormal) "" else "过去2天都无消息记录"
            return PushConfigResult(isNormal, failureReason, summary)
        }
    }

    /**
     * States of one test row as drawn by updateTestItemState; the view code in this activity
     * passes only RUNNING, SUCCESS and FAILED to it.
     */
    private enum class TestItemState {
        WAITING, RUNNING, SUCCESS, FAILED
    }

}
