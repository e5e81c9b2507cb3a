package com.brirolin.feature.video.call.query

import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.brirolin.feature.device.query.DeviceQuery
import com.brirolin.feature.video.call.dispatch.VideoChatRequestDistribution
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.business.VideoChatContainer
import com.tg.data.bean.DeviceItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * 可视对讲呼叫的中转页: 按 UUID 查询设备, 再打开 [VideoChatRequestDistribution] 解析出的呼叫界面
 */
class VideoChatQueryActivity : AppCompatActivity(), VideoChatContainer {

    companion object {
        const val TAG = "_VideoChat_QueryActivity_"
    }

    private var queryDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(ProgressBar(this))
        val uuid = intent.getStringExtra(VideoChatRequestDistribution.PARAM_DEVICE_UUID)
        TGLog.i(TAG, "[onCreate] uuid = $uuid")
        if (uuid.isNullOrEmpty()) {
            finish()
            return
        }
        queryDisposable = DeviceQuery.querySingleFull(uuid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val device = response.content
                if (device != null) {
                    openVideoChat(device)
                } else {
                    TGLog.i(TAG, "[query] no device for $uuid: ${response.errorMsg}")
                }
                finish()
            }, {
                TGLog.i(TAG, "[query] failed: $it")
                finish()
            })
    }

    private fun openVideoChat(device: DeviceItem) {
        val chat = Intent(this, VideoChatRequestDistribution.resolveVideoChatDestination(device))
        chat.putExtra(VideoChatRequestDistribution.PARAM_DEVICE_ITEM, device)
        chat.putExtra(VideoChatRequestDistribution.PARAM_DEVICE_ITEM_TUMBLE,
            intent.getBooleanExtra(VideoChatRequestDistribution.PARAM_DEVICE_ITEM_TUMBLE, false))
        chat.putExtra(VideoChatRequestDistribution.PARAM_CALL_TRIGGER_MOMENT,
            intent.getLongExtra(VideoChatRequestDistribution.PARAM_CALL_TRIGGER_MOMENT, System.currentTimeMillis() / 1000))
        chat.putExtra(VideoChatRequestDistribution.PARAM_PUSH_EVENT_BEAN,
            intent.getStringExtra(VideoChatRequestDistribution.PARAM_PUSH_EVENT_BEAN) ?: "")
        startActivity(chat)
    }

    override fun onDestroy() {
        super.onDestroy()
        queryDisposable?.dispose()
    }
}
