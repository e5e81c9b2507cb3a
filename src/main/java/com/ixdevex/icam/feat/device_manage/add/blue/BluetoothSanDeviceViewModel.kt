/*
 * Drives a Bluetooth device-scan screen by turning view intents into state updates and one-shot
 * effects. On resume it asks the view to check system Bluetooth and scan permission. The view
 * reports the results back as intents. Each report updates state and then re-checks whether both
 * are available, which either starts the scan coroutine or stops it and clears the list. Scan
 * results are filtered by an optional name filter and stored as the device list, and a tapped item
 * becomes a navigation effect. Dialog flags in state show the Bluetooth or permission prompt,
 * automatically only on the first report and otherwise after a button click.
 */
package com.ixdevex.icam.feat.device_manage.add.blue

import android.content.pm.PackageManager
import androidx.lifecycle.viewModelScope
import com.ixdevex.icam.core.common.ktx.filterIsObject
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchIn
import com.ixdevex.icam.core.common.ktx.limiter
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.bluetooth.BluetoothRepository
import com.ixdevex.icam.feat.device_manage.R
import com.brirolin.feature.binding.search.SearchedDevice
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

@HiltViewModel
class BluetoothSanDeviceViewModel @Inject constructor(
    private val bluetoothRepository: BluetoothRepository,
) : MviViewModel<BluetoothSanDeviceIntent, BluetoothSanDeviceUiState, BluetoothSanDeviceUiEffect>(
    BluetoothSanDeviceUiState()
) {

    // <editor-fold desc="properties">
    private var mBluetoothScannerJob: Job? = null
    /**
     * Both stay true until the first report of their state arrives, so each automatic prompt
     * happens at most once per view model instance.
     */
    private var mFirstCheckSysBluetoothState: Boolean = true
    private var mFirstCheckSanPermissionState: Boolean = true
    /**
     * Each hint pairs an icon resource with its text and is stored as the state's description.
     */
    private val unableToScanBluetoothHint =
        R.drawable.ic_warning to getResStr(R.string.bluetooth_scan_unable_description)
    private val bluetoothScanLoadingHint =
        com.welveto.custom.R.drawable.ic_brirolin_global_device_searching to getResStr(R.string.bluetooth_scan_underway_description)
    // </editor-fold>

    // <editor-fold desc="bluetooth scanner">
    private fun banBluetoothScanner() {
        stopBluetoothScanner()
        // The list is emptied so that devices from an earlier scan are not shown while scanning is
        // impossible.
        setState(getState().copy(deviceList = emptyList(), description = unableToScanBluetoothHint))
    }

    /**
     * Both conditions are read from state, which the state-report intents below set before this
     * check runs.
     */
    private fun checkScanBluetoothLegal(): Boolean =
        getState().systemBluetoothState && getState().isScanPermissionGranted()

    private fun startBluetoothScanner() {
        // Every state report calls this, so without the guard each resume would start another
        // collector; the job field is the only marker of a running scan.
        if (mBluetoothScannerJob != null) {
            return
        }
        mBluetoothScannerJob = viewModelScope.launch {
            bluetoothRepository.getBluetoothScannerFlow(
                SCAN_BLUETOOTH_DEVICE_DURATION,
                BLUETOOTH_DEVICE_MATCHING_AICAM,
                BLUETOOTH_DEVICE_MATCHING_TC,
            )
                .onStart { setState(getState().copy(description = bluetoothScanLoadingHint)) }
                .launchIn(this) { devices ->
                    // Without a filter UUID every scanned device is shown
                    val list = if (!getState().filterUUID.isNullOrEmpty()) {
                        // The match ignores case, so a filter "ab12" keeps a device named
                        // "TC_AB12&x".
                        devices.filter {
                            it.name.contains(
                                getState().filterUUID!!,
                                ignoreCase = true
                            )
                        }
                    } else {
                        devices
                    }
                    // The results are copied into a new list, and the loading hint stays only
                    // while nothing matches.
                    setState(
                        getState().copy(
                            deviceList = ArrayList<SearchedDevice>().apply { addAll(list) },
                            description = if (list.isEmpty()) bluetoothScanLoadingHint else null
                        )
                    )
                }
        }
    }

    private fun stopBluetoothScanner() {
        mBluetoothScannerJob?.cancel()
        // Clearing the field lets the next legal check start a new scan.
        mBluetoothScannerJob = null
    }
    // </editor-fold>

    /**
     * 响应意图[BluetoothSanDeviceIntent]
     * */
    override fun onCollectViewIntent() {
        val viewIntent = getViewIntent()

        viewIntent.filterIsInstance<BluetoothSanDeviceIntent.SetFilterUUID>().launchIn(viewModelScope) {
            setState(getState().copy(filterUUID = it.uuid))
        }

        // The effects ask the view to check; its answers return as SystemBluetoothState and
        // ScanPermissionState intents, handled below.
        viewIntent.filterIsObject(BluetoothSanDeviceIntent.OnResume).launchIn(viewModelScope) {
            setEffect(BluetoothSanDeviceUiEffect.CheckSystemBluetoothState)
            setEffect(BluetoothSanDeviceUiEffect.CheckScanPermissionState())
        }

        // Pause only stops the scan; the re-check on the next resume restarts it if still allowed.
        viewIntent.filterIsObject(BluetoothSanDeviceIntent.OnPause).launchIn(viewModelScope) {
            stopBluetoothScanner()
        }

        viewIntent.filterIsObject(BluetoothSanDeviceIntent.OpenBluetoothClick).limiter()
            .launchIn(viewModelScope) {
                setState(getState().copy(launchSystemBluetoothDialogShowing = true))
            }

        viewIntent.filterIsObject(BluetoothSanDeviceIntent.OpenPermissionClick).limiter()
            .launchIn(viewModelScope) {
                setState(getState().copy(launchScanPermissionDialogShowing = true))
            }

        viewIntent.filterIsObject(BluetoothSanDeviceIntent.LaunchSystemBluetoothClick)
            .limiter()
            .launchIn(viewModelScope) {
                // The dialog flag is cleared before navigating, so the prompt is gone when the
                // user returns.
                setState(getState().copy(launchSystemBluetoothDialogShowing = false))
                setEffect(BluetoothSanDeviceUiEffect.NavBluetoothSystemSetting)
            }

        viewIntent.filterIsObject(BluetoothSanDeviceIntent.LaunchScanPermissionClick).limiter()
            .launchIn(viewModelScope) {
                setState(getState().copy(launchScanPermissionDialogShowing = false))
                setEffect(BluetoothSanDeviceUiEffect.RequestSanPermission())
            }

        viewIntent.filterIsObject(BluetoothSanDeviceIntent.LaunchSystemBluetoothDialogDismissed)
            .launchIn(viewModelScope) {
                setState(getState().copy(launchSystemBluetoothDialogShowing = false))
            }

        viewIntent.filterIsObject(BluetoothSanDeviceIntent.LaunchScanPermissionDialogDismissed)
            .launchIn(viewModelScope) {
                setState(getState().copy(launchScanPermissionDialogShowing = false))
            }

        // Both report streams update state in onEach first, so the merged legality check sees the
        // values just set.
        merge(
            viewIntent.filterIsInstance<BluetoothSanDeviceIntent.SystemBluetoothState>().onEach {
                // Only the first report with Bluetooth off raises the dialog; every later report
                // sets the flag false, hiding an open dialog.
                setState(
                    getState().copy(
                        systemBluetoothState = it.isOpen,
                        // 首次进入,主动拉起蓝牙弹窗，后续通过点击按钮拉起蓝牙弹窗
                        launchSystemBluetoothDialogShowing = mFirstCheckSysBluetoothState && !it.isOpen
                    )
                )
                // Cleared after the first report whether Bluetooth was on or off.
                mFirstCheckSysBluetoothState = false
            },
            viewIntent.filterIsInstance<BluetoothSanDeviceIntent.ScanPermissionState>().onEach {
                // Only PERMISSION_GRANTED counts as granted; any other value is treated as not
                // granted.
                val isGranted = it.state == PackageManager.PERMISSION_GRANTED
                setState(
                    getState().copy(
                        scanPermissionState = it.state,
                        // 首次进入,主动拉起权限弹窗，后续通过点击按钮拉起权限弹窗
                        launchScanPermissionDialogShowing = mFirstCheckSanPermissionState && !isGranted
                    )
                )
                mFirstCheckSanPermissionState = false
            }
        ).launchIn(viewModelScope) {
            // For example, Bluetooth on with permission denied takes the else branch: the scan
            // stops, the list empties and the warning hint shows.
            if (checkScanBluetoothLegal()) {
                startBluetoothScanner()
            } else {
                banBluetoothScanner()
            }
        }


        // Positions outside the current list are dropped, e.g. a tap at index 3 after the list
        // shrank to two items.
        viewIntent.filterIsInstance<BluetoothSanDeviceIntent.ItemClick>().limiter()
            .filter { it.position in getState().deviceList.indices }
            .launchIn(viewModelScope) {
                val item = getState().deviceList[it.position] as SearchedDevice
                // The name passed on is the filter if one is set, otherwise the device name up to
                // its first '&', so "AICAM123&x" gives "AICAM123"; the whole name is used when
                // there is no '&'.
                setEffect(
                    BluetoothSanDeviceUiEffect.NavBluetoothDeviceSetWifi(
                        item.address,
                        getState().filterUUID ?: item.name.substringBefore("&")
                    )
                )
            }
    }

    companion object {
        /**
         * The largest Int value is used as the scan duration passed to the repository.
         */
        private const val SCAN_BLUETOOTH_DEVICE_DURATION: Long = Int.MAX_VALUE.toLong()
        private const val BLUETOOTH_DEVICE_MATCHING_AICAM: String = "AICAM"
        private const val BLUETOOTH_DEVICE_MATCHING_TC = "TC"
    }
}
