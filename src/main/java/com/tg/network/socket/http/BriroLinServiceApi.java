package com.tg.network.socket.http;

import com.brirolin.feature.data.structure.CloudStorageToken;
import com.brirolin.feature.data.structure.DeviceBatteryResp;
import com.brirolin.feature.data.structure.DeviceLocationResp;
import com.brirolin.feature.data.structure.DeviceTypeBean;
import com.brirolin.core.data.structure.Response;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.SimInfoBean;
import com.tg.data.bean.InvitationResult;
import com.tg.data.bean.LoginConfig;
import com.tg.data.bean.SystemBanner;
import com.tg.data.bean.TGGlobalConfig;
import com.tg.data.bean.TheaterEntrance;
import com.tg.data.http.entity.AIGuardDataBean;
import com.tg.data.http.entity.AdBean;
import com.tg.data.http.entity.AiSceneCountBean;
import com.tg.data.http.entity.AiSceneInfoBean;
import com.tg.data.http.entity.AlertMessageFilterBean;
import com.tg.data.http.entity.AllDriveRecord;
import com.tg.data.http.entity.BaseBean;
import com.tg.data.http.entity.BatteryBean;
import com.tg.data.http.entity.BindDeviceBean;
import com.tg.data.http.entity.BirdDataBean;
import com.tg.data.http.entity.CancelShareBean;
import com.tg.data.http.entity.ChangeNotifyBean;
import com.tg.data.http.entity.ClaimRewardTaskBean;
import com.tg.data.http.entity.CloudVideoDateStatusBean;
import com.tg.data.http.entity.CountryInfo;
import com.tg.data.http.entity.DeviceBellBean;
import com.tg.data.http.entity.DeviceModelBean;
import com.tg.data.http.entity.DeviceServiceStatusBean;
import com.tg.data.http.entity.DriveRecord;
import com.tg.data.http.entity.EWarranty;
import com.tg.data.http.entity.EmptyBean;
import com.tg.data.http.entity.EntranceResponse;
import com.tg.data.http.entity.EventData;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.data.http.entity.FenceBean;
import com.tg.data.http.entity.FenceList;
import com.tg.data.http.entity.GuardDisplayBean;
import com.tg.data.http.entity.LaboratoryListBean;
import com.tg.data.http.entity.LampEventMessageBean;
import com.tg.data.http.entity.LockBellTokenBean;
import com.tg.data.http.entity.LoginBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.http.entity.MessageTagResponse;
import com.tg.data.http.entity.MessageTipDataBean;
import com.tg.data.http.entity.ModifyNickNameBean;
import com.tg.data.http.entity.NotifyConfigBean;
import com.tg.data.http.entity.NotifyDataBean;
import com.tg.data.http.entity.OnlineServiceUrlBean;
import com.tg.data.http.entity.PopWindowBean;
import com.tg.data.http.entity.ServiceInfoBean;
import com.tg.data.http.entity.SetPasswordBean;
import com.tg.data.http.entity.ShareUser;
import com.tg.data.http.entity.ShouldAiFeedbackBean;
import com.tg.data.http.entity.SimCard;
import com.tg.data.http.entity.SimpleStatusBean;
import com.tg.data.http.entity.SmartSpeakerBean;
import com.tg.data.http.entity.TrailCamGpsBean;
import com.tg.data.http.entity.UserDeviceListBean;
import com.tg.data.http.entity.UserInfo;
import com.tg.data.http.entity.VerifyCodeBean;
import com.tg.data.http.entity.WatchTime;
import com.tg.data.http.entity.WorkOrderBean;
import com.welveto.custom.base.AiSeviceInfo;
import com.welveto.custom.base.AppVersionBean;
import com.welveto.custom.base.DrivePosition;
import com.welveto.custom.base.UrgencyNoticeBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The app's business calls on the API host. Every call posts its parameters as a JSON object and
 * gets a BaseBean envelope back (ok, code, msg, data).
 */
public interface BriroLinServiceApi {
    @POST("v2/app/ad-close")
    Observable<BaseBean<String>> adClose(@Body Map params);

    @POST("v2/app/app-auth-close")
    Observable<BaseBean<String>> appAuthClose(@Body Map params);

    @POST("v2/app/bind-device")
    Observable<BaseBean<BindDeviceBean>> bindDevice(@Body Map params);

    @POST("v2/app/bind-new-user")
    Observable<BaseBean<LoginBean>> bindNewUser(@Body Map params);

    @POST("v2/app/bind-old-user")
    Observable<BaseBean<LoginBean>> bindOldUser(@Body Map params);

    @POST("v2/app/cancel-share")
    Observable<BaseBean<List<CancelShareBean>>> cancelShare(@Body Map params);

    @POST("v2/app/change-notify-setting")
    Observable<BaseBean<ChangeNotifyBean>> changeNotifySetting(@Body Map params);

