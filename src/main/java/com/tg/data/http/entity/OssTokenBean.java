package com.tg.data.http.entity;

/**
 * Temporary credentials for the cloud storage the device's files live in.
 */
public class OssTokenBean {
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public String expiration;
    public long expiration_int;
    public String endPoint;
    public String bucket;
    public String region_id;
    public String rootPath;
    public String ossid;
    public String from;
    public String url;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getExpiration() {
        return expiration;
    }

    public long getExpiration_int() {
        return expiration_int;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public String getBucket() {
        return bucket;
    }

    public String getRegionId() {
        return region_id;
    }

    public String getRootPath() {
        return rootPath;
    }

    /** The storage platform the credentials are for. */
    public String getFrom() {
        return from;
    }
}
