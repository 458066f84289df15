/*
 * Closes a request by SMS. It reads the request number and type from the launching Intent and
 * shows either a list of remedy ids or a free-text reason field to match the type. On the button
 * press it sends two SMS to one service number: first one command, then the closing command with
 * the user's text. After sending it marks the request as sending in the matching fragment on
 * MainActivity, bumps a usage counter in its own preferences file and finishes. remedy_id and
 * error_list are shared between onCreate and the listeners it installs.
 */
package com.bridelio.avr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class CloseActivity extends AppCompatActivity {

    /**
     * Options for the spinner; filled only for the APP_EI type, so the spinner stays empty for the
     * others.
     */
    List<String> error_list = new ArrayList<>();
    /**
     * Holds the remedy code from the chosen spinner item; stays "" if no item is selected, and
     * then adds nothing to the closing SMS.
     */
    String remedy_id = "";

    /**
     * A separate file from the default preferences read in onCreate; getSettings keeps its counter
     * and flag here.
     */
    public static final String APP_PREFERENCES = "mysettings";
    public static final String APP_SHOW_RATE_DIALOG = "rate_dialog";
    public static final String APP_PREFERENCES_COUNTER = "counter";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close__ei2);

        // определяем закрыть МСК
        Intent intent = getIntent();
        // getExtras() is dereferenced directly, so starting this screen without extras throws.
        final int numMsk = intent.getExtras().getInt("num_msk");
        final byte appType = intent.getExtras().getByte("app_type");

        // определяем view спинер и etPrichina в зависимости от типа заявки
        final Spinner spinner = findViewById(R.id.spinErrors);
        final EditText editText = findViewById(R.id.etPrichina);

        // Only visibility and the list change here; in the default case both views keep the
        // visibility set by the layout.
        switch (appType) {
            case Filters.APP_EI:
                // для ЭИ
                spinner.setVisibility(View.VISIBLE);
                editText.setVisibility(View.GONE);

                SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(this);

                // With favourites on, the stored ids are used in the set's iteration order, which
                // a Set does not tie to any chosen order; if the stored set is missing, the list
                // stays empty.
                if (mSettings.getBoolean("favorite_id_remedy_on_off", false)) {
                    Set<String> selectionSet = mSettings.getStringSet("remedy_id_list", null);
                    if (selectionSet != null) {
                        error_list.addAll(selectionSet);
                    }
                } else {
                    String[] words = getResources().getStringArray(R.array.err_list);
                    // Arrays.asList gives a fixed-size list backed by the resource array,
                    // replacing the ArrayList.
                    error_list = Arrays.asList(words);
                }



                break;
            case Filters.APP_MI:
                // для ТО
                spinner.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);

                break;
            default:
                // для Тп
                break;
        }



        // определяем вьюшки
        TextView etNumE = findViewById(R.id.et_NumEi);
        // The number is appended after a fixed prefix without padding, e.g. 123 becomes
        // MSK00000123.
        etNumE.setText("MSK00000" + numMsk);
        final Button buttonSendSms = findViewById(R.id.btn_sendSMS_Close);


        final AutoCompleteTextView etWorks = findViewById(R.id.et_Works);


        // Built after the switch, so it shows whatever error_list holds by now.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(CloseActivity.this, android.R.layout.simple_list_item_1, error_list);

        spinner.setAdapter(adapter);
        spinner.setSelection(0);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                              @Override
                                              public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                                                  // Keeps the text after the first character, up to
                                                  // and including the first later '#'. For "A12#text",
                                                  // '#' is found at index 3 and remedy_id becomes
                                                  // "12#". With no '#' at index 1 or later, the whole
                                                  // item is kept.
                                                  remedy_id = error_list.get(selectedItemPosition);
                                                  for (int i = 1; remedy_id.length() > i; i++) {
                                                      String letter = String.valueOf(remedy_id.charAt(i));
                                                      if (letter.equals("#")) {
                                                          remedy_id = remedy_id.substring(1, i + 1);
                                                          break;
                                                      }
                                                  }
                                              }

                                              @Override
                                              public void onNothingSelected(AdapterView<?> parent) {
                                              }
                                          }
        );


        assert buttonSendSms != null;
        buttonSendSms.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View arg0) {
                                                 // Each sending case reads the request from the
                                                 // database and closes the helper before any SMS is
                                                 // sent.
                                                 final Context mContext = getApplicationContext();
                                                 DataBaseHelper mDataBase = new DataBaseHelper(mContext);
                                                 String smsMsg;

                                                 EIModel mEIModel;
                                                 switch (appType) {
                                                     case Filters.APP_EI:
                                                         // получить данные заявки
                                                         mEIModel = mDataBase.getEI(numMsk);
                                                         mDataBase.close();
                                                         // The first SMS carries one command. The closing SMS
                                                         // follows it to the same number and adds remedy_id
                                                         // and the works text, both read at the moment of the
                                                         // click.
                                                         smsMsg = mEIModel.getNumMSK() + getApplicationContext().getString(R.string.command_si_r_e);
                                                         SendingSms mSendingSms = new SendingSms(mContext, mContext.getResources().getString(R.string.num_sms_2868), smsMsg);
                                                         mSendingSms.SendSms(true, mEIModel.getAppType(), mEIModel);
                                                         // закрыть заявку ЭИ
                                                         String smsMsg1 = mEIModel.getNumMSK() + mContext.getString(R.string.command_si_e) + remedy_id + etWorks.getText().toString();
                                                         SendingSms mSendingSms1 = new SendingSms(mContext, mContext.getResources().getString(R.string.num_sms_2868), smsMsg1);
                                                         mSendingSms1.SendSms(true, mEIModel.getAppType(), mEIModel);

                                                         // записать в статус, что сообщение отправлено
                                                         mEIModel.setStatus("...отправка сообщения...");
                                                         MainActivity.mEIFragment.updateStatusEI(mEIModel, mContext);
                                                         break;
                                                     case Filters.APP_WORK:
                                                         // для тп
                                                         break;
                                                     case Filters.APP_MI:
                                                         // для то
                                                         MIModel mMIModel;

                                                         // получить данные заявки
                                                         mMIModel = mDataBase.getMI(numMsk);
                                                         mDataBase.close();

                                                         final String prichina = editText.getText().toString();
                                                         final String reshenie = etWorks.getText().toString();
                                                         // Reason and works text are joined with '#', e.g.
                                                         // "no power" and "reset" give "no power#reset",
                                                         // which is appended to the closing command.
                                                         final String command = prichina + '#' + reshenie;

                                                         // отправить причину
                                                         smsMsg = mMIModel.getNumMSK() + getApplicationContext().getString(R.string.command_i_r_e);
                                                         SendingSms mSendingSmsMi = new SendingSms(mContext, mContext.getResources().getString(R.string.num_sms_2868), smsMsg);
                                                         mSendingSmsMi.SendSms(true, mMIModel.getAppType(), mMIModel);
                                                         // закрыть заявку ТО
                                                         smsMsg = mMIModel.getNumMSK() + getApplicationContext().getString(R.string.command_i_e);
                                                         SendingSms mSendingSmsMi1 = new SendingSms(mContext, mContext.getResources().getString(R.string.num_sms_2868), smsMsg + command);
                                                         mSendingSmsMi1.SendSms(true, mMIModel.getAppType(), mMIModel);

                                                         // записать в статус, что сообщение отправлено
                                                         mMIModel.setStatus("...отправка сообщения...");
                                                         MainActivity.mMIFragment.updateStatusMI(mMIModel, mContext);

                                                         break;

                                                 }
                                                 // Runs for every type, including APP_WORK, which
                                                 // sends nothing, so the counter grows on each button
                                                 // press.
                                                 getSettings();
                                                 finish();
                                             }
                                         }
        );
    }

    /**
     * Writes as well as reads, adding one to the counter on each call. While the rate flag is
     * true, its default, the counter simply grows. While it is false the counter counts up to
     * 1000, where the flag is set back to true and the counter restarts at 0. For example, flag
     * false with 999 stored gives flag true and 0 saved.
     */
    private void getSettings() {
        SharedPreferences mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        int mCounter = mSettings.getInt(APP_PREFERENCES_COUNTER, 0);

        boolean mShowRateDialog = mSettings.getBoolean(APP_SHOW_RATE_DIALOG, true);

        if (mShowRateDialog) {
            mCounter += 1;
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putInt(APP_PREFERENCES_COUNTER, mCounter);
            editor.apply();
        }else {
            mCounter +=1;
            if (mCounter == 1000) {
                SharedPreferences.Editor editor = mSettings.edit();
                editor.putBoolean(APP_SHOW_RATE_DIALOG, true);
                editor.apply();
                mCounter = 0;
            }
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putInt(APP_PREFERENCES_COUNTER, mCounter);
            editor.apply();
        }
    }

}
