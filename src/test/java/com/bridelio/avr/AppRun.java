package com.bridelio.avr;

import android.app.Activity;
import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README), not a test: starts MainActivity, delivers each SMS of the file
 * named by -Dsms (SMS separated by a line holding only "---") through the app's receiver, and
 * prints the tabs, the cards, the notifications and the codes collected in the database stand-in;
 * with native graphics it saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        Sms.reset();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String file = new String(Files.readAllBytes(Paths.get(System.getProperty("sms", "examples/sms.txt"))), StandardCharsets.UTF_8);
        for (String sms : file.split("(?m)^---\n")) {
            String body = sms.endsWith("\n") ? sms.substring(0, sms.length() - 1) : sms;
            if (!body.trim().isEmpty()) Sms.deliver(activity, body);
        }
        ViewPager pager = activity.findViewById(R.id.viewpager);
        for (int tab = 0; tab < MainActivity.adapter.getCount(); tab++) {
            pager.setCurrentItem(tab);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + MainActivity.adapter.getPageTitle(tab));
            RecyclerView list = MainActivity.adapter.getItem(tab).getView().findViewById(R.id.my_recycler_view);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            for (int i = 0; i < list.getChildCount(); i++) {
                View card = list.getChildAt(i);
                System.out.println("  " + text(card, R.id.cv_lbl_num_ei) + " | " + text(card, R.id.cv_status_ei)
                        + " | " + text(card, R.id.cv_address_ei).replace('\n', ' ') + alarm(card));
                System.out.println("    комментарий: " + comment(activity, text(card, R.id.cv_lbl_num_ei)).replace('\n', ' '));
            }
        }
        System.out.println("== Уведомления");
        for (Notification notification : Sms.notifications()) {
            System.out.println("  " + Sms.title(notification));
            for (String line : Sms.lines(notification)) System.out.println("    " + line);
        }
        List<String> collected = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                collected.clear();
                for (DataSnapshot code : dataSnapshot.getChildren()) {
                    Codes stored = code.getValue(Codes.class);
                    collected.add(stored.getCode() + " | " + stored.getSms().replace('\n', ' '));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        if (!collected.isEmpty()) {
            System.out.println("== Собранные коды");
            for (String code : collected) System.out.println("  " + code);
        }
        screenshot(activity);
    }

    private static String text(View card, int id) {
        TextView view = card.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** The stored comment of the card's request (what its info button shows once the list reloads). */
    private static String comment(Activity activity, String number) {
        int numMsk = Integer.parseInt(number.substring(8));
        DataBaseHelper db = new DataBaseHelper(activity);
        if (db.getWRK(numMsk) != null) return db.getWRK(numMsk).getComment();
        if (db.getEI(numMsk) != null) return db.getEI(numMsk).getCommnet();
        return db.getMI(numMsk).getCommnet();
    }

    private static String alarm(View card) {
        ViewGroup block = card.findViewById(R.id.relative_alarm);
        if (block == null || block.getVisibility() != View.VISIBLE) return "";
        StringBuilder shown = new StringBuilder(" | аварии:");
        ViewGroup icons = (ViewGroup) block.getChildAt(0);
        for (int i = 0; i < icons.getChildCount(); i++) {
            View icon = icons.getChildAt(i);
            if (icon.getVisibility() != View.VISIBLE) continue;
            shown.append(' ').append(icon instanceof TextView ? ((TextView) icon).getText()
                    : card.getResources().getResourceEntryName(icon.getId()));
        }
        return shown.toString();
    }

    private static void screenshot(Activity activity) throws Exception {
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("Снимок экрана: нужна нативная графика Robolectric (есть только для Linux x86_64)");
            return;
        }
        pagerToFirst(activity);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Снимок экрана: " + out.getAbsolutePath());
    }

    private static void pagerToFirst(Activity activity) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
