/*
 * Forwards SMS text to a single static listener set through setListener. Every message body in
 * each SMS_RECEIVED broadcast goes to it; with no listener set, the broadcast is ignored.
 */
package com.welrovia.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Receives SMS_RECEIVED and hands each message's text to the listener, if one is set.
 */
public class SmsReceiver extends BroadcastReceiver {
    private static SmsListener listener;

    public static void setListener(SmsListener smsListener) {
        listener = smsListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling setListener(null) stops any further delivery.
        if (listener == null) {
            return;
        }
        // A multi-part SMS arrives as several SmsMessage parts, and each part is passed on
        // separately.
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            listener.onSmsReceived(sms.getMessageBody());
        }
    }
}
