/*
 * Before the Aliyun push SDK starts, rewrites its crash-defend bookkeeping files in the app's
 * files directory so that every entry in "sdkList" carries a crash limit of 100 and a crash count
 * of 0. modifyAliYunInfo checks the context, the process and the files directory, then builds two
 * file paths and hands each to modifyCrashInfo. modifyCrashInfo reads the JSON, patches the
 * entries, and writes the file back only when some value differed. Every error is caught, so a
 * missing, empty or malformed file is left as it is and the caller never sees an exception.
 */
package com.tg.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brirolin.base.toolkit.ProcessUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Behavior:
 * 在推送SDK初始化前, 在主进程中手动修改阿里云服务的Crash计数文件.
 * 1, 修改推送Service的文件信息
 * 2, 修改出现Crash的计数统计 (crashLimit, crashCount)
 */
public class AliYunPushFixer {
    private static final String TAG = "AliYunPushFixer";
    /**
     * Target value for every entry's existing "crashLimit" key; entries that already hold 100 are
     * not touched.
     */
    private static final int CRASH_LIMIT = 100; // 要求的最大Crash数量
    /**
     * Target value for every entry's existing "crashCount" key; writing 0 clears the recorded
     * tally.
     */
    private static final int CRASH_COUNT = 0;   // 要求的当前Crash计数
    /**
     * Base file name; the second file appends "_" plus the package name plus ":channel", e.g.
     * package com.demo.app gives "com_alibaba_aliyun_crash_defend_sdk_info_com.demo.app:channel".
     */
    private static final String CRASH_DEFINE_FILE_NAME = "com_alibaba_aliyun_crash_defend_sdk_info";

    /**
     * Runs from AliyunPusher.init just before PushServiceFactory.init, so the counters on disk are
     * already rewritten when the SDK is initialized.
     */
    public static void modifyAliYunInfo(Context context) {
        try {
            if (null == context) {
                return;
            }

            // Other processes of the app return here, so only the main process ever writes these
            // files.
            if (!ProcessUtils.isMainProcess(context)) {
                return;
            }

            // File目录下的 xxxx_info 文件
            File filesDir = context.getFilesDir();
            if (null == filesDir) {
                return;
            }
            File crashDefineFile = new File(filesDir, CRASH_DEFINE_FILE_NAME);
            File crashChannelFile = new File(filesDir, CRASH_DEFINE_FILE_NAME + "_" + context.getPackageName() + ":channel");

            // The two files are handled independently: a failure on the first is caught inside
            // modifyCrashInfo, and the second file is still processed.
            modifyCrashInfo(crashDefineFile);
            modifyCrashInfo(crashChannelFile);

        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * The file is only rewritten after it has been read, parsed, and at least one value has
     * changed. Any exception, such as I/O, bad JSON or a non-object array element, is logged and
     * the original file is kept.
     */
    private static void modifyCrashInfo(File crashDefineFile) {
        try {
            // A missing file means there is nothing to patch, and no file is created.
            if (!crashDefineFile.exists()) {
                return;
            }
            Log.i(TAG, "modifyCrashInfo: file = " + crashDefineFile);

            FileInputStream fin = new FileInputStream(crashDefineFile);
            InputStreamReader reader = new InputStreamReader(fin, "UTF-8");
            BufferedReader buffreader = new BufferedReader(reader);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line terminators; for valid JSON this removes only whitespace between
            // tokens, so the parsed object is unchanged.
            while ((line = buffreader.readLine()) != null) {
                sb.append(line);
            }
            buffreader.close();
            reader.close();

            String content = sb.toString();
            Log.i(TAG, "modifyCrashInfo:     content = " + content);
            // An empty file returns early and is never overwritten.
            if (TextUtils.isEmpty(content)) {
                Log.i(TAG, "modifyCrashInfo:     content is EMPTY");
                return;
            }

            // Malformed content throws a JSONException, which the outer catch logs, leaving the
            // file untouched.
            JSONObject jsonObject = new JSONObject(content);
            Log.i(TAG, "modifyCrashInfo:     jsonObject = " + jsonObject);
            JSONArray sdkList = null;
            // Without an "sdkList" array there is nothing to rewrite.
            if (jsonObject.has("sdkList")) {
                sdkList = jsonObject.getJSONArray("sdkList");
            }
            if (null == sdkList) {
                return;
            }

            // 检测, 对不符合要求的数据进行修改
            boolean isSdkListChanged = false;
            for (int index = 0; index < sdkList.length(); index++) {
                // getJSONObject throws if an element is not an object, which aborts the whole
                // file, including entries already patched in memory.
                JSONObject aliYunSdkInfo = sdkList.getJSONObject(index);

                // 需要被修改的 key = crashLimit, crashCount
                if (null != aliYunSdkInfo) {
                    Log.i(TAG, "modifyCrashInfo:     found element:");

                    // Keys are only overwritten when already present and never added. getInt also
                    // accepts numeric strings, while a non-numeric value throws and aborts.
                    if (aliYunSdkInfo.has("crashLimit")) {
                        int originCrashLimit = aliYunSdkInfo.getInt("crashLimit");
                        Log.i(TAG, "modifyCrashInfo:         originCrashLimit = " + originCrashLimit);
                        // E.g. an entry {"crashLimit":3,"crashCount":5} becomes
                        // {"crashLimit":100,"crashCount":0} and sets the flag. An entry already at
                        // 100 and 0 leaves the flag false.
                        if (originCrashLimit != CRASH_LIMIT) {
                            aliYunSdkInfo.put("crashLimit", CRASH_LIMIT);
                            isSdkListChanged = true;
                            Log.i(TAG, "modifyCrashInfo:         crashLimit rewrite as " + CRASH_LIMIT);
                        }
                    }

                    if (aliYunSdkInfo.has("crashCount")) {
                        int originCrashCount = aliYunSdkInfo.getInt("crashCount");
                        Log.i(TAG, "modifyCrashInfo:         originCrashCount = " + originCrashCount);
                        if (originCrashCount != CRASH_COUNT) {
                            aliYunSdkInfo.put("crashCount", CRASH_COUNT);
                            isSdkListChanged = true;
                            Log.i(TAG, "modifyCrashInfo:         crashCount rewrite as " + CRASH_COUNT);
                        }
                    }

                }
            }

            // Writing only on change avoids rewriting a file whose values are already correct.
            if (isSdkListChanged) {
                // 写入到文件中
                FileOutputStream fos = new FileOutputStream(crashDefineFile);
                try {
                    // The whole root object, including fields other than sdkList, is serialized
                    // compactly and replaces the old content, because the output stream truncated
                    // the file.
                    byte[] fileInputBytes = jsonObject.toString().getBytes("utf-8");
                    fos.write(fileInputBytes);
                } finally {
                    fos.close();
                }
                Log.i(TAG, "modifyCrashInfo:     write new content = " + jsonObject);

            } else {
                Log.i(TAG, "modifyCrashInfo:     file content not changed");

            }

        } catch (Throwable e) {
            // Failures are only logged, so push initialization continues with whatever the file
            // held.
            Log.i(TAG, "modifyCrashInfo:     error = " + e);
        }
    }
}
