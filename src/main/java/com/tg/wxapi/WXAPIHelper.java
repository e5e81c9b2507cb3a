/*
 * Static helper around the WeChat open SDK for login, mini program launches and image sharing.
 * Every entry point works on the one static wxApi instance, created lazily by getWxApi or anew by
 * init. Before sending its request, each entry point sets the static mode: 0 for login, 1 for
 * image sharing, 3 for mini programs. getMode exposes that value to other code. Image sharing
 * either reads a local path or downloads a URL on a background pool, then sends a chat-session
 * message with a thumbnail.
 */
package com.tg.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;

import java.io.InputStream;
import java.net.URL;

public class WXAPIHelper {
    /**
     * Every call to init replaces this with a new instance.
     */
    public static IWXAPI wxApi = null;
    /**
     * Changed only through setLogin; nothing in this class reads it except isLogin.
     */
    public static boolean isLogin = false;
    public static int mode = 0;

    public static int getMode() {
        return mode;
    }

    public static IWXAPI getWxApi() {
        if (wxApi == null) {
            init();
        }
        return wxApi;
    }

    public static void init() {
        wxApi = WXAPIFactory.createWXAPI(TGApplicationBase.getBaseContext(), "WX_APP_ID_PLACEHOLDER", true);
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    public static boolean isLogin() {
        return isLogin;
    }

    public static void launchMiniProgram(String authInfo) {
        TGLog.d("param = " + authInfo);
        // Reuses the existing instance; only the first call creates one.
        wxApi = getWxApi();
        mode = 3;
        // authInfo must parse as a JSON object; the whole raw string, not a single field, is
        // appended to the page path as rc_result.
        final JSONObject ps = JSON.parseObject(authInfo);
        // Reads "original_id", whereas openWeChatMiniProgram reads "originalId".
        String originalId = ps.getString("original_id");
        String path = "pages/payIndex/payIndex?rc_result=" + authInfo;
        TGLog.d("WebViewHelper", "path = " + path + ", appId = " + originalId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originalId; // 填小程序原始id
        req.path = path;  //拉起小程序页面的可带参路径,不填默认拉起小程序首页
        int miniprogramType = 0; //正式版:0，测试版:1，体验版:2
        req.miniprogramType = miniprogramType;
        wxApi.sendReq(req);

    }

    public static void login() {
        // Login always creates and registers a fresh instance, while the other entry points reuse
        // the current one.
        init();
        mode = 0;
        if (!isWeChatAvailable()) {
            TGToast.showToast(com.welveto.custom.R.string.text_wechat_noinstall);
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_fth";
        wxApi.sendReq(req);
    }

    public static void openWeChatMiniProgram(String authInfo) {
        TGLog.i("WebViewHelper", "param = " + authInfo);
        // Checks installation through AppUtil before the API instance is obtained, so nothing is
        // created when the check fails.
        if (!AppUtil.checkWeiXinInstalled(TGApplicationBase.getApplicationContext())) {
            TGToast.showToast(com.welveto.custom.R.string.uninstall_wechat);
            return;
        }

        wxApi = getWxApi();
        mode = 3;
        final JSONObject ps = JSON.parseObject(authInfo);
        String originalId = ps.getString("originalId");
        String path = ps.getString("path");
        String miniProgramType = ps.getString("type");
        TGLog.i("WebViewHelper", "path1 = " + path + ", appId = " + originalId + ", miniProgramType = " + miniProgramType);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originalId; // 填小程序原始id
        req.path = path;  //拉起小程序页面的可带参路径,不填默认拉起小程序首页
        int type = 0; //正式版:0，测试版:1，体验版:2
        // "develop" maps to 1 and "trial" to 2, ignoring case; any other value keeps 0.
        if (StringUtils.equalsIgnoreCase(miniProgramType, "develop")) {
            type = 1;
        } else if (StringUtils.equalsIgnoreCase(miniProgramType, "trial")) {
            type = 2;
        }
        req.miniprogramType = type;
        wxApi.sendReq(req);
    }

    public static void setLogin(boolean login) {
        isLogin = login;
    }

    public static void shareImg(String imgUrl, boolean isRes) {
        wxApi = getWxApi();
        // mode is set before the availability check, so it stays 1 even when the share stops
        // early.
        mode = 1;
        if (!isWeChatAvailable()) {
            TGToast.showToast(com.welveto.custom.R.string.text_wechat_noinstall);
            return;
        }
        if (isRes) {
            // With isRes true, imgUrl is treated as a local file path.
            shareLocalImage(imgUrl);
        } else {
            shareRemoteImage(imgUrl);
        }
    }

    public static void shareLocalImage(final String resPath) {
        //初始化一个 WXImageObject 对象
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(resPath);
        sendImageMessage(imgObj, ImageUtils.getPic100x100(resPath));

    }


    public static boolean isWeChatAvailable() {
        // Returns true when the SDK reports WeChat installed and a supported API level of at least
        // 570425345; otherwise the answer comes from AppUtil.checkWeiXinPackage.
        if (wxApi != null && wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= 570425345) {
            return true;
        }
        return AppUtil.checkWeiXinPackage(TGApplicationBase.getBaseContext());
    }

    public static void sendImageMessage(WXImageObject imgObj, Bitmap bmp) {
        // A null bitmap stops the share with a toast before any request is built.
        if (bmp == null) {
            TGToast.showToast(com.welveto.custom.R.string.txt_data_failed);
            return;
        }
        //用 WXImageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        //设置缩略图
        msg.thumbData = ImageUtils.bitmapBytes(bmp, true);

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds labels this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // Relies on the static wxApi having been created, as shareImg does before calling here.
        wxApi.sendReq(req);
    }

    public static void shareRemoteImage(final String url) {
        // Download, decoding and sendImageMessage, including its toasts, all run on the pool
        // thread.
        TGThreadPool.execute(() -> {
            try {
                URL picUrl = new URL(url);
                Bitmap bmp;
                // try-with-resources closes the stream whether decoding finishes or throws.
                try (InputStream in = picUrl.openStream()) {
                    bmp = BitmapFactory.decodeStream(in);
                }
                bmp = ImageUtils.getPic(bmp);
                // The same processed bitmap supplies both the shared image and the thumbnail.
                WXImageObject imgObj = new WXImageObject(bmp);
                sendImageMessage(imgObj, bmp);

            } catch (Exception e) {
                // Any failure, such as a malformed URL or an I/O error, is printed and then
                // reported with the same toast as a null bitmap.
                e.printStackTrace();
                TGToast.showToast(com.welveto.custom.R.string.txt_data_failed);
            }
        });
    }
}
