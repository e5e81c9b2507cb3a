/*
 * Shows a trail-camera device's home screen. The device comes from the launching intent, and a
 * device list is read from an application-wide object store. The screen holds a header, a service
 * grid, a message list with sticky day headers, a tag list and a map view supplied by the car
 * module. The view model publishes a uiState flow; onCollectUiState collects it field by field,
 * and each collector reacts only when its own field changes. The map is created in onResume and
 * then driven by every later lifecycle callback. When the service has expired, map clicks are
 * blocked and the map and message areas show prompts that open a purchase dialog.
 */
package com.ixdevex.icam.feat.device.homepage.trailcam

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.welveto.custom.R
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.gavin.com.library.StickyDecoration
import com.ixdevex.icam.core.common.ktx.getDp
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.ixdevex.icam.core.widget.recylerview.DividerItemColorDecoration
import com.ixdevex.icam.feat.device.databinding.ActivityTrailcamHomepageBinding
import com.ixdevex.icam.feat.device.helper.LayoutHelper
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.module.camera.hub.CameraHub
import com.tg.appcommon.android.AbAppUtil
import com.tg.appcommon.android.PermissionUtil
import com.tg.appcommon.android.TGAlertDialog
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.helper.SpmHelper
import com.tg.appcommon.map.IMapView
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.http.entity.IconEntranceBean
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint
class TrailcamHomePageActivity : Hilt_TrailcamHomePageActivity<ActivityTrailcamHomepageBinding, TrailcamHomePageViewModel>() {

    override val viewModel: TrailcamHomePageViewModel by viewModels()
    override val bindingInflater: (LayoutInflater) -> ActivityTrailcamHomepageBinding =
        ActivityTrailcamHomepageBinding::inflate

    /**
     * Read from the intent in onCreate. It stays null when the extra is missing or not a
     * DeviceItem, and then every click handler that needs it returns without acting.
     */
    var deviceItem: DeviceItem? = null
    /**
     * Filled from the global store entry "ext_event_devices" written by start, or an empty list if
     * absent. It is only passed on to the message page.
     */
    private var deviceItems: ArrayList<DeviceItem>? = null

    /**
     * Null until setupMapView runs in the first onResume, and null again after onDestroy. It also
     * stays null if the car module returns no map, so each use goes through a safe call.
     */
    private var mTGMapView: IMapView? = null
    var currentViewPosition = -1

    private val mMessageAdapter by lazy { TrailcamMessageAdapter(this) }

    /**
     * Tapping any service tile opens the device's foreignServiceHook in the browser when that hook
     * is non-empty, whatever tile was tapped. Otherwise it opens the tile's url as a cloud service
     * page with SPM info tagged SECONDARY_HOME.
     */
    private val mDeviceServiceAdapter: TrailcamDeviceServiceAdapter by lazy {
        TrailcamDeviceServiceAdapter().apply {
            setOnItemClickListener { adapter, _, position ->
                val item = adapter.getItem(position) as IconEntranceBean? ?: return@setOnItemClickListener
                if (!StringUtils.isEmpty(deviceItem?.foreignServiceHook)) {
                    AbAppUtil.openServeByBrowser(this@TrailcamHomePageActivity, deviceItem!!.foreignServiceHook)
                } else {
                    val serviceUrl = item.url
                    val serviceSpmInfo = SpmHelper.getServiceSpmInfo(item, deviceItem, SpmHelper.SpmFrom.SECONDARY_HOME)
                    TGBusiness.getAppModule().openCloudServicePage(this@TrailcamHomePageActivity, deviceItem, serviceUrl, serviceSpmInfo.spm, serviceSpmInfo.eventType)
                }
            }
        }
    }

    private val mMessageTagAdapter: MessageTagAdapter by lazy { MessageTagAdapter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // API 33 and up uses the typed overload. Older versions use the deprecated untyped call
        // plus a safe cast, so a wrong type yields null instead of throwing.
        deviceItem = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("arg_device_item", DeviceItem::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>("arg_device_item") as? DeviceItem
        }
        deviceItems = TGApplicationBase.getInstance().getGlobalObjectT<ArrayList<DeviceItem>>("ext_event_devices") ?: ArrayList()

        // deviceItem must already be set here, because setupHeader reads it to decide whether the
        // share button is visible.
        initUi()
        setupHeader()
        setupAdapter()
        setupListener()
        initView()
    }

    /**
     * The map is destroyed and detached before super.onDestroy, and the field is cleared so no
     * later callback touches a destroyed map.
     */
    override fun onDestroy() {
        mTGMapView?.destroy()
        viewBinding.flMapContainer.removeAllViews()
        mTGMapView = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        mTGMapView?.pause()
    }

