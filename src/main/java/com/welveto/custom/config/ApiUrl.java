package com.welveto.custom.config;

/**
 * The app's backend hosts: BriroLinConfig fills them from the stored settings ("pre_sever_url",
 * "pre_static_url") or its defaults, and BriroLinHttp.setHost changes the API host.
 */
public class ApiUrl {
    public static String TG_HOST = "";
    public static String TG_HUB = "";
    public static String TG_STATIC = "";
}
