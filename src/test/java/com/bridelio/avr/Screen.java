/*
 * Wraps the Robolectric calls tests use to act on the running UI. It finds views by type, taps
 * list cards and popup menu items, types into and presses buttons of the latest dialog, and
 * switches ViewPager tabs. Actions that can post work end with idle(), so queued main-looper tasks
 * have run before the caller asserts.
 */
package com.bridelio.avr;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Test support: taps on the running screen (popup menu items, dialogs, tabs). */
final class Screen {

    static void grantSmsPermissions() {
        // Grants SEND_SMS, RECEIVE_SMS and READ_SMS to the application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
    }

    /** The titles of the tabs shown, in order. */
    static java.util.List<String> tabs() {
        java.util.List<String> titles = new java.util.ArrayList<>();
        // Reads MainActivity's static adapter, so the titles are those of the activity built most
        // recently.
        for (int i = 0; i < MainActivity.adapter.getCount(); i++) titles.add(MainActivity.adapter.getPageTitle(i).toString());
        return titles;
    }

    static void showTab(Activity activity, int tab) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // Idles so the page change and anything it posts take effect before the caller continues.
        idle();
    }

    /** Taps the card's view with this id (the card is laid out first). */
    static void tap(android.support.v4.app.Fragment tab, int card, int viewId) {
        // Sms.cards lays out the whole list first, so even a card beyond a screen's height has a
        // view to click.
        Sms.cards(tab).getChildAt(card).findViewById(viewId).performClick();
        idle();
    }

    /** Picks the item with this title in the popup menu that is open. */
    static void pickMenuItem(String title) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The menu's items live in the first ListView found under the popup's content view.
        ListView list = find(popup.getContentView(), ListView.class);
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // String.valueOf turns a null title into "null" instead of throwing, so a titleless
            // item simply never matches.
            if (title.equals(String.valueOf(((android.view.MenuItem) items.getItem(i)).getTitle()))) {
                // The view argument is null. The position and id come from the adapter.
                list.performItemClick(null, i, items.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("No menu item " + title);
    }

    static Dialog dialog() {
        // Returns the most recently shown dialog, whichever activity showed it.
        return ShadowDialog.getLatestDialog();
    }

    static void type(String text) {
        // Sets the text of the first EditText found in the latest dialog's window. A dialog with
        // several fields only fills the first.
        find(dialog().getWindow().getDecorView(), EditText.class).setText(text);
    }

    static void press(int button) {
        ((android.support.v7.app.AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first: root itself matches first, then children left to right. Returns
        // null when nothing matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static <T extends View> java.util.List<T> findAll(View root, Class<T> type) {
        java.util.List<T> all = new java.util.ArrayList<>();
        // Unlike find, a matching ViewGroup does not end the search, so matches nested inside it
        // are collected too.
        if (type.isInstance(root)) all.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
        }
        return all;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Screen() {
    }
}
