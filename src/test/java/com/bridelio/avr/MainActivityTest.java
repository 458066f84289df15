/*
 * Checks how MainActivity builds its tabs from stored rows. Each test clears shared static state,
 * may save rows through DataBaseHelper, then creates the activity. It drains the main looper
 * before reading MainActivity's static label and tab layout.
 */
package com.bridelio.avr;

import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Runs before every test so that static lists, adapters and tab fields left by an earlier
        // test cannot leak into this one.
        Sms.reset();
    }

    @Test
    public void emptyDatabaseShowsLabelAndNoTabs() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Draining the looper makes work the activity posted during setup run before the
        // visibility checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, MainActivity.mLabel.getVisibility());
        assertEquals(View.GONE, MainActivity.tabLayout.getVisibility());
        assertEquals(0, MainActivity.tabLayout.getTabCount());
    }

    @Test
    public void oneTabPerKindWithRows() {
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        db.registerWRKListeners(MainActivity.mWRKFragment);
        // The rows are saved before any activity exists, so the tabs can only come from what the
        // activity reads at start-up.
        db.saveNewWRK(new WRKModel(1234567, "", "Назначена", "c", "a", 1L, 0, (byte) 1, "m", "", ""));
        db.registerMIListeners(MainActivity.mMIFragment);
        db.saveNewMI(new MIModel(7654321, "", 0L, "Назначен", "c", "a", 1L, 0, (byte) 2, "m", 0, "", ""), false);

        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, MainActivity.mLabel.getVisibility());
        // Exactly two tabs: no EI row was saved, and the WRK tab comes before the MI tab.
        assertEquals(2, MainActivity.tabLayout.getTabCount());
        assertEquals(Filters.WRK_NAME, MainActivity.tabLayout.getTabAt(0).getText().toString());
        assertEquals(Filters.MI_NAME, MainActivity.tabLayout.getTabAt(1).getText().toString());
    }
}
