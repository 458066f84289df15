/*
 * Stand-in for the Crashlytics SDK (no crash-report service is reachable here): log() writes the
 * line to the Android log under the tag "Crashlytics" instead of the next crash report.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(String msg) {
        Log.i("Crashlytics", msg);
    }
}
