/*
 * Builds SMS-DELIVER PDUs by hand and broadcasts them, so the app's receiver sees an incoming
 * message from 2868. It also reads message texts by key from sms.properties, reads posted
 * notifications back, and lays out card lists. reset() runs before each test: it clears singletons
 * and the static lists the app keeps, and registers the services the app's code asks for.
 */
package com.bridelio.avr;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Binder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.internal.telephony.ISms;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: delivers a text as the system does, in SMS-DELIVER PDUs (UCS-2, split into
 * concatenated parts), through an SMS_RECEIVED broadcast; and clears the state the app keeps in
 * static fields between tests.
 */
final class Sms {
    /**
     * Goes up by one on each deliver call, and only its low 8 bits go into the PDUs.
     */
    private static int sReference;
    /**
     * Loaded on the first text() call and then kept for the rest of the JVM run.
     */
    private static Properties sTexts;

    static void deliver(Context context, String body) {
        // One PDU carries at most 140 bytes of user data, which is 70 UCS-2 characters. A split
        // message spends 6 of those bytes on its header, leaving 134 bytes, or 67 characters, per
        // part.
        int perPart = body.length() > 70 ? 67 : 70;
        // Ceiling division. A 140-character body gives (140+66)/67 = 3 parts of 67, 67 and 6
        // characters, while a 70-character body fits in one part with no header.
        int total = (body.length() + perPart - 1) / perPart;
        // Wraps to 0 after 255, so the 256th call uses reference 0.
        int reference = ++sReference & 0xFF;
        List<byte[]> pdus = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            String part = body.substring(i * perPart, Math.min(body.length(), (i + 1) * perPart));
            // Parts are numbered from 1. A single-part text carries no concatenation data.
            pdus.add(pdu("2868", part, total > 1 ? new int[]{reference, total, i + 1} : null));
        }
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // The PDUs and their format go under the extra keys the platform's SMS_RECEIVED broadcast
        // uses.
        intent.putExtra("pdus", pdus.toArray(new Object[0]));
        intent.putExtra("format", "3gpp");
        context.sendBroadcast(intent);
        // Draining the main looper lets the receiver's queued work finish before deliver returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] pdu(String from, String text, int[] concat) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);                                   // no SMSC address
        out.write(concat == null ? 0x04 : 0x44);           // SMS-DELIVER, with a header when split
        String digits = from.replace("+", "");
        // The address length counts digits, not bytes, and leaves out the '+'.
        out.write(digits.length());
        // The address-type byte takes one value when the sender starts with '+' and another
        // otherwise.
        out.write(from.startsWith("+") ? 0x91 : 0x81);
        // An odd number of digits is padded with F so the digits fill whole bytes.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            // Each byte holds a pair of digits in swapped order, so "2868" becomes 0x82, 0x86.
            out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        out.write(0x00);                                   // protocol id
        out.write(0x08);                                   // UCS-2
        out.write(new byte[]{0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00}, 0, 7); // 2026-12-17 12:00:00
        // UTF-16BE gives 2 bytes per character in the Basic Multilingual Plane, which matches
        // UCS-2.
        byte[] ucs2 = text.getBytes(StandardCharsets.UTF_16BE);
        if (concat == null) {
            // The length counts user-data bytes. out.write keeps only the low 8 bits, which is
            // enough because parts are capped at 140 bytes.
            out.write(ucs2.length);
        } else {
            // With a header, the length includes its 6 bytes: 67 characters give 134 + 6 = 140.
            out.write(ucs2.length + 6);
            // The last three header bytes carry the reference, part count and 1-based part number
            // from concat.
            out.write(new byte[]{0x05, 0x00, 0x03, (byte) concat[0], (byte) concat[1], (byte) concat[2]}, 0, 6);
        }
        out.write(ucs2, 0, ucs2.length);
        return out.toByteArray();
    }

    /** A text of sms.properties. */
    static String text(String key) {
        if (sTexts == null) {
            sTexts = new Properties();
            try (InputStream in = Sms.class.getResourceAsStream("/sms.properties")) {
                // The reader is UTF-8, because Properties.load given a bare InputStream would read
                // the file as ISO-8859-1.
                sTexts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Returns null for a key the file does not hold.
        return sTexts.getProperty(key);
    }

    static void deliverText(Context context, String key) {
        deliver(context, text(key));
    }

    /** The notifications posted so far, newest last. */
    static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<StatusBarNotification> posted = new ArrayList<>(Arrays.asList(manager.getActiveNotifications()));
        // Sorting by notification id keeps the order independent of the order
        // getActiveNotifications returns.
        Collections.sort(posted, (a, b) -> Integer.compare(a.getId(), b.getId()));
        List<Notification> all = new ArrayList<>();
        for (StatusBarNotification notification : posted) all.add(notification.getNotification());
        return all;
    }

    static Notification lastNotification() {
        List<Notification> all = notifications();
        // Throws IndexOutOfBoundsException when nothing has been posted.
        return all.get(all.size() - 1);
    }

    static String title(Notification notification) {
        // String.valueOf gives "null" when the title extra is absent.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    static List<String> lines(Notification notification) {
        List<String> lines = new ArrayList<>();
        CharSequence[] all = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        // Returns an empty list when the notification has no text lines.
        if (all != null) for (CharSequence line : all) lines.add(line.toString());
        return lines;
    }

    /** Lays the fragment's list out tall enough for every card and returns it. */
    static RecyclerView cards(Fragment fragment) {
        // Idles first so pending adapter updates are applied before layout.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = fragment.getView().findViewById(R.id.my_recycler_view);
        // The list is exactly 1080 wide and up to 100000 high, so the RecyclerView binds a view
        // for every card, not just a screenful.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /**
     * Does what Android does at start-up and Robolectric doesn't (creates the content provider the
     * manifest declares), and forgets what a previous test left in the app's static fields and in
     * the Firebase stand-ins.
     */
    static void reset() {
        // Sets each class's static sInstance to null by reflection, so the instance from a
        // previous test is not handed out again.
        for (Class<?> standIn : new Class<?>[]{FirebaseRemoteConfig.class, FirebaseDatabase.class}) {
            try {
                Field instance = standIn.getDeclaredField("sInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // The phone's SMS service, which SmsManager.divideMessage asks for the subscription.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE
                        : method.getReturnType() == int.class ? Integer.valueOf(0)
                        : method.getName().equals("asBinder") ? new Binder() : null));
        // Static fields outlive a test's activity, so they are reset here. The lists are cleared
        // rather than replaced, so the same list objects are kept.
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