    override fun onResume() {
        super.onResume()

        // The map is built on the first resume, not in onCreate. onStart has already run by then
        // with a null map, so start is called here explicitly. setupMapView gets null, so initMap
        // falls back to an empty Bundle.
        if (mTGMapView == null) {
            setupMapView(null)
            mTGMapView?.start()
        }
        mTGMapView?.resume()
        deviceItem?.let {
            mTGMapView?.setDeviceItem(it)
        }
        // Posting defers enabling gestures until after the container's pending layout pass. Any
        // exception is printed and swallowed so the screen keeps running.
        viewBinding.flMapContainer.post {
            try {
                mTGMapView?.setAllGesturesEnabled(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mTGMapView?.saveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        mTGMapView?.start()
    }

    override fun onStop() {
        super.onStop()
        mTGMapView?.stop()
    }

    /**
     * If fine location is already granted, it goes straight to the local connection. Otherwise
     * PermissionUtil asks for fine and coarse location with the two explanation strings. Success
     * runs handleLocalConnection, and denial does nothing.
     */
    private fun checkLocationPermission(item: DeviceItem) {
        when (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            PackageManager.PERMISSION_GRANTED -> {
                handleLocalConnection(item)
            }

            else -> {
                PermissionUtil(this).checkPermissionFirst(
                    { handleLocalConnection(item) },
                    {},
                    true, getResStr(R.string.no_permission_to_work_with_search),
                    getResStr(R.string.enable_permission_location),
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
                )
            }
        }
    }

    /**
     * Sets the hub-wide local AP flag to true and drops any cached camera for this uuid, skipping
     * blank uuids. It then opens the camera page with 7, where setupMapClick passes 1 for the same
     * argument.
     */
    private fun handleLocalConnection(item: DeviceItem) {
        setLocalApConnect(true)
        if (!StringUtils.isEmpty(item.uuid)) {
            CameraHub.getInstance().removeCamera(item.uuid)
        }
        TGBusiness.getAppModule().goToCameraPage(
            this, item, 7, getResStr(R.string.text_map_drive_car), 1
        )
    }

    /**
     * A tap on the map and a tap on its container both go to setupMapClick. The move listener
     * delegates its permission check to PermissionUtil and ignores speed updates.
     */
    private fun initMap(savedInstanceState: Bundle?) {
        mTGMapView?.let {
            it.init(savedInstanceState ?: Bundle())
            it.hideAllLocationViews()
            viewBinding.flMapContainer.setOnClickListener { setupMapClick() }
            it.setOnMapClickListener { setupMapClick() }
            it.setTGMapViewMoveListener(object : IMapView.TGMapViewMoveListener {
                override fun onCheckPermissions(): Boolean = PermissionUtil(this@TrailcamHomePageActivity).checkPermissions(this@TrailcamHomePageActivity)
                override fun onSpeed(speed: Double) {}
            })
        }
    }

    private fun initUi() {
        // Bounds are set to 17dp square by hand because setCompoundDrawablesRelative uses the
        // drawable's existing bounds rather than its intrinsic size.
        val drawable = ContextCompat.getDrawable(this, com.ixdevex.icam.feat.device.R.drawable.ic_driving_record_location)
        drawable?.setBounds(0, 0, 17.getDp(), 17.getDp())
        viewBinding.tvMapLocation.setCompoundDrawablesRelative(drawable, null, null, null)
    }

    private fun initView() {
        // The banner's has30DayService value is read later when the message list height is
        // recomputed.
        viewBinding.thirtyDaysBannerView.bindDevice(deviceItem)
    }

    /**
     * This is a single flag on the CameraHub singleton. Local connection sets it true and a map
     * click sets it false, so whichever path was taken last decides its value.
     */
    private fun setLocalApConnect(enable: Boolean) {
        CameraHub.getInstance().enableLocalApConnect = enable
    }

    private fun setupAdapter() {
        viewBinding.rvService.apply {
            adapter = mDeviceServiceAdapter
            addItemDecoration(DividerItemColorDecoration(context, 15.getDp(), dividerColor = 0))
        }
        viewBinding.recyclerViewMessage.apply {
            adapter = mMessageAdapter
            addItemDecoration(DividerItemColorDecoration(context, 10.getDp()))
            addItemDecoration(
                StickyDecoration.Builder.init { position ->
                    val item = mMessageAdapter.getItem(position) ?: return@init ""
                    item.start_time.substring(0, 11)
                }.setGroupBackground(Color.WHITE)
                    .setGroupHeight(30.getDp())
                    .setGroupTextColor("#0E1012".getParseColor())
                    .setGroupTextSize(12.getDp())
                    .setTextSideMargin(20.getDp())
                    .build()
            )
        }
        viewBinding.recyclerViewMessageTag.apply {
            adapter = mMessageTagAdapter
            addItemDecoration(DividerItemColorDecoration(context, 10.getDp()))
        }
    }

    private fun setupHeader() {
        // The status bar is made transparent and the base title bar is hidden. The custom header
        // is then padded by the status bar height so its buttons sit below the bar.
        setStatusBarColor(Color.TRANSPARENT)
        titleBar.visibility = View.GONE
        isSafeZoneMode = false
        val top = BarUtils.getStatusBarHeight()
        viewBinding.header.setPadding(0, top, 0, 0)
        viewBinding.btnBack.setOnClickListener { finish() }
        viewBinding.btnSharedDevice.apply {
            // Shown only when isShare is exactly false. A null deviceItem gives null, which is not
            // false, so the button is hidden.
            visibility = if (deviceItem?.isShare == false) View.VISIBLE else View.GONE
            setOnClickListener {
                // deviceItem is read again at click time rather than captured when the listener is
                // set up.
                val deviceItem = this@TrailcamHomePageActivity.deviceItem ?: return@setOnClickListener
                TGBusiness.getAppModule().shareDevice(this@TrailcamHomePageActivity, deviceItem.id, deviceItem.uuid)
            }
        }
        viewBinding.btnDeviceSetting.setOnClickListener {
            TGBusiness.getAppModule().jump2DeviceSettingActivity(this@TrailcamHomePageActivity, deviceItem, 1)
        }
    }

    private fun setupListener() {
        // All three views of the statistics card share one handler, so a tap anywhere on the card
        // opens the same data-statistics path.
        listOf(
            viewBinding.layoutDataStatistics,
            viewBinding.ivDataStatistics,
            viewBinding.tvDataStatistics,
        ).forEach {
            it.setOnClickListener {
                TGBusiness.getAppModule().openCloudServicePage(this, deviceItem, "webview/services/sim/animal-detection/data-statistics")
            }
        }
        listOf(
            viewBinding.layoutLocalConn
        ).forEach {
            it.setOnClickListener { deviceItem?.let(::checkLocationPermission) }
        }
        // Both the map and message activate prompts open the same purchase dialog.
        listOf(
            viewBinding.tvMapActivateNow,
            viewBinding.tvEventActivateNow,
        ).forEach {
            it.setOnClickListener { showActivateDialog() }
        }
        viewBinding.tvAllMessage.setOnClickListener {
            deviceItem?.let {
                TGBusiness.getAppModule().goToMessageActivityByType(this, it, deviceItems, null, null)
            }
        }
    }

    /**
     * Returns early without a device or when the current uiState says expired. This check repeats
     * what showActivateServiceUi enforces by disabling clicks. Otherwise it turns local AP connect
     * off before opening the camera page.
     */
    private fun setupMapClick() {
        val deviceItem = deviceItem ?: return
        if (viewModel.uiState.value.isExpired) return
        setLocalApConnect(false)
        TGBusiness.getAppModule().goToCameraPage(
            this, deviceItem, 1, getResStr(com.welveto.custom.R.string.text_map_drive_car), 1
        )
    }

    private fun setupMapView(savedInstanceState: Bundle?) {
        // When the car module gives no map, the container is hidden and the view model never
        // receives a map view.
        mTGMapView = TGBusiness.getCarModule().getMapView(this, "map_from_car")
        mTGMapView?.apply {
            viewBinding.flMapContainer.addView(this)
            initMap(savedInstanceState)
            viewModel.setMapView(this)
        } ?: run {
            viewBinding.flMapContainer.visibility = View.GONE
        }
    }

    private fun showActivateDialog() {
        TGAlertDialog(this).builder(
            com.module.appcommon.R.layout.dialog_custom_style7, true, false, 1f, 1f
        ).setCancelable(false)
            .setTitle(getResStr(R.string.text_activate_animal_recognition_service_to_unlock))
            .setMessage(getResStr(R.string.text_activate_animal_recognition_service_to_unlock_tip))
            .setNegativeButton(getResStr(R.string.brirolin_cancel), null)
            .setPositiveButton(getResStr(R.string.text_activate_now)) { _ ->
                TGBusiness.getAppModule().openCloudServicePageByType(this, deviceItem, "CLOUD_SERVICE_ANIMAL_RECOGNITION")
            }
            .show()
    }

    /**
     * When expired, both the map and its container stop taking clicks and the activate overlay is
     * shown. Not expired restores clicks and hides the overlay.
     */
    private fun showActivateServiceUi(isExpired: Boolean) {
        mTGMapView?.isClickable = !isExpired
        viewBinding.flMapContainer.isClickable = !isExpired
        viewBinding.layoutMapActivateNow.visibility = if (isExpired) View.VISIBLE else View.GONE

    }

    private fun showLocationUi(show: Boolean) {
        viewBinding.viewMapShadow.visibility = if (show) View.VISIBLE else View.GONE
        viewBinding.tvMapLocation.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Only the view that currently holds message content is toggled: the list when messages exist,
     * otherwise the empty layout. The other view is left as it was.
     */
    fun showMessageActivateServiceUi(isExpired: Boolean) {
        viewBinding.layoutMessageActivateNow.visibility = if (isExpired) View.VISIBLE else View.GONE
        if (viewModel.uiState.value.message.isNotEmpty()) {
            viewBinding.recyclerViewMessage.visibility = if (isExpired) View.GONE else View.VISIBLE
        } else {
            viewBinding.layoutMessageEmpty.visibility = if (isExpired) View.GONE else View.VISIBLE
        }
    }

    /**
     * Toast is the only effect type handled, and collection follows the activity lifecycle.
     */
    override fun onCollectUiEffect() {
        viewModel.uiEffect.onEach {
            when (it) {
                is TrailcamHomepageEffect.Toast -> {
                    showToast(it.msg)
                }
            }
        }.launchWithLifecycle(lifecycle)
    }

    override fun onCollectUiState() {
        viewModel.uiState.run {
            // Each comparator treats two states as equal when one field matches, so each block
            // runs on the first emission and then only when its field changes. For example, a new
            // address does not resubmit the message list.
            distinctUntilChanged { old, new -> old.isLoading == new.isLoading }.onEach {
                when (it.isLoading) {
                    true -> {
                        showLoading()
                    }

                    false -> {
                        hideLoading()
                    }
                }
            }.launchWithLifecycle(lifecycle)

            distinctUntilChanged { old, new -> old.deviceName == new.deviceName }.onEach {
                viewBinding.tvDeviceName.text = it.deviceName
            }.launchWithLifecycle(lifecycle)

            distinctUntilChanged { old, new -> old.deviceServices == new.deviceServices }.onEach {
                mDeviceServiceAdapter.submitList(it.deviceServices)
            }.launchWithLifecycle(lifecycle)

            // Expired true shows the activate overlay and hides the location shadow and text;
            // false does the reverse.
            distinctUntilChanged { old, new -> old.isExpired == new.isExpired }.onEach {
                showActivateServiceUi(it.isExpired)
                showLocationUi(!it.isExpired)
            }.launchWithLifecycle(lifecycle)

            distinctUntilChanged { old, new -> old.address == new.address }.onEach {
                viewBinding.tvMapLocation.text = it.address
            }.launchWithLifecycle(lifecycle)

            distinctUntilChanged { old, new -> old.message == new.message }.onEach {
                mMessageAdapter.submitList(it.message)
                val isEmpty = it.message.isEmpty()
                viewBinding.recyclerViewMessage.visibility = if (isEmpty) View.GONE else View.VISIBLE
                viewBinding.layoutMessageEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
                // Posting lets the list lay out its new items before its height is recalculated.
                // That height also depends on whether the banner has the 30-day service.
                viewBinding.recyclerViewMessage.post { LayoutHelper.setRecyclerViewHeight(viewBinding.recyclerViewMessage, viewBinding.thirtyDaysBannerView.has30DayService) }
            }.launchWithLifecycle(lifecycle)

            distinctUntilChanged { old, new -> old.messageTag == new.messageTag }.onEach {
                viewBinding.recyclerViewMessageTag.apply {
                    // The tag list is hidden while there are no tags but still receives the empty
                    // list.
                    visibility = if (it.messageTag.isNotEmpty()) View.VISIBLE else View.GONE
                    mMessageTagAdapter.submitList(it.messageTag)
                }
            }.launchWithLifecycle(lifecycle)
        }
    }

    companion object {

        /**
         * The context defaults to the top activity. The device list is copied into a new ArrayList
         * and replaces any earlier entry under "ext_event_devices", which onCreate reads back.
         */
        @JvmStatic
        fun start(
            context: Context = ActivityUtils.getTopActivity(), deviceItem: DeviceItem, deviceItems: CopyOnWriteArrayList<DeviceItem>
        ) {
            val intent = Intent(context, TrailcamHomePageActivity::class.java).putExtra(
                "arg_device_item", deviceItem
            )
            TGApplicationBase.getInstance().putOrReplaceGlobalObjectT("ext_event_devices", ArrayList(deviceItems))
            context.startActivity(intent)
        }

    }

}
