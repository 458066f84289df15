package com.bridelio.avr;

import android.app.Application;
import android.preference.PreferenceManager;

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

/** The rules under the main menu's deletions and the SLA reminders. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {
    private Application app;

    @Before
    public void setUp() {
        Sms.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private void seed() {
        DataBaseHelper db = new DataBaseHelper(app);
        db.registerWRKListeners(MainActivity.mWRKFragment);
        db.registerEIListeners(MainActivity.mEIFragment);
        db.registerMIListeners(MainActivity.mMIFragment);
        db.saveNewWRK(new WRKModel(1, "", "Выполнена", "c", "a", 1L, 0, (byte) 1, "m", "", ""));
        db.saveNewWRK(new WRKModel(2, "", "Назначена", "c", "a", 2L, 0, (byte) 1, "m", "", ""));
        db.saveNewEI(new EIModel(3, 0L, "Решен", "c", "a", "", 3L, 0, (byte) 0, "m", "", ""), false);
        db.saveNewEI(new EIModel(4, 0L, "Назначен на группу", "c", "a", "", 4L, 0, (byte) 0, "m", "", ""), false);
        db.saveNewEI(new EIModel(5, 0L, "В работе", "c", "a", "", 5L, 0, (byte) 0, "m", "", ""), false);
        db.saveNewMI(new MIModel(6, "", 0L, "Решен", "c", "a", 6L, 0, (byte) 2, "m", 0, "", ""), false);
        db.saveNewMI(new MIModel(7, "", 0L, "Назначен на группу", "c", "a", 7L, 0, (byte) 2, "m", 0, "", ""), false);
    }

    /** Seeds the mixed rows, starts the app, deletes; the numbers stored, the numbers in the tabs, the tab count. */
    private List<List<Integer>> afterDelete(int kind) {
        seed();
        Robolectric.buildActivity(MainActivity.class).setup();
        Screen.idle();
        new DataBaseHelper(app).deleteApp(app, kind);
        List<Integer> stored = new ArrayList<>();
        List<Integer> shown = new ArrayList<>();
        DataBaseHelper db = new DataBaseHelper(app);
        for (int n = 1; n <= 7; n++) {
            if (db.getWRK(n) != null || db.getEI(n) != null || db.getMI(n) != null) stored.add(n);
        }
        for (int tab = 0; tab < MainActivity.adapter.getCount(); tab++) {
            Object fragment = MainActivity.adapter.getItem(tab);
            if (fragment instanceof WRKFragment) for (WRKModel model : WRKFragment.mWRKList) shown.add(model.getNumMSK());
            if (fragment instanceof EIFragment) for (EIModel model : EIFragment.mEIList) shown.add(model.getNumMSK());
            if (fragment instanceof MIFragment) for (MIModel model : MIFragment.mMIList) shown.add(model.getNumMSK());
        }
        shown.sort(null);
        return Arrays.asList(stored, shown, Arrays.asList(MainActivity.adapter.getCount()));
    }

    @Test
    public void eachDeleteKindOnMixedRows() {
        assertEquals(Arrays.asList(Arrays.asList(), Arrays.asList(), Arrays.asList(0)), afterDelete(1));
        assertEquals(Arrays.asList(Arrays.asList(2, 4, 5, 7), Arrays.asList(2, 4, 5, 7), Arrays.asList(3)), afterDelete(2));
        assertEquals(Arrays.asList(Arrays.asList(1, 3, 6), Arrays.asList(1, 3, 6), Arrays.asList(3)), afterDelete(3));
        assertEquals(Arrays.asList(Arrays.asList(1, 2, 3, 5, 6), Arrays.asList(1, 2, 3, 5, 6), Arrays.asList(3)), afterDelete(4));
    }

    @Test
    public void slaWarningsCoverOpenRequestsInsideTheWindowOnce() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("time_end", "60").commit();
        long now = System.currentTimeMillis();
        int painted = app.getResources().getColor(R.color.error_time_sla);
        DataBaseHelper db = new DataBaseHelper(app);
        db.registerEIListeners(MainActivity.mEIFragment);
        db.saveNewEI(new EIModel(11, now + 59 * 60 * 1000, "Назначен", "c", "a", "", 1L, 0, (byte) 0, "m", "", ""), false);
        db.saveNewEI(new EIModel(12, now + 61 * 60 * 1000, "Назначен", "c", "a", "", 1L, 0, (byte) 0, "m", "", ""), false);
        db.saveNewEI(new EIModel(13, now - 60 * 1000, "Назначен", "c", "a", "", 1L, 0, (byte) 0, "m", "", ""), false);
        db.saveNewEI(new EIModel(14, now + 10 * 60 * 1000, "Решен", "c", "a", "", 1L, 0, (byte) 0, "m", "", ""), false);
        db.saveNewEI(new EIModel(15, now + 10 * 60 * 1000, "Назначен", "c", "a", "", 1L, painted, (byte) 0, "m", "", ""), false);
        db.saveNewEI(new EIModel(16, 0L, "Назначен", "c", "a", "", 1L, 0, (byte) 0, "m", "", ""), false);

        db.getSlaNotify(app, "ei");
        db.getSlaNotify(app, "ei");

        assertEquals(1, Sms.notifications().size());
        assertEquals("ЗАЯВКА № 11", Sms.title(Sms.notifications().get(0)));
        assertEquals(painted, new DataBaseHelper(app).getEI(11).getColor());
    }
}
