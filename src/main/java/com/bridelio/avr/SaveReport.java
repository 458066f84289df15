/*
 * Records an error report in the default SharedPreferences: a dialog body, an error message and an
 * ERROR flag set to true. The public key constants let other classes read the same entries.
 */
package com.bridelio.avr;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SaveReport {

    public static final String APP_PREFERENCES_ERROR = "ERROR";
    public static final String APP_PREFERENCES_ERROR_MSG = "ERROR_LOG";
    public static final String APP_PREFERENCES_ERROR_DLG_BODY = "ERROR_DLG_BODY";
    Context context;

    public SaveReport(Context context){
        this.context=context;
    }

    public void SaveReport(String dlg_body, String error_msg) {

        // All three values go into one editor and are applied together, so a reader that sees the
        // flag also sees the matching texts.
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor;
        editor = mSettings.edit();
        editor.putString(APP_PREFERENCES_ERROR_DLG_BODY, dlg_body);
        editor.putBoolean(APP_PREFERENCES_ERROR, true);
        editor.putString(APP_PREFERENCES_ERROR_MSG, error_msg);
        editor.apply();
    }


}
