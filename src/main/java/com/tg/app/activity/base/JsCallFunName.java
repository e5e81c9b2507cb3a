package com.tg.app.activity.base;

/**
 * 文件描述：前后端交互方法
 */
public interface JsCallFunName {
    /**
     * Each value equals its field name. Keep them identical when adding entries.
     */
    String setTitle = "setTitle";//设置标题
    String getUserInfo="getUserInfo";//获取用户信息
    String wxShare="wxShare";//微信分享
    String unregistration="unregistration";//注销
}
