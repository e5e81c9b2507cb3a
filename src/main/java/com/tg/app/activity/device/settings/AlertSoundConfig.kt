/*
 * Exposes one boolean setting stored by a keyed delegate, initially true.
 */
package com.tg.app.activity.device.settings

import com.ixdevex.icam.core.common.mmkv.MMKVDelegates

class AlertSoundConfig {

    var alertSoundOpenNeedDialog by MMKVDelegates("open_alert_sound_need_dialog", true)

}
