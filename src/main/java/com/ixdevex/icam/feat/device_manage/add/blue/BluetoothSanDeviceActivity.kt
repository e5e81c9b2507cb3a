/*
 * Shows a list of nearby Bluetooth devices and lets the user pick one, while prompting for
 * Bluetooth to be switched on and for scan permission. Every user action, lifecycle change,
 * Bluetooth on/off change and permission result is turned into a BluetoothSanDeviceIntent and
 * passed to viewModel.setIntent. The view model answers through two flows. One-shot uiEffect items
 * make the activity check Bluetooth or permissions, request permissions, open system settings or
 * navigate. uiState fields drive the hint panel, both dialogs and the adapter's list. Permission
 * state always travels as an Int: 0 means granted and -1 means denied.
 */
package com.ixdevex.icam.feat.device_manage.add.blue

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.PermissionUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.util.addOnDebouncedChildClick
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.ixdevex.icam.core.base.app.AppActivity
import com.ixdevex.icam.core.common.ktx.distinctUntilChanged
import com.ixdevex.icam.core.common.ktx.filterIsObject
import com.ixdevex.icam.core.common.ktx.getDp
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchInLifecycle
import com.ixdevex.icam.core.common.ktx.onEach
import com.ixdevex.icam.core.widget.dialog.BottomAlertDialog
import com.ixdevex.icam.core.widget.recylerview.DividerItemColorDecoration
import com.ixdevex.icam.feat.device_manage.R
import com.ixdevex.icam.feat.device_manage.databinding.ActivityBluetoothSanDeviceBinding
import com.inuker.bluetooth.library.ClientManager
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener
import com.brirolin.feature.binding.search.SearchedDevice
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.onEach

/**
 * Hilt builds this activity, so the view model and base class come from the generated
 * Hilt_BluetoothSanDeviceActivity parent.
 */
