/*
 * Routes each incoming SMS text to a handler chosen by a code pulled from the text, and optionally
 * records codes it does not recognise. createEssense asks TextWorker for the code, ignores the
 * values "0" and "##", and switches on the exact code to call a WRKModel, EIModel, MIModel or
 * Alarms method with the raw text and Context. Group handlers run only when the group_sms
 * preference is on. Unmatched codes go to CollectionCodes, which writes them to the Firebase
 * Realtime Database root when the Remote Config flag collect_codes is true. Construction starts an
 * asynchronous Remote Config fetch, so that flag reflects whatever values are active when a
 * message arrives.
 */
package com.bridelio.avr;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * Its only state is the config key and the Remote Config reference; nothing from one createEssense
 * call is kept for the next.
 */
class SmsProcessing{
    /**
     * Remote Config key whose boolean value decides whether unmatched codes are stored.
     */
    private final String COLLECT_CODE = "collect_codes";
    /**
     * Set in loadRemoteConfig, which the constructor runs; the fetch listener later uses it to
     * activate fetched values.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Every new instance issues another Remote Config fetch; the fetch completes asynchronously,
     * and createEssense does not wait for it.
     */
    SmsProcessing() {
        loadRemoteConfig();
    }


    /**
     * Exactly one outcome per message: one handler call; nothing, for the skip codes or for a
     * group code while group_sms is off; or the unknown-code path.
     */
    void createEssense(String sms_text, Context context){

        try {
            // A new TextWorker is made for each message; the code it returns is compared by exact,
            // case-sensitive equality below.
            TextWorker mTextWorker = new TextWorker();
            String code = mTextWorker.getCode(sms_text);

            // "0" and a bare "##" mean no usable code, so the message is dropped without logging
            // or storing; a null code throws here and is handled by the catch below.
            if (!code.equals("0") && !code.equals("##")) {

                // Read once per message, even for codes that do not use it; an unset preference
                // counts as true, so group messages are handled by default.
                boolean group_sms = PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("group_sms", true);
                // A switch on String uses equals, so "##01" matches only that exact string and not
                // longer codes that start with it.
                switch (code) {
                    case "##0423":  //designated sic
                        new WRKModel().buildWRK(sms_text, context);
                        break;
                    case "##01379": //pwr sic
                        new WRKModel().buildGrouWRKEth(sms_text, context);
                        break;
                    case "##w_s":  //WRK at work
                        // WRK status changes pass a fixed Russian status text; the EI and MI
                        // at-work cases below pass the same text.
                        new WRKModel().updateStatusWRK(sms_text, "В работе", context);
                        break;
                    case "##w_e":  //WRK completed
                        new WRKModel().updateStatusWRK(sms_text, "Выполнена", context);
                        break;
                    case "##w_t":  //WRK update comment
                        new WRKModel().updateCommentWRK(sms_text, context);
                        break;
                    case "##002021":   //WRK update comment with previous data
                        new WRKModel().updateCommentWRK002021(sms_text, context);
                        break;
                    case "##02083":  //working on wrk (PWR)
                        // ##02083 and ##02084 both use the two-argument overload, which takes no
                        // status text, unlike the three-argument calls above.
                        new WRKModel().updateStatusWRK(sms_text, context);
                        break;
                    case "##02084":
                        new WRKModel().updateStatusWRK(sms_text, context);
                        break;
                    case "##0114":  //wrk not moved to work status
                        // The two strings are passed as separate pieces, and notifyWRK decides how
                        // they are combined with the SMS text.
                        new WRKModel().notifyWRK(sms_text,
                                "Принятая Вами работа № ",
                                "Не переведена в статус 'В Работе'",
                                context);
                        break;
                    case "##alarm_d57":

                        // Passes true as the third argument; its effect is defined in Alarms.
                        new Alarms().getAlarms(sms_text, context, true);

                        break;
                    case "##01129":  //designated sic ei

                         // Six codes route to buildGroupEI, all gated by group_sms; with the
                         // preference off they reach break and are neither handled nor collected
                         // as unknown.
                         if (group_sms) new EIModel().buildGroupEI(sms_text, context);

                        break;
                    case "##01503": // pwr sic

                            if (group_sms) new EIModel().buildGroupEI(sms_text, context);

                        break;
                    case "##01675":  //ei sic

                            if (group_sms) new EIModel().buildGroupEI(sms_text, context);

                        break;
                    case "##01780":  //ei sic

                        if (group_sms) new EIModel().buildGroupEI(sms_text, context);

                        break;
                    case "##01434":  //ei sic

                         if (group_sms) new EIModel().buildGroupEI(sms_text, context);

                        break;
                    case "##0527":  //designated sic ei

                            if (group_sms) new EIModel().buildGroupEI(sms_text, context);

                        break;
                    case "##01229":  //designated sic ei new
                        // Unlike the group EI codes, individual EI builds run regardless of
                        // group_sms.
                        new EIModel().buildEI(sms_text, context);
                        break;
                    case "##0683":  //designated
                        new EIModel().buildEI(sms_text, context);
                        break;
                    case "##0528":  //designated
                        new EIModel().buildEI0528(sms_text, context);
                        break;
                    case "##si_s": //ei at work
                        new EIModel().updateStatusEI(sms_text, "В работе", context);
                        break;
                    case "##0529": //ei complete from designated
                        new EIModel().updateStatusEI(sms_text, "Решен", context);
                        break;
                    case "##01680": //ei complete from designated
                        new EIModel().updateStatusEI(sms_text, "Решен", context);
                        break;
                    case "##si_r":
                        // Passes the four-character string "null", not a null reference, so
                        // updateStatusEI always receives a non-null String; several EI and MI
                        // status cases do the same.
                        new EIModel().updateStatusEI(sms_text, "null", context);
                        break;
                    case "##si_e": //ei complete
                        new EIModel().updateStatusEI(sms_text, "Решен", context);
                        break;
                    case "##02085": //new status ei
                        new EIModel().updateStatusEI(sms_text, "null", context);
                        break;
                    case "##0532": //new status ei
                        new EIModel().updateStatusEI(sms_text, "null", context);
                        break;
                    case "##si_vk": //ei return
                        new EIModel().updateStatusEI(sms_text, "Возвращен", context);
                        break;
                    case "##si_v": //ei return
                        new EIModel().updateStatusEI(sms_text, "Возвращен", context);
                        break;
                    case "##si_t":  //EI update comment
                        new EIModel().updateCommentEi(sms_text, context);
                        break;
                    case "##956":  //another ei
                        new EIModel().updateStatusEI(sms_text, "Вместо Вас назначен новый исполнитель", context);
                        break;
                    case "##01607":  //ei recalled
                        new EIModel().updateStatusEI(sms_text, "ЕИ отозван", context);
                        break;

                    // Not gated by group_sms, unlike the next five group MI cases.
                    case "##01207":  // МИ ЭТОХ
                        new MIModel().buildGroupMIEth01207(sms_text, context);
                        break;
                    case "##01604":  // BTSIN
                            if (group_sms) new MIModel().buildGroupMIBts(sms_text, context);
                        break;
                    case "##01629":  // MI Operator sic
                            // The code is passed through, so a single buildGroupMIOp method serves
                            // all three operator codes.
                            if (group_sms) new MIModel().buildGroupMIOp(sms_text, context, "##01629");
                        break;
                    case "##01664":  // MI Operator group
                            if (group_sms) new MIModel().buildGroupMIOp(sms_text, context, "##01664");
                        break;
                    case "##01665":  // MI Operator sic
                            if (group_sms) new MIModel().buildGroupMIOp(sms_text, context, "##01665");
                        break;
                    case "##0734":  // MI PWR-ETH sic
                            if (group_sms) new MIModel().buildGroupMIEth(sms_text, context);
                        break;
                    case "##0111": //MI designated
                            new MIModel().buildMI(sms_text, context);
                        break;
                    case "##i_s": //MI at work
                        new MIModel().updateStatusMI(sms_text, "В работе", context);
                        break;
                    case "##i_r":
                        new MIModel().updateStatusMI(sms_text, "null", context);
                        break;
                    case "##0131": //MI status update
                        new MIModel().updateStatusMI(sms_text, "null", context);
                        break;
                    case "##0133": //MI status update
                        new MIModel().updateStatusMI(sms_text, "null", context);
                        break;
                    case "##0135": //MI status update
                        new MIModel().updateStatusMI(sms_text, "null", context);
                        break;
                    case "##0136": //MI status update
                        new MIModel().updateStatusMI(sms_text, "null", context);
                        break;
                    case "##0150": //MI status update
                        new MIModel().updateStatusMI(sms_text, "null", context);
                        break;
                    case "##0151": //MI status update
                        new MIModel().updateStatusMI(sms_text, "null", context);
                        break;
                    case "##0152": //MI status update
                        new MIModel().updateStatusMI(sms_text, "null", context);
                        break;
                    case "##0154": //MI status update
                        new MIModel().updateStatusMI(sms_text, "null", context);
                        break;
                    case "##0155": //MI status update
                        new MIModel().updateStatusMI(sms_text, "null", context);
                        break;
                    case "##0157": //MI status update
                        new MIModel().updateStatusMI(sms_text, "null", context);
                        break;
                    case "##0194": //MI status update
                        new MIModel().updateStatusMI(sms_text, "null", context);
                        break;
                    case "##0228": //MI status update
                        new MIModel().updateStatusMI(sms_text, "null", context);
                        break;
                    case "##0260": //MI status update
                        new MIModel().updateStatusMI(sms_text, "null", context);
                        break;
                    case "##0279": //MI status update
                        new MIModel().updateStatusMI(sms_text, "null", context);
                        break;
                    case "##0311": //MI status update
                        new MIModel().updateStatusMI(sms_text, "null", context);
                        break;
                    case "##0312": //MI status update
                        new MIModel().updateStatusMI(sms_text, "null", context);
                        break;
                    case "##0519": //MI status update
                        new MIModel().updateStatusMI(sms_text, "null", context);
                        break;
                    case "##0537": //MI eth notify

                        // notifyMI also receives the code, so the six notify codes share one
                        // method.
                        new MIModel().notifyMI(sms_text, context, "##0537");

                        break;
                    case "##00560": //MI update comment
                        new MIModel().updateCommentMI00560(sms_text, context);
                        break;
                    case "##0567": //MI notify

                        new MIModel().notifyMI(sms_text, context, "##0567");

                        break;
                    case "##01436": //MI notify

                        new MIModel().notifyMI(sms_text, context, "##01436");

                        break;
                    case "##01439": //MI notify

                        new MIModel().notifyMI(sms_text, context, "##01439");

                        break;
                    case "##01440": //MI notify

                        new MIModel().notifyMI(sms_text, context, "##01440");

                        break;
                    case "##1754": //MI notify

                        new MIModel().notifyMI(sms_text, context, "##1754");

                        break;
                    case "##0568": //MI operator

                        // Among the three operator codes, only ##0568 passes a fixed status text;
                        // the other two pass "null".
                        new MIModel().updateStatusMI(sms_text, "Исследование ситуации", context);

                        break;
                    case "##1311": //MI operator

                        new MIModel().updateStatusMI(sms_text, "null", context);

                        break;
                    case "##01": //MI operator

                        new MIModel().updateStatusMI(sms_text, "null", context);

                        break;
                    case "##i_e": //MI complete
                        new MIModel().updateStatusMI(sms_text, "Решен", context);
                        break;
                    case "##i_vk": //MI return
                        new MIModel().updateStatusMI(sms_text, "Возвращен", context);
                        break;
                    case "##i_v": //MI return
                        new MIModel().updateStatusMI(sms_text, "Возвращен", context);
                        break;
                    case "##i_t":  //MI update comment
                        new MIModel().updateCommentMI(sms_text, context);
                        break;
                    case "##0118":  //MI status update
                        new MIModel().updateStatusMI(sms_text, "null", context);
                        break;
                    default:
                        // unknown code: store it for analysis if enabled remotely
                        boolean result = FirebaseRemoteConfig.getInstance().getBoolean(COLLECT_CODE);

                        if (result) {
                            // Built from the raw code, still carrying its "##" prefix, and the
                            // full SMS text.
                            final Codes mCodes = new Codes(code, sms_text);
                            // Storage is asynchronous; createEssense returns before the database
                            // read completes.
                            CollectionCodes(mCodes);

                        }
                }
            }
        }catch (Exception error){

            // Any exception from parsing or from a handler is logged with the full SMS text and
            // rethrown wrapped, so it still reaches the caller.
            Crashlytics.log(sms_text);
            throw new RuntimeException(error);
        }

    }

