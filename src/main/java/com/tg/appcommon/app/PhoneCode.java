/*
 * Watches a content URI and, on each change other than the raw SMS URI, reads the newest inbox
 * message to pull out a six-digit code. The message body must start with keyword. The first
 * matching code is stored in verificationCode and passed to the listener.
 */
package com.tg.appcommon.app;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.tg.appcommon.android.TGLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneCode extends ContentObserver {
    public String sender;
    public String keyword;
    public String verificationCode;
    Cursor mCursor;
    SmsListener mListener;
    public Context context;
    public static final String TAG = "PhoneCode";

    public PhoneCode(Context context, Handler handler, String sender, String keyword, SmsListener listener) {
        super(handler);
        this.context = context;
        this.sender = sender;
        this.keyword = keyword;
        this.mListener = listener;
    }

    public PhoneCode(Context context, Handler handler, String keyword, SmsListener listener) {
        super(handler);
        this.context = context;
        this.keyword = keyword;
        this.mListener = listener;
    }

    /*
     * 回调方法,当指定uri的数据库内容发生改变时,该方法调用
     * @see android.database.ContentObserver#onChange(boolean, android.net.Uri)
     */
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        TGLog.d(TAG, "uri=" + uri.toString());
        super.onChange(selfChange);
        // Changes reported on the raw URI are skipped; any other URI triggers the inbox query,
        // sorted by date descending so that moveToFirst lands on the newest message.
        if (!uri.toString().equals("content://sms/raw")) {
            Uri inboxUri = Uri.parse("content://sms/inbox");
            mCursor = context.getContentResolver().query(inboxUri, null, null, null, "date desc");
            if (mCursor != null && mCursor.getCount() > 0) {
                TGLog.d(TAG, "mCursor.getCount()=" + mCursor.getCount());
                if (mCursor.moveToFirst()) {
                    TGLog.d(TAG, mCursor.getString(mCursor.getColumnIndex("address")));
                    String body = mCursor.getString(mCursor.getColumnIndex("body"));
                    TGLog.d(TAG, keyword);
                    // This is a prefix check: with keyword "ABC", the body "ABC code 123456"
                    // passes, while "Code ABC 123456" makes the method return here.
                    if (!body.startsWith(keyword)) {
                        mCursor.close();
                        return;
                    }
                    // The lookarounds require exactly six digits with no digit on either side:
                    // "123456" matches, but "1234567" yields no match.
                    Pattern pattern = Pattern.compile("(?<![0-9])([0-9]{6})(?![0-9])");
                    Matcher matcher = pattern.matcher(body);
                    // 只回调第一个匹配到的验证码
                    while (matcher.find()) {
                        verificationCode = matcher.group();
                        if (null != mListener) {
                            mListener.onResult(verificationCode);
                            break;
                        }
                    }
                }

            }
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }

    /**
     * 回调函数
     */
    public interface SmsListener {
        public void onResult(String result);
    }
}
