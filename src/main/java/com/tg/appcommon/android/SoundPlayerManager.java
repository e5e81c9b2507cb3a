package com.tg.appcommon.android;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.brirolin.base.toolkit.TGThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Voice prompts of the device-adding screens. A prompt is fetched once into the app's cache and
 * played from there; download(url, false) only fetches it ahead of time.
 */
public class SoundPlayerManager {
    private static SoundPlayerManager sInstance;

    private final Context context;
    private MediaPlayer player;

    private SoundPlayerManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SoundPlayerManager create(Context context) {
        if (sInstance == null) {
            sInstance = new SoundPlayerManager(context);
        }
        return sInstance;
    }

    private File cacheFile(String url) {
        File dir = new File(context.getCacheDir(), "sound");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, AbMd5.MD5(url) + ".mp3");
    }

    /** Makes sure the prompt is cached, then plays it when play is set. */
    public void download(String url, boolean play) {
        if (url == null || url.isEmpty()) {
            return;
        }
        File file = cacheFile(url);
        if (file.exists() && file.length() > 0) {
            if (play) {
                TGThreadPool.executeOnUiThread(() -> playFile(file));
            }
            return;
        }
        TGThreadPool.execute(() -> {
            if (fetch(url, file) && play) {
                TGThreadPool.executeOnUiThread(() -> playFile(file));
            }
        });
    }

    private static boolean fetch(String url, File file) {
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(10_000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return tmp.renameTo(file);
        } catch (IOException e) {
            TGLog.w("SoundPlayerManager", "fetch failed " + url, e);
            tmp.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private synchronized void playFile(File file) {
        stop();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            mp.setDataSource(file.getAbsolutePath());
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.prepare();
            mp.start();
            player = mp;
        } catch (IOException | RuntimeException e) {
            mp.release();
        }
    }

    private void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
    }

    /** Stops a playing prompt. */
    public synchronized void destroy() {
        stop();
    }
}
