package com.bridelio.avr;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: delivers a text as the system does, in SMS-DELIVER PDUs (UCS-2, split into
 * concatenated parts), through an SMS_RECEIVED broadcast; and clears the state the app keeps in
 * static fields between tests.
 */
final class Sms {
    private static int sReference;

    static void deliver(Context context, String from, String body) {
        int perPart = body.length() > 70 ? 67 : 70;
        int total = (body.length() + perPart - 1) / perPart;
        int reference = ++sReference & 0xFF;
        List<byte[]> pdus = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            String part = body.substring(i * perPart, Math.min(body.length(), (i + 1) * perPart));
            pdus.add(pdu(from, part, total > 1 ? new int[]{reference, total, i + 1} : null));
        }
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intent.putExtra("pdus", pdus.toArray(new Object[0]));
        intent.putExtra("format", "3gpp");
        context.sendBroadcast(intent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void deliver(Context context, String body) {
        deliver(context, "2868", body);
    }

    private static byte[] pdu(String from, String text, int[] concat) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);                                   // no SMSC address
        out.write(concat == null ? 0x04 : 0x44);           // SMS-DELIVER, with a header when split
        String digits = from.replace("+", "");
        out.write(digits.length());
        out.write(from.startsWith("+") ? 0x91 : 0x81);
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        out.write(0x00);                                   // protocol id
        out.write(0x08);                                   // UCS-2
        out.write(new byte[]{0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00}, 0, 7); // 2026-12-17 12:00:00
        byte[] ucs2 = text.getBytes(StandardCharsets.UTF_16BE);
        if (concat == null) {
            out.write(ucs2.length);
        } else {
            out.write(ucs2.length + 6);
            out.write(new byte[]{0x05, 0x00, 0x03, (byte) concat[0], (byte) concat[1], (byte) concat[2]}, 0, 6);
        }
        out.write(ucs2, 0, ucs2.length);
        return out.toByteArray();
    }

    /** Forgets what a previous test left in the app's static fields. */
    static void reset() {
        MainActivity.appInRun = false;
        MainActivity.adapter = null;
        MainActivity.tabLayout = null;
        WRKFragment.mWRKList.clear();
        WRKFragment.mWRKRecyclerAdapter = null;
        EIFragment.mEIList.clear();
        EIFragment.mEIRecyclerAdapter = null;
        MIFragment.mMIList.clear();
        MIFragment.mMIRecyclerAdapter = null;
    }

    private Sms() {
    }
}
