/*
 * Drives the screens around MainActivity under Robolectric. Each test starts from a reset state
 * with one MainActivity already created. It then acts through menu clicks, preference listeners, a
 * started service, the SMS picker's returned result, or a second activity start. It checks the
 * database, tabs, dialogs, toasts, notifications and saved preferences that result.
 */
package com.bridelio.avr;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that meet at MainActivity: options menu, settings, SLA reminders, SMS picker, error report. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;
    private Activity main;

    @Before
    public void setUp() {
        Sms.reset();
        app = RuntimeEnvironment.getApplication();
        // Building the activity here already starts TimerServis, and the reminder and settings
        // tests below rely on that.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void optionsMenuOpensSettingsAllCodesAndDeletesAfterConfirmation() {
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        // The settings item only launches the Prefs activity, so the test checks the intent that
        // was started.
        assertEquals(Prefs.class.getName(), Screen.nextStartedActivity().getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.menu_all_codes);
        Screen.idle();
        AllCodesActivity codes = (AllCodesActivity) main.getFragmentManager().findFragmentByTag("all_codes");
        ListView list = codes.getView().findViewById(R.id.listCodes);
        // Before any served list applies, the dialog lists 72 codes, from "##0423" at index 0 to
        // "##0118" at index 71.
        assertEquals(72, list.getAdapter().getCount());
        assertEquals("##0423", list.getAdapter().getItem(0));
        assertEquals("##0118", list.getAdapter().getItem(71));

        // A served list that names a code twice keeps both entries and every code after them.
        System.setProperty("remoteConfig", "src/test/resources/remote_config_codes.xml");
        // try/finally makes sure the system property never reaches later tests, even if delivery
        // throws.
        try {
            Sms.deliverText(app, "wrk");
        } finally {
            System.clearProperty("remoteConfig");
        }
        // The dialog is dismissed and opened again so that the next check reads a freshly built
        // list.
        codes.dismiss();
        shadowOf(main).clickMenuItem(R.id.menu_all_codes);
        Screen.idle();
        codes = (AllCodesActivity) main.getFragmentManager().findFragmentByTag("all_codes");
        list = codes.getView().findViewById(R.id.listCodes);
        // After the served list is applied, the dialog holds 4 entries, and the last (index 3) is
        // "##i_s".
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("##i_s", list.getAdapter().getItem(3));

        Sms.deliverText(app, "ei");
        Sms.deliverText(app, "ei_already_solved");
        Sms.deliverText(app, "mi");
        shadowOf(main).clickMenuItem(R.id.menu_delete_finished);
        Screen.press(DialogInterface.BUTTON_NEGATIVE);
        // Three requests give three pages, and pressing the negative button must leave all three
        // in place.
        assertEquals(3, MainActivity.adapter.getCount());
        shadowOf(main).clickMenuItem(R.id.menu_delete_finished);
        Screen.press(DialogInterface.BUTTON_POSITIVE);
        // After confirming, the EI that received the already-solved reply is gone from the
        // database. Its tab disappears, leaving WRK and MI in that order.
        assertNull(new DataBaseHelper(app).getEI(2345678));
        assertEquals(Arrays.asList(Filters.WRK_NAME, Filters.MI_NAME), Screen.tabs());
    }

    @Test
    public void settingsKeepTheirScreenInStepAndStartOrStopTheReminders() {
        // Prefs is built as its own activity, apart from the MainActivity made in setUp.
        Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
        ListPreference prefix = (ListPreference) prefs.findPreference("prefix");
        // prefix starts disabled. The star_in_call listener enables it when it accepts true.
        assertFalse(prefix.isEnabled());
        change(prefs.findPreference("star_in_call"), true);
        assertTrue(prefix.isEnabled());
        change(prefix, "#31#");
        // After a change, the list's title shows the chosen value itself.
        assertEquals("#31#", prefix.getTitle());

        ListPreference timeEnd = (ListPreference) prefs.findPreference("time_end");
        // 60 minutes is the summary before any change. Choosing "30" rewrites the same sentence
        // with 30.
        assertEquals("Напоминать за 60 минут до окончания SLA", timeEnd.getSummary());
        change(timeEnd, "30");
        assertEquals("Напоминать за 30 минут до окончания SLA", timeEnd.getSummary());

        CheckBoxPreference reminders = (CheckBoxPreference) prefs.findPreference("notify_time_end");
        change(reminders, false);
        // Unchecking reminders stops TimerServis.
        assertEquals(TimerServis.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // setUp's MainActivity already started TimerServis once. Clearing the record makes the
        // next assertion see only the start caused by checking the box again.
        shadowOf(app).clearStartedServices();
        change(reminders, true);
        assertEquals(TimerServis.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        assertFalse(prefs.findPreference("remedy_id_list").isEnabled());
        ((CheckBoxPreference) prefs.findPreference("favorite_id_remedy_on_off")).setChecked(true);
        assertTrue(prefs.findPreference("remedy_id_list").isEnabled());
    }

    /** What a tap on the preference does: ask its listener, then store the value. */
    private static void change(Preference preference, Object value) {
        // If the listener returns false, nothing is stored, as with a rejected tap. Any preference
        // that is not a CheckBoxPreference is cast to ListPreference, so only those two kinds work
        // here.
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            if (preference instanceof CheckBoxPreference) ((CheckBoxPreference) preference).setChecked((Boolean) value);
            else ((ListPreference) preference).setValue((String) value);
        }
    }

    @Test
    public void remindersStartWithTheAppAndATickWarnsOnceOfAnSlaEndingSoon() throws Exception {
        // This start happened before the test did anything beyond setUp.
        assertEquals(TimerServis.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        DataBaseHelper db = new DataBaseHelper(app);
        db.registerEIListeners(MainActivity.mEIFragment);
        // The SLA ends at now plus 30 × 60 × 1000 = 1,800,000 ms. That lies inside the 60-minute
        // reminder window, which the settings test shows as the default.
        db.saveNewEI(new EIModel(2345678, System.currentTimeMillis() + 30 * 60 * 1000, "Назначен", "c", "a", "", 1L,
                app.getResources().getColor(R.color.naznachen), (byte) 0, "m", "", ""), false);

        ServiceController<TimerServis> service = Robolectric.buildService(TimerServis.class).create().startCommand(0, 1);
        try {
            // The warning arrives asynchronously. The loop polls up to 100 × 50 ms = 5 s and stops
            // as soon as any notification exists.
            for (int i = 0; i < 100 && Sms.notifications().isEmpty(); i++) Thread.sleep(50);
        } finally {
            // Destroyed in finally so the service stops even if the wait is interrupted.
            service.destroy();
        }
        List<Notification> warned = Sms.notifications();
        // Exactly one notification: the tick warns once about this EI.
        assertEquals(1, warned.size());
        assertEquals("ЗАЯВКА № 2345678", Sms.title(warned.get(0)));
        assertEquals(Arrays.asList("Осталось меньше 60-ти минут до окончания SLA!"), Sms.lines(warned.get(0)));
        // Besides warning, the tick changes the stored EI's colour to the SLA-error colour.
        assertEquals(app.getResources().getColor(R.color.error_time_sla), new DataBaseHelper(app).getEI(2345678).getColor());
    }

    @Test
    public void theFloatingButtonPicksAnInboxSmsAndProcessesIt() {
        // Only the first row comes from 2868, the sender address Sms.deliver uses. The second row
        // is ordinary mail.
        InboxProvider.rows = new String[][]{{"2868", Sms.text("ei")}, {"+79990001122", "Привет"}};
        Robolectric.setupContentProvider(InboxProvider.class, "sms");
        main.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult picking = shadowOf(main).getNextStartedActivityForResult();
        // The picker is built with the exact intent the floating button started, as the system
        // would build it.
        Activity picker = Robolectric.buildActivity(SmsListActivity.class, picking.intent).setup().get();
        RecyclerView inbox = picker.findViewById(R.id.my_recycler_view);
        // Measuring and laying out a 1080×1920 area makes the RecyclerView create child views, so
        // a card exists to click.
        inbox.measure(0, 0);
        inbox.layout(0, 0, 1080, 1920);
        // One card only: the SMS from the other sender is not listed.
        assertEquals(1, inbox.getAdapter().getItemCount());
        inbox.getChildAt(0).findViewById(R.id.sms_card).performClick();
        assertTrue(picker.isFinishing());

        // Passes the picker's result code and data back to MainActivity, as the system would after
        // the picker finishes.
        shadowOf(main).receiveResult(picking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Screen.idle();
        assertEquals("Назначен", new DataBaseHelper(app).getEI(2345678).getStatus());
        // The processed EI becomes the first page.
        assertEquals(Filters.EI_NAME, MainActivity.adapter.getPageTitle(0).toString());
    }

    @Test
    public void thePickerClosesWhenTheGatewaySentNothing() {
        InboxProvider.rows = new String[][]{{"+79990001122", "Привет"}};
        Robolectric.setupContentProvider(InboxProvider.class, "sms");
        Activity picker = Robolectric.buildActivity(SmsListActivity.class).setup().get();
        // With no SMS from the gateway sender in the inbox, the picker finishes at once and
        // explains why in a toast.
        assertTrue(picker.isFinishing());
        assertEquals("СМС от Remedy отсутствуют...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoredErrorReportIsShownOnceAtTheNextStart() {
        // The text is delivered while only setUp's activity runs, so its failure is stored as a
        // report.
        Sms.deliverText(app, "broken");
        // The report is shown by this second start of MainActivity.
        Robolectric.buildActivity(MainActivity.class).setup();
        Screen.idle();
        String shown = ((android.widget.TextView) Screen.dialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(shown.startsWith("Не удалось обработать СМС:\n" + Sms.text("broken")));
        assertTrue(shown.contains("Exception"));
        // The default is true, so this passes only if the flag is actually stored as false after
        // display, not merely absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(SaveReport.APP_PREFERENCES_ERROR, true));
    }
}
