/*
 * Wraps a one-tap phone-number login SDK (GYManager) for the login screens. initSdk configures the
 * SDK and, only after it reports success, runs a pre-login whose uid and phone number are stored
 * as global objects on TGApplicationBase. getGyUID, getGyPhone and getGyToken read those values
 * back, giving an empty string when a value is absent. goToActivityAfterWX uses the stored uid
 * together with the localGy flag to choose between the pre-login screen and the ordinary
 * registration screen. openDialog and initPrivacy build the agreement dialog from the SDK's cached
 * pre-login result, with generateSpan making each agreement name clickable. verify sends the SDK
 * token and uid to the backend and reports the outcome to a LoginHelper listener.
 */
package com.tg.login.helper

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.util.Consumer
import com.g.gysdk.GYManager
import com.g.gysdk.GYResponse
import com.g.gysdk.GyCallBack
import com.g.gysdk.GyConfig
import com.g.gysdk.GyPreloginResult
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.base.toolkit.ProcessUtils
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.core.backend.service.api.CoreApiUrl
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.builtin.account.third.ThirdAccount
import com.brirolin.core.builtin.account.third.ThirdAccount.VerifyResp
import com.brirolin.core.data.structure.Resp
import com.tg.appcommon.android.TGAlertDialog
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.login.R
import com.tg.login.activity.LockBellSetPasswordActivity
import com.tg.login.activity.MyELoginActivityPreLoginActivity
import com.tg.login.activity.RegisterActivity
import com.tg.login.activity.SetPasswordActivity
import com.tg.loginex.helper.LoginHelper
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object GYHelper {

    const val TAG = "GYHelper"

    /**
     * Key under which the pre-login phone number is stored among TGApplicationBase's global
     * objects; goToPasswordActivity also uses the same string as the name of a boolean intent
     * extra.
     */
    const val GY_PHONE = "gy_phone"

    /**
     * Key read by getGyToken; no code in this object stores a value under it.
     */
    const val GY_TOKEN = "gy_token"

    /**
     * Key for the uid cached by the pre-login in initSdkImpl; goToActivityAfterWX tests it for
     * emptiness.
     */
    const val GY_UID = "GY_UID"

    /**
     * Flag that effectiveGy reports; the custom setter logs every change. This object only reads
     * it and never assigns it.
     */
    var localGy: Boolean = false
        @JvmStatic
        set(value) {
            field = value
            TGLog.i(TAG, "localGy set to $value")
        }

    /**
     * Preference key that verify reads into openAPI.
     */
    const val SP_GY_ENABLE = "com.tg.app.SPGY_ENABLE"

    /**
     * 是否使用了一键登录
     */
    @JvmStatic
    fun effectiveGy():Boolean{
        return localGy
    }


    /**
     * Wraps the whole of name in one ClickableSpan. url acts as a selector: "1" opens the user
     * agreement and "0" the privacy policy through the login module, compared ignoring case. Any
     * other value is opened as a web page titled with name. The return type is nullable, but the
     * method always returns a span.
     */
    @JvmStatic
    fun generateSpan(context: Context, name: String, url: String): SpannableString? {
        val spannableString = SpannableString(name)
        spannableString.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                try {
                    // Applies a fixed link colour with no underline each time the span is drawn.
                    ds.color = -0xc68c01
                    ds.isUnderlineText = false
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

            override fun onClick(widget: View) {
                TGLog.i(TAG, "点击了隐私协议：$name  $url")
                val loginModule = TGBusiness.getLoginModule()
                if (StringUtils.equalsIgnoreCase(url, "1")) {
                    //用户协议
                    loginModule.getAgreementForWebView(context, 1)
                } else if (StringUtils.equalsIgnoreCase(url, "0")) {
                    //隐私政策
                    loginModule.getAgreementForWebView(context, 0)
                } else {
                    loginModule.startWebViewActivity(context, url, name)
                }
            }
        }, 0, name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    @JvmStatic
    fun getGyPhone(): String? {
        // Any non-String value, including a missing one, yields an empty string, so callers test
        // the result with StringUtils.isEmpty rather than against null.
        val value = TGApplicationBase.getInstance().getGlobalObject(GY_PHONE)
        if (value is String) {
            return value
        }
        return ""
    }

    @JvmStatic
    fun getGyToken(): String? {
        val value = TGApplicationBase.getInstance().getGlobalObject(GY_TOKEN)
        return if (value is String) {
            value as String?
        } else ""
    }

    @JvmStatic
    fun getGyUID(): String? {
        val value = TGApplicationBase.getInstance().getGlobalObject(GY_UID)
        return if (value is String) {
            value as String?
        } else ""
    }

    @JvmStatic
    fun goToActivityAfterWX(activity: Activity, channelId: String) {
        // Both conditions are needed: a uid exists only after initSdk's pre-login has succeeded,
        // and effectiveGy reflects localGy. If either fails, the flow falls back to
        // RegisterActivity, carrying the same bind_phone start type and the channel id as
        // start_bind_info.
        if (!StringUtils.isEmpty(getGyUID()) && effectiveGy()) {
            //如果gy有值以及使用了gy，则跳我E登录页登录
            MyELoginActivityPreLoginActivity.launch(activity, "bind_phone", channelId)
        } else {
            val intent = Intent()
            //如果未拿到GY则按正常流程进入绑定手机号界面
            intent.setClass(activity, RegisterActivity::class.java)
            TGLog.d(TAG, "channelId =$channelId")
            intent.putExtra("start_type", "bind_phone")
            intent.putExtra("start_bind_info", channelId)
            activity.startActivity(intent)
        }
    }

    @JvmStatic
    fun goToLockBellSetPasswordActivity(
        activity: Activity,
        account: String,
        verifyCode: String,
        startType: String,
        lockBellIntent: Intent
    ) {
        // Forwards the lock-bell flow's extras from lockBellIntent: the device item, the previous
        // password, the bind info, and isModifyPassword, which defaults to 0. The account and
        // verification code from the arguments are added alongside them.
        val gotoIntent = Intent(activity, LockBellSetPasswordActivity::class.java)
        gotoIntent.putExtra("account", account)
        gotoIntent.putExtra("code", verifyCode)
        gotoIntent.putExtra(
            "ext_device_info",
            lockBellIntent.getParcelableExtra("ext_device_info") as DeviceItem?
        )
        gotoIntent.putExtra("start_type", startType)
        gotoIntent.putExtra("pre_user_password", lockBellIntent.getStringExtra("pre_user_password"))
        gotoIntent.putExtra(
            "start_bind_info",
            lockBellIntent.getStringExtra("start_bind_info")
        )
        gotoIntent.putExtra(
            "isModifyPassword",
            lockBellIntent.getIntExtra("isModifyPassword", 0)
        )
        activity.startActivity(gotoIntent)

    }

    @JvmStatic
    fun goToPasswordActivity(
        activity: Activity,
        account: String,
        verifyCode: String,
        existUser: Boolean,
        startType: String,
        startBindInfo: String?
    ) {
        val gotoIntent = Intent(activity, SetPasswordActivity::class.java)
        gotoIntent.putExtra("account", account)
        gotoIntent.putExtra("code", verifyCode)
        // Marks this entry as not coming from one-tap login.
        gotoIntent.putExtra("gy_phone", false)
        gotoIntent.putExtra("existUser", existUser)
        // isForget is true only for forget_password and modify_password; a start type of
        // bind_phone, for example, gives false.
        gotoIntent.putExtra(
            "isForget",
            "forget_password" == startType || "modify_password" == startType
        )
        // start_bind_info is only added when it is non-empty, so the target screen finds it absent
        // rather than blank.
        if (!StringUtils.isEmpty(startBindInfo)) {
            gotoIntent.putExtra("start_bind_info", startBindInfo)
        }
        gotoIntent.putExtra("start_type", startType)
        // This path always sends 0, while the lock-bell path forwards the caller's value.
        gotoIntent.putExtra("isModifyPassword", 0)
        activity.startActivity(gotoIntent)
    }

    @JvmStatic
    fun initPrivacy(
        context: Context,
        textView: TextView,
        preLoginResult: GyPreloginResult
    ) {
        // LinkMovementMethod is required for the ClickableSpans to receive taps. The text is
        // cleared first so that repeated calls do not stack the sentence twice.
        textView.setLineSpacing(8f, 1f)
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = ""
        textView.append("我已阅读并同意")
        // The first link's name and url come from the SDK's pre-login result. That url passes
        // through generateSpan, so any value other than "0" or "1" opens as a web page.
        val privacyName = preLoginResult.privacyName
        val privacyUrl = preLoginResult.privacyUrl
        textView.append(generateSpan(context, privacyName, privacyUrl))
        //添加和
        textView.append("和")
        textView.append(generateSpan(context, "用户协议", "1"))
        textView.append("和")
        textView.append(generateSpan(context, "隐私政策", "0"))
        textView.append("并使\u2f64用本机号码登录")
    }

    /**
     * 主要是GY的两个方法：
     * 初始化+预登录
     */
    @JvmStatic
    fun initSdk(application: Application) {
        // In the main process, init runs directly on the calling thread; in any other process it
        // is posted to the UI thread instead.
        val mainProcess = ProcessUtils.isMainProcess(application)
        TGLog.i(TAG, "GYHelper initSdk isMainProcess: $mainProcess")
        if (mainProcess) {
            initSdkImpl(application)
        } else {
            TGThreadPool.executeOnUiThread {
                TGLog.i(TAG, "GYHelper initSdk start")
                initSdkImpl(application)
            }
        }
    }

    @JvmStatic
    fun initSdkImpl(application: Application) {
        TGLog.i(TAG, "GYHelper initSdk effectiveGy: true")
        //获取渠道号
        var channel = ""
        // The channel is the last dot-separated segment of the package name; for example,
        // com.example.app gives "app". An empty package name leaves the channel empty.
        val packageName = TGApplicationBase.getApplicationContext().packageName
        if (!StringUtils.isEmpty(packageName)) {
            val split = packageName.split(".")
            if (split.isNotEmpty()) {
                channel = split.last()
            }
        }
        // Init and pre-login are chained: ePreLogin, called with the argument 8000, starts only
        // from the init success callback. A failed init therefore leaves no uid and no phone
        // stored.
        GYManager.getInstance().init(
            GyConfig.with(application.applicationContext)
                .preLoginUseCache(true)
                .debug(false)
                .eLoginDebug(false)
                .channel(channel)
                .callBack(object : GyCallBack {
                    override fun onFailed(response: GYResponse) {
                        TGLog.i(TAG, "init onFailed response:$response")
                    }

                    override fun onSuccess(response: GYResponse) {
                        TGLog.i(TAG, "init onSuccess response:$response")
                        GYManager.getInstance().ePreLogin(8000, object : GyCallBack {
                            override fun onFailed(response: GYResponse) {
                                TGLog.i(TAG, "初始化时 提前预登录失败 prelogin:$response")
                            }

                            override fun onSuccess(response: GYResponse) {
                                TGLog.i(TAG, "初始化时 提前预登录成功 prelogin:$response")
                                //获取成功后 将提前预登录的 uid 和 手机号 缓存至内存 方便调取
                                val msg = response.msg
                                // Nothing is cached when msg is empty. The uid is stored before
                                // msg is parsed, so it is kept even when msg is not valid JSON or
                                // has no number field. In those cases getString throws, the error
                                // is only logged, and GY_PHONE is left unchanged.
                                if (!StringUtils.isEmpty(msg)) {
                                    val gyuid = response.gyuid
                                    if (!StringUtils.isEmpty(gyuid)) {
                                        TGApplicationBase.getInstance()
                                            .putGlobalObject(GY_UID, gyuid)
                                    }
                                    TGLog.i(TAG, "init onSuccess gyuid: $gyuid")
                                    TGLog.i(
                                        TAG,
                                        "init onSuccess response msg is empty, using default msg: $msg"
                                    )
                                    try {
                                        val jsonObject = JSONObject(msg)
                                        val number = jsonObject.getString("number")
                                        TGLog.i(
                                            TAG,
                                            "init onSuccess response msg phone: $number"
                                        )
                                        if (!StringUtils.isEmpty(number)) {
                                            TGApplicationBase.getInstance()
                                                .putGlobalObject(GY_PHONE, number)
                                        }
                                    } catch (e: Exception) {
                                        TGLog.i(
                                            TAG,
                                            "init onSuccess response msg parse error: ${e.message}"
                                        )
                                    }
                                }
                            }

                        })
                    }

                })
                .build()
        )
    }

    //用户协议及隐私保护弹窗
    @JvmStatic
    fun openDialog(
        context: Context?,
        btnText: String,
        negativeBtnListener: View.OnClickListener
    ): TGAlertDialog? {
        TGLog.i(TAG, "openDialog context: $context")
        // When context is null, nothing is shown and the method returns null.
        if (context != null) {
            // The refusal label goes on the positive button with no listener. The caller's text
            // and listener go on the negative button.
            val view = TGAlertDialog(context)
                .builder(R.layout.dialog_custom_gy, false, 0.90f, 0.90f)
                .setCancelable(false)
                .setTitle("用户协议及隐私保护")
                .showMessage()
                .setPositiveButton("不同意", null)
                .setNegativeButton(btnText, negativeBtnListener)

            val tvNoticeView = (view.messageTextView)

            // The first agreement link's name and url come from the SDK's cached pre-login result.
            val preLoginResult = GYManager.getInstance().getPreLoginResult()

            initPrivacy(context, tvNoticeView, preLoginResult)
            view.show()
            return view
        }
        return null
    }

    /**
     * GY验证
     */
    @JvmStatic
    fun verify(
        idToken: String?,
        gyUID: String?,
        scene: String?,
        bindToken: String?,
        loginListener: LoginHelper.LoginListener<VerifyResp?>
    ) {
        // openAPI is only written to the log; it does not affect which request is sent.
        val openAPI: Boolean =
            PreferenceUtil.getBoolean(TGApplicationBase.getApplication(), SP_GY_ENABLE)
        val maskedToken = if (StringUtils.isEmpty(idToken)) idToken else "***"
        TGLog.i(
            TAG,
            "gy token = $maskedToken, gyUID = $gyUID, scene = $scene,  bindToken = $bindToken openAPI = $openAPI"
        )
        // idToken, gyUID and scene must all be non-empty. Otherwise no request is sent and
        // loginListener receives no callback.
        if (!StringUtils.isEmpty(idToken) && !StringUtils.isEmpty(gyUID) && !StringUtils.isEmpty(
                scene
            )
        ) {
            val vBindToken = bindToken ?: ""
            // The scene BIND, compared case-sensitively, goes to the app backend's quick-phone
            // endpoint through IHomeInterface. Any other scene goes through ThirdAccount.GY, which
            // receives vBindToken, an empty string when bindToken is null.
            if (StringUtils.equals(scene, "BIND")) {
                IHomeInterface.verify(
                    idToken!!, gyUID!!, scene!!, bindToken!!
                ) { resp: Resp<VerifyResp?> ->
                    if (resp.success) {
                        val data: VerifyResp = resp.data ?: return@verify
                        TGLog.i(TAG, "一键认证成功：$data")
                        loginListener.onSuccess(data)
                    } else {
                        // A missing error code is reported as -1 together with the response
                        // message.
                        loginListener.onError(resp.code ?: -1, resp.message)
                    }
                }
            } else ThirdAccount.GY.verify(
                idToken!!,
                gyUID!!,
                scene!!,
                vBindToken
            ) { resp: Resp<VerifyResp?> ->
                if (resp.success) {
                    val data: VerifyResp = resp.data ?: return@verify
                    TGLog.i(TAG, "一键认证成功：$data")
                    loginListener.onSuccess(data)
                } else {
                    loginListener.onError(resp.code ?: -1, resp.message)
                }
            }
        }
    }

    /**
     * Direct backend call used by verify for the BIND scene.
     */
    internal object IHomeInterface {
        @JvmStatic
        private fun getMap(
            phoneToken: String?,
            uid: String?,
            scene: String? = "",
            bindChannelId: String? = ""
        ): Map<String, String?> {
            val map: MutableMap<String, String?> = HashMap()
            map["phone_token"] = phoneToken
            map["uid"] = uid
            map["channel"] = "gy"
            if (!StringUtils.isEmpty(scene)) {
                map["scene"] = scene
            }
            if (!StringUtils.isEmpty(bindChannelId)) {
                map["bind_channel_id"] = bindChannelId
            }
            map["bind_channel"] = "wechat"
            return map
        }

        @JvmStatic
        fun verify(
            idToken: String,
            gyUid: String,
            scene: String,
            bindToken: String,
            consumer: Consumer<Resp<VerifyResp?>>
        ) {
            Http.build()
                .host(CoreApiUrl.TG_HOST)
                .path("/app/user/captcha/send/phone/quick")
                .params(getMap(idToken, gyUid, scene, bindToken))
                .post { response: HttpResponse ->
                    if (response.isSuccess) {
                        val resp = response.parse(VerifyResp::class.java)
                        if (resp == null) {
                            consumer.accept(Resp.error(-1, "error while parse"))
                        } else {
                            consumer.accept(Resp.success(resp))
                        }
                    } else {
                        consumer.accept(
                            Resp.error(
                                if (response.code != null) response.code!! else -1,
                                if (response.message != null) response.message else ""
                            )
                        )
                    }
                }
        }
    }
}