    @POST("v2/app/check-token")
    Observable<BaseBean<UserInfo>> checkToken(@Body Map params);

    @POST("v2/app/claim-reward-task")
    Observable<BaseBean<ClaimRewardTaskBean>> claimRewardTask(@Body Map params);

    @POST("v2/app/compare-verify-code")
    Observable<BaseBean<String>> compareVerifyCode(@Body Map params);

    @POST("v2/app/country-code-phone-code")
    Observable<BaseBean<List<CountryInfo>>> countryCodePhoneCode(@Body Map params);

    @POST("v2/app/create-car-fence")
    Observable<BaseBean<FenceBean>> createCarFence(@Body Map params);

    @POST("v2/app/delete-device")
    Observable<BaseBean<String>> deleteDevice(@Body Map params);

    @POST("v2/app/delete-message")
    Observable<BaseBean<String>> deleteMessage(@Body Map params);

    @POST("v2/app/get-ad")
    Observable<BaseBean<AdBean>> getAd(@Body Map params);

    @POST("v2/app/get-ai-bird-stat")
    Observable<BaseBean<BirdDataBean>> getAiBirdStat(@Body Map params);

    @POST("v2/app/get-ai-guard-display")
    Observable<BaseBean<GuardDisplayBean>> getAiGuardDisplay(@Body Map params);

    @POST("v2/app/get-ai-guard-info")
    Observable<BaseBean<AIGuardDataBean>> getAiGuardInfo(@Body Map params);

    @POST("v2/app/get-ai-scene-count")
    Observable<BaseBean<AiSceneCountBean>> getAiSceneCount(@Body Map params);

    @POST("v2/app/get-ai-scene-info")
    Observable<BaseBean<AiSceneInfoBean>> getAiSceneInfo(@Body Map params);

    @POST("v2/app/get-alarm-msg-switcher")
    Observable<BaseBean<NotifyDataBean>> getAlarmMsgSwitcher(@Body Map params);

    @POST("v2/app/get-alarm-msg-tip")
    Observable<BaseBean<MessageTipDataBean>> getAlarmMsgTip(@Body Map params);

    @POST("v2/app/get-alarm-setup-tip")
    Observable<BaseBean<MessageTipDataBean>> getAlarmSetupTip(@Body Map params);

    @POST("v2/app/get-app-version")
    Observable<BaseBean<AppVersionBean>> getAppVersion(@Body Map params);

    @POST("v2/app/get-assistant")
    Observable<BaseBean<List<LampEventMessageBean>>> getAssistant(@Body Map params);

    @POST("v2/app/get-battery")
    Observable<BaseBean<HashMap<String, BatteryBean>>> getBattery(@Body Map params);

    @POST("v2/app/get-bell-audio-list")
    Observable<BaseBean<List<DeviceBellBean>>> getBellAudioList(@Body Map params);

    @POST("v2/app/get-car-fence")
    Observable<BaseBean<FenceList>> getCarFence(@Body Map params);

    @POST("v2/app/get-cur-position")
    Observable<BaseBean<DrivePosition>> getCurPosition(@Body Map params);

    @POST("v2/app/get-device-battery")
    Observable<BaseBean<HashMap<String, DeviceBatteryResp>>> getDeviceBattery(@Body Map params);

    @POST("v2/app/get-device-event-count")
    Observable<BaseBean<Map<String, Map<String, Integer>>>> getDeviceEventCount(@Body Map params);

    @POST("v2/app/get-device-location")
    Observable<BaseBean<HashMap<String, DeviceLocationResp>>> getDeviceLocation(@Body Map params);

    @POST("v2/app/get-device-model")
    Observable<BaseBean<DeviceModelBean>> getDeviceModel(@Body Map params);

    @POST("v2/app/get-device-operator")
    Observable<BaseBean<SimInfoBean>> getDeviceOperator(@Body Map params);

    @POST("v2/app/get-device-password")
    Observable<BaseBean<DeviceItem>> getDevicePassword(@Body Map params);

    @POST("v2/app/get-device-service")
    Observable<BaseBean<HashMap<String, DeviceServiceStatusBean>>> getDeviceService(@Body Map params);

    @POST("v2/app/get-device-type")
    Observable<BaseBean<DeviceTypeBean>> getDeviceType(@Body Map params);

    @POST("v2/app/get-drive-record-detail")
    Observable<BaseBean<DriveRecord>> getDriveRecordDetail(@Body Map params);

    @POST("v2/app/get-drive-record-list")
    Observable<BaseBean<AllDriveRecord>> getDriveRecordList(@Body Map params);

    @POST("v2/app/get-e-warranty")
    Observable<BaseBean<EWarranty>> getEWarranty(@Body Map params);

