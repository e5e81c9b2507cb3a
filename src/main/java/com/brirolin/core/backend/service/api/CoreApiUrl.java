package com.brirolin.core.backend.service.api;

/**
 * Hosts of the backend services. EnvironmentProxy fills them from the app's settings; an empty
 * value means the service is not configured.
 */
public class CoreApiUrl {
    public static String TG_HOST = "";
    public static String TG_STATIC = "";
    public static String TG_HUB = "";
    public static String TG_WS = "";
    public static String TG_UPLOAD_LOG = "";
}
