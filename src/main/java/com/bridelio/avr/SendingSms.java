/*
 * Sends an SMS and later writes the outcome onto an item model. SendSms stores the app type and
 * the model in fields and can show a "sending" status. It then splits the text into parts,
 * registers sentReceiver for the SENT_SMS broadcast and passes the parts to SmsManager. The
 * receiver reads the same fields to set the date, color and status and to refresh the matching
 * fragment. A second SendSms on the same instance overwrites the fields the receiver reads.
 * getAlms sends one plain message with no result tracking.
 */
package com.bridelio.avr;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import java.util.ArrayList;

class SendingSms {

    private Context mContext;
    /**
     * The same action string builds the PendingIntent and the receiver's IntentFilter; results
     * reach the receiver only while the two match.
     */
    private String SENT_SMS_FLAG = "SENT_SMS";
    private String SendTo;
    private String SmsMessage;
    private int NumMSK;
    private EIModel mEIModel;
    private MIModel mMIModel;
    private WRKModel mWRKModel;
    private boolean ChangeStatus;
    private int AppType;

    SendingSms(Context context, String send_to, String sms_message) {
        mContext = context;
        SendTo = send_to;
        SmsMessage = sms_message;
    }

    /**
     * This constructor leaves mContext, SendTo and SmsMessage null, so only getAlms, which takes
     * its own arguments, can work from it.
     */
    SendingSms() {
    }

    /**
     * Returns 0 once the parts are handed to SmsManager and 1 if that call throws, so 0 does not
     * mean the message was sent; the real result arrives later through sentReceiver. The object
     * must be the model type that matches appType, or the cast throws ClassCastException.
     */
    int SendSms(boolean changeStatus, int appType, Object object) {
        ChangeStatus = changeStatus;
        AppType = appType;
        switch (appType) {
            case Filters.APP_EI:
                mEIModel = (EIModel) object;
                NumMSK = mEIModel.getNumMSK();
                if (changeStatus) {
                    // While the send runs, the status "...sending message..." is shown through the
                    // static fragment held in MainActivity.
                    mEIModel.setStatus("...отправка сообщения...");
                    MainActivity.mEIFragment.updateStatusEI(mEIModel, mContext);
                }

                break;
            case Filters.APP_WORK:
                mWRKModel = (WRKModel) object;
                if (changeStatus) {
                    mWRKModel.setStatus("...отправка сообщения...");
                    MainActivity.mWRKFragment.updateStatusWRK(mWRKModel, mContext);
                }
                break;
            case Filters.APP_MI:
                mMIModel = (MIModel) object;
                NumMSK = mMIModel.getNumMSK();
                if (changeStatus) {
                    mMIModel.setStatus("...отправка сообщения...");
                    MainActivity.mMIFragment.updateStatusMI(mMIModel, mContext);
                }
                break;

        }

        int error_code = 0;
        Intent sentIn = new Intent(SENT_SMS_FLAG);
        // Request code 0 and flags 0 are used, so each send shares the same PendingIntent for the
        // SENT_SMS action.
        PendingIntent sentPIn = PendingIntent.getBroadcast(mContext, 0, sentIn, 0);
        ArrayList<PendingIntent> sentIntents = new ArrayList<>();
        sentIntents.add(sentPIn);

        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits text that does not fit one SMS into several parts; a short text
        // gives a list with one part.
        ArrayList<String> messageArray = smsManager.divideMessage(SmsMessage);
        // The receiver is registered before sending so that the first result broadcast is not
        // missed.
        InitReceivers();
        try {
            for (int i = 0; i < messageArray.size(); ++i) {
                // The list already holds one entry, and the loop adds one more for each part. For
                // a two-part message it ends with three entries, all the same PendingIntent.
                sentIntents.add(sentPIn);
            }
            smsManager.sendMultipartTextMessage(SendTo, null, messageArray, sentIntents, null);
        } catch (Exception e) {
            error_code = 1;
            // No broadcast follows a failed call, so the receiver is unregistered here.
            mContext.unregisterReceiver(sentReceiver);
        }


        return error_code;
    }


