package com.ixdevex.icam.feat.device_manage.add.blue

import com.ixdevex.icam.core.widget.dialog.BottomAlertDialog
import com.ixdevex.icam.core.widget.dialog.OnDialogClickListener

/** "Open" on the dialog asking to turn Bluetooth on: goes to the system's Bluetooth setting. */
internal class SystemDialogOpenListener(private val activity: BluetoothSanDeviceActivity) : OnDialogClickListener {
    override fun onClick(spaceBottomAlertDialog: BottomAlertDialog) {
        spaceBottomAlertDialog.dismiss()
        activity.viewModel.setIntent(BluetoothSanDeviceIntent.LaunchSystemBluetoothClick)
    }
}

/** "Open" on the dialog asking for the scan permission: asks Android for it. */
internal class PermissionDialogOpenListener(private val activity: BluetoothSanDeviceActivity) : OnDialogClickListener {
    override fun onClick(spaceBottomAlertDialog: BottomAlertDialog) {
        spaceBottomAlertDialog.dismiss()
        activity.viewModel.setIntent(BluetoothSanDeviceIntent.LaunchScanPermissionClick)
    }
}

/** "Cancel" closes the dialog; its dismissal reaches the view model through the dialog's own hook. */
internal class SystemDialogCancelListener : OnDialogClickListener {
    override fun onClick(spaceBottomAlertDialog: BottomAlertDialog) {
        spaceBottomAlertDialog.dismiss()
    }
}

internal class PermissionDialogCancelListener : OnDialogClickListener {
    override fun onClick(spaceBottomAlertDialog: BottomAlertDialog) {
        spaceBottomAlertDialog.dismiss()
    }
}
