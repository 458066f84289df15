/*
 * Lists inbox messages sent from the Remedy numbers and returns the tapped message's text to the
 * caller. onCreate loads the filtered list. If the list is empty, it shows a toast and finishes.
 * Otherwise it sets up a RecyclerView with SmsAdapter and registers itself as the click listener.
 * onTagClicked puts the text into the result intent and closes the activity.
 */
package com.bridelio.avr;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import java.util.ArrayList;

public class SmsListActivity extends Activity implements SmsAdapter.ClicListener{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The my_ei_tab_fragment layout is reused, so it must contain my_recycler_view for the
        // lookup below.
        setContentView(R.layout.my_ei_tab_fragment);
        ArrayList<SmsModel> mSmsModel = getData();
        if (mSmsModel.size() == 0) {
            Toast toast = Toast.makeText(getApplicationContext(), "СМС от Remedy отсутствуют...", Toast.LENGTH_SHORT);
            toast.show();
            finish();
        } else {
            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
            mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            RecyclerView mRecyclerView = findViewById(R.id.my_recycler_view);
            mRecyclerView.setLayoutManager(mLinearLayoutManager);
            SmsAdapter mSmsAdapter = new SmsAdapter(mSmsModel);
            mRecyclerView.setAdapter(mSmsAdapter);
            mSmsAdapter.registeClickListener(this);
        }

    }


    private ArrayList<SmsModel> getData() {
        ArrayList<SmsModel> mSmsModel = new ArrayList<>();
        Cursor cursor = getContentResolver().query(Uri.parse("content://sms/inbox"), null,
                null, null, null);
        // Both indexes start at -1 and are set by scanning the cursor's column names for "address"
        // and "body".
        int indexAddress = -1, indexBody = -1;
        String remedyNum;
        String remedyNumFederal7;
        String remedyNumFederal8;
        if (cursor != null) {
            String[] columnNames = cursor.getColumnNames();
            int index = 0;
            for (String columnName : columnNames) {
                if (columnName.equals("address")) {
                    indexAddress = index;
                }
                if (columnName.equals("body")) {
                    indexBody = index;
                }
                index++;
            }

            remedyNum = getString(R.string.num_sms_remedy);
            remedyNumFederal7 = getString(R.string.num_sms_remedy_federal_7);
            remedyNumFederal8 = getString(R.string.num_sms_remedy_federal_8);
            // keep only messages sent from the Remedy numbers
            while (cursor.moveToNext()) {
                // Only an exact string match against one of the three resource strings is kept, so
                // the same number written in another form is skipped.
                if (cursor.getString(indexAddress).equals(remedyNum) || cursor.getString(indexAddress).equals(remedyNumFederal7) || cursor.getString(indexAddress).equals(remedyNumFederal8))
                    mSmsModel.add(new SmsModel(cursor.getString(indexAddress), cursor.getString(indexBody)));
            }
            // The cursor is closed only inside the non-null branch, after every row has been read.
            cursor.close();

        }
        return mSmsModel;
    }

    @Override
    public void onTagClicked(String body) {
        Intent returnData = new Intent();
        // The caller reads the tapped message's text from the "body" extra.
        returnData.putExtra("body", body);
        // The result code is RESULT_CANCELED, so callers must read the "body" extra rather than
        // test for RESULT_OK.
        setResult(RESULT_CANCELED, returnData);
        finish();

    }
}