@AndroidEntryPoint
class BluetoothSanDeviceActivity :
    Hilt_BluetoothSanDeviceActivity<ActivityBluetoothSanDeviceBinding, BluetoothSanDeviceViewModel>() {
    /**
     * Scoped to this activity, so the same view model instance survives configuration changes and
     * keeps the list and flags.
     */
    override val viewModel: BluetoothSanDeviceViewModel by viewModels()
    /**
     * Passes the generated binding's inflate function as a reference instead of a ready binding.
     */
    override val bindingInflater: (LayoutInflater) -> ActivityBluetoothSanDeviceBinding
        get() = ActivityBluetoothSanDeviceBinding::inflate

    /**
     * Lazy, so it is built on first access in setupRv, after viewModel can be reached.
     */
    private val bluetoothDeviceListAdapter by lazy {
        object : BaseQuickAdapter<SearchedDevice, QuickViewHolder>() {

            override fun onBindViewHolder(
                holder: QuickViewHolder,
                position: Int,
                item: SearchedDevice?
            ) {
                // A null item returns early, so a recycled row keeps whatever name it showed
                // before.
                if (item == null) return
                holder.setText(R.id.deviceName, item.name)
            }

            override fun onCreateViewHolder(
                context: Context,
                parent: ViewGroup,
                viewType: Int
            ): QuickViewHolder {
                return QuickViewHolder(
                    R.layout.layout_bluetooth_device_item,
                    parent
                )
            }
        }.apply {
            // Only the position is sent, not the item, so the view model must look it up in its
            // own deviceList. That works because the adapter's list is always submitted from that
            // same state field. Debouncing drops rapid repeat taps on the same button.
            addOnDebouncedChildClick(R.id.startAppend) { _, _, position ->
                viewModel.setIntent(BluetoothSanDeviceIntent.ItemClick(position))
            }
        }
    }

    /**
     * The result is ignored. Any change made in Bluetooth settings is picked up by the onResume
     * path and the state listener instead.
     */
    private val bluetoothSettingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { }

    /**
     * Built once and reused, which is what lets the isAdded check below stop it from being shown
     * twice.
     */
    private val mStartSystemBluetoothAlertDialog: BottomAlertDialog by lazy {
        BottomAlertDialog.Builder()
            .setMessage(getResStr(R.string.scan_start_bluetooth_dialog_msg))
            .setPositiveButton(
                getResStr(com.welveto.custom.R.string.btn_message_open),
                SystemDialogOpenListener(this)
            )
            .setNegativeButton(
                getResStr(com.welveto.custom.R.string.brirolin_cancel),
                SystemDialogCancelListener()
            )
            .build()
            .apply {
                // Reports the dialog closing however it happened, whether by a button or
                // otherwise, so the view model can clear its flag.
                setOnDisappear {
                    viewModel.setIntent(BluetoothSanDeviceIntent.LaunchSystemBluetoothDialogDismissed)
                }
            }
    }

    /**
     * Same pattern as the Bluetooth dialog, but for scan permission, with its own open and cancel
     * listeners.
     */
    private val mStartBluetoothPermissionDialog: BottomAlertDialog by lazy {
        BottomAlertDialog.Builder()
            .setMessage(getResStr(R.string.scan_start_permission_dialog_msg))
            .setPositiveButton(
                getResStr(com.welveto.custom.R.string.btn_message_open),
                PermissionDialogOpenListener(this)
            )
            .setNegativeButton(
                getResStr(com.welveto.custom.R.string.brirolin_cancel),
                PermissionDialogCancelListener(),
            )
            .build()
            .apply {
                setOnDisappear {
                    // Without this intent the showScanPermissionDialog flag could stay true, and
                    // distinctUntilChanged would never reopen the dialog.
                    viewModel.setIntent(BluetoothSanDeviceIntent.LaunchScanPermissionDialogDismissed)
                }
            }
    }

    companion object {
        /**
         * Key shared by start and onCreate for passing the optional filter value.
         */
        private const val EXTRA_FILTER_UUID = "extra_filter_uuid"

        /**
         * The default context is the current top activity, so callers can start this screen
         * without passing a context.
         */
        @JvmStatic
        fun start(context: Context = ActivityUtils.getTopActivity()) {
            val intent = Intent(context, BluetoothSanDeviceActivity::class.java)
            context.startActivity(intent)
        }
        
        @JvmStatic
        fun start(context: Context = ActivityUtils.getTopActivity(), filterUuid: String?) {
            val intent = Intent(context, BluetoothSanDeviceActivity::class.java)
            if (!filterUuid.isNullOrEmpty()) {
                intent.putExtra(EXTRA_FILTER_UUID, filterUuid)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Lazy and held in a field, so the very same instance is registered in onResume and
     * unregistered in onPause.
     */
    private val mBluetoothStateListener: BluetoothStateListener by lazy {
        object : BluetoothStateListener() {
            override fun onBluetoothStateChanged(isOpen: Boolean) {
                viewModel.setIntent(BluetoothSanDeviceIntent.SystemBluetoothState(isOpen))
            }
        }
    }

    /**
     * Runs in the constructor, before onCreate, so the observer sees the first onResume.
     */
    init {
        observeLifecycle()
    }

    private fun observeLifecycle() {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            // While the activity is paused (for example while Bluetooth settings are open), no
            // state callbacks arrive. The current state is re-checked when it resumes.
            override fun onPause(owner: LifecycleOwner) {
                viewModel.setIntent(BluetoothSanDeviceIntent.OnPause)
                ClientManager.getClient().unregisterBluetoothStateListener(mBluetoothStateListener)
            }

            override fun onResume(owner: LifecycleOwner) {
                // OnResume goes first, then the listener is registered, so the view model hears
                // about the resume before any new state callback.
                viewModel.setIntent(BluetoothSanDeviceIntent.OnResume)
                ClientManager.getClient().registerBluetoothStateListener(mBluetoothStateListener)
            }
        })
    }

    /**
     * Turns the utility's granted/denied callback into the same 0 or -1 codes that the check path
     * uses.
     */
    private fun requestPermissions(ss: Array<String>) {
        PermissionUtils.permission(*ss).callback(object : PermissionUtils.SimpleCallback {
            override fun onGranted() {
                viewModel.setIntent(BluetoothSanDeviceIntent.ScanPermissionState(0))
            }

            override fun onDenied() {
                viewModel.setIntent(
                    newValue = BluetoothSanDeviceIntent.ScanPermissionState(-1),
                )
            }
        }).request()
    }

    /**
     * Each effect type gets its own lifecycle-bound collector, so one kind of effect does not
     * block the others.
     */
    override fun onCollectUiEffect() {
        with(viewModel.uiEffect) {
            launchInLifecycle(
                flow = filterIsObject(BluetoothSanDeviceUiEffect.CheckSystemBluetoothState)
                    .onEach {
                        // Reads the adapter's current on/off state on demand, for cases when the
                        // listener is not registered or has not fired yet.
                        viewModel.setIntent(
                            BluetoothSanDeviceIntent.SystemBluetoothState(
                                ClientManager.getClient().isBluetoothOpened
                            )
                        )
                    },
                lifecycle = lifecycle
            )
            launchInLifecycle(
                flow = filterIsInstance<BluetoothSanDeviceUiEffect.CheckScanPermissionState>()
                    .onEach {
                        viewModel.setIntent(
                            BluetoothSanDeviceIntent.ScanPermissionState(
                                if (PermissionUtils.isGranted(*it.permissions)) 0 else -1
                            )
                        )
                    },
                lifecycle = lifecycle
            )
            launchInLifecycle(
                flow = filterIsObject(BluetoothSanDeviceUiEffect.NavBluetoothSystemSetting)
                    .onEach {
                        startBluetoothSystemSettingByIntent()
                    },
                lifecycle = lifecycle
            )
            launchInLifecycle(
                flow = filterIsInstance<BluetoothSanDeviceUiEffect.RequestSanPermission>()
                    .onEach {
                        requestPermissions(it.permissions)
                    },
                lifecycle = lifecycle
            )
            launchInLifecycle(
                flow = filterIsInstance<BluetoothSanDeviceUiEffect.NavBluetoothDeviceSetWifi>()
                    .onEach {
                        // Hands the chosen device's address and UUID to the app module's Wi-Fi
                        // setup navigation.
                        TGBusiness.getAppModule()
                            .navBluetoothDeviceSetWiFi(it.address, it.deviceUuid)
                    },
                lifecycle = lifecycle
            )
        }
    }

    override fun onCollectUiState() {
        with(viewModel.uiState) {
            launchInLifecycle(
                flow = distinctUntilChanged(BluetoothSanDeviceUiState::description)
                    .onEach {
                        // A null description hides the whole block; otherwise the pair is split
                        // into its icon and its title text.
                        viewBinding.description.isVisible = it != null
                        it?.let { (iconRes, title) ->
                            viewBinding.descriptionText.setText(title)
                            viewBinding.descriptionIcon.setImageResource(iconRes)
                        }
                    },
                lifecycle = lifecycle
            )
            // Reacts when either field changes. Example: Bluetooth on and permission -1 shows the
            // background and title, hides the Bluetooth menu and shows the permission menu. With 0
            // and Bluetooth on, everything is hidden.
            launchInLifecycle(
                flow = distinctUntilChanged(
                    BluetoothSanDeviceUiState::systemBluetoothOpen,
                    BluetoothSanDeviceUiState::bluetoothScanPermissionState
                )
                    .onEach { systemBluetoothOpen, bluetoothScanPermissionState ->
                        val hintBluetoothPermissionGranted = bluetoothScanPermissionState == 0
                        viewBinding.hintBg.isVisible =
                            !(hintBluetoothPermissionGranted && systemBluetoothOpen)
                        viewBinding.hintTitle.isVisible =
                            !(hintBluetoothPermissionGranted && systemBluetoothOpen)
                        viewBinding.hintOpenBluetoothMenu.isVisible = !systemBluetoothOpen
                        viewBinding.hintOpenPermissionMenu.isVisible =
                            !hintBluetoothPermissionGranted
                    },
                lifecycle = lifecycle
            )
            launchInLifecycle(
                flow = distinctUntilChanged(BluetoothSanDeviceUiState::showSystemBluetoothDialog)
                    .onEach {
                        if (it) {
                            // An exception from show is logged and not rethrown, so this collector
                            // keeps running for later values.
                            try {
                                // Back from the settings, the state comes again while the dialog still shows.
                                if (!mStartSystemBluetoothAlertDialog.isAdded) {
                                    mStartSystemBluetoothAlertDialog.show(this@BluetoothSanDeviceActivity)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                TGLog.i("BluetoothSanDeviceActivity", "show dialog error message:" + e.message)
                            }
                        } else {
                            // A false value closes the dialog when the view model turns the flag
                            // off.
                            mStartSystemBluetoothAlertDialog.dismiss()
                        }
                    },
                lifecycle = lifecycle
            )
            launchInLifecycle(
                flow = distinctUntilChanged(BluetoothSanDeviceUiState::showScanPermissionDialog)
                    .onEach {
                        if (it) {
                            // The isAdded check keeps a repeated true value from adding the same
                            // dialog instance a second time.
                            if (!mStartBluetoothPermissionDialog.isAdded) {
                                mStartBluetoothPermissionDialog.show(this@BluetoothSanDeviceActivity)
                            }
                        } else {
                            mStartBluetoothPermissionDialog.dismiss()
                        }
                    },
                lifecycle = lifecycle
            )
            launchInLifecycle(
                flow = distinctUntilChanged(BluetoothSanDeviceUiState::deviceList)
                    .onEach {
                        // The list is submitted only when the deviceList value actually changes.
                        bluetoothDeviceListAdapter.submitList(it)
                    },
                lifecycle = lifecycle
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 获取Intent中的过滤UUID
        val filterUuid = intent.getStringExtra(EXTRA_FILTER_UUID)
        // An empty string is treated like no extra, matching what start does.
        if (!filterUuid.isNullOrEmpty()) {
            TGLog.i("BluetoothSanDeviceActivity", "设置过滤UUID: $filterUuid")
            // Sent before the views are set up, so the filter reaches the view model before any
            // user interaction.
            viewModel.setIntent(BluetoothSanDeviceIntent.SetFilterUUID(filterUuid))
        }

        setupBottomMenu()
        setupHeader()
        setupRv()
    }

    /**
     * These buttons only report the click. Any follow-up, such as opening settings or asking for
     * permission, comes back as a ui effect.
     */
    private fun setupBottomMenu() {
        viewBinding.hintOpenBluetoothMenuText.setOnClickListener {
            viewModel.setIntent(BluetoothSanDeviceIntent.OpenBluetoothClick)
        }

        viewBinding.hintOpenPermissionMenuText.setOnClickListener {
            viewModel.setIntent(BluetoothSanDeviceIntent.OpenPermissionClick)
        }
    }

    private fun setupHeader() {
        "#DDEDFE".getParseColor().apply {
            setStatusBarColor(this)
            titleBar.setBackgroundColor(this)
        }
        titleBar.setTitle(getResStr(R.string.bluetooth_list_title))
    }

    private fun setupRv() {
        viewBinding.bluetoothDeviceList.apply {
            // Puts a 10dp colored divider between device rows.
            addItemDecoration(
                DividerItemColorDecoration(
                    this@BluetoothSanDeviceActivity,
                    size = 10.getDp()
                )
            )
            adapter = bluetoothDeviceListAdapter
        }
    }

    /**
     * Goes through the registered launcher rather than startActivity; the empty result callback
     * means the return is handled only by onResume.
     */
    private fun startBluetoothSystemSettingByIntent() {
        val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
        bluetoothSettingsLauncher.launch(intent)
    }

}
