/*
 * Supplies OkHttp with host lookups that try the system resolver first and fall back to an HttpDns
 * service, created once per process and pre-resolving the API, hub and static hosts from
 * BriroLinConfig.
 */
package com.tg.network.socket.http;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.tg.appcommon.config.BriroLinConfig;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class OkHttpDns implements Dns {

    private static OkHttpDns instance = null;
    HttpDnsService httpdns;

    /**
     * Calling BriroLinConfig also overwrites ApiUrl's host, hub and static fields as a side effect.
     */
    private OkHttpDns(Context context){
        //将 accountID 设置为您从控制台获取的 Account ID。
        httpdns = HttpDns.getService(context, "YOUR_HTTPDNS_ACCOUNT_ID");

        // 设置预解析域名
        ArrayList<String> hostList = new ArrayList<>(Arrays.asList(BriroLinConfig.init(), BriroLinConfig.initHub(), BriroLinConfig.initStatic()));
        httpdns.setPreResolveHosts(hostList);

    }
    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static OkHttpDns getInstance(Context context) {
        if (null == instance) {
            instance = new OkHttpDns(context);
        }
        return instance;

    }
    private static final Dns SYSTEM = Dns.SYSTEM;
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        //本地DNS解析失败时，通过异步解析接口获取ip
        List<InetAddress> lookup = null;
        try {
            // An UnknownHostException here is swallowed so lookup stays null and the HttpDns path
            // is tried.
            lookup = Dns.SYSTEM.lookup(hostname);
        } catch (UnknownHostException e) {

        }
        if (lookup == null) {
            String ipByHostAsync = httpdns.getIpByHostAsync(hostname);
            if (null != ipByHostAsync) {
                // The value is an IP literal, so getAllByName only parses it into an address.
                List<InetAddress> inetAddresses = Arrays.asList(InetAddress.getAllByName(ipByHostAsync));
                Log.e("OkHttpDns","inetAddresses:"+inetAddresses);
                return inetAddresses;
            }

        }
        //如果没有通过httpdns获取到ip，则通过本地DNS解析。
        return SYSTEM.lookup(hostname);
    }
}