    /**
     * Stores an unknown code under the database root unless an entry with the same code already
     * exists. Each call reads the root once.
     */
    private void CollectionCodes(final Codes mCodes){
        // Both the duplicate check and the write work directly under this root reference.
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

        // A single-value listener fires once with the current root and then detaches, so later
        // database changes never re-run the check.
        mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                boolean write = true;

                    // Every child of the root is read as Codes, so the check scans the whole root.
                    for (DataSnapshot data : dataSnapshot.getChildren()){
                        Codes storedCodes = data.getValue(Codes.class);
                        assert storedCodes != null;
                        // Matching uses each stored code field with its "##" prefix, not the child
                        // key.
                        if (storedCodes.getCode().equals(mCodes.getCode())){
                            write = false;
                        }
                    }
                    if (write) {
                        // The key drops every "##", so a code "##x_y" is stored under child "x_y".
                        // The read and the write are separate, so two calls for the same code can
                        // both pass the check, but they write the same key and the later setValue
                        // replaces the earlier one.
                        mDatabase.child(mCodes.getCode().replace("##", "")).setValue(mCodes);
                    }


            }

            // A cancelled read writes nothing, so the code is not recorded on this call.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Settings and defaults are applied before the fetch starts, so a getBoolean call made before
     * the fetch completes returns the bundled default.
     */
    private void loadRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        FirebaseRemoteConfig.getInstance().setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        // In seconds: a cached fetch younger than one hour is reused instead of contacting the
        // server, so remote changes can take up to an hour to reach the app.
        long cacheExpiration = 3600;
        // Reads back the settings applied just above; a value of zero would send every fetch to
        // the server.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        // Fetched values are not applied on their own; this listener runs later, when the fetch
        // completes.
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Activation makes fetched values visible to getBoolean; a failed fetch leaves
                    // the previously active values or the defaults in place.
                    mFirebaseRemoteConfig.activateFetched();
                }

            }
        });

    }

}
