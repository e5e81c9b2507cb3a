/*
 * Chooses one push provider for the device, creates the Android notification channels, registers
 * the provider, and reports or uploads the resulting push id. The state lives in static fields,
 * and the setters for the Google Play flag, the FCM flag, the Huawei implementation and the id
 * callback must run before initPush because init reads them. initPush creates the channels, which
 * also resolves channelId; it then calls initPushChannel, where init stores the chosen provider in
 * pusher and registerPushManagerService registers it. A successful registration hands the id to
 * the OnPushIdUpdateCallback, or on some devices with a short id switches to AliyunPusher and
 * registers again. A failure either disables FCM and reruns the chain, or passes the error code
 * on. updatePushID sends the id and channel to the backend through TGHttp and, for FCM, also binds
 * the ring sound to channelId.
 */
package com.tg.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.common.GoogleApiAvailability;
import com.heytap.msp.push.HeytapPushManager;
import com.hihonor.push.sdk.HonorPushClient;
import com.brirolin.base.toolkit.PhoneUtils;
import com.brirolin.base.toolkit.ProcessUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.data.structure.Ret;
import com.brirolin.core.message.distribution.MessagePush;
import com.brirolin.core.message.distribution.MessagePushSound;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.helper.ManualLogoutHelper;
import com.tg.network.socket.http.TGHttp;
import com.tg.push.initialization.PushingConfiguration;
import com.vivo.push.PushClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Centralized manager for push notification handling
 */
public class PushManager {

    public static final String TAG = "MessagePush_PushManager#";
    /**
     * Base id of the call (ring) channel; getChannelId wraps it on PhoneUtils.isMi devices, and
     * updatePushID falls back to it when channelId is empty.
     */
    public static final String CHANNEL_ID_CALL = "message_call_bell_ring";

    /**
     * Id of the call channel, last set by createNotificationChannel; it can become null when
     * getChannelIdCall finds no matching existing channel, and updatePushID restores the default
     * before binding the sound.
     */
    static String channelId = CHANNEL_ID_CALL;

    /** The currently active pusher. */
    static BasePusher pusher;
    /** Huawei channel instance for specialized push implementation on Huawei devices. */
    private static BasePusher huaweiPushImpl;

    /** Whether the app is distributed through the Google Play channel; vendor pushers are skipped when set. */
    private static boolean googlePlayChannel;
    /** Whether FCM is integrated into the build. */
    private static boolean integratedWithFcm;
    /** Flag indicating whether FCM push is enabled. Default true. */
    private static boolean enableFcmPush = true;

    /** Callback for notifying when push ID is updated or failed. */
    private static OnPushIdUpdateCallback onPushIdUpdateCallback;

