/*
 * Sets up the app's SDK stack when the application starts, then handles a few cross-cutting events
 * afterwards. initApp must run first. It initialises the application base, reads the API
 * environment through currentEnv and passes it to appConfigurations, which builds and starts the
 * core; it then registers platform implementations, restores a saved session and installs global
 * error handlers. The user token is kept in three places: the HTTP configuration header, the
 * global object "TGApp_token" and the "pre_token" preference. checkToken writes all three, initApp
 * restores the first two from the preference, and the verification-failure handler blanks the
 * first two. Persistent-connection messages observed through addDoorBellMessage pass through
 * handleMessage, which turns them into broadcasts limited to this app's package.
 */
package com.tg.app;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import app.config.ServerUrlConfig;

import com.inuker.bluetooth.library.BluetoothContext;
import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.ability.VideoCapabilityCore;
import com.brirolin.core.access.token.Authentication;
import com.brirolin.core.backend.service.ep.Env;
import com.brirolin.core.backend.service.ep.Environment;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.core.backend.service.interceptor.HttpLoggingInterceptor;
import com.brirolin.core.initialization.Configurations;
import com.brirolin.core.initialization.TGCore;
import com.brirolin.core.message.distribution.Message;
import com.brirolin.core.message.distribution.PersistentConnectionMessage;
import com.brirolin.core.trouble.shooting.logging.UploadFrequentlyControl;
import com.brirolin.module.core.wifi.scan.AccessPointScanImpl;
import com.brirolin.module.core.wifi.scan.ApScanConfiguration;
import com.brirolin.module.core.wifi.scan.DeviceAccessPointNameStitching;
import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.brirolin.module.qrcode.scan.QrCodeBitmap;
import com.brirolin.module.qrcode.scan.QrCodeBitmapImpl;
import com.brirolin.module.qrcode.scan.QrCodeRecognitionFactoryImpl;
import com.brirolin.module.qrcode.scan.QrCodeRecognitionHub;
import com.brirolin.module.socket.SocketIoManager;
import com.brirolin.module.socket2.SocketForegroundConfig;
import com.tg.app.activity.device.doorlock.LockBellProductManager;
import com.tg.app.helper.ModuleImpl;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.sdk.DeviceFacadeHub;
import com.tg.app.util.CropVideoCapability;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.DensityUtils;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGResources;
import com.tg.appcommon.app.AppLifecycleCallbacks;
import com.tg.appcommon.helper.LogoutDialogHelper;
import com.tg.appcommon.helper.ManualLogoutHelper;
import com.tg.appcommon.helper.PrivacyConsentHelper;
import com.tg.appcommon.router.TGModuleRouter;
import com.tg.appcommon.util.GoogleUtils;
import com.tg.data.http.entity.ThingModelBean;
import com.tg.data.http.entity.UserInfo;
import com.tg.data.media.MediaDecoderConfig;
import com.tg.helper.ThinkModelHelper;
import com.tg.icam.core.feat.advert.AdDiagnosticReporter;
import com.tg.icam.core.feat.advert.TGAdvertManager;
import com.tg.loginex.helper.UserProtocolHelper;
import com.tg.message.helper.BadgeHelper;
import com.tg.network.socket.http.TGHttp;
import com.tg.push.HuaWeiPusher;
import com.tg.push.PushManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import com.tg.app.CarModuleHelper;
import com.tg.app.LampModuleHelper;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * TGSdkHelper.java
 * Брокер инициализации SDK и ее конфигурации
 */

public class TGSdkHelper {
    public static boolean sInitialized = false;    // 是否初始化
    /**
     * Held weakly, so whoever calls initApp must keep its own strong reference to the listener;
     * once it is collected, notifyThirdPartyApp silently does nothing.
     */
    public WeakReference<TGSdk.TGNotifyListener> listenerRef;    // 通知的监听
    public static final String TAG = "TGSdkHelperTAG";
  
