/*
 * Shows a full-screen web page chosen by the caller and reports the user's choice back as an
 * activity result. launch starts the screen for a result and passes the page URL in the
 * "param_asset" extra. onCreate reads that extra, loads it into the WebView and wires the agree
 * and reject buttons, which set RESULT_OK or RESULT_CANCELED and finish. The back key is consumed,
 * so one of the two buttons is the way out. isSimplifiedChineseEnvironment lets callers pick which
 * language's page to pass.
 */
package com.brirolin.core.trouble.shooting.permission

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.LocaleList
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.brirolin.core.trouble.shooting.R
import java.util.Locale

class PermissionRequireActivity : AppCompatActivity() {
    /**
     * URL read from the launch intent; stays empty when the extra is absent.
     */
    private var assetUrl: String = ""

    companion object {
        /**
         * True only when the first default locale has the simplified Chinese language and the
         * country "CN"; for example zh-TW gives false. LocaleList.getDefault needs API 24.
         */
        fun isSimplifiedChineseEnvironment(): Boolean {
            val locale = LocaleList.getDefault()[0]
            return locale.language == Locale.SIMPLIFIED_CHINESE.language &&
                    locale.country == "CN"
        }

        /**
         * The caller gets the outcome in its onActivityResult under the same requestCode:
         * RESULT_OK means agreed and RESULT_CANCELED means rejected.
         */
        fun launch(activity: Activity, assets: String, requestCode: Int) {
            val intent = Intent(
                activity,
                PermissionRequireActivity::class.java
            )
            intent.putExtra("param_asset", assets)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debugging_qr_code_permission)
        if (null != supportActionBar) {
            supportActionBar!!.hide()
        }
        // 状态栏材料化
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // 网页加载
        assetUrl = intent?.getStringExtra("param_asset") ?: ""
        val webView = findViewById<WebView>(R.id.webview)
        // A launch without the extra loads an empty URL.
        webView.loadUrl(assetUrl)

        // 注册按钮点击
        findViewById<View>(R.id.agree)
            .setOnClickListener {
                onAgreeClicked(it)
            }

        findViewById<View>(R.id.reject)
            .setOnClickListener {
                onRejectClicked(it)
            }
    }

    /**
     * Consuming back stops it from closing the page, so a result comes only from the buttons;
     * other keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // 禁止默认处理
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun onAgreeClicked(v: View) {
        setResult(RESULT_OK)
        finish()
    }

    private fun onRejectClicked(v: View) {
        setResult(RESULT_CANCELED)
        finish()
    }
}
