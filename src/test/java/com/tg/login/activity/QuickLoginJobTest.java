package com.tg.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.norrator.icam365.LoopbackBackend;
import com.norrator.qmsy.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tg.app.PrivacyInitManager;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.login.helper.GYHelper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** WeChat login request and the one-key (carrier) login route. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuickLoginJobTest.InstalledWeChat.class)
public class QuickLoginJobTest {

    /** WeChat itself is outside: its api records what the app sends, as an installed WeChat would get it. */
    @Implements(WXAPIFactory.class)
    public static class InstalledWeChat {
        static final List<BaseReq> sent = new ArrayList<>();

        @Implementation
        public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
            return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("sendReq")) sent.add((BaseReq) args[0]);
                        Class<?> type = method.getReturnType();
                        return type == boolean.class ? Boolean.TRUE : type == int.class ? Integer.MAX_VALUE : null;
                    });
        }
    }

    private LoginActivity agreedLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.protocolCheckBox.setChecked(true);
        return login;
    }

    @Test
    public void theWeChatButtonAsksWeChatForTheUsersAuthorisation() {
        InstalledWeChat.sent.clear();
        LoginActivity login = agreedLogin();
        login.findViewById(com.tg.login.R.id.tg_select_wechat).performClick();

        assertEquals(1, InstalledWeChat.sent.size());
        SendAuth.Req req = (SendAuth.Req) InstalledWeChat.sent.get(0);
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("wechat_sdk_fth", req.state);
    }

    @Test
    public void weChatsAnswerIsTradedForALoginThatOpensTheDeviceList() throws Exception {
        PrivacyInitManager.initialized = true;
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/v2/app/wechat-token",
                    "{\"ok\":1,\"code\":200,\"data\":{\"id\":\"43\",\"token\":\"tok-wx\",\"nickname\":\"wei\"}}");
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
            SendAuth.Resp answer = new SendAuth.Resp();
            answer.code = "wx-code-1";
            entry.onResp(answer);
            LoopbackBackend.awaitMain(entry::isFinishing);

            assertEquals("wx-code-1", JSON.parseObject(backend.lastBody("/v2/app/wechat-token")).getString("code"));
            assertEquals("tok-wx", PreferenceUtil.getString(entry, "pre_token"));
            assertTrue(PreferenceUtil.getBoolean(entry, "pre_auto_login_type"));
            assertEquals(DeviceListActivity.class.getName(),
                    shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void withACarrierPreLoginRegisterGoesToOneKeyLoginAndItsOtherWayToRegister() {
        TGApplicationBase.getInstance().putGlobalObject(GYHelper.GY_UID, "gy-1");
        try {
            LoginActivity login = agreedLogin();
            assertEquals(View.GONE, login.findViewById(com.tg.login.R.id.tg_select_wechat).getVisibility());
            GYHelper.setLocalGy(true); // as the login config answers for a zh client
            login.findViewById(com.tg.login.R.id.register_user).performClick();
            Intent oneKey = shadowOf(login).getNextStartedActivity();
            assertEquals(MyELoginActivityPreLoginActivity.class.getName(), oneKey.getComponent().getClassName());
            assertEquals("register_user", oneKey.getStringExtra("start_type"));

            MyELoginActivityPreLoginActivity page = Robolectric.buildActivity(
                    MyELoginActivityPreLoginActivity.class, oneKey).setup().get();
            page.findViewById(com.tg.login.R.id.other_login_texview).performClick();
            Intent next = shadowOf(page).getNextStartedActivity();
            assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("register_user", next.getStringExtra("start_type"));
            assertTrue(page.isFinishing());
        } finally {
            GYHelper.setLocalGy(false);
            TGApplicationBase.getInstance().putGlobalObject(GYHelper.GY_UID, "");
        }
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aChineseClientOffersWeChatAndTakesOneKeyLoginFromTheLoginConfig() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/v2/app/get-login-config", "{\"ok\":1,\"code\":200,\"data\":{\"supportOneClickLogin\":true}}");
            LoginActivity login = agreedLogin();
            assertEquals(View.VISIBLE, login.findViewById(com.tg.login.R.id.tg_select_wechat).getVisibility());
            assertTrue(LoopbackBackend.awaitMain(GYHelper::effectiveGy));
        } finally {
            GYHelper.setLocalGy(false);
        }
    }
}
