package com.bridelio.avr;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;

public class AllCodesActivity extends DialogFragment {

    Context mContext;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_codes, container);

        mContext = getActivity();
        ListView lvMain = view.findViewById(R.id.listCodes);

        // The code list comes from the remote-config key "all_codes" as one space-separated
        // string.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        String codes = mFirebaseRemoteConfig.getString("all_codes");
        ArrayList<String> mArrayCodes = getCodesArray(codes);
        // Используем созданные нами layout для каждого элемента и нашь массив данных
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.item_code, mArrayCodes);

        // присваиваем адаптер списку
        lvMain.setAdapter(adapter);

        return view;
    }

    // разбивает строку кодов, разделённых пробелами, на список
    private ArrayList getCodesArray(String codes) {
        // For example, "A1 B2 C3" gives [A1, B2, C3]. After each space, the text up to and including
        // that space is cut off and the scan restarts. The text after the last space is added
        // when i reaches its final character. An empty string gives an empty list.
        ArrayList<String> mArrayCodes = new ArrayList<>();
        int i = 0;
        String singleCode;

        while (i < codes.length()) {
            if (codes.substring(i, (i + 1)).equals(" ")) {
                singleCode = codes.substring(0, i);
                mArrayCodes.add(singleCode);

                codes = codes.substring(i + 1);
                i = 0;
            }
            if (i == (codes.length() - 1)) {
                mArrayCodes.add(codes);
            }
            i += 1;
        }

        return mArrayCodes;
    }
}