    void getAlms(String send_to, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        // No sent or delivery intents are given, so the outcome of this message is never reported
        // back.
        smsManager.sendTextMessage(send_to, null, message, null, null);
    }

    /**
     * Handles the SENT_SMS_FLAG result. On RESULT_OK the model changes only when ChangeStatus was
     * set; any other code always marks the model as failed. Each branch unregisters this receiver,
     * so only the first result of the send is handled.
     */
    private BroadcastReceiver sentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent in) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    if (ChangeStatus) {
                        switch (AppType) {
                            case Filters.APP_EI:
                                // On success, a newly created EIFragment is used to call
                                // updateStatusEI with the receiver's context, unlike SendSms,
                                // which uses MainActivity.mEIFragment.
                                mEIModel.setDate(System.currentTimeMillis());
                                mEIModel.setColor(c.getResources().getColor(R.color.v_rabote));
                                mEIModel.setStatus("Сообщение отправлено");
                                EIFragment mEIFragment = new EIFragment();
                                mEIFragment.updateStatusEI(mEIModel, c);
                                mContext.unregisterReceiver(sentReceiver);
                                break;
                            case Filters.APP_WORK:
                                mWRKModel.setDate(System.currentTimeMillis());
                                mWRKModel.setColor(c.getResources().getColor(R.color.v_rabote));
                                mWRKModel.setStatus("Сообщение отправлено");
                                WRKFragment mWRKFragment = new WRKFragment();
                                mWRKFragment.updateStatusWRK(mWRKModel, c);
                                mContext.unregisterReceiver(sentReceiver);
                                break;
                            case Filters.APP_MI:
                                mMIModel.setDate(System.currentTimeMillis());
                                mMIModel.setColor(c.getResources().getColor(R.color.v_rabote));
                                mMIModel.setStatus("Сообщение отправлено");
                                MIFragment mMIFragment = new MIFragment();
                                mMIFragment.updateStatusMI(mMIModel, c);
                                mContext.unregisterReceiver(sentReceiver);
                                break;
                        }
                    } else {
                        mContext.unregisterReceiver(sentReceiver);
                    }

                    break;
                // Any code other than RESULT_OK lands here, for example a generic failure or no
                // service. The model gets the error color and the failure text.
                default:
                    switch (AppType) {
                        case Filters.APP_EI:
                            mEIModel.setDate(System.currentTimeMillis());
                            mEIModel.setColor(c.getResources().getColor(R.color.error));
                            mEIModel.setStatus("Ошибка отправки сообщения");
                            EIFragment mEIFragment = new EIFragment();
                            mEIFragment.updateStatusEI(mEIModel, c);
                            mContext.unregisterReceiver(sentReceiver);
                            break;
                        case Filters.APP_WORK:
                            mWRKModel.setDate(System.currentTimeMillis());
                            mWRKModel.setColor(c.getResources().getColor(R.color.error));
                            mWRKModel.setStatus("Ошибка отправки сообщения");
                            WRKFragment mWRKFragment = new WRKFragment();
                            mWRKFragment.updateStatusWRK(mWRKModel, c);
                            mContext.unregisterReceiver(sentReceiver);
                            break;
                        case Filters.APP_MI:
                            mMIModel.setDate(System.currentTimeMillis());
                            mMIModel.setColor(c.getResources().getColor(R.color.error));
                            mMIModel.setStatus("Ошибка отправки сообщения");
                            MIFragment mMIFragment = new MIFragment();
                            mMIFragment.updateStatusMI(mMIModel, c);
                            mContext.unregisterReceiver(sentReceiver);
                            break;
                    }
                    break;
            }
        }
    };

    private void InitReceivers() {
        // Registration uses mContext, the same context every unregisterReceiver call uses;
        // unregistering from a different context would not find this receiver.
        mContext.registerReceiver(sentReceiver, new IntentFilter(SENT_SMS_FLAG));
    }
}