    @POST("v2/app/get-emergency-alert")
    Observable<BaseBean<UrgencyNoticeBean>> getEmergencyAlert(@Body Map params);

    @POST("v2/app/get-feedback-list")
    Observable<BaseBean<Object>> getFeedbackList(@Body Map params);

    @POST("v2/app/get-global-config")
    Observable<BaseBean<TGGlobalConfig>> getGlobalConfig(@Body Map params);

    @POST("v2/app/get-global-scheme-whitelist")
    Observable<BaseBean<List<String>>> getGlobalSchemeWhitelist(@Body Map params);

    @POST("v2/app/get-in-vitation")
    Observable<BaseBean<InvitationResult>> getInVitation(@Body Map params);

    @POST("v2/app/get-live-time")
    Observable<BaseBean<HashMap<String, Long>>> getLiveTime(@Body Map params);

    @POST("v2/app/get-login-config")
    Observable<BaseBean<LoginConfig>> getLoginConfig(@Body Map params);

    @POST("v2/app/get-message-filter")
    Observable<BaseBean<List<AlertMessageFilterBean>>> getMessageFilter(@Body Map params);

    @POST("v2/app/get-message-list")
    Observable<BaseBean<MessageDataBean>> getMessageList(@Body Map params);

    @POST("v2/app/get-message-tag-home")
    Observable<BaseBean<List<MessageTagResponse>>> getMessageTagHome(@Body Map params);

    @POST("v2/app/get-message-visitor-list")
    Observable<BaseBean<MessageDataBean>> getMessageVisitorList(@Body Map params);

    @POST("v2/app/get-name-list")
    Observable<BaseBean<List<String>>> getNameList(@Body Map params);

    @POST("v2/app/get-notify-setting")
    Observable<BaseBean<NotifyConfigBean>> getNotifySetting(@Body Map params);

    @POST("v2/app/get-online-service-url")
    Observable<BaseBean<OnlineServiceUrlBean>> getOnlineServiceUrl(@Body Map params);

    @POST("v2/app/get-popups")
    Observable<BaseBean<PopWindowBean>> getPopups(@Body Map params);

    @POST("v2/app/get-privacy")
    Observable<Response<String>> getPrivacy(@Body Map params);

    @POST("v2/app/get-protocol")
    Observable<Response<String>> getProtocol(@Body Map params);

    @POST("v2/app/get-query-owner")
    Observable<BaseBean<String>> getQueryOwner(@Body Map params);

    @POST("v2/app/get-record-event")
    Observable<BaseBean<EventData>> getRecordEvent(@Body Map params);

    @POST("v2/app/get-service-info")
    Observable<BaseBean<ServiceInfoBean>> getServiceInfo(@Body Map params);

    @POST("v2/app/get-service-plan")
    Observable<BaseBean<List<AiSeviceInfo>>> getServicePlan(@Body Map params);

    @POST("v2/app/get-share-app")
    Observable<BaseBean<EmptyBean>> getShareApp(@Body Map params);

    @POST("v2/app/get-share-img")
    Observable<BaseBean<String>> getShareImg(@Body Map params);

    @POST("v2/app/get-share-list")
    Observable<BaseBean<List<ShareUser>>> getShareList(@Body Map params);

    @POST("v2/app/get-sim-card")
    Observable<BaseBean<SimCard>> getSimCard(@Body Map params);

    @POST("v2/app/get-system-banner")
    Observable<BaseBean<SystemBanner>> getSystemBanner(@Body Map params);

    @POST("v2/app/get-theater-entrance")
    Observable<BaseBean<TheaterEntrance>> getTheaterEntrance(@Body Map params);

    @POST("v2/app/get-third-party-push")
    Observable<BaseBean<HashMap<String, List<String>>>> getThirdPartyPush(@Body Map params);

    @POST("v2/app/get-trail-cam-gps")
    Observable<BaseBean<TrailCamGpsBean>> getTrailCamGps(@Body Map params);

    @POST("v2/app/get-user-device-list")
    Observable<BaseBean<UserDeviceListBean>> getUserDeviceList(@Body Map params);

    @POST("v2/app/get-user-device-list-detail")
    Observable<BaseBean<UserDeviceListBean>> getUserDeviceListDetail(@Body Map params);

    @POST("v2/app/cloud/{device_id}/video-date-status")
    Observable<BaseBean<CloudVideoDateStatusBean>> getVideoDateStatus(@Path("device_id") long deviceId, @Header("Authorization") String token, @Body Map params);

    @POST("v2/app/get-visitor-message-filter")
    Observable<BaseBean<List<String>>> getVisitorMessageFilter(@Body Map params);

    @POST("v2/app/get-wiki-url")
    Observable<BaseBean<HashMap<String, String>>> getWikiUrl(@Body Map params);