    /**
     * Creates notification channels
     *
     * @param context Application Context
     */
    private static void createNotificationChannel(Context context) {
        // Notification channels exist only from API 26, so on older releases nothing is created
        // and channelId keeps its previous value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create notification channel
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The user channel has the fixed id "1"; the other three ids come from manifest
            // meta-data through getChannelIdWithPhone and fall back to the given defaults when the
            // key is absent.
            NotificationChannel channelUser = createNotificationChannelInfo(context, "1",
                    R.string.notification_channel_user, R.string.notification_description_user);
            NotificationChannel channelEvent = createNotificationChannelInfo(context, getChannelIdWithPhone(context,"iot","pre54"),
                    R.string.notification_channel_event, R.string.notification_description_event);
            NotificationChannel channelService = createNotificationChannelInfo(context, getChannelIdWithPhone(context, "service", "pre72"),
                    R.string.notification_channel_service, R.string.notification_description_service);
            final NotificationChannel billChannel = createNotificationChannelInfo(context,getChannelIdWithPhone(context, "user", "pre61"),
                    R.string.notification_channel, R.string.notification_description);
            // Resolved before the ring channel is built and kept in the static field, so
            // updatePushID later binds the ring sound to the same id.
            channelId = PushManager.getChannelIdCall(context);
            // Only the ring channel passes needSound=true; the builder returns null for a null or
            // empty id, hence the null check before creating it.
            NotificationChannel channelRing = createNotificationChannelInfo(context, channelId,
                    R.string.notification_channel_system_call, R.string.notification_description_system_call, true);
            //call 消息

            try {
                // All creations share one try, so an exception on one channel skips every channel
                // after it; the failure is only logged.
                notificationManager.createNotificationChannel(channelUser);
                notificationManager.createNotificationChannel(channelEvent);
                notificationManager.createNotificationChannel(channelService);
                notificationManager.createNotificationChannel(billChannel);
                if (null != channelRing) {
                    notificationManager.createNotificationChannel(channelRing);
                }
            } catch (Exception e) {
                TGLog.i(TAG, "[createNotificationChannel ] ... failer");
            }
        }
    }

    /**
     * Creates notification channel info
     *
     * @param context Application Context
     * @param channelID ID
     * @param channelTitle Title
     * @param channelDescription Description
     */
    private static NotificationChannel createNotificationChannelInfo(Context context, String channelID, int channelTitle, int channelDescription) {
        // Delegates with needSound=false, so these channels get no custom sound.
        return createNotificationChannelInfo(context, channelID, channelTitle, channelDescription, false);
    }

    /**
     * Creates notification channel info
     *
     * @param context Application Context
     * @param channelID ID
     * @param channelTitle Title
     * @param channelDescription Description
     * @return NotificationChannel
     */
    private static NotificationChannel createNotificationChannelInfo(Context context, String channelID, int channelTitle, int channelDescription, boolean needSound) {
        // Returns null below API 26 or for an empty id, and callers must handle that null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !TextUtils.isEmpty(channelID)) {
            final String channelTitleString = context.getResources().getString(channelTitle);
            String channelDescriptionString = context.getResources().getString(channelDescription);
            // Every channel built here uses the highest importance level, with red lights and
            // vibration enabled.
            NotificationChannel channel = new NotificationChannel(channelID, channelTitleString, NotificationManager.IMPORTANCE_MAX);
            channel.setDescription(channelDescriptionString);
            channel.enableLights(true);
            //設置指示燈顯示
            channel.setLightColor(Color.RED);
            //設置震動效果
            channel.enableVibration(true);

            // Android reads this array as alternating off and on durations in milliseconds, so it
            // starts with a 100 ms pause followed by 200 ms of vibration.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            //設置鈴聲
            if (needSound) {
                // A custom sound is set only when getGoogleSoundUri returns a URI, which means the
                // FCM conditions hold; otherwise the channel keeps the system default sound.
                Uri uri = PushManager.getGoogleSoundUri(context);
                if (uri != null) {
                    channel.setSound(uri, new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build());
                }
            }
            TGLog.i("ShortcutBadger","setShowBadge false");
            return channel;
        }
        return null;
    }

    /**
     * On PhoneUtils.isMi devices the id is wrapped as "mipush|<package>|<id>"; for example,
     * package "a.b" and id "x" give "mipush|a.b|x". Other devices get the id unchanged.
     */
    private static String getChannelId(Context context, String channelId) {
        if (PhoneUtils.isMi()) {
            return String.format("mipush|%s|%s", context.getPackageName(), channelId);
        } else {
            return channelId;
        }
    }

    /**
     * On isHW or isMi devices this looks up an existing channel instead of building an id. On isHW
     * it takes the first channel whose id starts with "com.huawei.android.pushagent". On isMi it
     * takes the first channel whose id ends with the "push.channel.xiaomi.bellring" meta-data
     * value, defaulting to CHANNEL_ID_CALL. It returns null when nothing matches or below API 26.
     * All other devices get CHANNEL_ID_CALL unchanged, because isMi is false there.
     */
    public static String getChannelIdCall(Context context) {
        if (PhoneUtils.isHW() || PhoneUtils.isMi()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();
                for (NotificationChannel channel:notificationChannels){
                    TGLog.i(TAG,"NotificationChannel channel: "+channel.getId()+" name:"+channel.getName()+" "+channel.getDescription());
                    if (PhoneUtils.isHW()&&!TextUtils.isEmpty(channel.getId())&&channel.getId().startsWith("com.huawei.android.pushagent")){
                        return channel.getId();
                    }else if (PhoneUtils.isMi()){
                        String channelID = PushUtils.getBundleValue(context,"push.channel.xiaomi.bellring", CHANNEL_ID_CALL);
                        if (!TextUtils.isEmpty(channel.getId())&&channel.getId().endsWith(channelID)){
                            return channel.getId();
                        }
                    }
                }
            }
            return null;
        }
        return getChannelId(context, CHANNEL_ID_CALL);
    }

    /**
     * On isMi devices it reads "push.channel.xiaomi.<channelId>" and wraps the result with
     * getChannelId; elsewhere it reads "push.channel.default.<channelId>". For example, "iot" on a
     * non-isMi device reads "push.channel.default.iot" and falls back to "pre54".
     */
    private static String getChannelIdWithPhone(Context context, String channelId, String defalueValue){
        if (PhoneUtils.isMi()){
            return getChannelId(context,PushUtils.getBundleValue(context,"push.channel.xiaomi."+channelId, defalueValue));
        }
        return PushUtils.getBundleValue(context,"push.channel.default."+channelId, defalueValue);
    }

    /**
     * Returns the bundled ring sound only when every FCM condition holds: enableFcmPush is set,
     * Play services reports SUCCESS, integratedWithFcm is set, and the locale country is not "cn"
     * in any case. These are the same checks init uses before it picks FCMPusher.
     */
    public static Uri getGoogleSoundUri(Context context) {
        boolean isChina = context.getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("cn");
        boolean isGooglePlayService = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == com.google.android.gms.common.ConnectionResult.SUCCESS;
        boolean isFcm = (enableFcmPush && isGooglePlayService && integratedWithFcm && !isChina);
        if (isFcm) {
            TGLog.i(TAG,"getGoogleSoundUri isFcm");
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ring);
        } else {
            TGLog.i(TAG,"getGoogleSoundUri");
            return null;
        }
    }

    /**
     * Builds the body for pushUpdate. push_channel comes from the current pusher. push_id is the
     * argument, or the pusher's getDeviceId when the argument is empty. Both values become "" when
     * no pusher has been chosen yet.
     */
    public static HashMap<String, String> getMap(String tgpush_id) {
        HashMap<String, String> params = new HashMap<>();
        PushManagerService pushManagerService = managerService();
        params.put("push_channel", pushManagerService == null ? "": pushManagerService.getPushChannel());
        params.put("push_id", StringUtils.isEmpty(tgpush_id) ? (pushManagerService == null ? "" : pushManagerService.getDeviceId()) : tgpush_id);
        return params;
    }

    /**
     * On API 28 and later it uses Application.getProcessName. Otherwise, or when that returns
     * null, it scans the running processes for this pid. It returns null when ActivityManager is
     * unavailable or no process matches.
     */
    private static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (processName != null) {
                return processName;
            }
        }
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfo = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfo) {
            if (appProcess != null && appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Null until init has run in the main process.
     */
    public static BasePusher getPusher() {
        return pusher != null ? pusher : null;
    }

    /**
     * Selects the pusher for the current device and initializes it. Only runs in the main process.
     *
     * @param context Application Context
     */
    private static void init(Context context) {
        // Secondary processes return here and leave pusher unchanged, so
        // registerPushManagerService does nothing for them unless a pusher was set earlier.
        boolean isMainProcess = ProcessUtils.isMainProcess(context);
        if (!isMainProcess) {
            TGLog.i(TAG, "[init] ignore for non-main-process");
            return;
        }
        String brand = Build.BRAND;
        TGLog.i(TAG, "[init] brand = " + brand);
        TGLog.i(TAG, "[init] huaweiPushImpl = " + huaweiPushImpl);
        // The first matching branch wins, so the order Honor support, isHW, vivo brand, isOppo,
        // isMi decides which vendor is picked on a device that matches several. Each vendor branch
        // also needs its meta-data keys, checked in PushUtils, and is skipped when
        // googlePlayChannel is set.
        if (HonorPushClient.getInstance().checkSupportHonorPush(context) && PushUtils.isHonorEnable(context) && !googlePlayChannel) {
            pusher = new HonorPusher();
        } else if (PhoneUtils.isHW() && PushUtils.isHuaweiEnable(context) && !googlePlayChannel) {
            // Uses the instance given to setHuaweiPushImpl, which must therefore be set before
            // initPush on such devices, since pusher.init is called on it below.
            pusher = huaweiPushImpl;
        } else if (brand.equalsIgnoreCase("vivo") && PushUtils.isVivoEnable(context) && !googlePlayChannel) {
            pusher = new VivoPusher();
        } else if (PhoneUtils.isOppo() && PushUtils.isOppoEnable(context) && !googlePlayChannel) {
            pusher = new OppoPusher();
        } else if (PhoneUtils.isMi() && PushUtils.isMiEnable(context) && !googlePlayChannel) {
            pusher = new XiaoMiPusher();
        } else {
            TGLog.i(TAG, "[init] not match any brand");
            // FCM
            Locale locale = context.getResources().getConfiguration().locale;
            // The country is compared with "cn" case-insensitively; any other country, including
            // an empty one, counts as overseas.
            boolean isChina = locale.getCountry().equalsIgnoreCase("cn");
            TGLog.i(TAG, "[init] locale = " + locale);
            TGLog.i(TAG, "[init] isOverSea = " + !isChina);
            boolean isGooglePlayService = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == com.google.android.gms.common.ConnectionResult.SUCCESS;
            TGLog.i(TAG, "[init] isGooglePlayAvailable = " + isGooglePlayService);
            TGLog.i(TAG, "[init] BuildConfig.IS_FCM_ON = " + integratedWithFcm);
            TGLog.i(TAG, "[init] BuildConfig.IS_GOOGLE_PLAY = " + googlePlayChannel);
            TGLog.i(TAG, "[init] enableFcmPush = " + enableFcmPush);
            // FCMPusher needs all of: enableFcmPush (cleared after an FCM registration failure),
            // Play services SUCCESS, integratedWithFcm, and a non-"cn" locale. If any of these is
            // missing, AliyunPusher is used.
            if (enableFcmPush && isGooglePlayService && integratedWithFcm && !isChina && isMainProcess) {
                pusher = new FCMPusher();
            } else {
                // Aliyun
                pusher = new AliyunPusher();
            }

        }
        TGLog.i(TAG, "[init] pusher = " + pusher);
        // The chosen pusher is initialized before the support check below, so on an unsupported
        // device both the vendor pusher and the replacement AliyunPusher get init calls.
        pusher.init(context);

        // Fall back to Aliyun when the vendor push is not supported
        boolean needChangePusher = false;
        // Only OppoPusher and VivoPusher are checked against their SDK's support query; if a
        // pusher is unsupported it is replaced by a freshly initialized AliyunPusher.
        if (pusher instanceof OppoPusher && !HeytapPushManager.isSupportPush()) {
            needChangePusher = true;
        }
        if (pusher instanceof VivoPusher && !PushClient.getInstance(context).isSupport()) {
            needChangePusher = true;
        }
        if (needChangePusher) {
            pusher = new AliyunPusher();
            pusher.init(context);
        }

        TGLog.i(TAG, "[init] final pusher = " + pusher);
    }

    /**
     * Initializes push
     *
     * @param context Application Context
     */
    public static void initPush(Context context) {
        // Channels are created first so that channelId is resolved before the pusher is chosen and
        // registered.
        TGLog.i(TAG, "[initPush] ... ");
        // Create notification channel
        createNotificationChannel(context);
        // Initialize push channel
        initPushChannel(context);
    }

    /**
     * Also the path taken by reinitPushChannel after an FCM failure; it reruns pusher selection
     * with the current flags but does not recreate the channels.
     */
    private static void initPushChannel(Context context) {
        TGLog.i(TAG, "[initPushChannel] ... ");
        PushManager.init(context);
        PushManager.registerPushManagerService(context);
    }

    /**
     * 判断是google或aliyun 实现
     */
    public static boolean isFcm() {
        // True only when the selected pusher is an FCMPusher; false before init.
        return pusher != null && pusher instanceof FCMPusher;
    }

    /**
     * Builds an intent limited to this app's package. Each top-level key of the JSON map becomes a
     * string extra, then title and summary are added under fixed keys, overriding map entries with
     * those names. Because everything shares one try, a parse failure also skips the title and
     * summary extras. The activity is started 500 ms later on the main thread.
     */
    public static void launchTargetActivity(Context context, String title, String summary, String map) {
        TGLog.i("BrirolinMessageReceiver", "launchTargetActivity, title: " + title + ", summary: " + summary + ", extraMap:" +  map);

        Intent loadIntent = new Intent();
        loadIntent.setPackage(context.getPackageName());
        loadIntent.setAction("com.brirolin.push.action_PUSH");
        loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // When parsing yields null, no map extras are added, but title and summary still are.
            JSONObject jsonObject = JSON.parseObject(map);
            if (jsonObject != null) {
                for (String key : jsonObject.keySet()) {
                    // Values of any JSON type are stored as their toString text, so nested objects
                    // arrive as JSON strings.
                    loadIntent.putExtra(key, jsonObject.get(key).toString());
                }
            }
            // Keep title and summary
            loadIntent.putExtra("_ALIYUN_NOTIFICATION_TITLE_", title);
            loadIntent.putExtra("_ALIYUN_NOTIFICATION_SUMMARY_", summary);
        } catch (Throwable th) {
            TGLog.i(TAG, "[onNotificationOpened] error parse map: " + th);
        }
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // Android throws.
        if (!(context instanceof Activity)) {
            loadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Launch after a short delay
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(loadIntent);
                }
            }, 500);
            TGLog.i(TAG, "[onNotificationOpened] finish launch activity");
        } catch (Throwable th) {
            TGLog.i(TAG, "[onNotificationOpened] error start activity: " + th);
        }
    }

    /**
     * The active pusher also serves as the PushManagerService; null before init.
     */
    public static PushManagerService managerService() {
        return pusher != null ? pusher : null;
    }

    /**
     * Acts only in the process named "<package>:channel", for example "a.b:channel". There it
     * initializes a separate AliyunPusher without touching the static pusher, and it logs and
     * swallows any failure. A null context does nothing.
     */
    public static void preInitAliyunForChannelProcess(Context context) {
        if (context != null) {
            Context application = context.getApplicationContext();
            String packageName = application.getPackageName();
            String processName = getProcessName(application);
            if (TextUtils.equals(packageName + ":channel", processName)) {
                TGLog.i(TAG, "[preInitAliyunForChannelProcess] start in process = " + processName);
                try {
                    new AliyunPusher().init(application);
                    TGLog.i(TAG, "[preInitAliyunForChannelProcess] finished");
                } catch (Throwable th) {
                    TGLog.i(TAG, "[preInitAliyunForChannelProcess] failed = " + th);
                }
            }
        }
    }

    /**
     * Binds the id to the FCM channel type together with the sound list; the returned Ret is only
     * logged, with code and message when it reports failure.
     */
    public static void putMessagePushSound(String id, List<MessagePushSound> sounds) {
        TGLog.i(TAG, "[pushServiceBinding] id = " + id + ", sounds = " + sounds);
        MessagePush.requireBinding(id, MessagePush.PushChannel.FCM, sounds, new Consumer<Ret>() {
            @Override
            public void accept(Ret ret) {
                TGLog.i(TAG, "[pushServiceBinding] $it");
                if (!ret.getSuccess()) {
                    TGLog.i(TAG, "[pushServiceBinding] error: " + ret.getCode() + ", " + ret.getMessage());
                }
            }
        });
    }

    /**
     * Registers the current pusher. On success, an empty response or one shorter than 64
     * characters switches to AliyunPusher and registers again, but only on an isHW device with
     * Huawei meta-data outside a Google Play build. For example, a 40-character id on such a
     * device triggers the switch. Any other success passes the response to the callback.
     */
    private static void registerPushManagerService(Context applicationContext) {
        final PushManagerService pushManagerService = managerService();
        TGLog.i(TAG, "[initPushChannel] registerPushManagerService = " + pushManagerService);
        if (pushManagerService != null) {
            pushManagerService.register(applicationContext, new TGCommonCallback() {
                @Override
                public void onSuccess(String response) {
                    TGLog.i(TAG, "[initPushChannel][onSuccess] response = " + response);
                    TGLog.i(TAG, "[initPushChannel][onSuccess] push channel = " + pushManagerService.getPushChannel());
                    TGLog.i(TAG, "[initPushChannel][onSuccess] push_id =  " + response + ", length = " + response.length());
                    if (((TextUtils.isEmpty(response) || response.length() < 64)) && PhoneUtils.isHW() && PushUtils.isHuaweiEnable(applicationContext) && !PushManager.getGooglePlayChannel()) {
                        TGLog.i(TAG, "[initPushChannel][onSuccess] reset push for huawei");
                        // resetPusher replaces pusher, so the following registration registers the
                        // new AliyunPusher through this same callback logic.
                        resetPusher(applicationContext);
                        reregisterPushManagerService(applicationContext);
                    } else {
                        TGLog.i(TAG, "[initPushChannel][onSuccess] notify update , onPushIdUpdateCallback = " + PushManager.getOnPushIdUpdateCallback());
                        if (PushManager.getOnPushIdUpdateCallback() != null) {
                            PushManager.getOnPushIdUpdateCallback().onUpdate(response);
                        }
                    }
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    TGLog.i(TAG, "[initPushChannel][onFailed] errorCode =  " + errorCode);
                    TGLog.i(TAG, "[initPushChannel][onFailed] errorMessage =  " + errorMessage);
                    TGLog.i(TAG, "[initPushChannel][onFailed] current push channel =  " + PushManager.getPusher());
                    // The first FCM failure clears enableFcmPush and reruns initPushChannel, so
                    // init chooses a non-FCM pusher. The flag stays cleared, which means a later
                    // failure goes to the else branch and is not retried.
                    if (PushManager.getPusher() instanceof FCMPusher && PushManager.getEnableFcmPush()) {
                        TGLog.i(TAG, "[initPushChannel][onFailed] disable google fcm channel and re-init");
                        PushManager.setEnableFcmPush(false);
                        PushManager.reinitPushChannel(applicationContext);
                    } else {
                        TGLog.i(TAG, "[initPushChannel][onFailed] notify update , onPushIdUpdateCallback = " + PushManager.getOnPushIdUpdateCallback());
                        if (PushManager.getOnPushIdUpdateCallback() != null) {
                            // The error code is delivered in place of an id, as the callback's
                            // contract describes, and the failure is also reported to the
                            // initialization status.
                            PushManager.getOnPushIdUpdateCallback().onUpdate(errorCode);
                        }
                        com.tg.push.initialization.MessagePush.INSTANCE.notifyInitializationStatus(new PushingConfiguration(false, errorCode + ", " + errorMessage, "", ""));
                    }
                }
            });
        }
    }

    /**
     * Replaces the active pusher with a newly initialized AliyunPusher but does not register it;
     * callers follow with reregisterPushManagerService.
     */
    public static void resetPusher(Context context) {
        TGLog.i(TAG, "[resetPusher] ");
        pusher = new AliyunPusher();
        pusher.init(context);
    }

    /**
     * Read by init and by the registration success check; it must be set before initPush to take
     * effect.
     */
    public static void setGooglePlayChannel(boolean googlePlayChannel) {
        PushManager.googlePlayChannel = googlePlayChannel;
    }

    /**
     * Must be set before initPush on isHW devices, because init assigns this value to pusher and
     * then calls init on it.
     */
    public static void setHuaweiPushImpl(BasePusher huaweiPushImpl) {
        PushManager.huaweiPushImpl = huaweiPushImpl;
    }

    /**
     * Read by init and getGoogleSoundUri; set it before initPush.
     */
    public static void setIntegratedWithFcm(boolean integratedWithFcm) {
        PushManager.integratedWithFcm = integratedWithFcm;
        TGLog.i(TAG, "[init] setIntegratedWithFcm.IS_FCM_ON = " + integratedWithFcm);
    }

    /**
     * Receives the push id on success, or the error code on failure; when it is null, results are
     * only logged.
     */
    public static void setOnPushIdUpdateCallback(OnPushIdUpdateCallback onPushIdUpdateCallback) {
        PushManager.onPushIdUpdateCallback = onPushIdUpdateCallback;
    }

    /**
     * Does nothing at all during a manual logout, including the FCM sound binding. Otherwise it
     * posts getMap(tgpush_ID) on the io scheduler and reports the outcome on the main thread to
     * the initialization status.
     */
    public static void updatePushID(final String tgpush_ID) {
        if (ManualLogoutHelper.isManualLogoutInProgress()) {
            TGLog.i(TAG, "[updatePushID] skip during manual logout");
            return;
        }

        PushManagerService pushManagerService = managerService();
        // The channel is captured at call time, so status messages name the pusher that was active
        // when the request was sent.
        final String channel = pushManagerService == null ? "" : pushManagerService.getPushChannel();
        TGLog.i(TAG, "[updatePushID] id = " + tgpush_ID);
        TGLog.i(TAG, "[updatePushID] channel = " + channel);
        TGHttp.getInstance().pushUpdate(getMap(tgpush_ID)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<Object>() {
                    @Override
                    public void onError(Throwable e) {
                        TGLog.d(TAG, "pushUpdate onError = " + e);
                        com.tg.push.initialization.MessagePush.INSTANCE.notifyInitializationStatus(new PushingConfiguration(false, "Failed to submit " + channel + " # " + tgpush_ID + " to remote: " + e, channel, tgpush_ID));
                        // onFinish is called explicitly here, but its body is empty.
                        onFinish();
                    }

                    @Override
                    public void onOtherError(String error) {
                        TGLog.d(TAG, "pushUpdate error" + error);
                    }

                    @Override
                    public void onResponseError(int code, String errorInfo) {
                        TGLog.d(TAG, "pushUpdate errorInfo = " + errorInfo);
                        com.tg.push.initialization.MessagePush.INSTANCE.notifyInitializationStatus(new PushingConfiguration(false, "Failed to submit " + channel + " # " + tgpush_ID + " to remote: " + code +", " + errorInfo, channel, tgpush_ID));
                    }

                    @Override
                    public void onSuccess(Object response) {
                        TGLog.d(TAG, "pushUpdate success ");
                        com.tg.push.initialization.MessagePush.INSTANCE.notifyInitializationStatus(new PushingConfiguration(true, "", channel, tgpush_ID));
                    }

                    @Override
                    public void onFinish() {

                    }
                });
        // For FCM only, binds the id with one sound entry that maps channelId to "ring". This runs
        // right after the request is issued, not after it succeeds.
        if (PushManager.isFcm()) {
            List<MessagePushSound> sounds = new ArrayList<>();
            TGLog.i(TAG, "[pushServiceBinding] channelid  = " + channelId);
            // channelId is null when getChannelIdCall found no matching channel, so the default id
            // is used instead.
            if (StringUtils.isEmpty(channelId)) {
                channelId = PushManager.CHANNEL_ID_CALL;
            }
            sounds.add(new MessagePushSound(channelId, "ring"));
            PushManager.putMessagePushSound(tgpush_ID, sounds);
        }
    }

    /**
     * Public entry that reruns pusher selection and registration without recreating channels.
     */
    public static void reinitPushChannel(final Context applicationContext) {
        initPushChannel(applicationContext);
    }

    public static boolean getGooglePlayChannel() {
        return googlePlayChannel;
    }

    public static boolean getEnableFcmPush() {
        return enableFcmPush;
    }

    public static OnPushIdUpdateCallback getOnPushIdUpdateCallback() {
        return onPushIdUpdateCallback;
    }

    /**
     * Public entry used after resetPusher to register the replacement pusher.
     */
    public static void reregisterPushManagerService(final Context applicationContext) {
        registerPushManagerService(applicationContext);
    }

    /**
     * Cleared by the FCM failure path; the change affects the next init and every later
     * getGoogleSoundUri call.
     */
    public static void setEnableFcmPush(boolean enableFcmPush) {
        PushManager.enableFcmPush = enableFcmPush;
    }

    /**
     * Callback for observing push ID updates.
     */
    public interface OnPushIdUpdateCallback {

        /**
         * Triggered when push ID updated. If error occurs during getPushID, onUpdate will deliver
         * error code.
         *
         * @param pushId New push ID
         */
        void onUpdate(String pushId);
    }
}
