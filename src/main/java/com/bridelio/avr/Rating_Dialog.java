/*
 * Shows a dialog asking the user to rate the app. Its three buttons share one click listener that
 * writes the choice to the private "mysettings" preferences file before dismissing. "Rate" and
 * "permanent close" both store rate_dialog = false, and "Rate" also opens the store listing.
 * "Notify" only writes counter = 0.
 */
package com.bridelio.avr;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class Rating_Dialog extends DialogFragment {

    private final String APP_PACKAGE_NAME = "com.bridelio.avr";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // STYLE_NORMAL keeps a title area, which onCreateView fills through getDialog().setTitle;
        // the device default dialog theme is applied.
        int style = DialogFragment.STYLE_NORMAL, theme = android.R.style.Theme_DeviceDefault_Dialog;
        setStyle(style, theme);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.rating_dialog, container);
        getDialog().setTitle(getActivity().getResources().getText(R.string.rating_text));
        final Button btn_go_rate = view.findViewById(R.id.btn_GoRate);
        final Button btn_notyfy = view.findViewById(R.id.btn_notify);
        final Button btn_permament_close = view.findViewById(R.id.btn_permament_close);

        View.OnClickListener onClk = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // These keys live in the "mysettings" file, not in the default preferences that
                // Prefs edits, so the two sets of keys do not overlap.
                SharedPreferences mSettings = getActivity().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
                switch (view.getId()) {
                    case R.id.btn_GoRate:
                        // The dialog is closed and the flag cleared before the store is launched,
                        // so both take effect even when no app can open the market URI.
                        getDialog().dismiss();
                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putBoolean("rate_dialog", false);
                        editor.apply();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PACKAGE_NAME)));
                        } catch (ActivityNotFoundException e) {
                            // No app store on the device: the prompt is closed without rating.
                        }
                        break;

                    case R.id.btn_notify:
                        // This branch leaves rate_dialog untouched and only writes 0 under
                        // "counter".
                        int mCounter = 0;
                        SharedPreferences.Editor editor2 = mSettings.edit();
                        editor2.putInt("counter", mCounter);
                        editor2.apply();
                        getDialog().dismiss();
                        break;

                    case R.id.btn_permament_close:
                        // This stores the same value as the rate button but opens no store.
                        SharedPreferences.Editor editor3 = mSettings.edit();
                        editor3.putBoolean("rate_dialog", false);
                        editor3.apply();
                        getDialog().dismiss();
                        break;
                }
            }
        };

        btn_go_rate.setOnClickListener(onClk);
        btn_notyfy.setOnClickListener(onClk);
        btn_permament_close.setOnClickListener(onClk);

        return view;

    }
}
