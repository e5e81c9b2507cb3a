/*
 * Shows a driving-recorder device's home screen: a map, service cards, recent trips, the live
 * address and speed, and entry points to remote or local viewing, fences, events and settings.
 * start() stores the device list in the app-wide object store, and onCreate reads it back along
 * with the device item from the intent extra. The ViewModel's uiState drives the screen through
 * one collector per field in onCollectUiState. The map view is created lazily in onResume and then
 * follows the activity lifecycle until onDestroy releases it. Local viewing turns on local AP mode
 * in CameraHub and binds the process to the current Wi-Fi network before it opens the camera page.
 */
package com.ixdevex.icam.feat.device.homepage.driving.record

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.welveto.custom.R as CustomR
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.ixdevex.icam.core.base.app.AppActivity
import com.ixdevex.icam.core.common.ktx.getDp
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.ixdevex.icam.core.widget.recylerview.DividerItemColorDecoration
import com.ixdevex.icam.core.widget.recylerview.SpaceItemDecoration
import com.ixdevex.icam.feat.device.R
import com.ixdevex.icam.feat.device.databinding.ActivityDrivingRecordHomepageBinding
import com.brirolin.base.toolkit.AppUtil
import com.brirolin.base.toolkit.NetworkUtil
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.module.camera.hub.CameraHub
import com.tg.appcommon.android.AbAppUtil
import com.tg.appcommon.android.FontUtil
import com.tg.appcommon.android.PermissionUtil
import com.tg.appcommon.android.TGAlertDialog
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.helper.SpmHelper
import com.tg.appcommon.map.IMapView
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.http.entity.DriveRecord
import com.tg.data.http.entity.IconEntranceBean
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint
class DrivingRecordHomePageActivity :
    Hilt_DrivingRecordHomePageActivity<ActivityDrivingRecordHomepageBinding, DrivingRecordHomePageViewModel>() {

    companion object {
        /**
         * Key of the flag that bindProcessToCurrentWifiIfPossible stores once it has bound the
         * process to a Wi-Fi network.
         */
        private const val KEY_PROCESS_WIFI_BOUND_FROM_DRIVE_LOCAL =
            "process_wifi_bound_from_drive_local"
        @JvmStatic
        fun start(context: Context = ActivityUtils.getTopActivity(), deviceItem: DeviceItem, deviceItems: CopyOnWriteArrayList<DeviceItem>) {
            val intent = Intent(context, DrivingRecordHomePageActivity::class.java).putExtra("arg_device_item", deviceItem)
            TGApplicationBase.getInstance().putOrReplaceGlobalObjectT(
                "ext_event_devices",
                ArrayList(deviceItems)
            )
            context.startActivity(intent)
        }
    }

    /**
     * Null if the intent carried no usable "arg_device_item"; click handlers guard with let or an
     * elvis return, so they do nothing in that case.
     */
    private var deviceItem: DeviceItem? = null
    /**
     * Never null after onCreate, because a missing global entry falls back to an empty list; it is
     * forwarded to the message screen.
     */
    private var deviceItems: ArrayList<DeviceItem>? = null

    override fun onCollectUiEffect() {}

    override val viewModel: DrivingRecordHomePageViewModel by viewModels()

    /**
     * Created in onResume by setupMapView and set back to null in onDestroy; every lifecycle call
     * uses ?. because the car module may return no map at all.
     */
    private var mTGMapView: IMapView? = null

    override val bindingInflater: (LayoutInflater) -> ActivityDrivingRecordHomepageBinding =
        ActivityDrivingRecordHomepageBinding::inflate

    /**
     * Adapter for the service cards, filled from uiState.deviceServices; the click listener is
     * attached in apply once the lazy value is first used.
     */
    private val mDeviceServiceAdapter by lazy { object :
        BaseQuickAdapter<IconEntranceBean, QuickViewHolder>() {
        override fun onBindViewHolder(
            holder: QuickViewHolder,
            position: Int,
            item: IconEntranceBean?
        ) {
            val iconEntranceBean = item ?: return
            val serviceIcon = holder.getView<ImageView>(R.id.serviceIcon)
            Glide.with(serviceIcon).load(iconEntranceBean.icon).into(serviceIcon)

            holder.setText(R.id.serviceName, iconEntranceBean.text)
            // Non-activated services hide the expiry line. Otherwise the same yyyy/MM/dd date goes
            // into one of two strings, chosen by isExpired.
            if (iconEntranceBean.isNonactivated) {
                holder.setGone(R.id.serviceExpire, true)
            } else {
                val text: String = if (iconEntranceBean.isExpired) {
                    com.ixdevex.icam.core.common.ktx.resStr(
                        CustomR.string.expiration_date,
                        iconEntranceBean.expirationDate("yyyy/MM/dd")
                    )
                } else {
                    com.ixdevex.icam.core.common.ktx.resStr(
                        CustomR.string.ontime_date,
                        iconEntranceBean.expirationDate("yyyy/MM/dd")
                    )
                }
                holder.setText(R.id.serviceExpire, text)
                holder.setGone(R.id.serviceExpire, false)
            }

            val badgeText = iconEntranceBean.badge?.text ?: ""
            // The status badge is shown only when the badge text is not blank; a missing badge
            // counts as an empty string.
            holder.setVisible(R.id.serviceStatus, !badgeText.isBlank())
            holder.setText(R.id.serviceStatus, badgeText)

            val mLeftRightGradient = GradientDrawable()

            // Gradient start and end colors come from the service's detail-page style when
            // present, and fall back to fixed defaults when either value is missing.
            val startColor = iconEntranceBean.detailPageBackGroundStyle?.linearGradients?.startColor
                ?.let { com.ixdevex.icam.core.common.ktx.getParseColor(it) }
                ?: com.ixdevex.icam.core.common.ktx.getParseColor("#AEB2FF")

            val endColor = iconEntranceBean.detailPageBackGroundStyle?.linearGradients?.endColor
                ?.let { com.ixdevex.icam.core.common.ktx.getParseColor(it) }
                ?: com.ixdevex.icam.core.common.ktx.getParseColor("#7379E6")
            mLeftRightGradient.colors = intArrayOf(startColor, endColor)
            //设置渐变方向
            mLeftRightGradient.orientation = GradientDrawable.Orientation.LEFT_RIGHT
            mLeftRightGradient.gradientType = GradientDrawable.LINEAR_GRADIENT
            //设置圆角
            mLeftRightGradient.cornerRadius = SizeUtils.dp2px(20f).toFloat()
            mLeftRightGradient.setGradientCenter(0.5f, 0.5f)
            // Alpha 200 out of 255 makes the card background slightly translucent.
            mLeftRightGradient.alpha = 200

            val itemService = holder.getView<ViewGroup>(R.id.itemService)
            itemService.background = mLeftRightGradient

            holder.setTextColor(R.id.serviceStatus, Color.WHITE)
            holder.setTextColor(R.id.serviceExpire, Color.WHITE)

            val lp = holder.itemView.layoutParams
            val iglp = itemService.layoutParams
            val screenWidth = AppUtil.getScreenWidth(context)
            // With three or more services each card is a fixed 140dp and the row scrolls. With one
            // or two cards, each takes half the screen width less 20dp, so together they fill the
            // row.
            if (itemCount > 2) {
                lp.width = SizeUtils.dp2px(140f)
                iglp.width = SizeUtils.dp2px(140f)
            } else {
                lp.width = screenWidth/2 - getDp(20)
                iglp.width = screenWidth/2 - getDp(20)
            }
            // Both the item root and the inner card get the same width, and the params are set
            // back so the new width takes effect.
            holder.itemView.layoutParams = lp
            itemService.layoutParams = iglp
        }

        override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int):
                QuickViewHolder
        = QuickViewHolder(R.layout.layout_device_service, parent)
    }.apply {
        setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) ?: return@setOnItemClickListener
            // A device with a foreignServiceHook opens that in the browser for any card, and the
            // card's own url is then not used.
            if (!StringUtils.isEmpty(deviceItem?.foreignServiceHook)) {
                AbAppUtil.openServeByBrowser(this@DrivingRecordHomePageActivity, deviceItem!!.foreignServiceHook)
                return@setOnItemClickListener
            }
            val url = item.url
            // Tracking info for the service page, built with the secondary-home source.
            val serviceSpmInfo = SpmHelper.getServiceSpmInfo(item, deviceItem, SpmHelper.SpmFrom.SECONDARY_HOME)
            TGBusiness.getAppModule().openCloudServicePage(
                this@DrivingRecordHomePageActivity, deviceItem, url,
                serviceSpmInfo.spm, serviceSpmInfo.eventType
            )
        }
    } }

    /**
     * Adapter for the recent trips list, filled from uiState.driveRecords while the service is not
     * expired.
     */
    private val mDrivingRecordAdapter by lazy { object :
        BaseQuickAdapter<DriveRecord, QuickViewHolder>() {
        override fun onBindViewHolder(
            holder: QuickViewHolder,
            position: Int,
            item: DriveRecord?
        ) {
            // Fonts are set before the null check, so even a holder bound with a null item gets
            // the styled typefaces.
            holder.getView<TextView>(R.id.tv_datetime).typeface = FontUtil.getBlackItalic()
            holder.getView<TextView>(R.id.tv_duration).typeface = FontUtil.getMedium()
            holder.getView<TextView>(R.id.tv_distance).typeface = FontUtil.getMedium()

            val bean = item ?: return
            holder.setText(R.id.tv_origin, bean.startAddress ?: "")
            holder.setText(R.id.tv_destination, bean.endAddress ?: "")
            val startTime = bean.startTimeUnix ?: ""
            var timeText: String? = ""
            // For a start time shaped yyyy-MM-dd HH:mm:ss, the text between the first dash and the
            // last colon, MM-dd HH:mm, becomes MM.dd HH:mm. Strings without a dash before a colon
            // are shown unchanged.
            if (!StringUtils.isEmpty(startTime)) {
                val start = startTime.indexOf("-")
                val end = startTime.lastIndexOf(":")
                if (start < end) {
                    timeText = startTime.substring(start + 1, end).replace("-", ".")
                } else {
                    timeText = startTime
                }
            }
            holder.setText(R.id.tv_datetime, timeText)
            val totalTime = bean.totalTime
            // totalTime is in seconds. For 3725, hours = 1 and minutes = 125 / 60 = 2, giving
            // "1h2m"; for 59 it is "0m".
            val totalHours = totalTime / 3600
            val totalMin = (totalTime % 3600) / 60
            val timeDuration: String? = if (totalHours > 0) "${totalHours}h${totalMin}m" else "${totalMin}m"
            holder.setText(R.id.tv_duration, timeDuration)
            // The distance is converted with toInt and shown as whole kilometres.
            val distance = bean.distance.toInt()
            holder.setText(R.id.tv_distance, "${distance}km")
        }

        override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int):
                QuickViewHolder {
            val holder = QuickViewHolder(R.layout.layout_driving_trips_item, parent)
            setOnItemClickListener { _, _, _ ->
            }
            return holder
        }
    } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From API 33 the typed getParcelableExtra is used. Older versions use the deprecated form
        // with a safe cast, so a wrong type yields null instead of throwing.
        deviceItem = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("arg_device_item", DeviceItem::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>("arg_device_item") as? DeviceItem
        }
        @Suppress("UNCHECKED_CAST")
        deviceItems = TGApplicationBase.getInstance().getGlobalObjectT(
            "ext_event_devices"
        ) as ArrayList<DeviceItem>? ?: ArrayList()

        // Header and listeners read deviceItem, so the extras must be parsed before these setup
        // calls.
        initUi()
        setupHeader()
        setupAdapter()
        setupListener()
    }

    private fun initUi() {
        // The speed row stays hidden until the speed collector receives non-blank speed text.
        showSpeedUi(false)
        viewBinding.tvDrivingLocation.setCompoundDrawablesRelative(
            ContextCompat.getDrawable(this, R.drawable.ic_driving_record_location)?.apply {
                // setCompoundDrawablesRelative uses the drawable's own bounds, so they are set
                // here to 17dp square or the icon would not show.
                setBounds(0, 0, getDp(17), getDp(17))
            }, null, null, null
        )
    }

    /**
     * Binds this whole process to a Wi-Fi network, preferring the one whose SSID matches the
     * current connection. It runs before local viewing, so the app's traffic goes over Wi-Fi. Any
     * failure is logged and swallowed.
     */
    private fun bindProcessToCurrentWifiIfPossible() {
        try {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: run {
                TGLog.w("DrivingRecordHomePage", "bindProcessToCurrentWifiIfPossible: cm=null")
                return
            }
            // The current SSID with surrounding double quotes stripped; any exception inside gives
            // null.
            val ssid = runCatching {
                val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                val wifiInfo = wifiManager?.connectionInfo
                val raw = wifiInfo?.ssid
                raw?.replace(Regex("^\"|\"$"), "")
            }.getOrNull()

            var wifiNetwork: Network? = null
            // Non-Wi-Fi networks are skipped. A network whose SSID equals the current one
            // (case-insensitively) replaces any earlier pick and ends the loop. Otherwise the
            // first Wi-Fi network seen is kept as the fallback.
            for (network in cm.allNetworks) {
                val caps = cm.getNetworkCapabilities(network) ?: continue
                if (!caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) continue

                if (!ssid.isNullOrBlank()) {
                    val netSsid = runCatching {
                        // From Android Q the SSID is read from the network's own transport info.
                        // Before Q only the WifiManager's current connection is available, so
                        // every Wi-Fi network reports the same SSID.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            (caps.transportInfo as? android.net.wifi.WifiInfo)?.ssid
                                ?.replace(Regex("^\"|\"$"), "")
                        } else {
                            val wm = getSystemService(Context.WIFI_SERVICE) as WifiManager
                            @Suppress("DEPRECATION")
                            wm.connectionInfo?.ssid?.replace(Regex("^\"|\"$"), "")
                        }
                    }.getOrNull()
                    if (!netSsid.isNullOrBlank() && netSsid.equals(ssid, ignoreCase = true)) {
                        wifiNetwork = network
                        break
                    }
                }

                if (wifiNetwork == null) {
                    wifiNetwork = network
                }
            }

            val network = wifiNetwork
            val ok = if (network != null) {
                // bindProcessToNetwork routes this process's new sockets over the chosen network
                // and returns whether the binding succeeded.
                cm.bindProcessToNetwork(network)
            } else {
                TGLog.w("DrivingRecordHomePage", "bindProcessToCurrentWifiIfPossible: no WIFI network found, currentSsid=$ssid")
                return
            }
            TGLog.i("DrivingRecordHomePage", "bindProcessToCurrentWifiIfPossible: currentSsid=$ssid, wifiNetwork=$network, result=$ok")
            // The flag is stored only on success, so a failed bind leaves no marker.
            if (ok) {
                TGApplicationBase.getInstance().putOrReplaceGlobalObjectT(KEY_PROCESS_WIFI_BOUND_FROM_DRIVE_LOCAL, true)
            }
        } catch (t: Throwable) {
            TGLog.w("DrivingRecordHomePage", "bindProcessToCurrentWifiIfPossible failed: $t")
        }
    }

    private fun setupHeader() {
        // Transparent status bar with the title bar hidden; the header is padded by the status bar
        // height so its content starts below it.
        setStatusBarColor(Color.TRANSPARENT)
        titleBar.visibility = android.view.View.GONE
        setSafeZoneMode(false)
        viewBinding.header.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        viewBinding.btnBack.setOnClickListener { finish() }

        // The share button appears only when isShare is exactly false; a null device or a null
        // flag hides it.
        viewBinding.btnSharedDevice.isVisible = deviceItem?.isShare == false
        viewBinding.btnSharedDevice.setOnClickListener {
            val device = deviceItem ?: return@setOnClickListener
            TGBusiness.getAppModule().shareDevice(this, device.id, device.uuid)
        }
        viewBinding.btnDeviceSetting.setOnClickListener {
            // The device item may be null here; it is passed on as it is.
            TGBusiness.getAppModule().jump2DeviceSettingActivity(this, deviceItem, 1)
        }
    }

    private fun setupAdapter() {
        viewBinding.rvService.apply {
            adapter = mDeviceServiceAdapter
            addItemDecoration(
                DividerItemColorDecoration(
                    context,
                    getDp(15),
                    0,
                    0,
                    false
                )
            )
        }
        viewBinding.rvDrivingRecord.apply {
            adapter = mDrivingRecordAdapter
            addItemDecoration(
                SpaceItemDecoration(
                    getDp(16),
                    0,
                    false,
                    false
                )
            )
        }
    }

    private fun setupListener() {
        listOf(viewBinding.layoutRemoteConn).forEach { view ->
            view.setOnClickListener { deviceItem?.let { handleRemoteConnection(it) } }
        }
        listOf(viewBinding.layoutLocalConn).forEach { view ->
            view.setOnClickListener { deviceItem?.let { checkLocationPermission(it) } }
        }
        // Both "activate now" links open the same non-pro activation dialog.
        listOf(viewBinding.tvMapActivateNow, viewBinding.tvEventActivateNow).forEach { view ->
            view.setOnClickListener { showActivateDialog() }
        }
        viewBinding.layoutElectricFence.setOnClickListener {
            deviceItem?.let { TGBusiness.getCarModule().openElectricFence(this, it) }
        }
        viewBinding.layoutDrivingEvent.setOnClickListener {
            deviceItem?.let { TGBusiness.getAppModule().goToMessageActivityByType(this, it, deviceItems, null, null) }
        }
        viewBinding.tvAllTrips.setOnClickListener {
            deviceItem?.let { TGBusiness.getCarModule().goToHistoricalRouteActivity(this, it.uuid) }
        }
        viewBinding.ivArrow.setOnClickListener {
            val isExpired = viewModel.uiState.value.isExpired
            // When the service is expired, the arrow opens the activation dialog instead of the
            // trip history.
            if (isExpired) return@setOnClickListener showActivateDialog()
            deviceItem?.let { TGBusiness.getCarModule().goToHistoricalRouteActivity(this, it.uuid) }
        }
    }

    private fun handleRemoteConnection(deviceItem: DeviceItem) {
        // If the current Wi-Fi name contains the device uuid, a toast built from the SSID is shown
        // and remote viewing stops here.
        val ssid = NetworkUtil.getConnectWifiSSID(this).ssid
        if (ssid != null && this.deviceItem?.uuid?.let { ssid.contains(it) } == true) {
            val msg = String.format(getString(CustomR.string.local_play_fail_msg), ssid)
            showToast(msg)
            return
        }
        // Remote viewing turns local AP mode off before any page opens, including the path that
        // only shows the upgrade dialog.
        setLocalApConnect(false)
        val state = viewModel.uiState.value
        // isForeign is compared with false, so a null value goes on to the isForeignPro check.
        // Non-pro foreign devices get the pro upgrade dialog.
        if (state.isForeign == false) {
            TGBusiness.getAppModule().goToCameraPage(
                this, deviceItem, 1,
                getResStr(CustomR.string.text_map_drive_car), 0
            )
        } else if (state.isForeignPro) {
            TGBusiness.getAppModule().openCarDeviceActivity(this, deviceItem, 1)
        } else {
            showActivateDialog(pro = true)
        }
    }

    private fun checkLocationPermission(deviceItem: DeviceItem) {
        // Only fine location is checked here. Without it, PermissionUtil asks for fine and coarse
        // location together, with an explanation text; the denial callback does nothing.
        val hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (hasPermission) {
            handleLocalConnection(deviceItem)
            return
        }
        PermissionUtil(this).checkPermissionFirst({
            handleLocalConnection(deviceItem)
        }, {

        }, true, getResStr(CustomR.string.no_permission_to_work_with_search), getResStr(CustomR.string.enable_permission_location),
            *arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
    }

    /**
     * Order matters: local AP mode is enabled and the process is bound to Wi-Fi before the camera
     * page opens. Any camera the hub holds under this uuid is removed first; an empty uuid skips
     * the removal.
     */
    private fun handleLocalConnection(deviceItem: DeviceItem) {
        setLocalApConnect(true)
        bindProcessToCurrentWifiIfPossible()
        if (!StringUtils.isEmpty(deviceItem.uuid)) {
            CameraHub.getInstance().removeCamera(deviceItem.uuid)
        }
        TGBusiness.getAppModule().goToCameraPage(
            this, deviceItem, 7,
            getResStr(CustomR.string.text_map_drive_car), 0
        )
    }

    private fun setLocalApConnect(isAp: Boolean) {
        CameraHub.getInstance().setEnableLocalApConnect(isAp)
    }

    /**
     * Asks the car module for a map view. When none is available the map container is hidden and
     * the map lifecycle calls become no-ops through the null field.
     */
    private fun setupMapView(savedInstanceState: Bundle?) {
        val mapView = TGBusiness.getCarModule().getMapView(this, "map_from_car")
        this.mTGMapView = mapView
        if (mapView != null) {
            viewBinding.flMapContainer.addView(mapView)
            initMap(savedInstanceState)
            return
        }

        viewBinding.flMapContainer.isVisible = false
    }

    private fun initMap(savedInstanceState: Bundle?) {
        mTGMapView?.apply {
            // A null saved state becomes an empty Bundle; onResume always passes null, so the map
            // always starts from an empty Bundle.
            init(savedInstanceState ?: Bundle())
            hideAllLocationViews()

            // Clicks on the container and on the map itself both go to setupMapClick.
            viewBinding.flMapContainer.setOnClickListener {
                setupMapClick()
            }

            setOnMapClickListener {
                setupMapClick()
            }

            setTGMapViewMoveListener(object : IMapView.TGMapViewMoveListener {
                override fun onSpeed(permSpeed: Double) {
                }

                // The map asks the activity whether its permissions are granted through
                // PermissionUtil.
                override fun onCheckPermissions(): Boolean {
                    return PermissionUtil(this@DrivingRecordHomePageActivity).checkPermissions(
                        this@DrivingRecordHomePageActivity
                    )
                }
            })
        }
    }

    private fun setupMapClick() {
        deviceItem?.let {
            val state = viewModel.uiState.value
            // An expired service ignores map clicks. Otherwise local AP mode is turned off and the
            // same isForeign check as remote viewing picks the page, except that every foreign
            // device gets the car device activity.
            if (state.isExpired) return
            setLocalApConnect(false)
            if (state.isForeign == false) {
                TGBusiness.getAppModule().goToCameraPage(
                    this, it, 1,
                    getResStr(CustomR.string.text_map_drive_car), 0
                )
            } else {
                TGBusiness.getAppModule().openCarDeviceActivity(this, it)
            }
        }
    }

    private fun showActivateDialog(pro: Boolean = false) {
        // pro selects the upgrade-to-pro texts; the default selects the activate-driving-service
        // texts. Both confirm buttons open the CLOUD_SERVICE_CAR service page.
        val title = getResStr(if (pro) CustomR.string.text_upgrade_to_pro_to_view_live else CustomR.string.text_unlock_after_activating_driving_service)
        val desc = getResStr(if (pro) CustomR.string.text_live_video_requires_the_pro_plan else CustomR.string.text_enjoy_real_time_driving_video)
        val btnText = getResStr(if (pro) CustomR.string.upgrade_now else CustomR.string.text_activate_now)
        // The dialog cannot be dismissed by back or outside touch, only by its two buttons.
        TGAlertDialog(this).builder(com.module.appcommon.R.layout.dialog_custom_style7, true, false, 1f, 1.0f).setCancelable(false)
            .setTitle(title).setMessage(desc)
            .setNegativeButton(getResStr(CustomR.string.brirolin_cancel), null)
            .setPositiveButton(btnText) { 
                TGBusiness.getAppModule().openCloudServicePageByType(this, deviceItem, "CLOUD_SERVICE_CAR")
            }.show()
    }

    private fun showLocationUi(show: Boolean) {
        viewBinding.apply {
            viewMapShadow.isVisible = show
            tvDrivingLocation.isVisible = show
        }
    }

    private fun showSpeedUi(show: Boolean) {
        viewBinding.tvDrivingStatus.isVisible = show
    }

    /**
     * Each collector compares one field with distinctUntilChanged, so it runs on the first state
     * and then only when that field changes. Collection is tied to the lifecycle through
     * launchWithLifecycle.
     */
    override fun onCollectUiState() {
        viewModel.uiState
            .distinctUntilChanged { old, new -> old.driveRecords == new.driveRecords }
            .onEach { state ->
                if (!state.isExpired) {
                    // Trips are ignored while expired. Otherwise an empty list shows the empty
                    // layout and a non-empty list shows "all trips" and fills the adapter.
                    val isEmpty = state.driveRecords.isEmpty()
                    viewBinding.rvDrivingRecord.isVisible = !isEmpty
                    viewBinding.layoutEventEmpty.isVisible = isEmpty
                    if (!isEmpty) {
                        viewBinding.tvAllTrips.isVisible = true
                        mDrivingRecordAdapter.submitList(state.driveRecords)
                    }
                }
            }.launchWithLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new -> old.isLoading == new.isLoading }
            .onEach { state ->
                if (state.isLoading) showLoading() else hideLoading()
            }
            .launchWithLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new ->
                old.deviceName == new.deviceName
            }
            .onEach { state ->
                viewBinding.tvDeviceName.text = state.deviceName
            }
            .launchWithLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new ->
                old.deviceServices == new.deviceServices
            }
            .onEach { state ->
                mDeviceServiceAdapter.submitList(state.deviceServices)
            }
            .launchWithLifecycle(lifecycle)

        // Only a change to isExpired reaching true changes the screen here; false does nothing.
        viewModel.uiState
            .distinctUntilChanged { old, new ->
                old.isExpired == new.isExpired
            }
            .onEach { state ->
                if (state.isExpired) showActivateServiceUi()
            }
            .launchWithLifecycle(lifecycle)

        // This also runs on the first state, so the location row and shadow become visible as soon
        // as collection starts, whatever the address is.
        viewModel.uiState
            .distinctUntilChanged { old, new ->
                old.address == new.address
            }
            .onEach { state ->
                showLocationUi(true)
                viewBinding.tvDrivingLocation.text = state.address
            }
            .launchWithLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new ->
                old.speedData == new.speedData
            }
            .onEach { state ->
                if (state.speedData.speed.isNotBlank()) {
                    viewBinding.tvDrivingStatus.text = state.speedData.speed
                    showSpeedUi(true)
                }
                if (state.speedData.icon != 0) {
                    viewBinding.tvDrivingStatus.setCompoundDrawablesWithIntrinsicBounds(state.speedData.icon, 0, 0, 0)
                }
            }
            .launchWithLifecycle(lifecycle)
    }

    /**
     * Locks the expired state into the UI: map clicks are turned off, the activate prompts are
     * shown, and trips, location and speed are hidden.
     */
    private fun showActivateServiceUi() {
        mTGMapView?.isClickable = false
        viewBinding.flMapContainer.isClickable = false

        viewBinding.apply {
            layoutMapActivateNow.isVisible = true
            layoutEventActivateNow.isVisible = true

            tvAllTrips.isVisible = false
            rvDrivingRecord.isVisible = false
            layoutEventEmpty.isVisible = false

            tvDrivingLocation.isVisible = false
            
            tvDrivingStatus.isVisible = false
            view3.isVisible = false
        }
    }

    /**
     * On the first start the map does not exist yet, so this is a no-op; onResume creates the map
     * and starts it itself.
     */
    override fun onStart() {
        super.onStart()
        mTGMapView?.start()
    }

    override fun onResume() {
        super.onResume()
        // The map is built once, on the first resume, so a view that has not been created is never
        // started, resumed or given the device.
        if (mTGMapView == null) {
            setupMapView(null)
            mTGMapView?.start()
        }
        mTGMapView?.resume()
        deviceItem?.let { mTGMapView?.setDeviceItem(it) }
        // Gestures are enabled after the container's next layout pass; any exception is only
        // printed.
        viewBinding.flMapContainer.post {
            mTGMapView?.let {
                try {
                    it.setAllGesturesEnabled(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        mTGMapView?.pause()
    }

    override fun onStop() {
        super.onStop()
        mTGMapView?.stop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mTGMapView?.saveInstanceState(outState)
    }

    /**
     * The map is destroyed and detached before super.onDestroy, and the field is cleared so the ?.
     * calls do nothing afterwards.
     */
    override fun onDestroy() {
        mTGMapView?.destroy()
        viewBinding.flMapContainer.removeAllViews()
        mTGMapView = null
        super.onDestroy()
    }
}
