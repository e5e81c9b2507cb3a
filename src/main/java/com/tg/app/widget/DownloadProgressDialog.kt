/*
 * An open AppDialog subclass whose only addition is inflating the download progress layout when it
 * is created. Subclasses can build on this.
 */
package com.tg.app.widget

import android.content.Context
import android.os.Bundle
import androidx.annotation.StyleRes
import com.ixdevex.icam.core.widget.dialog.AppDialog
import com.tg.app.R

open class DownloadProgressDialog @JvmOverloads constructor(
    context: Context,
    @StyleRes themeResId: Int = 0
) : AppDialog(context, themeResId) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_download_progress)
    }
}
