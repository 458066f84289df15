/*
 * Follows each kind of incoming SMS through the app: WRK, EI and MI requests, status replies,
 * refusals, comments, notify-only codes, alarm reports, unknown codes and texts that fail. Each
 * test delivers texts by key from sms.properties through Sms, sometimes after starting
 * MainActivity and sometimes with no activity. It then checks the static fragment lists, the
 * database, card views, tab titles, notifications, Firebase data or the stored error report.
 */
package com.bridelio.avr;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Each job of an incoming SMS, from the receiver to the card, the tab and the notification. */
@RunWith(RobolectricTestRunner.class)
public class SmsJobsTest {
    private Application app;

    @Before
    public void setUp() {
        Sms.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private Activity startApp() {
        // setup() runs create, start and resume, so the tabs and fragments exist before any SMS
        // arrives.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int sound(Notification notification) {
        // The sound URI's last path segment is a raw resource id, which the tests compare with
        // R.raw constants.
        return Integer.parseInt(notification.sound.getLastPathSegment());
    }

    @Test
    public void newRequestsBecomeCardsInTheirTabsAndNotify() {
        startApp();
        Sms.deliverText(app, "wrk");
        Sms.deliverText(app, "ei");
        Sms.deliverText(app, "mi");

        // Tabs appear in the order the requests arrived: WRK, EI, MI.
        assertEquals(Arrays.asList(Filters.WRK_NAME, Filters.EI_NAME, Filters.MI_NAME), Screen.tabs());
        assertEquals(1234567, WRKFragment.mWRKList.get(0).getNumMSK());
        assertEquals("Назначен", EIFragment.mEIList.get(0).getStatus());
        // The EI's telephone number is taken from its SMS text.
        assertEquals("89161234567", EIFragment.mEIList.get(0).getTelephone());
        assertEquals(2, new DataBaseHelper(app).getMI(3456789).getPriority());
        TextView number = Sms.cards(MainActivity.mWRKFragment).getChildAt(0).findViewById(R.id.cv_lbl_num_ei);
        // The card shows the number with an MSK prefix and zero-padded to 12 digits: 1234567
        // becomes MSK000001234567.
        assertEquals("MSK000001234567", number.getText().toString());

        List<Notification> notes = Sms.notifications();
        // One notification per request, read back in id order and matching the delivery order.
        assertEquals(3, notes.size());
        assertEquals("На Вас назначена Работа № 1234567", Sms.title(notes.get(0)));
        assertEquals(Arrays.asList("Сетевой элемент: BTS_7702_MSK_Lenina", "Адрес: Москва, ул. Ленина 1 "), Sms.lines(notes.get(0)));
        assertEquals("На Вас назначен Единичный инциднет № 2345678", Sms.title(notes.get(1)));
        assertEquals("На Вас назначен Инциднет № 3456789", Sms.title(notes.get(2)));
        // The MI request uses the default sound.
        assertEquals(R.raw.default_sound, sound(notes.get(2)));
    }

    @Test
    public void requestsArrivingWithTheScreenClosedAreShownAtTheNextStart() {
        // No activity exists yet, but notifications are still posted and the rows stored.
        Sms.deliverText(app, "wrk_group");
        Sms.deliverText(app, "mi_eth");
        assertEquals("В группу назначена Работа № 1111111", Sms.title(Sms.notifications().get(0)));
        assertEquals("В ОТДЕЛ ЭТОХ назначен инцидент № 3444444", Sms.title(Sms.notifications().get(1)));

        startApp();
        // At start-up the tabs are built from the stored rows.
        assertEquals(Arrays.asList(Filters.WRK_NAME, Filters.MI_NAME), Screen.tabs());
        assertEquals("Назначен на группу", WRKFragment.mWRKList.get(0).getStatus());
        assertEquals("ETH_5501_MSK\nМосква, ул. Мира 3", WRKFragment.mWRKList.get(0).getAddress());
        // The row keeps the full original SMS text.
        assertEquals(Sms.text("wrk_group"), WRKFragment.mWRKList.get(0).getFullMsg());
    }

    @Test
    public void groupRequestsFollowTheGroupSmsSetting() {
        startApp();
        // commit, not apply, writes the setting synchronously before the next delivery reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("group_sms", false).commit();
        Sms.deliverText(app, "ei_group");
        Sms.deliverText(app, "mi_group");
        Sms.deliverText(app, "mi_eth");
        // With group_sms off, both group requests are dropped while mi_eth is still accepted,
        // leaving one MI.
        assertEquals(Arrays.asList(Filters.MI_NAME), Screen.tabs());
        assertEquals(1, MIFragment.mMIList.size());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("group_sms", true).commit();
        Sms.deliverText(app, "ei_group");
        Sms.deliverText(app, "mi_group");
        // The new EI tab is added after the existing MI tab.
        assertEquals(Arrays.asList(Filters.MI_NAME, Filters.EI_NAME), Screen.tabs());
        assertEquals("Назначен на группу", EIFragment.mEIList.get(0).getStatus());
        // The MI list now holds mi_eth plus the accepted mi_group, 2 rows in all.
        assertEquals(2, MIFragment.mMIList.size());
        // The last notification is for mi_group and lists its element, address and comment lines.
        assertEquals(Arrays.asList("Сетевой элемент: BTS_7703_MSK_Pole", "Адрес: Москва, Поле 1 ", "Комментарий: 3 "),
                Sms.lines(Sms.lastNotification()));
    }

    @Test
    public void statusRepliesChangeStatusColourAndNotify() {
        Activity activity = startApp();
        Sms.deliverText(app, "wrk");
        Sms.deliverText(app, "ei");
        Sms.deliverText(app, "mi");

        Sms.deliverText(app, "wrk_start");
        WRKModel work = WRKFragment.mWRKList.get(0);
        assertEquals("В работе", work.getStatus());
        assertEquals(app.getResources().getColor(R.color.v_rabote), work.getColor());
        // A status reply posts a notification titled with the work number.
        assertEquals("Работа № 1234567", Sms.title(Sms.lastNotification()));

        Sms.deliverText(app, "wrk_quoted");
        // The quoted reply is checked through the database rather than the list.
        assertEquals("Закрыта", new DataBaseHelper(app).getWRK(1234567).getStatus());

        Sms.deliverText(app, "ei_quoted");
        assertEquals("Отложен", EIFragment.mEIList.get(0).getStatus());

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        Sms.deliverText(app, "mi_solved");
        assertEquals("Решен", MIFragment.mMIList.get(0).getStatus());
        // A solved reply uses its own sound.
        assertEquals(R.raw.resolved_sound, sound(Sms.lastNotification()));
        int before = Sms.notifications().size();
        Sms.deliverText(app, "mi_start");
        assertEquals("Решен", new DataBaseHelper(app).getMI(3456789).getStatus());
        // A start reply after solved neither reverts the status nor posts a notification.
        assertEquals(before, Sms.notifications().size());

        // A reply for a request that is not stored changes no other row.
        DataBaseHelper db = new DataBaseHelper(app);
        db.registerEIListeners(MainActivity.mEIFragment);
        db.registerMIListeners(MainActivity.mMIFragment);
        // Rows numbered 0 show whether a reply for an unknown number changes some other stored
        // row.
        db.saveNewEI(new EIModel(0, 0L, "Назначен", "c", "a", "", 1L, 0, (byte) 0, "m", "", ""), false);
        db.saveNewMI(new MIModel(0, "", 0L, "Назначен", "c", "a", 1L, 0, (byte) 2, "m", 0, "", ""), false);
        Sms.deliver(app, "MSK000002999999 Ваш запрос выполнен##si_s");
        Sms.deliver(app, "MSK000003999999 Ваш запрос выполнен##i_s");
        // Both rows keep their Назначен status after the replies for numbers that are not stored.
        assertEquals("Назначен", db.getEI(0).getStatus());
        assertEquals("Назначен", db.getMI(0).getStatus());
    }

    @Test
    public void refusalsKeepTheReplyAsTheCardsError() {
        startApp();
        Sms.deliverText(app, "wrk");
        Sms.deliverText(app, "ei");
        Sms.deliverText(app, "wrk_refused");
        Sms.deliverText(app, "ei_refused");

        assertEquals("Ошибка", WRKFragment.mWRKList.get(0).getStatus());
        // The error message is the refusal's full text.
        assertEquals(Sms.text("wrk_refused"), new DataBaseHelper(app).getWRK(1234567).getErrorMsg());
        assertEquals("Ошибка", EIFragment.mEIList.get(0).getStatus());
        assertEquals(Sms.text("ei_refused"), new DataBaseHelper(app).getEI(2345678).getErrorMsg());
        View card = Sms.cards(MainActivity.mWRKFragment).getChildAt(0);
        // A card with an error shows its error icon.
        assertEquals(View.VISIBLE, card.findViewById(R.id.imgErrorMsg).getVisibility());

        Sms.deliverText(app, "ei_already_solved");
        // Reads the last EI in the list.
        assertEquals("Решен", EIFragment.mEIList.get(EIFragment.mEIList.size() - 1).getStatus());
        Sms.deliverText(app, "mi");
        Sms.deliverText(app, "mi_already_solved");
        assertEquals("Решен", new DataBaseHelper(app).getMI(3456789).getStatus());
    }

    @Test
    public void commentRepliesAreAppendedOnce() {
        startApp();
        Sms.deliverText(app, "ei_comment");
        Sms.deliverText(app, "wrk");
        Sms.deliverText(app, "mi");
        Sms.deliverText(app, "wrk_comment");
        // The same comment reply arrives twice.
        Sms.deliverText(app, "wrk_comment");
        Sms.deliverText(app, "wrk_comment_002021");
        Sms.deliverText(app, "mi_comment_00560");

        String comment = new DataBaseHelper(app).getWRK(1234567).getComment();
        assertTrue(comment.endsWith("\nдоступ согласован\nпроверить питание"));
        // indexOf equals lastIndexOf, so the repeated comment text appears only once.
        assertEquals(comment.indexOf("доступ согласован"), comment.lastIndexOf("доступ согласован"));
        assertTrue(new DataBaseHelper(app).getMI(3456789).getCommnet().endsWith("\nедем на объект"));
        // The MI comment notification lists a heading line and then the comment.
        assertEquals(Arrays.asList("Оставлен комментарий:", "едем на объект"), Sms.lines(Sms.lastNotification()));
        // The default is false, so this passes whether the flag is absent or stored false: none of
        // the comment replies produced an error report.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(SaveReport.APP_PREFERENCES_ERROR, false));
    }

    @Test
    public void notifyOnlyCodesRaiseTheirNotification() {
        // No activity is started, since these codes only post notifications.
        Sms.deliverText(app, "mi_sla_exceeded");
        Notification sla = Sms.lastNotification();
        assertEquals("Инцидент № 3456789", Sms.title(sla));
        assertEquals(Arrays.asList("Сетевой элемент: BTS_7702_MSK_Arbat", "Превышение крайнего срока SLA!"), Sms.lines(sla));
        // An SLA overrun uses the critical sound.
        assertEquals(R.raw.critical_sound, sound(sla));

        Sms.deliverText(app, "wrk_not_started");
        assertEquals("Принятая Вами работа № 1234567", Sms.title(Sms.lastNotification()));
    }

    @Test
    public void alarmReportsShowOnEveryCardOfTheStation() {
        Activity activity = startApp();
        Sms.deliverText(app, "wrk");
        Sms.deliverText(app, "mi");
        Sms.deliverText(app, "alarm");

        View work = Sms.cards(MainActivity.mWRKFragment).getChildAt(0);
        // On the station's WRK card, the discharge and mains flags show and the temperature flag
        // stays hidden.
        assertEquals(View.VISIBLE, work.findViewById(R.id.img_alarm_discharge).getVisibility());
        assertEquals(View.VISIBLE, work.findViewById(R.id.img_alarm_mains).getVisibility());
        assertEquals(View.GONE, work.findViewById(R.id.img_alarm_temp).getVisibility());
        // The alarm report posts its own notification, with one line per active alarm.
        assertEquals("БС №7702 - запрос аварий выполнен.", Sms.title(Sms.lastNotification()));
        assertEquals(Arrays.asList("Переход сетевого элемента на АКБ", "Отключение штатного электропитания"),
                Sms.lines(Sms.lastNotification()));

        Sms.deliverText(app, "alarm_off");
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        View incident = Sms.cards(MainActivity.mMIFragment).getChildAt(0);
        TextView comment = incident.findViewById(R.id.textViewAlarm);
        // alarm_off replaces the alarm text and hides the mains flag.
        assertEquals("ОТКЛЮЧЕНИЕ ДАННОЙ BTS", comment.getText().toString());
        assertEquals(View.GONE, incident.findViewById(R.id.img_alarm_mains).getVisibility());

        Sms.deliverText(app, "alarm_clear");
        // Alarms are stored per station under the string key "7702".
        assertEquals("АВАРИИ ОТСУТСТВУЮТ", new DataBaseHelper(app).getBtsAlarms("7702").getComment());
    }

    @Test
    public void unknownCodeIsCollectedOnceWhenEnabled() {
        Sms.deliverText(app, "unknown");
        // Without served config, collection is off and nothing is stored.
        assertNull(storedCode("0999"));

        // The served values (collect_codes true) are fetched with one SMS and in force for the next.
        System.setProperty("remoteConfig", "examples/remote_config.xml");
        try {
            Sms.deliverText(app, "unknown");
            Sms.deliverText(app, "unknown");
            Codes stored = storedCode("0999");
            // The code is stored once under "0999", with its "##" form and the full SMS.
            assertEquals("##0999", stored.getCode());
            assertEquals(Sms.text("unknown"), stored.getSms());
        } finally {
            System.clearProperty("remoteConfig");
        }
    }

    private static Codes storedCode(String key) {
        // final so the anonymous listener can fill it.
        final List<Codes> found = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().child(key).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Keeps only the first value delivered and ignores later changes.
                if (found.isEmpty()) found.add(dataSnapshot.getValue(Codes.class));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // found is read right after attaching the listener, so the result depends on onDataChange
        // having run during addValueEventListener. A null entry means nothing is stored under the
        // key.
        return found.get(0);
    }

    @Test
    public void aMessageThatFailsIsKeptAsAReport() {
        Sms.deliverText(app, "broken");
        // The failed text sets the error flag.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(SaveReport.APP_PREFERENCES_ERROR, false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString(SaveReport.APP_PREFERENCES_ERROR_DLG_BODY, "")
                .contains(Sms.text("broken")));
        // The error message itself is also saved and is not empty.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getString(SaveReport.APP_PREFERENCES_ERROR_MSG, "").isEmpty());
    }
}
