/*
 * Dialog that shows the download progress tips layout, built on AppDialog with an optional theme.
 */
package com.ixdevex.icam.feat.device.homepage.highlight.view

import android.content.Context
import android.os.Bundle
import androidx.annotation.StyleRes
import com.ixdevex.icam.core.widget.dialog.AppDialog
import com.ixdevex.icam.feat.device.R

open class DownloadTipsDialog @JvmOverloads constructor(
    context: Context,
    @StyleRes themeResId: Int = 0
): AppDialog(context, themeResId) {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_download_progress_tips)
    }

}