    /**
     * Only checkToken assigns this field; initApp's local appId does not, so after initApp alone
     * it stays null and isThirdPartyApp returns false.
     */
    public String appId;   // APP ID
    public String token;   // 用户token
    public String userId;  // 用户id
    /**
     * Set to true only by a successful checkToken response and never reset in this class;
     * isInitSdk reports it.
     */
    public boolean sdkInitialized = false;


    public static final String SP_POPUP_ENABLE = "com.tg.app.SP_POPUP_ENABLE";   // 弹窗
    public static final String SP_PRE_AD_ENABLE_chapin = "com.tg.app.SP_PRE_AD_ENABLE_chapin";   // 插屏广告
    /**
     * Preference key for debug logging: initApp feeds it to TGLog, and appConfigurations reads it
     * with a default of false to switch the core's debug mode.
     */
    public static final String SP_PRE_LOG_ENABLE = "com.tg.app.SP_PRE_LOG_ENABLE";   // 日志
    /**
     * Holds the name of an Env constant; currentEnv falls back to PRODUCT when the stored value is
     * empty or matches no constant.
     */
    public static final String SP_PRE_CHOSE_API_ENV = "com.tg.app.SP_PRE_CHOSE_API_ENV";   // 环境变量

    /**
     * Invoked on each activity start once initApp has attached it to the lifecycle callbacks; a
     * pending mandatory logout dialog is shown again on whichever activity comes up, whatever
     * isBackground is.
     */
    public final AppLifecycleCallbacks.ActivityStartListener activityStartListener = (activity, isBackground) -> {
        if (LogoutDialogHelper.getInstance().isMustDialog()) {
            LogoutDialogHelper.getInstance().showLogoutDialog(LogoutDialogHelper.getInstance().getDiaLogParam());
        }
    };


