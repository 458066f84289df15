/*
 * Builds the settings screen from an XML resource, then wires listeners so that items react to a
 * change before it is saved. The prefix list is enabled only while the "star_in_call" checkbox is
 * on. The reminder list shows the chosen minutes in its summary. Toggling "notify_time_end" starts
 * or stops TimerServis. A multi-select list of Remedy classifiers is added in code. onCreate must
 * load the resource and read the default SharedPreferences before the helpers run, because each
 * helper looks up items by key and reads their stored values.
 */
package com.bridelio.avr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class Prefs extends PreferenceActivity {
    private SharedPreferences mSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        // The helpers must run after addPreferencesFromResource; before that, findPreference has
        // no hierarchy to search and would return null for these keys.
        setHidingNumTel();
        setNotifiSla();
        multiSelectListPregerence();
    }


    private void setHidingNumTel() {

        // The enabled state at startup comes from the stored value; after that the checkbox
        // listener keeps it in step, since the value is stored only after the listener returns
        // true.
        boolean call = mSettings.getBoolean("star_in_call", false);
        String prefix = mSettings.getString("prefix", "*");
        final ListPreference listPreference = (ListPreference) findPreference("prefix");
        // The current prefix is shown as the title, not the summary, and falls back to "*" when
        // nothing has been stored yet.
        listPreference.setTitle(prefix);
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference("star_in_call");

        if (call) {
            listPreference.setEnabled(true);
        } else
            listPreference.setEnabled(false);

        checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A CheckBoxPreference passes its new state as a Boolean; returning true lets the
                // change be persisted.
                boolean check = (Boolean) newValue;
                listPreference.setEnabled(check);
                return true;
            }
        });

        listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                listPreference.setTitle(String.valueOf(newValue));
                return true;
            }
        });

    }

    private void setNotifiSla() {

        // The summary reads "remind N minutes before the SLA ends", with 60 used when nothing is
        // stored. The listener rebuilds it from newValue because the stored value is not updated
        // yet while the listener runs.
        String time_end = mSettings.getString("time_end", "60");
        final ListPreference listPreference = (ListPreference) findPreference("time_end");
        listPreference.setSummary("Напоминать за " + time_end + " минут до окончания SLA");
        listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                listPreference.setSummary("Напоминать за " + newValue + " минут до окончания SLA");
                return true;
            }
        });


        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference("notify_time_end");
        checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean check = (Boolean) newValue;
                // The service is started or stopped at the moment of the toggle, not when the
                // screen closes; returning true then stores the new checkbox state.
                if (check) {
                    startService(new Intent(Prefs.this, TimerServis.class));
                } else
                    stopService(new Intent(Prefs.this, TimerServis.class));
                return true;
            }
        });
    }

    private void multiSelectListPregerence() {
        // Entries and entry values both come from R.array.err_list, so the stored set holds the
        // visible texts themselves.
        MultiSelectListPreference multiSelectPref = new MultiSelectListPreference(this);
        multiSelectPref.setKey("remedy_id_list");
        multiSelectPref.setTitle("Классификаторы Remedy");
        multiSelectPref.setEntries(getResources().getStringArray(R.array.err_list));
        multiSelectPref.setEntryValues(getResources().getStringArray(R.array.err_list));
        Set<String> defaultValue = new HashSet<>();
        defaultValue.add("($каб#)Повреждение кабеля в квартире");
        // The default set holds one text and is used only while no set is stored under
        // "remedy_id_list".
        multiSelectPref.setDefaultValue(defaultValue);
        getPreferenceScreen().addPreference(multiSelectPref);

        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference("favorite_id_remedy_on_off");
        // The dependency is set only after the item has been added to the screen, where the
        // referenced checkbox can be found. While "favorite_id_remedy_on_off" is unchecked, the
        // classifier list is disabled.
        multiSelectPref.setDependency(checkBoxPreference.getKey());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
