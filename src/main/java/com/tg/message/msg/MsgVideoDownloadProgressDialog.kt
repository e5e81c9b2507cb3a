/*
 * Dialog whose content is the dialog_video_download_progress layout, set in onCreate after
 * AppDialog's own setup; callers may omit the theme, which defaults to 0.
 */
package com.tg.message.msg

import android.content.Context
import android.os.Bundle
import androidx.annotation.StyleRes
import com.ixdevex.icam.core.widget.dialog.AppDialog
import com.tg.message.R

open class MsgVideoDownloadProgressDialog @JvmOverloads constructor(
    context: Context,
    @StyleRes theme: Int = 0
) : AppDialog(context, theme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_video_download_progress)
    }
}
