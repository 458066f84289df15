package com.bridelio.avr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

/**
 * Joins the parts of an incoming SMS and hands the body to SmsProcessing. A message that fails
 * there is kept with SaveReport, so MainActivity can show it at the next start.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder body = new StringBuilder();
        for (SmsMessage part : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            body.append(part.getMessageBody());
        }
        process(body.toString(), context);
    }

    /** Also used for an SMS picked from the inbox (MainActivity). */
    static void process(String body, Context context) {
        try {
            new SmsProcessing().createEssense(body, context);
        } catch (RuntimeException error) {
            new SaveReport(context).SaveReport("Не удалось обработать СМС:\n" + body, Log.getStackTraceString(error));
        }
    }
}