    @POST("v2/app/get-work-order")
    Observable<BaseBean<HashMap<String, WorkOrderBean>>> getWorkOrder(@Body Map params);

    @POST("v2/app/google-token")
    Observable<BaseBean<LoginBean>> googleToken(@Body Map params);

    @POST("v2/app/laboratory")
    Observable<BaseBean<LaboratoryListBean>> laboratory(@Body Map params);

    @POST("v2/app/laboratory-join")
    Observable<BaseBean<EmptyBean>> laboratoryJoin(@Body Map params);

    @POST("v2/app/laboratory-quit")
    Observable<BaseBean<EmptyBean>> laboratoryQuit(@Body Map params);

    @POST("v2/app/laboratory-status")
    Observable<BaseBean<HashMap<String, Boolean>>> laboratoryStatus(@Body Map params);

    @POST("v2/app/lock-bell-set-pwd")
    Observable<BaseBean<EmptyBean>> lockBellSetPwd(@Body Map params);

    @POST("v2/app/lock-bell-token")
    Observable<BaseBean<LockBellTokenBean>> lockBellToken(@Body Map params);

    @POST("v2/user/login")
    Observable<BaseBean<LoginBean>> login(@Body Map params);

    @POST("v2/app/logout")
    Observable<BaseBean<EmptyBean>> logout(@Body Map params);

    @POST("v2/app/modify-nick-name")
    Observable<BaseBean<ModifyNickNameBean>> modifyNickName(@Body Map params);

    @POST("v2/app/post-ai-feedback")
    Observable<BaseBean<ShouldAiFeedbackBean>> postAiFeedback(@Body Map params);

    @POST("v2/app/post-app-entrance-get")
    Observable<BaseBean<List<EntranceResponse>>> postAppEntranceGet(@Body Map params);

    @POST("v2/app/post-msg-feedback")
    Observable<BaseBean<EmptyBean>> postMsgFeedback(@Body Map params);

    @POST("v2/app/push-update")
    Observable<BaseBean<Object>> pushUpdate(@Body Map params);

    @POST("v2/app/query-video-event")
    Observable<BaseBean<EventMessageBean>> queryVideoEvent(@Body Map params);

    @POST("v2/app/report-call-state")
    Observable<BaseBean<EmptyBean>> reportCallState(@Body Map params);

    @POST("v2/app/report-correct")
    Observable<BaseBean<EmptyBean>> reportCorrect(@Body Map params);

    @POST("v2/app/report-sim-switch")
    Observable<BaseBean<Object>> reportSimSwitch(@Body Map params);

    @POST("v2/app/require-token")
    Observable<BaseBean<CloudStorageToken>> requireToken(@Body Map params);

    @POST("v2/app/send-verify-message")
    Observable<BaseBean<VerifyCodeBean>> sendVerifyMessage(@Body Map params);

    @POST("v2/app/set-password-by-forget-ex")
    Observable<BaseBean<String>> setPasswordByForgetEx(@Body Map params);

    @POST("v2/app/set-password-by-register")
    Observable<BaseBean<SetPasswordBean>> setPasswordByRegister(@Body Map params);

    @POST("v2/app/should-ai-feedback")
    Observable<BaseBean<EmptyBean>> shouldAiFeedback(@Body Map params);

    @POST("v2/app/smart-speakers")
    Observable<BaseBean<List<SmartSpeakerBean>>> smartSpeakers(@Body Map params);

    @POST("v2/app/streaming-record")
    Observable<BaseBean<EmptyBean>> streamingRecord(@Body Map params);

    @POST("v2/app/update-ai-guard-info")
    Observable<BaseBean<EmptyBean>> updateAiGuardInfo(@Body Map params);

    @POST("v2/app/upload-market-app")
    Observable<BaseBean<String>> uploadMarketApp(@Body Map params);

    @POST("v2/app/user-change-pwd")
    Observable<BaseBean<EmptyBean>> userChangePwd(@Body Map params);

    @POST("v2/app/verify-pwd")
    Observable<BaseBean<EmptyBean>> verifyPwd(@Body Map params);

    @POST("v2/app/verify-share-code")
    Observable<BaseBean<SimpleStatusBean>> verifyShareCode(@Body Map params);

    @POST("v2/app/watch-time-query")
    Observable<BaseBean<WatchTime>> watchTimeQuery(@Body Map params);

    @POST("v2/app/watch-time-report")
    Observable<BaseBean<String>> watchTimeReport(@Body Map params);

    @POST("v2/app/wechat-token")
    Observable<BaseBean<LoginBean>> wechatToken(@Body Map params);

    @POST("v2/app/device-timezone")
    Observable<BaseBean<Object>> setDeviceTimezone(@Body Map params);

    @POST("v2/app/user-timezone")
    Observable<BaseBean<Object>> setUserTimezone(@Body Map params);
}
