/*
 * Backs a device's settings screen: it reads the device passed in through the saved state, builds
 * three menu lists from its flags and service data, and puts them in the UI state once when it is
 * created. Clicks on menu items become one-off UI effects for the screen to act on. For owners it
 * also loads the indicator-lamp switch and writes changes to it. Signal and battery data are
 * filled in later by coroutines, each independent of the others. Every later change to a menu item
 * goes through a rebuilt copy of the list, never by changing the list in place.
 */
package com.ixdevex.icam.feat.device_setting.main

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.welveto.custom.R.string
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.pilotlamp.DevicePilotLampConfigRepository
import com.ixdevex.icam.data.deviceconfig.pilotlamp.model.PilotLampConfig
import com.ixdevex.icam.data.devicemanage.info.DeviceInfoRepository
import com.ixdevex.icam.feat.device_setting.R
import com.ixdevex.icam.feat.device_setting.main.compat.ServiceStatusBeanCompatUtils
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class DeviceSettingViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val deviceInfoRepository: DeviceInfoRepository,
    private val devicePilotLampConfigRepository: DevicePilotLampConfigRepository,
) : MviViewModel<DeviceSettingViewIntent, DeviceSettingUiState, DeviceSettingUiEffect>(
    initialState = { DeviceSettingUiState() }
) {
    // Creating the view model throws IllegalStateException when the argument is missing, so the
    // screen must always be opened with a device item.
    private val deviceItem = checkNotNull(savedStateHandle.get<DeviceItem>("arg_device_item"))

    // Only an isShare value equal to false makes the user the owner; any other value takes the
    // shared-device path everywhere below.
    private val isOwner = deviceItem.isShare == false

    private val menuDisplayConfig = SettingMenuDisplayConfig(deviceItem)

    /**
     * 菜单：分享、摄像机状态
     */
    private val chieflyMenuItems = ArrayList<SettingItem.GeneralSettingItem>().apply {
        // Items are added in a fixed order: share first, then one entry per service, so that order
        // is what the screen shows.
        if (menuDisplayConfig.shareDisplay) {
            add(
                SettingItem.GeneralSettingItem(
                    iconRes = R.drawable.ic_menu_share,
                    title = "分享",
                    onClickListener = { sendUiEffect(DeviceSettingUiEffect.NavShare) }
                )
            )
        }
        if (menuDisplayConfig.serverListDisplay) {
            // This runs while the property is being built, so it can only use deviceItem and the
            // file-level map, both ready at this point.
            addAll(getServerStatusList())
        }
    }

    /**
     * 菜单：安装指引、电池管理、录像管理
     */
    private val secondlyMenuItems = ArrayList<SettingItem.GeneralSettingItem>().apply {
        if (menuDisplayConfig.installGuideDisplay) {
            add(
                SettingItem.GeneralSettingItem(
                    iconRes = R.drawable.ic_menu_install_guide,
                    title = "安装指引",
                    onClickListener = { sendUiEffect(DeviceSettingUiEffect.NavInstallGuide) }
                )
            )
        }
        if (menuDisplayConfig.batteryManageDisplay) {
            add(
                SettingItem.GeneralSettingItem(
                    iconRes = R.drawable.ic_menu_battery_manage,
                    title = "电池管理",
                    onClickListener = { sendUiEffect(DeviceSettingUiEffect.NavBatteryManage) }
                )
            )
        }
        if (menuDisplayConfig.recordVideoManageDisplay) {
            add(
                SettingItem.GeneralSettingItem(
                    iconRes = R.drawable.ic_menu_record_manage,
                    title = "录像管理",
                    onClickListener = { sendUiEffect(DeviceSettingUiEffect.NavVideoRecordManage) }
                )
            )
        }
    }

    /**
     * 菜单：音频设置、指示灯、通知设置、呼叫设置、重启摄像机、更多
     */
    private val otherMenuItems = ArrayList<SettingItem>().apply {
        if (menuDisplayConfig.volumeSettingDisplay) {
            add(
                SettingItem.GeneralSettingItem(
                    iconRes = R.drawable.ic_menu_volume,
                    title = getResStr(string.text_audio_settings),
                    onClickListener = { sendUiEffect(DeviceSettingUiEffect.NavVolumeSetting) }
                )
            )
        }
        // Owners get five more items. The switch starts off until fetchPilotLampConfig replaces it
        // with the value read from the device.
        if (isOwner) {
            // 指示灯
            add(
                SettingItem.SwitchSettingItem(
                    iconRes = R.drawable.ic_menu_pilot_lamp,
                    title = "指示灯",
                    isSwitched = false,
                    onCheckedChangeListener = { _, isChecked -> setPilotLampConfig(isChecked) }
                )
            )
            add(
                SettingItem.GeneralSettingItem(
                    iconRes = R.drawable.ic_menu_notifation_manage,
                    title = "通知设置",
                    onClickListener = { sendUiEffect(DeviceSettingUiEffect.NavNotificationSetting) }
                )
            )
            add(
                SettingItem.GeneralSettingItem(
                    iconRes = R.drawable.ic_menu_call,
                    title = "呼叫设置",
                    onClickListener = { sendUiEffect(DeviceSettingUiEffect.NavCallSetting) }
                )
            )
            // 重启摄像机
            add(
                SettingItem.GeneralSettingItem(
                    iconRes = R.drawable.ic_menu_restart,
                    title = "重启摄像机",
                    onClickListener = { sendUiEffect(DeviceSettingUiEffect.NavRestartDevice) }
                )
            )
            // 更多
            add(
                SettingItem.GeneralSettingItem(
                    iconRes = R.drawable.ic_menu_more,
                    title = "更多",
                    onClickListener = { sendUiEffect(DeviceSettingUiEffect.NavMore) }
                )
            )
        }
    }

    // Gives -1 for non-owners, since no switch item is added for them. The index stays valid
    // because updates put the rebuilt item back at the same place. It is only used when the owner
    // items are present, through the fetch in init or the switch's own listener.
    private val pilotLampItemIndex = otherMenuItems.indexOfFirst { it is SettingItem.SwitchSettingItem }

    init {
        // The state must hold the lists before any fetch starts, because every fetch result is
        // merged into state through copy.
        setState(
            state.copy(
                name = deviceItem.name,
                chieflyItems = chieflyMenuItems,
                secondlyItems = secondlyMenuItems,
                otherItems = otherMenuItems,
                isOwner = this.isOwner
            )
        )

        if (isOwner) {
            fetchPilotLampConfig()
        }
        // Signal and battery are fetched for every user, in separate coroutines, so one slow or
        // failing call does not hold up the other.
        fetchDeviceSignalInfo()
        fetchDeviceBatteryInfo()
    }

    // 电池信息
    private fun fetchDeviceBatteryInfo() {
        viewModelScope.launch {
            // If this fails, batteryStatusInfo keeps its default and nothing is shown to the user.
            when (val result = deviceInfoRepository.getBatteryInfo(deviceItem.uuid)) {
                is Result.Failed -> {} // 不影响其他
                is Result.Success -> {
                    // The state is read when the result arrives, so fields set in the meantime by
                    // other coroutines are kept.
                    setState(state.copy(batteryStatusInfo = result.data))
                }
            }
        }
    }

    //信号强度
    private fun fetchDeviceSignalInfo() {
        viewModelScope.launch {
            when (val result = deviceInfoRepository.getDeviceSignalLevel(deviceItem.uuid)) {
                is Result.Failed -> {} // 不影响其他
                is Result.Success -> {
                    // Only the signal level is taken from the result; a failure leaves the default
                    // signal value.
                    setState(state.copy(signal = result.data.signalLevel))
                }
            }
        }
    }

    // 指示灯配置
    private var pilotLampConfig: PilotLampConfig? = null

    // The loaded config is kept in pilotLampConfig so that later switch changes can be compared
    // with it and reverted to it.
    private fun fetchPilotLampConfig() {
        viewModelScope.launch {
            when (val result = devicePilotLampConfigRepository.getPilotLampConfig(deviceItem.uuid)) {
                is Result.Failed -> {
                    // 不影响其他
                }

                is Result.Success ->{
                    pilotLampConfig = result.data
                    // The pilot lamp item of otherItems is changed only if it is a SwitchSettingItem; any
                    // other item there is rebuilt unchanged.
                    updateOtherItemsUiState(
                        pilotLampItemIndex
                    ) { uiItem ->
                        if (uiItem is SettingItem.SwitchSettingItem) {
                            uiItem.isSwitched = pilotLampConfig?.isOpened == true
                        }
                    }
                    // The !! cannot throw here, because the field was set just above in the same
                    // coroutine.
                    TGLog.i("DeviceSettingViewModel", "指示灯：${pilotLampConfig!!.isOpened}")
                }
            }
        }
    }



    private fun getNewServerStatusItemList():List<SettingItem.GeneralSettingItem>{
        // This path is used when the device supplies its own service icons: the icon URL comes
        // straight from each entry.
        val serverStatusList = deviceItem.getServiceStatusDataCompat(DeviceItem.ServiceStatusSource.DEVICE_SETTING)

        // A missing message gives an empty title, and a missing url sends an empty string with the
        // navigation effect.
        return serverStatusList.map { data ->
            SettingItem.GeneralSettingItem(
                iconUrl = data.icon,
                title = data.msg.orEmpty(),
                onClickListener = { sendUiEffect(DeviceSettingUiEffect.NavService(data.url.orEmpty())) }
            )
        }
    }

    private fun getOldServerStatusItemList(): List<SettingItem.GeneralSettingItem> {

        // The code of each entry is looked up in oldServerStatusResMap. For example, code 3 gives
        // the third pair, while code 6 or a null serverType gives no match, so the item has a null
        // icon and an empty title.
        return ServiceStatusBeanCompatUtils.getServerStatusBeanCompatList(deviceItem).map { compat ->
            val res = oldServerStatusResMap[compat.serverType?.code]
            val iconRes = res?.second
            val title = res?.first ?: ""

            SettingItem.GeneralSettingItem(
                iconRes = iconRes,
                title = title,
                onClickListener = { sendUiEffect(DeviceSettingUiEffect.NavService(compat.url)) }
            )
        }
    }

    // 根据 useServiceIcon 获取不同的服务状态列表
    private fun getServerStatusList():List<SettingItem.GeneralSettingItem>{
        // The device flag picks the service list: icon URLs from the device data when it is set,
        // local resources from the code table when it is not.
        return if (deviceItem.useServiceIcon) {
            getNewServerStatusItemList()
        } else {
            getOldServerStatusItemList()
        }
    }

    private fun setPilotLampConfig(isChecked: Boolean) {
        val config = pilotLampConfig
        // No request is sent when the known config already matches the new switch state. If no
        // config has been loaded yet, every change is sent.
        if (config != null && isChecked == config.isOpened) return

        setState(state.copy(isLoading = true))
        // The switch changes at once, before the device answers, and isLoading stays true until
        // the coroutine ends.
        updateOtherItemsUiState(
            pilotLampItemIndex
        ) { uiItem ->
            if (uiItem is SettingItem.SwitchSettingItem) {
                uiItem.isSwitched = isChecked
            }
        }

        // Copying keeps the other fields of the loaded config. Without one, a fresh config is
        // built that sets only isOpened.
        val newConfig = config?.copy(isOpened = isChecked) ?: PilotLampConfig(isOpened = isChecked)

        viewModelScope.launch {
            when (val result =
                devicePilotLampConfigRepository.setPilotLampConfig(deviceItem.uuid, newConfig)) {
                is Result.Failed -> {
                    sendUiEffect(DeviceSettingUiEffect.Toast("设置失败"))

                    // Undoes the change made before the request: the switch goes back to the last
                    // saved value, or to off if none was ever loaded.
                    updateOtherItemsUiState(
                        pilotLampItemIndex
                    ) { uiItem ->
                        if (uiItem is SettingItem.SwitchSettingItem) {
                            uiItem.isSwitched = pilotLampConfig?.isOpened == true
                        }
                    }
                }

                is Result.Success -> {
                    // pilotLampConfig changes only after the device accepts the change, so a later
                    // failure always goes back to a value that was really saved.
                    pilotLampConfig = newConfig
                }
            }
            // Runs after both outcomes, so the loading indicator is always cleared.
            setState(state.copy(isLoading = false))
        }
    }

    // 更新其他设置项的状态
    private fun updateOtherItemsUiState(index: Int, update: (SettingItem) -> Unit) {
        val oldUiState = state
        val newOtherItems = ArrayList<SettingItem>().apply {
            addAll(state.otherItems)
            // The item is rebuilt rather than changed, so update works on a new object and the
            // item held by the previous state stays as it was. Only the fields listed here are
            // carried over to the new item.
            val uiItem = when (val oldUiItem = removeAt(index)) {
                is SettingItem.GeneralSettingItem -> {
                    SettingItem.GeneralSettingItem(
                        iconRes = oldUiItem.iconRes,
                        title = oldUiItem.title,
                        onClickListener = oldUiItem.onClickListener
                    )
                }
                is SettingItem.SwitchSettingItem -> {
                    SettingItem.SwitchSettingItem(
                        iconRes = oldUiItem.iconRes,
                        title = oldUiItem.title,
                        isSwitched = oldUiItem.isSwitched,
                        onCheckedChangeListener = oldUiItem.onCheckedChangeListener
                    )
                }
            }
            update(uiItem)
            add(index, uiItem)
        }

        // Builds the new state from the snapshot taken at the start; only otherItems differs from
        // it.
        setState(oldUiState.copy(otherItems = newOtherItems))
    }

    override fun onViewIntent(viewIntent: DeviceSettingViewIntent) {
        when (viewIntent) {
            DeviceSettingViewIntent.BottomMenuClick -> {
                // Reads the owner flag set in init: owners get a delete effect, others a
                // stop-sharing effect, both carrying the device uuid.
                if (state.isOwner) {
                    sendUiEffect(DeviceSettingUiEffect.DeleteDevice(deviceItem.uuid))
                } else {
                    sendUiEffect(DeviceSettingUiEffect.StopSharing(deviceItem.uuid))
                }
            }

            // Only a navigation effect is sent; the device data is not passed with it.
            DeviceSettingViewIntent.DeviceInfoClick -> {
                sendUiEffect(DeviceSettingUiEffect.NavDeviceInfo)
            }
        }
    }

}

/**
 * Keys are the old service codes (ServiceType.code). Each maps to a title and an icon. Types not listed here fall
 * back to a blank item.
 */
private val oldServerStatusResMap = mapOf(
    1 to Pair("联网服务", R.drawable.ic_menu_service_dkyy),
    2 to Pair("人形检测服务", R.drawable.ic_menu_service_rxjc),
    3 to Pair("人脸识别服务", R.drawable.ic_menu_service_rlsb),
    4 to Pair("动物检测服务", R.drawable.ic_menu_service_dwjc),
    5 to Pair("声音侦测服务", R.drawable.ic_menu_service_sydd),
    8 to Pair("立即生效服务", R.drawable.ic_menu_service_ljsx),
    20 to Pair("室内探测服务", R.drawable.ic_menu_service_sntc),
)
