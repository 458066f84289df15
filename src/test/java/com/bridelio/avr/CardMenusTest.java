package com.bridelio.avr;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each card menu item, the close screen and the rating prompt, tapped on the running screen. */
@RunWith(RobolectricTestRunner.class)
public class CardMenusTest {
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        Sms.reset();
        app = RuntimeEnvironment.getApplication();
        Screen.grantSmsPermissions();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Sms.deliverText(app, "wrk");
        Sms.deliverText(app, "ei");
        Sms.deliverText(app, "mi");
    }

    private ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    private String lastSms() {
        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        assertEquals("2868", sent.getDestinationAddress());
        return String.join("", sent.getParts());
    }

    private void sentResult(int code) {
        app.sendOrderedBroadcast(new Intent("SENT_SMS"), null, null, null, code, null, null);
        Screen.idle();
    }

    @Test
    public void smsCommandsSendAndShowTheSendResult() {
        Screen.tap(MainActivity.mWRKFragment, 0, R.id.imageMenu);
        Screen.pickMenuItem("Работа начата");
        assertEquals("1234567#w_s", lastSms());
        assertEquals("...отправка сообщения...", WRKFragment.mWRKList.get(0).getStatus());
        sentResult(Activity.RESULT_OK);
        assertEquals("Сообщение отправлено", new DataBaseHelper(app).getWRK(1234567).getStatus());
        assertEquals(app.getResources().getColor(R.color.v_rabote), WRKFragment.mWRKList.get(0).getColor());
        Screen.tap(MainActivity.mWRKFragment, 0, R.id.imageMenu);
        Screen.pickMenuItem("Отправить комментарий");
        Screen.type("ключ у охраны");
        Screen.press(DialogInterface.BUTTON_POSITIVE);
        sentResult(Activity.RESULT_OK);

        Screen.tap(MainActivity.mEIFragment, 0, R.id.imageMenu);
        Screen.pickMenuItem("Вернуть с выезда");
        Screen.type("  нет доступа");
        Screen.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2345678#si_v#нет доступа", lastSms());
        sentResult(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals("Ошибка отправки сообщения", EIFragment.mEIList.get(0).getStatus());
        assertEquals(app.getResources().getColor(R.color.error), EIFragment.mEIList.get(0).getColor());
        assertEquals("Сообщение отправлено", new DataBaseHelper(app).getWRK(1234567).getStatus());

        sms().clearLastSentMultipartTextMessageParams();
        Screen.tap(MainActivity.mEIFragment, 0, R.id.imageMenu);
        Screen.pickMenuItem("Отправить комментарий");
        Screen.type("");
        Screen.press(DialogInterface.BUTTON_POSITIVE);
        assertNull(sms().getLastSentMultipartTextMessageParams());
        assertEquals("Неверный формат сообщения...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmRequestGoesToTheGatewayAndTheReportOpensFromTheCard() {
        Sms.deliverText(app, "wrk_group");
        Screen.tap(MainActivity.mWRKFragment, 1, R.id.imageMenu);
        Screen.pickMenuItem("Запросить аварии");
        assertEquals("2868", sms().getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("7702", sms().getLastSentTextMessageParams().getText());
        TextView comment = Sms.cards(MainActivity.mWRKFragment).getChildAt(1).findViewById(R.id.textViewAlarm);
        assertEquals("ЗАПРОС ВНЕШНИХ АВАРИЙ", comment.getText().toString());

        Sms.deliverText(app, "alarm");
        Screen.tap(MainActivity.mWRKFragment, 1, R.id.img_alm_msg);
        assertEquals("Результат запроса аварий", dialogTitle());
        assertEquals(Sms.text("alarm"), dialogBody());
    }

    @Test
    public void notesCommentsErrorsCallsDeletionAndPriority() {
        Screen.tap(MainActivity.mWRKFragment, 0, R.id.imageMenu);
        Screen.pickMenuItem("Добавить заметку");
        Screen.type("ключ у охраны");
        Screen.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("ключ у охраны\n", new DataBaseHelper(app).getWRK(1234567).getNote());
        Screen.tap(MainActivity.mWRKFragment, 0, R.id.img_note);
        assertEquals("ключ у охраны\n", dialogBody());
        Screen.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", new DataBaseHelper(app).getWRK(1234567).getNote());
        assertEquals(View.GONE, Sms.cards(MainActivity.mWRKFragment).getChildAt(0).findViewById(R.id.img_note).getVisibility());

        Screen.tap(MainActivity.mWRKFragment, 0, R.id.imageComment);
        assertEquals(WRKFragment.mWRKList.get(0).getComment(), dialogBody());

        Sms.deliverText(app, "ei_refused");
        Screen.tap(MainActivity.mEIFragment, 0, R.id.imgErrorMsg);
        assertEquals(Sms.text("ei_refused"), dialogBody());

        Screen.tap(MainActivity.mEIFragment, 0, R.id.imageMenu);
        Screen.pickMenuItem("Позвонить клиенту");
        Intent dial = Screen.nextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("89161234567", dial.getData().getSchemeSpecificPart());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("star_in_call", true).putString("prefix", "#31#").commit();
        Screen.tap(MainActivity.mEIFragment, 0, R.id.imageMenu);
        Screen.pickMenuItem("Позвонить клиенту");
        assertEquals("#31#89161234567", Screen.nextStartedActivity().getData().getSchemeSpecificPart());

        Screen.showTab(activity, 2);
        Screen.tap(MainActivity.mMIFragment, 0, R.id.img_priority);
        assertEquals("Приоритет объекта: 2", ShadowToast.getTextOfLatestToast());

        Screen.tap(MainActivity.mMIFragment, 0, R.id.imageMenu);
        Screen.pickMenuItem("Удалить заявку");
        Screen.press(DialogInterface.BUTTON_POSITIVE);
        assertNull(new DataBaseHelper(app).getMI(3456789));
        assertEquals(Arrays.asList(Filters.WRK_NAME, Filters.EI_NAME), Screen.tabs());
    }

    @Test
    public void closingSendsTheClassifierAndTheReasonAndCountsTheClosure() {
        Screen.tap(MainActivity.mEIFragment, 0, R.id.imageMenu);
        Screen.pickMenuItem("Закрыть заявку");
        Intent close = Screen.nextStartedActivity();
        CloseActivity screen = Robolectric.buildActivity(CloseActivity.class, close).setup().get();
        Spinner classifiers = screen.findViewById(R.id.spinErrors);
        assertEquals(app.getResources().getStringArray(R.array.err_list).length, classifiers.getCount());
        ((TextView) screen.findViewById(R.id.et_Works)).setText("заменен кабель");
        screen.findViewById(R.id.btn_sendSMS_Close).performClick();
        Screen.idle();
        assertEquals("2345678#si_e#$каб#заменен кабель", lastSms());
        assertEquals("...отправка сообщения...", new DataBaseHelper(app).getEI(2345678).getStatus());
        assertEquals(1, app.getSharedPreferences(CloseActivity.APP_PREFERENCES, Context.MODE_PRIVATE)
                .getInt(CloseActivity.APP_PREFERENCES_COUNTER, 0));

        Screen.showTab(activity, 2);
        Screen.tap(MainActivity.mMIFragment, 0, R.id.imageMenu);
        Screen.pickMenuItem("Закрыть заявку");
        screen = Robolectric.buildActivity(CloseActivity.class, Screen.nextStartedActivity()).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.spinErrors).getVisibility());
        ((TextView) screen.findViewById(R.id.etPrichina)).setText("обрыв");
        ((TextView) screen.findViewById(R.id.et_Works)).setText("сварка");
        screen.findViewById(R.id.btn_sendSMS_Close).performClick();
        Screen.idle();
        assertEquals("3456789#i_e#обрыв#сварка", lastSms());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void favouriteClassifiersReplaceTheListWhenSwitchedOn() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("favorite_id_remedy_on_off", true)
                .putStringSet("remedy_id_list", new HashSet<>(Collections.singletonList("($нас#)Неверные настройки оборудования"))).commit();
        Intent close = new Intent(app, CloseActivity.class).putExtra("num_msk", 2345678).putExtra("app_type", (byte) 0);
        CloseActivity screen = Robolectric.buildActivity(CloseActivity.class, close).setup().get();
        Screen.idle();
        Spinner classifiers = screen.findViewById(R.id.spinErrors);
        assertEquals(1, classifiers.getCount());
        screen.findViewById(R.id.btn_sendSMS_Close).performClick();
        assertEquals("2345678#si_e#$нас#", lastSms());
    }

    @Test
    public void closureCounterRearmsThePromptAtTheThousandthClosureOnceItWasTurnedOff() {
        app.getSharedPreferences(CloseActivity.APP_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(CloseActivity.APP_SHOW_RATE_DIALOG, false).putInt(CloseActivity.APP_PREFERENCES_COUNTER, 999).commit();
        Intent close = new Intent(app, CloseActivity.class).putExtra("num_msk", 1234567).putExtra("app_type", (byte) 1);
        Robolectric.buildActivity(CloseActivity.class, close).setup().get().findViewById(R.id.btn_sendSMS_Close).performClick();
        assertTrue(app.getSharedPreferences(CloseActivity.APP_PREFERENCES, Context.MODE_PRIVATE).getBoolean(CloseActivity.APP_SHOW_RATE_DIALOG, false));
        assertEquals(0, app.getSharedPreferences(CloseActivity.APP_PREFERENCES, Context.MODE_PRIVATE).getInt(CloseActivity.APP_PREFERENCES_COUNTER, -1));
    }

    @Test
    public void ratingPromptAtTheTenthClosureAndItsButtons() {
        app.getSharedPreferences(CloseActivity.APP_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt(CloseActivity.APP_PREFERENCES_COUNTER, 10).commit();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.idle();
        Rating_Dialog prompt = (Rating_Dialog) main.getFragmentManager().findFragmentByTag("rating_dialog");
        prompt.getView().findViewById(R.id.btn_notify).performClick();
        assertEquals(0, app.getSharedPreferences(CloseActivity.APP_PREFERENCES, Context.MODE_PRIVATE).getInt(CloseActivity.APP_PREFERENCES_COUNTER, -1));

        app.getSharedPreferences(CloseActivity.APP_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt(CloseActivity.APP_PREFERENCES_COUNTER, 10).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.idle();
        prompt = (Rating_Dialog) main.getFragmentManager().findFragmentByTag("rating_dialog");
        prompt.getView().findViewById(R.id.btn_GoRate).performClick();
        assertEquals("market://details?id=com.bridelio.avr", Screen.nextStartedActivity().getDataString());
        assertFalse(app.getSharedPreferences(CloseActivity.APP_PREFERENCES, Context.MODE_PRIVATE).getBoolean(CloseActivity.APP_SHOW_RATE_DIALOG, true));

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.idle();
        assertNull(main.getFragmentManager().findFragmentByTag("rating_dialog"));
    }

    @Test
    public void menusAskForTheSmsPermissionsInsteadOfOpening() {
        shadowOf(app).denyPermissions(android.Manifest.permission.RECEIVE_SMS);
        int popups = shadowOf(app).getLatestPopupWindow() == null ? 0 : 1;
        Screen.tap(MainActivity.mWRKFragment, 0, R.id.imageMenu);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(android.Manifest.permission.RECEIVE_SMS));
        assertEquals(popups, shadowOf(app).getLatestPopupWindow() == null ? 0 : 1);
    }

    private static String dialogTitle() {
        Dialog dialog = Screen.dialog();
        return ((TextView) Screen.find(dialog.getWindow().getDecorView(), TextView.class)).getText().toString();
    }

    private static String dialogBody() {
        TextView body = null;
        View root = Screen.dialog().getWindow().getDecorView();
        for (TextView view : Screen.findAll(root, TextView.class)) if (view.isTextSelectable()) body = view;
        return body.getText().toString();
    }
}
