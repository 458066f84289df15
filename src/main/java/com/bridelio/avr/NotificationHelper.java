package com.bridelio.avr;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

/**
 * One notification per ShowNotify call: the title, each non-null line (the first also as the
 * text), the sound from the raw resource named soundType, and a tap that opens MainActivity.
 */
class NotificationHelper {
    private static int sNextId = (int) System.currentTimeMillis();

    private String mTitle;
    private String[] mLines;
    private Context mContext;
    private String mSoundType;

    NotificationHelper(String title, String[] lines, Context context, String soundType) {
        mTitle = title;
        mLines = lines;
        mContext = context;
        mSoundType = soundType;
    }

    void ShowNotify() {
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        String text = null;
        if (mLines != null) {
            for (String line : mLines) {
                if (line != null) {
                    if (text == null) text = line;
                    style.addLine(line);
                }
            }
        }
        int sound = mContext.getResources().getIdentifier(mSoundType, "raw", mContext.getPackageName());
        PendingIntent openApp = PendingIntent.getActivity(mContext, 0, new Intent(mContext, MainActivity.class), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(mTitle)
                .setContentText(text)
                .setStyle(style)
                .setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + sound))
                .setContentIntent(openApp)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(sNextId++, builder.build());
    }
}