    /**
     * 第三方判断token
     */
    @Deprecated
    public void checkToken(String appId, String token, String userId,
                           final TGSdk.InitSdkListener initListener) {
        this.appId = appId;
        this.token = token;
        // The header and global token are set before the request is sent, and the error callbacks
        // do not undo them, so a rejected token stays configured until something else replaces it.
        HttpConfigurations.getInstance().setUserToken(this.token);  // 设置http的header中的token

        TGApplicationBase.getInstance().putGlobalObject("TGApp_token", this.token);
        this.userId = userId;
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", appId);
        params.put("token", token);
        // The request runs on the IO scheduler and results are delivered on the main thread, so
        // the field writes and listener calls below happen on the main thread.
        TGHttp.getInstance().checkToken(params).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo loginBean) {
                        TGLog.d(TAG, "LoginBean = " + loginBean);
                        sdkInitialized = true;
                        // The user id from the server replaces the one passed in by the caller.
                        TGSdkHelper.this.userId = loginBean.user_id;

                        // user_id must be a decimal integer string; otherwise parseInt throws
                        // inside onSuccess before anything below is saved and before the listener
                        // is told.
                        int user_id = Integer.parseInt(loginBean.user_id);
                        HttpConfigurations.getInstance().setAppId(getAppId());
                        // The "pre_token" and "pre_user_id" preferences written here are what
                        // initApp reads on the next launch to restore the session without a new
                        // check.
                        PreferenceUtil.setString(TGApplicationBase.getApplicationContext(),
                                "third_party", getAppId());
                        PreferenceUtil.setString(TGApplicationBase.getApplicationContext(),
                                "pre_token", TGSdkHelper.this.token);
                        HttpConfigurations.getInstance().setUserToken(TGSdkHelper.this.token);

                        TGApplicationBase.getInstance().putGlobalObject("TGApp_token", TGSdkHelper.this.token);
                        PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(),
                                "pre_user_id", user_id);
                        AdDiagnosticReporter.flushPendingReports(TGApplicationBase.getApplicationContext());
                        TGLog.i(TAG, "sdk token saved");
                        // Success is reported as (true, 0, ""); the error paths pass either the
                        // server's error code or -999.
                        if (initListener != null) {
                            initListener.onResult(true, 0, "");
                        }
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        TGLog.d(TAG, "errorInfo = " + errorInfo);
                        if (initListener != null) {
                            initListener.onResult(false, errorCode, errorInfo);
                        }
                    }

                    @Override
                    public void onOtherError(String errorInfo) {
                        TGLog.d(TAG, "error" + errorInfo);
                        if (initListener != null) {
                            // -999 separates failures that carry no server error code from those
                            // reported through onResponseError.
                            initListener.onResult(false, -999, errorInfo);
                        }
                    }
                });
    }

    public String getAppId() {
        return appId;
    }

    public String getToken() {
        return token;
    }

    /**
     * 初始化代码, 在application启动的时候就会被运行
     * @param application
     * @param listener
     * @param debugMode
     */
    public void initApp(final Application application, TGSdk.TGNotifyListener listener, boolean debugMode) {
        // Must come first: later steps call TGApplicationBase.getApplication() or
        // getApplicationContext(), and appConfigurations returns early without configuring
        // anything if the application is still null.
        TGApplicationBase.init(application); // 初始化component中的application
        hookStartActivity();
        //设置开始时间
        BadgeHelper.getInstance().updateStartTime(application, System.currentTimeMillis() / 1000L);
        TGLog.setDebug(PreferenceUtil.getBoolean(TGApplicationBase.getApplication(),
                SP_PRE_LOG_ENABLE));

        /* init env */
        Env env = currentEnv(application);     // 从本地获取之前配置的环境变量

        final String appId;
        if (env == Env.TEST) {
            appId = "YOUR_TEST_APP_ID";
        } else {
            appId = "YOUR_APP_ID";
        }
        TGLog.i(TAG, "[initApp] appId = " + appId);

        // Builds and starts the core for this env; it derives the app id from the env again on its
        // own.
        appConfigurations(env);

        /* Bluetooth Setup */
        BluetoothContext.set(application);

        /* Video Capability */
        VideoCapabilityCore.registerVideoCapability(new CropVideoCapability());

        /* error，报告清除token */
        Authentication.INSTANCE.observeOnVerificationFailed(throwable -> {

            // 若当前正在手动退出登录流程中，跳过设备清理和token清除
            if (ManualLogoutHelper.isManualLogoutInProgress()) {
                TGLog.i(TAG, "[onUnauthorized] skip during manual logout");
                return;
            }

            // Reached when the core reports failed token verification outside a manual logout. It
            // drops all device facades, blanks the header and global token, reports login status
            // 2, closes the socket connection and clears the last login channel. The "pre_token"
            // preference is not touched here.
            TGLog.i(TAG, "[onUnauthorized] ");
            DeviceFacadeHub.getInstance().removeAll();
            HttpConfigurations.getInstance().setUserToken("");
            TGApplicationBase.getInstance().putGlobalObject("TGApp_token", "");
            TGApplicationBase.getInstance().onLoginStatusChange(2);
            SocketIoManager.destroyConnection(TGApplicationBase.getApplicationContext());
            PreferenceUtil.setString(TGApplicationBase.getApplicationContext(), "LAST_LOGIN_CHANNEL", "");
        });

        SocketForegroundConfig.init();

        UploadFrequentlyControl.INSTANCE.setENABLE(false);
        TGLog.i(TAG, "[initApp] setUseSoftDecoder = " + MediaDecoderConfig.getInstance().isUseSoftDecoder());

        HttpLoggingInterceptor.enableLogging = true;
        // Restores the session saved by checkToken. The user id is read only when a token exists,
        // so a first launch with no saved token starts without credentials.
        String pre_token = PreferenceUtil.getString(application, "pre_token");
        if (!TextUtils.isEmpty(pre_token)) {
            int user_id = PreferenceUtil.getInt(application, "pre_user_id");
            HttpConfigurations.getInstance().setUserId(user_id);
            HttpConfigurations.getInstance().setUserToken(pre_token);
            TGApplicationBase.getInstance().putGlobalObject("TGApp_token", pre_token);
        }
        // Reads the AI audio decoding setting, which is off when the key has never been written.
        boolean useAudioAI = PreferenceUtil.getBoolean(TGApplicationBase.getApplicationContext(), "SETTINGS_ai_sound", false);
        MediaDecoderConfig.getInstance().setUseAudioAIDecoder(useAudioAI);

        this.listenerRef = new WeakReference<>(listener);

        final boolean ffmpegAudioRecorder = true;
        MediaDecoderConfig.getInstance().setUseFFmpegRecorder(ffmpegAudioRecorder);

        PushManager.setHuaweiPushImpl(new HuaWeiPusher());
        final boolean googlePlayChannel;
        googlePlayChannel = false;
        PushManager.setGooglePlayChannel(googlePlayChannel);
        PushManager.setIntegratedWithFcm(false);
        // Each of these calls installs a concrete implementation into a static hub, so other
        // modules can use Wi-Fi scanning and QR recognition or rendering through that hub.
        WiFiScanManager.setWiFiScan(new AccessPointScanImpl());
        QrCodeRecognitionHub.register(new QrCodeRecognitionFactoryImpl());
        QrCodeBitmap.setQrCodeBitmapImpl(new QrCodeBitmapImpl());

        ApScanConfiguration.INSTANCE.configure("AICAM");

        // Normalises device access point names to one prefixed form: a name that already has the
        // prefix is kept, otherwise the prefix and an underscore are added.
        DeviceAccessPointNameStitching.INSTANCE.setTransform(new DeviceAccessPointNameStitching.Transform() {
            @NonNull
            @Override
            public String parse(@NonNull String input) {
                // Because a prefixed input comes back unchanged, applying parse twice is harmless:
                // "1234" becomes the prefix plus "_1234", and a second pass returns that same
                // string.
                if (input.startsWith("AICAM")) {
                    return input;
                }
                return "AICAM_" + input;
            }

            @NonNull
            @Override
            public String parseCar(@NonNull String input) {
                // Same rule for car devices with their own prefix. The test looks only at the
                // leading word, so an input that starts with it but has no underscore is also
                // returned as is.
                if (input.startsWith("Dashcam")) {
                    return input;
                }
                return "Dashcam_" + input;
            }
        });
        TGLog.i(TAG, "[initApp] apNamePrefix = " + ApScanConfiguration.INSTANCE.apNamePrefix());
        TGLog.i(TAG, "[initApp] apNamePrefixEndsWithUnderLine = " + ApScanConfiguration.INSTANCE.apNamePrefixEndsWithUnderLine());

        TGModuleRouter.getInstance().register(ModuleImpl.sImpl);
        CarModuleHelper.register();
        LampModuleHelper.register();

        // Registers the shared lifecycle callbacks and then gives them the start listener, which
        // makes activityStartListener fire for activities started after this point.
        application.registerActivityLifecycleCallbacks(TGApplicationBase.getAppLifecycleCallbacks());
        TGApplicationBase.getAppLifecycleCallbacks().setActivityStartListener(activityStartListener);

        DensityUtils.setDensity(application);

        // Load the OAID security library only outside the Google channel and after privacy consent
        if (!GoogleUtils.isGoogleChannel() &&
                PrivacyConsentHelper.isPrivacyAgreed(application)) {
            System.loadLibrary("msaoaidsec");
        }

        boolean isAgree = UserProtocolHelper.isAgreeProtocol(application);

        // Looper.prepare gives this worker thread a message queue, so code inside
        // ObjectBoxUtil.init can post to it. Looper.loop then blocks, keeping the thread alive for
        // as long as its looper is not quit.
        Thread initThread = new Thread(() -> {
            Looper.prepare();
            ObjectBoxUtil.init(application);
            Looper.loop();
        });
        initThread.setName("application_init_thread");
        initThread.start();

        TGLog.i(TAG, "isAgree = " + isAgree);
        // Consent-gated SDKs and the lock/bell product manager start only if the user protocol has
        // already been accepted; otherwise neither runs during this call.
        if (isAgree) {
            TGLog.i(TAG, "user protocol agreed: init privacy-required SDKs");
            PrivacyInitManager.initOnUserAgreed(application);
        }

        if (isAgree) {
            LockBellProductManager.INSTANCE.init();
        } else {
            TGLog.i(TAG, "should NOT get hub info !");
        }
        TGResources.setRedirectEnabled(true);
        // Without an RxJava error handler, errors that cannot be delivered are passed to the
        // thread's uncaught exception handler. This handler only logs them, and if formatting the
        // stack trace fails it logs the throwable's string instead.
        RxJavaPlugins.setErrorHandler(throwable -> {
            try {
                TGLog.i(TAG, "[RxJavaError] " + Log.getStackTraceString(throwable));
            } catch (Throwable throwable1) {
                TGLog.i(TAG, "[RxJavaError] " + throwable);
            }
        });
        // From here on, ClientObserver turns throwables into user-facing text through
        // getHttpErrorLabel.
        ClientObserver.setHttpErrorLabelTransform(this::getHttpErrorLabel);
    }

    public final void onApplicationReady(Application application, boolean googlePlayChannel) {
    }

    /**
     * The steps run in a fixed order: install the statistics gate, set debug mode, reset server
     * URLs for the env, initialise the core with a configuration built from that env, and finally
     * apply the env's URLs.
     */
    public static void appConfigurations(Env env) {
        Application application = TGApplicationBase.getApplication();
        if (application == null) {
            TGLog.e(TAG, "[initApp] application is null, api  config failed");
            return;
        }

        // Runs before the core is initialised and after the application null check.
        PrivacyStatisticsGate.install(application);

        boolean debugModeEnabled = PreferenceUtil.getBoolean(application, SP_PRE_LOG_ENABLE, false);    // 是否开启debug log, One of the entry-points to enable the debug log
        TGLog.i(TAG, "[initApp] debugModeEnabled = " + debugModeEnabled);
        Environment.INSTANCE.enableDebugMode(debugModeEnabled);

        ServerUrlConfig.resetEnv(application, env);

        final String appId;
        if (env == Env.TEST) {
            appId = "YOUR_TEST_APP_ID";
        } else {
            appId = "YOUR_APP_ID";
        }
        TGLog.i(TAG, "[initApp] appId = " + appId);

        // The Google channel flag and the user-protocol flag are always passed as false here,
        // whatever the stored consent says; only the app id, language, debug flag and env vary.
        Configurations coreConfig = new Configurations.Builder(application)
                .setAppId(appId)
                .setLanguage(LanguageUtils.getLanguage(application))
                .setGoogleChannel(false)
                .enableDebugMode(debugModeEnabled)
                .setEnvironment(env)
                .setUserProtocolAgreed(false)
                .build();
        TGCore.INSTANCE.initialize(coreConfig);                    // 在此处初始化了SDK

        ServerUrlConfig.applyEnv(application, env);
    }

    /**
     * Reads the environment the user chose earlier; an empty preference means PRODUCT.
     */
    public static Env currentEnv(Application application) {
        String preChoseEnvName = PreferenceUtil.getString(application, SP_PRE_CHOSE_API_ENV, "");
        TGLog.i(TAG, "[initApp][env-setting] preChoseEnvName : " + preChoseEnvName);
        if (TextUtils.isEmpty(preChoseEnvName)) {
            preChoseEnvName = Env.PRODUCT.name();
        }
        Env preChoseEnv;
        try {
            // Env.valueOf is case-sensitive and throws on unknown names. A stored "product" in
            // lower case, or any name that matches no constant, lands in the catch block and
            // yields PRODUCT.
            preChoseEnv = Env.valueOf(preChoseEnvName);
        } catch (Throwable throwable) {
            preChoseEnv = Env.PRODUCT;
            TGLog.i(TAG, "[initApp][env-setting] error while parse : " + throwable);
        }
        TGLog.i(TAG, "[initApp][env-setting] preChoseEnv : " + preChoseEnv);
        return preChoseEnv;
    }

    @Deprecated
    public void notifyThirdPartyApp(int sdkType, String param) {
        // Forwards the event only while the listener given to initApp is still strongly reachable
        // elsewhere; otherwise the event is dropped.
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onNotify(sdkType, param);
        }
    }


    public void addDoorBellMessage() {
        // Each call adds an observer that passes every persistent-connection message to
        // handleMessage.
        PersistentConnectionMessage.observe(message -> {
            handleMessage(message);
        });
    }

    public boolean isInitSdk() {
        return sdkInitialized;
    }

    /**
     * True only after checkToken has stored a non-empty app id.
     */
    public boolean isThirdPartyApp() {
        return !StringUtils.isEmpty(appId);
    }

    /**
     * Applies the context's current language to HTTP requests and adverts, so it should be called
     * again after a locale change.
     */
    public void onConfigurationChanged(Context context) {
        HttpConfigurations.getInstance().setLanguage(LanguageUtils.getLanguage(context));
        TGAdvertManager.INSTANCE.setLanguage(LanguageUtils.getLanguage(context));
    }

    /**
     * Maps a throwable to text for the user. The message starts as e.getMessage() and is replaced
     * for known types: no host or refused connection gives the network message, a socket timeout
     * gives the timeout message, an HTTP error goes through getHttpErrorMessage, and parse or JSON
     * errors give the data-parse message.
     */
    @NonNull
    public final String getHttpErrorLabel(@NonNull Throwable e) {
        String errorLabel = e.getMessage();
        // Network, timeout and parse failures also record a custom event holding the raw exception
        // message; HTTP errors record none.
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            errorLabel =
                    GlobalApplicationContext.application().getResources()
                            .getString(com.welveto.custom.R.string.login_error_tips_network_not_ok);

            TGLog.matTrackCustomKVEvent(GlobalApplicationContext.application(),
                    "net_status", e.getMessage());
        } else if (e instanceof SocketTimeoutException) {
            errorLabel =
                    TGApplicationBase.getApplicationContext().getResources()
                            .getString(com.welveto.custom.R.string.login_error_tips_network_timeout);

            TGLog.matTrackCustomKVEvent(GlobalApplicationContext.application(),
                    "net_status", e.getMessage());
        } else if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            errorLabel = getHttpErrorMessage(httpException);
        } else if (e instanceof ParseException || e instanceof JSONException) {
            errorLabel = TGApplicationBase.getApplicationContext().getResources()
                    .getString(com.welveto.custom.R.string.login_error_tips_data_parse_error);

            TGLog.matTrackCustomKVEvent(GlobalApplicationContext.application(),
                    "data_error", e.getMessage());
        }
        // Any other exception whose message is null or empty falls back to e.toString(), so the
        // result is never empty.
        if (TextUtils.isEmpty(errorLabel)) {
            return e.toString();
        }
        return errorLabel;
    }

    public final String getHttpErrorMessage(HttpException httpException) {
        // 401 is tested before the general 4xx range so it gets the login-required text. Examples:
        // 403 gives the can-not-use text, 503 gives server error, 302 gives redirected, and 200 or
        // 600 gives "Error: " plus the HTTP message.
        if (httpException.code() == 401) {
            return TGApplicationBase.getApplicationContext().getResources()
                    .getString(com.welveto.custom.R.string.login_error_tips_need_login);
        } else if (httpException.code() >= 500 && httpException.code() < 600) {
            return TGApplicationBase.getApplicationContext().getResources()
                    .getString(com.welveto.custom.R.string.login_error_tips_server_error);
        } else if (httpException.code() >= 400 && httpException.code() < 500) {
            return TGApplicationBase.getApplicationContext().getResources()
                    .getString(com.welveto.custom.R.string.login_error_tips_server_can_not_used);
        } else if (httpException.code() >= 300 && httpException.code() < 400) {
            return TGApplicationBase.getApplicationContext().getResources()
                    .getString(com.welveto.custom.R.string.login_error_tips_server_request_redirected);
        } else {
            return "Error: " + httpException.message();
        }
    }

    /**
     * Sends a ring request broadcast that only receivers inside this app's own package can get;
     * any exception while building or sending it is logged and swallowed.
     */
    public final void sendRingBroadcast() {
        TGLog.i("BrirolinMessageReceiver", "processRingEvent PackageName:" +
                TGApplicationBase.getApplication().getPackageName());
        try {
            Intent intent = new Intent();
            intent.setPackage(TGApplicationBase.getApplication().getPackageName());
            intent.setAction("com.brirolin.push.action.RECEIVE");
            intent.putExtra("extra", "ring_request");

            TGApplicationBase.getApplication().sendBroadcast(intent);
        } catch (Exception e) {
            TGLog.i("BrirolinMessageReceiver", "Error processing ring event", e);
        }
    }

    /**
     * Uses reflection to replace the Instrumentation of the process's ActivityThread with an
     * InstrumentationProxy that wraps the original, but only when the global config enables it.
     */
    public static void hookStartActivity() {
        try {
            if (!TGGlobalConfigHelper.getInstance().isQuickAppHookEnabled()) {
                return;
            }
            // 获取ActivityThread
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            // 获取currentActivityThread字段
            Field currentActivityThreadField = activityThread.getDeclaredField("sCurrentActivityThread");
            // 设置可访问
            currentActivityThreadField.setAccessible(true);
            // 获取currentActivityThread
            Object currentActivityThread = currentActivityThreadField.get(null);
            // 获取mInstrumentation字段
            Field mInstrumentationField = activityThread.getDeclaredField("mInstrumentation");
            // 设置可访问
            mInstrumentationField.setAccessible(true);
            // 获取mInstrumentation
            Instrumentation instrumentation = (Instrumentation) mInstrumentationField.get(currentActivityThread);
            // The instanceof check makes repeated calls safe: a proxy that is already installed is
            // not wrapped again.
            if (!(instrumentation instanceof InstrumentationProxy)) {
                // 设置新的Instrumentation
                mInstrumentationField.set(currentActivityThread, new InstrumentationProxy(instrumentation));
            }
        } catch (ClassNotFoundException e) {
            // If reflection fails, the error is printed and the original Instrumentation stays in
            // place.
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the message param as JSON; an empty param or the literal text "null" counts as no
     * payload. Without a parsed object nothing below runs, which includes the device_status
     * branch.
     */
    public final void handleMessage(Message message) {
        TGLog.i(TAG, "PersistentConnectionMessage.observe ============message===" + message);
        if (message != null) {
            TGLog.i(TAG, "PersistentConnectionMessage.observe =-=getName===" + message.getName() + " getParam " + message.getParam());

            JSONObject object;
            if (!TextUtils.isEmpty(message.getParam()) && !"null".equals(message.getParam())) {
                try {
                    object = new JSONObject(message.getParam());
                } catch (Throwable e) {
                    TGLog.i(TAG, "[handlerNormalEvent]  |__ ERROR = " + e);
                    object = null;
                }
            } else {
                object = null;
            }
            if (object != null) {
                // A case-insensitive "cancelled" tag triggers the ring broadcast; a missing tag
                // becomes "" and matches nothing.
                String tag = object.has("tag") ? object.optString("tag") : "";
                TGLog.i(TAG, "PersistentConnectionMessage.observe =-=tag===" + tag);
                if (StringUtils.equalsIgnoreCase(tag, "cancelled")) {
                    sendRingBroadcast();
                }
                String keys = object.has("keys") ? object.optString("keys") : "";
                // This is a substring test, so any keys string that contains private_mode
                // qualifies, including one that lists several keys.
                if (keys.contains("private_mode")) {
                    TGLog.i(TAG, "PersistentConnectionMessage.observe =-=private_mode===");
                    // Without a uuid the private-mode change is only logged. With one, the thing
                    // model is fetched and the result arrives later in success.
                    if (object.has("uuid")) {
                        TGLog.i(TAG, "PersistentConnectionMessage.observe =uuid = " + object.optString("uuid"));
                        ThinkModelHelper.getInstance().getThingModelBean(object.optString("uuid"), new ThinkModelHelper.ThinkModelBeanCallBack() {
                            @Override
                            public void success(ThingModelBean thingModelBean) {

                                TGLog.i(TAG, "getThingModel =-=thingModelBean===" + thingModelBean);

                                // The property must be present, since toString is called on it.
                                // Only the exact text "1.0" (ignoring case) maps to DEVICE_ONLINE
                                // with status "1"; any other text, such as "1" or "0.0", maps to
                                // DEVICE_SHUTDOWN with status "0".
                                Object property = thingModelBean.getProperty("private_mode");
                                String status;
                                String type;
                                String property_value = property.toString();
                                String device_id = thingModelBean.getDeviceId();
                                if (property_value.equalsIgnoreCase("1.0")) {
                                    type = "DEVICE_ONLINE";
                                    status = "1";
                                } else {
                                    type = "DEVICE_SHUTDOWN";
                                    status = "0";
                                }
                                // Builds a device-status payload with the same fields that
                                // processDeviceStatusEvent forwards; device_id and uuid both come
                                // from the model's device id.
                                com.alibaba.fastjson.JSONObject msgObject = new com.alibaba.fastjson.JSONObject();
                                msgObject.put("type", type);
                                msgObject.put("device_id", device_id);
                                msgObject.put("status", status);
                                msgObject.put("uuid", thingModelBean.getDeviceId());

                                TGLog.i(TAG, "getThingModel =-=jsonObject===" + msgObject.toJSONString());

                                processDeviceStatusEvent(msgObject.toJSONString());
                            }
                        });
                    }
                }

                // Checked independently of the branches above, so one message can set off both the
                // private-mode lookup and this forward of the raw param.
                if (message.getName().equalsIgnoreCase("device_status")) {
                    TGLog.i(TAG, "PersistentConnectionMessage.observe =-=device_status===");
                    processDeviceStatusEvent(message.getParam());
                }
            }
        }

    }

    /**
     * Wraps the status JSON text in a DEVICE_STATUS_CHANGED intent under the
     * "device_status_message" extra.
     */
    public final void processDeviceStatusEvent(String message) {
        TGLog.i(TAG, "processDeviceStatusEvent called with message: " + message);
        TGLog.i(TAG, "processDeviceStatusEvent PackageName:" +
                TGApplicationBase.getApplication().getPackageName());
        try {
            Intent intent = new Intent("com.tg.app.DEVICE_STATUS_CHANGED");

            // Setting the package limits delivery to receivers inside this app.
            intent.setPackage(TGApplicationBase.getApplication().getPackageName());
            intent.putExtra("device_status_message", message);

            TGLog.i(TAG, "About to send broadcast with action: " + intent.getAction());
            TGLog.i(TAG, "Broadcast package: " + intent.getPackage());
            TGLog.i(TAG, "Broadcast flags: " + intent.getFlags());
            TGLog.i(TAG, "Broadcast message: " + message);
            TGApplicationBase.getApplication().sendBroadcast(intent);
            TGLog.i(TAG, "Successfully sent DEVICE_STATUS_CHANGED broadcast");
        } catch (Exception e) {
            // Any exception while building or sending the broadcast is logged here and not
            // rethrown to the caller.
            TGLog.e(TAG, "Error processing device status event", e);
        }
    }
}
