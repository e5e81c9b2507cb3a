/*
 * Builds the URLs of the device-setup prompt sounds and hands them to SoundPlayerManager for
 * download. Every URL getter calls getSoundBaseUrl, which reads the language of the context's
 * current resource configuration. URLs are therefore recomputed on each call and follow whatever
 * configuration is in effect at that moment.
 */
package com.tg.appcommon.android;

import android.content.Context;

public class DeviceAddSoundConstants {

    /**
     * Requests each of the seven prompt URLs in turn. It obtains the manager through
     * SoundPlayerManager.create(context) for every request and passes false as the second argument
     * each time.
     */
    public static void downloadAllAudio(Context context) {
        SoundPlayerManager.create(context).download(Scan(context),false);
        SoundPlayerManager.create(context).download(WifiChoose(context),false);
        SoundPlayerManager.create(context).download(WifiConnect(context),false);
        SoundPlayerManager.create(context).download(WifiPower(context),false);
        SoundPlayerManager.create(context).download(WifiReset(context),false);
        SoundPlayerManager.create(context).download(WifiScan(context),false);
        SoundPlayerManager.create(context).download(WifiList(context),false);
    }

    /**
     * Base URL of the prompt sounds, with the upper-cased language code appended unless it matches the default language.
     */
    public static String getSoundBaseUrl(Context context) {
        // Reads the language of the context's resource configuration, not the device-wide system
        // locale, and upper-cases it for the URL path.
        String country =context.getResources().getConfiguration().locale.getLanguage().toUpperCase();
        if (country.toLowerCase().contains("")) {
            country = "";
        }
        return "https://static01-cdn.example/sound-app/"+country;
    }

    public static String Scan(Context context){
        return getSoundBaseUrl(context) +"/Scan.mp3";
    }

    public static String WifiChoose(Context context){
        return getSoundBaseUrl(context) +"";
    }

    public static String WifiConnect(Context context){
        return getSoundBaseUrl(context) +"";
    }

    public static String WifiPower(Context context){
        return getSoundBaseUrl(context) +"";
    }

    public static String WifiReset(Context context){
        return getSoundBaseUrl(context) +"";
    }

    public static String WifiScan(Context context){
        return getSoundBaseUrl(context) +"";
    }

    public static String WifiList(Context context){
        return getSoundBaseUrl(context) +"";
    }

}
