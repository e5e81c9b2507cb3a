/*
 * Shows the debugging QR code once the user has agreed to a consent page. onCreate shows a spinner
 * that cannot be cancelled, then checks a stored preference flag. If the flag is set, generation
 * starts after a one-second delay; otherwise PermissionRequireActivity is launched with request
 * code 1001. onActivityResult saves the flag on agreement and starts generation, or finishes on
 * refusal. Generation runs DebuggingQrcode.create on TGThreadPool and posts the Resp back to the
 * main thread through qrCodeIv, where the spinner is dismissed and either the bitmap or an error
 * toast is shown.
 */
package com.brirolin.core.trouble.shooting.qrcode

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.trouble.shooting.R
import com.brirolin.core.trouble.shooting.permission.PermissionRequireActivity

class DebuggingQrcodeDisplayActivity : AppCompatActivity() {
    /**
     * Set in onCreate before any generation path runs; also serves as the handle for posting work
     * to the main thread.
     */
    private lateinit var qrCodeIv: ImageView
    /**
     * Created in each onCreate and dismissed when a result arrives or consent is refused.
     */
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debugging_qr_code_show)
        if (null != supportActionBar) {
            supportActionBar!!.hide()
        }
        qrCodeIv = findViewById(R.id.qr_code_iv)
        val closeBtn = findViewById<View>(R.id.close)
        closeBtn
            .setOnClickListener {
                onCloseClicked(it)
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

        // Drops any dialog this instance already holds before a new one replaces it.
        progressDialog?.dismiss()

        progressDialog = ProgressDialog(this)
        progressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog?.setMessage("正在生成，请稍候...")
        progressDialog?.isIndeterminate = true
        // Because it cannot be cancelled, the spinner stays until showQrCodeResult or a refusal
        // dismisses it.
        progressDialog?.setCancelable(false)
        progressDialog?.show()


        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // This key must match the one written in onActivityResult, or consent is asked on every
        // visit.
        val has = sharedPreferences.getBoolean("assistant_debugging-qrcode-permission", false)

        // With consent stored, the task waits 1000 ms on the view's handler before queuing the
        // worker. Without consent, simplified Chinese locales get the Chinese page and every other
        // locale gets the -en page.
        if (has) {
            // 已经授权，直接开始生成
            qrCodeIv.postDelayed(
                {
                    startGeneration()
                },
                1000
            )
        } else {
            // 进入授权界面
            PermissionRequireActivity.launch(
                this, if (PermissionRequireActivity.isSimplifiedChineseEnvironment())
                    "file:///android_asset/assistant_debugging_qrcode_permission.html"
                else
                    "file:///android_asset/assistant_debugging_qrcode_permission-en.html",
                1001
            )
        }
    }

    /**
     * Back is consumed and a toast points the user to the bottom button instead.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Toast.makeText(this, "点击页面下方按钮以退出", Toast.LENGTH_LONG).show()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun onCloseClicked(v: View) {
        finish()
    }

    /**
     * Request code 1001 matches the launch in onCreate. A resultCode of 0 equals RESULT_CANCELED,
     * so a rejection takes the first branch, which dismisses the spinner and finishes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (1001 == requestCode && 0 == resultCode) {
            // 权限取消
            progressDialog?.dismiss()
            finish()
        } else if (1001 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // 同意了隐私声明页面，开始生成
                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
                val editor = sharedPreferences.edit()
                editor.putBoolean("assistant_debugging-qrcode-permission", true)
                // commit writes synchronously, so the flag is saved before generation starts and
                // later visits skip the consent page.
                editor.commit()
                startGeneration()
            } else {
                // 取消页面
                finish()
            }
        }
    }

    private fun startGeneration() {
        generateQrCodeInBackground()
    }

    /**
     * Runs on the main thread. On failure the toast shows the Resp code and message, for example
     * code -1 with the missing-init text from DebuggingQrcode.
     */
    private fun showQrCodeResult(resp: Resp<Bitmap>) {
        progressDialog?.dismiss()
        if (resp.success) {
            val bitmap = resp.data
            qrCodeIv.setImageBitmap(bitmap)
        } else {
            val errorMessage = "失败：" + resp.code + ", " + resp.message
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
        }
    }


    private fun generateQrCodeInBackground() {

        // Keeps encryption and bitmap rendering off the main thread, since DebuggingQrcode.create
        // calls the consumer on whatever thread it runs on.
        TGThreadPool.execute {
            requestQrCode()
        }
    }

    private fun requestQrCode() {
        DebuggingQrcode.create(
            Consumer { resp -> postQrCodeResult(resp) }
        )
    }

    private fun postQrCodeResult(resp: Resp<Bitmap>) {
        // Posting through the view moves the result back to the main thread, which
        // showQrCodeResult needs to update the ImageView and the dialog.
        qrCodeIv.post {
            showQrCodeResult(resp)
        }
    }
}
