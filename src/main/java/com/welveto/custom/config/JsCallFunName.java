/*
 * String constants name the callbacks a web page can ask the app to run, and isJsFun tells whether
 * an incoming name is one of them. The values, not the field names, are the text that gets
 * matched, and several fields carry a different word, such as wxLaunchMiniProgram, whose value is
 * "wechatPay". Adding a callback takes both a new constant and a new clause in isJsFun.
 */
package com.welveto.custom.config;

import com.brirolin.base.toolkit.StringUtils;

/**
 * 描述：event回调
 */
public interface JsCallFunName {
    String unregistration = "unregistration"; //注销
    String inAppPurchase = "inAppPurchase";//APP内购
    String throughAppNavigatePurchase = "throughAppNavigatePurchase";//弹窗咨询
    String setTitle = "setTitle";//设置标题
    String openWeChatMiniProgram = "openWeChatMiniProgram";//微信小程序
    String wxShare = "wxShare";//微信分享
    String getUserInfo = "getUserInfo";//登录信息
    String deviceReset = "deviceReset";//重置设备
    /**
     * The matched text is "updateStatusBarBackgroundColor", which is longer than the field name,
     * so search by value when tracing a call.
     */
    String updateStatusBarColor = "updateStatusBarBackgroundColor";//状态栏颜色
    /**
     * The value ends in "White" although the field name says TextColor.
     */
    String updateStatusBarTextColor = "updateStatusBarTextWhite";//状态栏字体颜色
    String updateToolBarBackgroundColor = "updateToolBarBackgroundColor";//工具栏颜色
    String updateToolBarTextColor = "updateToolBarTextColor";//工具栏标题颜色
    String updateBackBtnColor = "updateBackBtnWhite"; //返回废弃
    String setContentFullScreen = "setContentFullScreen";//全屏显示
    /**
     * The value "wechatPay" shares nothing with the field name, so a caller sending
     * "wxLaunchMiniProgram" finds no match.
     */
    String wxLaunchMiniProgram = "wechatPay";//调起微信小程序
    String funcImplemented = "funcImplemented";//功能实现
    String closeWebview = "closeWebview";//退出H5
    String continueBackIntercept = "continueBackIntercept";//返回拦截
    String setBackButton = "setBackButton";//返回拦截
    String openWebview = "openWebview";//打开H5页面
    String openPageInBrowser = "openPageInBrowser";//用系统浏览器打开链接
    String setCloseButton = "setCloseButton";//设置关闭按钮
    String shareText = "shareText";//文字分享
    String goToAppPage = "goToAppPage";//进入app的页面
    String setNavigationBar = "setNavigationBar";//设置NavigationBar
    String downloadImage = "downloadImage";//下载图片
    String reportEventToApp = "reportEventToApp";//事件传递给app层用于埋点
    /**
     * Chains one StringUtils.equalsIgnoreCase test per constant with ||, so it stops at the first
     * hit and returns false when none of the 27 values match. For example, "wechatPay" returns
     * true through wxLaunchMiniProgram, while "updateStatusBarColor" returns false because that
     * field's value is "updateStatusBarBackgroundColor".
     */
    static boolean isJsFun(String jsFun) {
        return StringUtils.equalsIgnoreCase(jsFun, unregistration) ||
                StringUtils.equalsIgnoreCase(jsFun, inAppPurchase) ||
                StringUtils.equalsIgnoreCase(jsFun, throughAppNavigatePurchase) ||
                StringUtils.equalsIgnoreCase(jsFun, setTitle) ||
                StringUtils.equalsIgnoreCase(jsFun, openWeChatMiniProgram) ||
                StringUtils.equalsIgnoreCase(jsFun, wxShare) ||
                StringUtils.equalsIgnoreCase(jsFun, getUserInfo) ||
                StringUtils.equalsIgnoreCase(jsFun, deviceReset)||
                StringUtils.equalsIgnoreCase(jsFun, updateStatusBarColor)||
                StringUtils.equalsIgnoreCase(jsFun, updateStatusBarTextColor)||
                StringUtils.equalsIgnoreCase(jsFun, updateToolBarBackgroundColor)||
                StringUtils.equalsIgnoreCase(jsFun, updateToolBarTextColor)||
                StringUtils.equalsIgnoreCase(jsFun, updateBackBtnColor)||
                StringUtils.equalsIgnoreCase(jsFun, setContentFullScreen)||
                StringUtils.equalsIgnoreCase(jsFun, wxLaunchMiniProgram) ||
                StringUtils.equalsIgnoreCase(jsFun, funcImplemented) ||
                StringUtils.equalsIgnoreCase(jsFun, closeWebview) ||
                StringUtils.equalsIgnoreCase(jsFun, continueBackIntercept) ||
                StringUtils.equalsIgnoreCase(jsFun, setBackButton) ||
                StringUtils.equalsIgnoreCase(jsFun, openWebview) ||
                StringUtils.equalsIgnoreCase(jsFun, openPageInBrowser) ||
                StringUtils.equalsIgnoreCase(jsFun, setCloseButton) ||
                StringUtils.equalsIgnoreCase(jsFun, shareText) ||
                StringUtils.equalsIgnoreCase(jsFun, goToAppPage) ||
                StringUtils.equalsIgnoreCase(jsFun, setNavigationBar) ||
                StringUtils.equalsIgnoreCase(jsFun, downloadImage) ||
                StringUtils.equalsIgnoreCase(jsFun, reportEventToApp);
    }

}
