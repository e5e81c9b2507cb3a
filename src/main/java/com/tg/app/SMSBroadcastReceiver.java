package com.tg.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.tg.appcommon.android.TGLog;

/**
 * Receives SMS broadcasts, decodes each PDU from the intent extras and logs the sender and the
 * body. A listener can be stored through the setter.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = "SMSBroadcastReceiver";
    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

    public OnReceiveSMSListener onReceiveSMSListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        TGLog.d("action=" + action);
        // Broadcasts with any other action are ignored.
        if (SMS_RECEIVED_ACTION.equals(action)) {
            Bundle bundle = intent.getExtras();
            Object[] sms = (Object[]) bundle.get("pdus");
            if (sms != null) {
                // A multipart message arrives as several PDUs; each is decoded and logged on its
                // own.
                for (Object smsObject : sms) {
                    byte[] bytes = (byte[]) smsObject;
                    SmsMessage sms1 = SmsMessage.createFromPdu(bytes);
                    TGLog.d(sms1.getDisplayOriginatingAddress() + "，content=" + sms1.getDisplayMessageBody());
                }
            }
        }
    }

    public void setOnReceiveSMSListener(OnReceiveSMSListener onReceiveSMSListener) {
        this.onReceiveSMSListener = onReceiveSMSListener;
    }

    public interface OnReceiveSMSListener {
        void onReceived(String message);
    }
}
