/*
 * Persists three kinds of request records (the wrk, ei and mi tables, each keyed by an integer
 * num_msk) and one alarm row per num_bts text key in a single SQLite file, and reports changes
 * through listener callbacks. Callers register a listener per kind first; write methods then store
 * a row, close the database and call the matching listener, while the getAll methods build model
 * lists and hand them to onLoad callbacks instead of returning them. Single-row getters, counts
 * and the comment, note and delete helpers return directly with no callback. The bulk-delete and
 * SLA-check methods also reach into MainActivity's fragments, default shared preferences and
 * notifications.
 */
package com.bridelio.avr;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Date;

/**
 * BaseColumns constants are inherited, but none of the created tables declares an _ID column; the
 * record tables key on num_msk and the alarm table on num_bts.
 */
public class DataBaseHelper extends SQLiteOpenHelper implements BaseColumns {
    // Поля для таблицы WRK
    public static final String TABLE_WRK = "wrk";
    private static final String NUM_MSK_COLUMN = "num_msk";
    private static final String NUM_BTS_COLUMN = "num_bts";
    private static final String STATUS_COLUMN = "status";
    private static final String COMMENT_COLUMN = "comment";
    private static final String ADDRESS_COLUMN = "address";
    private static final String DATE_COLUMN = "date";
    private static final String NE_NAME_COLUMN = "ne_name";
    private static final String COLOR_COLUMN = "color";
    private static final String APP_TYPE_COLUMN = "app_type";
    private static final String FULL_MSG_COLUMN = "full_msg";
    private static final String NOTE_COLUMN = "note";
    private static final String ERROR_MSG_COLUMN = "error_msg";
    //Fields for EI Table
    static final String TABLE_EI = "ei";
    private static final String SLA_COLUMN = "sla";
    private static final String TELEPHONE_COLUMN = "telephone";
    //Fields for MI Table
    static final String TABLE_MI = "mi";
    private static final String PRIORITY_COLUMN = "priority";

    //Fields for table with BTS ALARMS
    private static final String TABLE_ALARM = "alarm";

    /**
     * Same column name as COMMENT_COLUMN, but it lives in the alarm table, so the two never clash.
     */
    private static final String ALARM_COMMENT_COLUMN = "comment";
    private static final String ALARM_MAINS_COLUMN = "mains";
    private static final String ALARM_BAT_VOLTAGE_COLUMN = "bat_voltage";
    private static final String ALARM_BAT_TEMP_COLUMN = "bat_temp";
    /**
     * The stored column name keeps the "_column" suffix; renaming it means bumping the database
     * version, because onCreate only runs on a fresh file.
     */
    private static final String ALARM_BAT_FUSE_COLUMN = "bat_fuse_column";
    private static final String ALARM_RECTIFIER_COLUMN = "rectifier";
    private static final String ALARM_BAT_DISCHARGE_COLUMN = "bat_discharge";
    private static final String ALARM_COND1_COLUMN = "cond1";
    private static final String ALARM_COND2_COLUMN = "cond2";
    private static final String ALARM_DOOR_OPEN_COLUMN = "door_open";
    private static final String ALARM_SMOKE_FIRE_COLUMN = "smoke_fire";
    private static final String ALARM_WATER_COLUMN = "water";
    private static final String ALARM_BTS_OFF_COLUMN = "bts_off";
    private static final String ALARM_VSWR_COLUMN = "vswr";
    private static final String ALARM_MSG_COLUMN = "alarm_msg";


    //Database version and name
    private static final String DATABASE_NAME_AVR = "avrdatabase.db";
    /**
     * SQLiteOpenHelper compares this number with the one stored in the file and calls onUpgrade
     * when they differ, so any schema change here needs this value raised or existing installs
     * keep their old tables.
     */
    private static final int DATABASE_VERSION_AVR = 33;

    //Create Table statements
    private static final String CREATE_WRK_TABLE = "create table " + TABLE_WRK
            + " (" + NUM_MSK_COLUMN + " integer primary key" + ", "
            + NUM_BTS_COLUMN + " text" + ", "
            + STATUS_COLUMN + " text" + ", "
            + COMMENT_COLUMN + " text" + ", "
            + ADDRESS_COLUMN + " text" + ", "
            + DATE_COLUMN + " long" + ", "
            + COLOR_COLUMN + " integer" + ", "
            + APP_TYPE_COLUMN + " integer" + ", "
            + FULL_MSG_COLUMN + " text" + ", "
            + NOTE_COLUMN + " text" + ", "
            + ERROR_MSG_COLUMN + " text" + ", "
            + NE_NAME_COLUMN + " text);";

    /**
     * num_msk is declared integer primary key, so in SQLite it aliases the rowid and INSERT OR
     * REPLACE with an existing num_msk overwrites the whole row. SQLite gives the declared type
     * long NUMERIC affinity, so millisecond times in sla and date are still stored as integers.
     */
    private static final String CREATE_EI_TABLE = "create table " + TABLE_EI
            + " (" + NUM_MSK_COLUMN + " integer primary key" + ", "
            + SLA_COLUMN + " long" + ", "
            + STATUS_COLUMN + " text" + ", "
            + COMMENT_COLUMN + " text" + ", "
            + ADDRESS_COLUMN + " text" + ", "
            + TELEPHONE_COLUMN + " text" + ", "
            + DATE_COLUMN + " long" + ", "
            + COLOR_COLUMN + " integer" + ", "
            + APP_TYPE_COLUMN + " integer" + ", "
            + FULL_MSG_COLUMN + " text" + ", "
            + NOTE_COLUMN + " text" + ", "
            + ERROR_MSG_COLUMN + " text);";

    /**
     * Same layout as the wrk table plus sla and priority; saveNewMI must list the values in the
     * same column order as its INSERT names them.
     */
    private static final String CREATE_MI_TABLE = "create table " + TABLE_MI
            + " (" + NUM_MSK_COLUMN + " integer primary key" + ", "
            + NUM_BTS_COLUMN + " text" + ", "
            + SLA_COLUMN + " long" + ", "
            + STATUS_COLUMN + " text" + ", "
            + COMMENT_COLUMN + " text" + ", "
            + ADDRESS_COLUMN + " text" + ", "
            + DATE_COLUMN + " long" + ", "
            + COLOR_COLUMN + " integer" + ", "
            + APP_TYPE_COLUMN + " integer" + ", "
            + FULL_MSG_COLUMN + " text" + ", "
            + PRIORITY_COLUMN + " integer" + ", "
            + NOTE_COLUMN + " text" + ", "
            + ERROR_MSG_COLUMN + " text" + ", "
            + NE_NAME_COLUMN + " text);";

    /**
     * One row per num_bts text key; UpdateAlms replaces the whole row, so a partial alarm update
     * must still supply every flag.
     */
    private static final String CREATE_ALARM_TABLE = "create table " + TABLE_ALARM
            + " (" + NUM_BTS_COLUMN + " text primary key" + ", "
            + ALARM_MAINS_COLUMN + " integer" + ", "
            + ALARM_BAT_VOLTAGE_COLUMN + " integer" + ", "
            + ALARM_BAT_TEMP_COLUMN + " integer" + ", "
            + ALARM_BAT_FUSE_COLUMN + " integer" + ", "
            + ALARM_RECTIFIER_COLUMN + " integer" + ", "
            + ALARM_BAT_DISCHARGE_COLUMN + " integer" + ", "
            + ALARM_COND1_COLUMN + " integer" + ", "
            + ALARM_COND2_COLUMN + " integer" + ", "
            + ALARM_DOOR_OPEN_COLUMN + " integer" + ", "
            + ALARM_SMOKE_FIRE_COLUMN + " integer" + ", "
            + ALARM_WATER_COLUMN + " integer" + ", "
            + ALARM_BTS_OFF_COLUMN + " integer" + ", "
            + ALARM_COMMENT_COLUMN + " text" + ", "
            + ALARM_VSWR_COLUMN + " integer" + ", "
            + ALARM_MSG_COLUMN + " text);";

    /**
     * Callbacks for wrk rows: onAddWRKModel comes from saveNewWRK, onLoadWRK from getAllWRK,
     * onUpdateWRK from updateStatusWRK, and onUpdateWRKAlm from UpdateAlms when app_type is
     * Filters.APP_WORK.
     */
    interface WRKListeners {
        //Callbacks for WRK
        void onAddWRKModel(WRKModel answer);

        /**
         * Receives a list sorted newest date first; it is empty, not null, when the table has no
         * rows.
         */
        void onLoadWRK(ArrayList<WRKModel> answers);

        void onUpdateWRK(WRKModel answer);

        /**
         * Gets only the num_bts key; the listener must call getBtsAlarms to read the stored flags.
         */
        void onUpdateWRKAlm(String num_bts);
    }

    /**
     * Callbacks for ei rows; saveNewEI picks onAddEIModel or onUpdateEI from its update flag, and
     * updateStatusEI always uses onUpdateEI.
     */
    interface EIListeners {
        //Callbacks for EI
        void onAddEIModel(EIModel eiModel);

        /**
         * Unlike the wrk and mi lists, this one is sorted oldest date first.
         */
        void onLoadEI(ArrayList<EIModel> eiModels);

        void onUpdateEI(EIModel eiModel);
    }

    /**
     * Callbacks for mi rows, used the same way as the ei ones, plus onUpdateMIAlm from UpdateAlms
     * when app_type is Filters.APP_MI.
     */
    interface MIListeners {
        //Callbacks for MI
        void onAddMIModel(MIModel miModel);

        void onLoadMI(ArrayList<MIModel> miModels);

        void onUpdateMI(MIModel miModel);

        void onUpdateMIAlm(String num_bts);
    }

    /**
     * One listener per kind; these stay null until registered, and the write and load methods call
     * them without a null check, so registration must come first.
     */
    private WRKListeners mWRKListeners;
    private EIListeners mEIListeners;
    private MIListeners mMIListeners;

    /**
     * Replaces any earlier listener; only the most recent registration receives callbacks.
     */
    void registerWRKListeners(WRKListeners WRKListeners) {
        mWRKListeners = WRKListeners;
    }

    void registerEIListeners(EIListeners EIListeners) {
        mEIListeners = EIListeners;
    }

    void registerMIListeners(MIListeners MIListeners) {
        mMIListeners = MIListeners;
    }

    //Constructor of the class;
    DataBaseHelper(Context context) {
        // No database is opened here; SQLiteOpenHelper opens or creates the file on the first
        // getWritableDatabase or getReadableDatabase call.
        super(context, DATABASE_NAME_AVR, null, DATABASE_VERSION_AVR);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //Execute create table
        db.execSQL(CREATE_WRK_TABLE);
        // Runs only when the file is first created or after onUpgrade drops everything; all four
        // tables are made together.
        db.execSQL(CREATE_EI_TABLE);
        db.execSQL(CREATE_MI_TABLE);
        db.execSQL(CREATE_ALARM_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Delete old tables and create new ones
        db.execSQL("DROP TABLE IF EXISTS avr");
        // Along with a table named avr, all four tables are dropped, so every version change loses
        // all stored rows rather than migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WRK);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EI);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MI);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARM);
        // Recreates the empty tables in the current schema inside the same upgrade call.
        onCreate(db);
    }

    /*
                    WRK Methods
     */
    void saveNewWRK(WRKModel mWRKModel) {
        int numMsk = mWRKModel.getNumMSK();
        String numBts = mWRKModel.getNumBTS();
        String status = mWRKModel.getStatus();
        String comment = mWRKModel.getComment();
        String address = mWRKModel.getAddress();
        long date = mWRKModel.getDate();
        int color = mWRKModel.getColor();
        byte appType = mWRKModel.getAppType();
        // Strips single quotes from the full message before storing it; getFullMsg must not return
        // null or replace throws NullPointerException.
        String fullMsg = mWRKModel.getFullMsg().replace("'", "");
        String note = mWRKModel.getNote();
        String errorMsg = mWRKModel.getErrorMsg();
        String nename = mWRKModel.getNeName();
        // The other string fields may be null; as bound parameters they are stored as SQL NULL.
        SQLiteDatabase sdb = getWritableDatabase();
        // Numeric fields are spliced into the SQL text while the strings go through ?
        // placeholders; the eight placeholders map in order to numBts, status, comment, address,
        // fullMsg, note, errorMsg and nename.
        String script = "INSERT OR REPLACE INTO " + TABLE_WRK + " (" +
                NUM_MSK_COLUMN + ", " + NUM_BTS_COLUMN + ", " + STATUS_COLUMN + ", " +
                COMMENT_COLUMN + ", " + ADDRESS_COLUMN + ", " + DATE_COLUMN + ", " +
                COLOR_COLUMN + ", " + APP_TYPE_COLUMN + ", " + FULL_MSG_COLUMN + ", " +
                NOTE_COLUMN + ", " + ERROR_MSG_COLUMN + ", " +
                NE_NAME_COLUMN + ") VALUES (" + numMsk + ", ?, ?, ?, ?, " +
                date + ", " + color + ", " + appType + ", ?, ?, ?, ?)";
        // Because of INSERT OR REPLACE, saving a num_msk that already exists overwrites its
        // comment and note with the model's values.
        sdb.execSQL(script, new Object[]{numBts, status, comment, address,
                fullMsg, note, errorMsg, nename});
        sdb.close();
        // Fires the callback only after the row is written and the handle closed, so a listener
        // that rereads the table sees the new row.
        mWRKListeners.onAddWRKModel(mWRKModel);
    }

    /**
     * Returns null when no row has this num_msk; the primary key allows at most one match, so a
     * single moveToNext is enough.
     */
    WRKModel getWRK(int numMsk) {
        WRKModel mWRKModel = null;
        SQLiteDatabase mDataBase = getWritableDatabase();
        String readQuery = "SELECT * FROM " + TABLE_WRK + " WHERE " +
                NUM_MSK_COLUMN + " = " + numMsk;
        Cursor cursor = mDataBase.rawQuery(readQuery, null);
        if (cursor.moveToNext()) {
            mWRKModel = new WRKModel();
            mWRKModel.setNumMSK(cursor.getInt(cursor.getColumnIndex(NUM_MSK_COLUMN)));
            mWRKModel.setNumBTS(cursor.getString(cursor.getColumnIndex(NUM_BTS_COLUMN)));
            mWRKModel.setStatus(cursor.getString(cursor.getColumnIndex(STATUS_COLUMN)));
            mWRKModel.setComment(cursor.getString(cursor
                    .getColumnIndex(COMMENT_COLUMN)));
            mWRKModel.setAddress(cursor.getString(cursor
                    .getColumnIndex(ADDRESS_COLUMN)));
            mWRKModel.setDate(cursor.getLong(cursor.getColumnIndex(DATE_COLUMN)));
            mWRKModel.setColor(cursor.getInt(cursor.getColumnIndex(COLOR_COLUMN)));
            // The column is read as int and narrowed to byte, matching the byte that saveNewWRK
            // stored.
            mWRKModel.setAppType((byte) cursor.getInt(cursor
                    .getColumnIndex(APP_TYPE_COLUMN)));
            mWRKModel.setFullMsg(cursor.getString(cursor
                    .getColumnIndex(FULL_MSG_COLUMN)));
            mWRKModel.setNote(cursor.getString(cursor
                    .getColumnIndex(NOTE_COLUMN)));
            mWRKModel.setErrorMsg(cursor.getString(cursor
                    .getColumnIndex(ERROR_MSG_COLUMN)));
            mWRKModel.setNeName(cursor.getString(cursor
                    .getColumnIndex(NE_NAME_COLUMN)));
        }
        cursor.close();
        // The handle is closed before returning, so the caller gets a detached model with no open
        // cursor.
        mDataBase.close();
        return mWRKModel;
    }

    /**
     * Builds every wrk row into a list and hands it to onLoadWRK instead of returning it.
     */
    void getAllWRK() {
        // Генерируем коллекцию всех объектов БД.
        WRKModel mWRKModel;
        ArrayList<WRKModel> mWRKModels = new ArrayList<WRKModel>();
        SQLiteDatabase mDataBase = getWritableDatabase();
        // Sorted by date descending, so the newest rows come first in the list.
        String readQuery = "SELECT * FROM " + TABLE_WRK + " ORDER BY " + DATE_COLUMN + " DESC";
        Cursor cursor = mDataBase.rawQuery(readQuery, null);
        while (cursor.moveToNext()) {
            mWRKModel = new WRKModel();
            mWRKModel.setNumMSK(cursor.getInt(cursor.getColumnIndex(NUM_MSK_COLUMN)));
            mWRKModel.setNumBTS(cursor.getString(cursor.getColumnIndex(NUM_BTS_COLUMN)));
            mWRKModel.setStatus(cursor.getString(cursor.getColumnIndex(STATUS_COLUMN)));
            mWRKModel.setComment(cursor.getString(cursor
                    .getColumnIndex(COMMENT_COLUMN)));
            mWRKModel.setAddress(cursor.getString(cursor
                    .getColumnIndex(ADDRESS_COLUMN)));
            mWRKModel.setDate(cursor.getLong(cursor.getColumnIndex(DATE_COLUMN)));
            mWRKModel.setColor(cursor.getInt(cursor.getColumnIndex(COLOR_COLUMN)));
            mWRKModel.setAppType((byte) cursor.getInt(cursor
                    .getColumnIndex(APP_TYPE_COLUMN)));
            mWRKModel.setFullMsg(cursor.getString(cursor
                    .getColumnIndex(FULL_MSG_COLUMN)));
            mWRKModel.setNote(cursor.getString(cursor
                    .getColumnIndex(NOTE_COLUMN)));
            mWRKModel.setErrorMsg(cursor.getString(cursor
                    .getColumnIndex(ERROR_MSG_COLUMN)));
            mWRKModel.setNeName(cursor.getString(cursor
                    .getColumnIndex(NE_NAME_COLUMN)));
            mWRKModels.add(mWRKModel);
        }
        // вызываем callback с заполненной коллекцией
        mWRKListeners.onLoadWRK(mWRKModels);
        // The cursor and database are closed only after onLoadWRK returns, so the listener runs
        // while the cursor is still open.
        cursor.close();
        mDataBase.close();
    }

    /**
     * Counts rows by stepping through a cursor over num_msk; returns 0 for an empty table.
     */
    int getWRKCount() {
        int WrkSize = 0;
        SQLiteDatabase mDataBase = getWritableDatabase();
        String readQuery = "SELECT " + NUM_MSK_COLUMN + " FROM " + TABLE_WRK;
        Cursor cursor = mDataBase.rawQuery(readQuery, null);
        while (cursor.moveToNext()) {
            WrkSize++;
        }
        cursor.close();
        mDataBase.close();
        return WrkSize;
    }

    /**
     * Writes only status, date and color from the model; other fields stay as stored. If no row
     * matches num_msk nothing changes, yet onUpdateWRK is still called.
     */
    void updateStatusWRK(WRKModel mWRKModel) {
        int numMsk = mWRKModel.getNumMSK();
        String status = mWRKModel.getStatus();
        long date = mWRKModel.getDate();
        int color = mWRKModel.getColor();
        SQLiteDatabase sdb = getWritableDatabase();
        String Update_Record = "UPDATE " + TABLE_WRK + " SET " + STATUS_COLUMN +
                " = ?, " + DATE_COLUMN + " = " + date + ", " +
                COLOR_COLUMN + " = " + color + " WHERE " + NUM_MSK_COLUMN +
                " = " + numMsk;
        // Only status is bound; date, color and num_msk are numbers spliced into the SQL text.
        sdb.execSQL(Update_Record, new Object[]{status});
        sdb.close();
        mWRKListeners.onUpdateWRK(mWRKModel);
    }

    /**
     * Overwrites the comment of one row; no listener is notified, so any displayed list must be
     * refreshed by the caller.
     */
    void updateCommentWRK(int num_msk, String comment) {
        SQLiteDatabase mDataBase = getWritableDatabase();
        String Update_Record = "UPDATE " + TABLE_WRK + " SET " + COMMENT_COLUMN +
                " = ? " + " WHERE " + NUM_MSK_COLUMN + " = " + num_msk;
        mDataBase.execSQL(Update_Record, new Object[]{comment});
        mDataBase.close();
    }

    /**
     * Removes only the wrk row; an alarm row sharing its num_bts stays in the alarm table.
     */
    void delWRK(int numMsk) {
        SQLiteDatabase mDataBase = getWritableDatabase();
        String insertQuery = "DELETE FROM " + TABLE_WRK + " WHERE " +
                NUM_MSK_COLUMN + " = " + numMsk;
        mDataBase.execSQL(insertQuery);
        mDataBase.close();
    }

    /**
     * Prepends the new note above the stored one. Example: stored "old", new "new" gives
     * "new\nold"; a later call with "x" gives "x\nnew\nold".
     */
    void updateNoteWRK(int num_msk, String note) {
        // getStringSingleValue opens and closes its own handle, so this read finishes before the
        // write below reopens the database. When no row matches it returns "", the result is
        // "new\n", and the UPDATE then changes nothing.
        String oldNote = getStringSingleValue(TABLE_WRK, NOTE_COLUMN, num_msk);
        String s = note + "\n" + oldNote;
        SQLiteDatabase mDataBase = getWritableDatabase();
        String Update_Record = "UPDATE " + TABLE_WRK + " SET " + NOTE_COLUMN +
                " = ? " + " WHERE " + NUM_MSK_COLUMN + " = " + num_msk;
        mDataBase.execSQL(Update_Record, new Object[]{s});
        mDataBase.close();
    }

    /*
            EIModel Methods
     */
    void saveNewEI(EIModel mEIModel, boolean update) {
        // Same flow as saveNewWRK, but the caller's update flag decides which callback fires,
        // since INSERT OR REPLACE cannot tell a new row from a replaced one.
        int numMsk = mEIModel.getNumMSK();
        long sla = mEIModel.getSla();
        String status = mEIModel.getStatus();
        String comment = mEIModel.getCommnet();
        String address = mEIModel.getAddress();
        String telephone = mEIModel.getTelephone();
        long date = mEIModel.getDate();
        int color = mEIModel.getColor();
        byte appType = mEIModel.getAppType();
        // getFullMsg must not return null, or replace throws NullPointerException before anything
        // is written.
        String fullMsg = mEIModel.getFullMsg().replace("'", "");
        String note = mEIModel.getNote();
        String errorMsg = mEIModel.getErrorMsg();
        SQLiteDatabase sdb = getWritableDatabase();
        // num_msk and sla are spliced as numbers; the seven placeholders map in order to status,
        // comment, address, telephone, fullMsg, note and errorMsg.
        String script = "INSERT OR REPLACE INTO " + TABLE_EI + " (" +
                NUM_MSK_COLUMN + ", " + SLA_COLUMN + ", " + STATUS_COLUMN + ", " +
                COMMENT_COLUMN + ", " + ADDRESS_COLUMN + ", " + TELEPHONE_COLUMN + ", " +
                DATE_COLUMN + ", " + COLOR_COLUMN + ", " + APP_TYPE_COLUMN + ", " +
                FULL_MSG_COLUMN + ", " + NOTE_COLUMN + ", " + ERROR_MSG_COLUMN +
                ") VALUES (" +
                numMsk + ", " + sla + ", ?, ?, ?, ?, " + date + ", " +
                color + ", " + appType + ", ?, ?, ?)";
        sdb.execSQL(script, new Object[]{status, comment, address, telephone,
                fullMsg, note, errorMsg});
        sdb.close();
        // true sends onUpdateEI and false sends onAddEIModel; the row is written the same way in
        // both cases.
        if (update) {
            mEIListeners.onUpdateEI(mEIModel);
        } else {
            mEIListeners.onAddEIModel(mEIModel);
        }
    }

    void getAllEI() {
        // Генерируем коллекцию всех объектов БД.
        EIModel mEIModel;
        // Result list handed to onLoadEI; it is empty when the table has no rows.
        ArrayList<EIModel> mEIModels = new ArrayList<EIModel>();
        SQLiteDatabase mDataBase = getWritableDatabase();
        // Ascending date order, the reverse of getAllWRK and getAllMI.
        String readQuery = "SELECT * FROM " + TABLE_EI + " ORDER BY " + DATE_COLUMN + " ASC";
        Cursor cursor = mDataBase.rawQuery(readQuery, null);
        while (cursor.moveToNext()) {
            mEIModel = new EIModel();
            mEIModel.setNumMSK(cursor.getInt(cursor.getColumnIndex(NUM_MSK_COLUMN)));
            mEIModel.setSla(cursor.getLong(cursor.getColumnIndex(SLA_COLUMN)));
            mEIModel.setStatus(cursor.getString(cursor.getColumnIndex(STATUS_COLUMN)));
            mEIModel.setCommnet(cursor.getString(cursor.getColumnIndex(COMMENT_COLUMN)));
            mEIModel.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS_COLUMN)));
            mEIModel.setTelephone(cursor.getString(cursor.getColumnIndex(TELEPHONE_COLUMN)));
            mEIModel.setDate(cursor.getLong(cursor.getColumnIndex(DATE_COLUMN)));
            mEIModel.setColor(cursor.getInt(cursor.getColumnIndex(COLOR_COLUMN)));
            mEIModel.setAppType((byte) cursor.getInt(cursor.getColumnIndex(APP_TYPE_COLUMN)));
            mEIModel.setFullMsg(cursor.getString(cursor.getColumnIndex(FULL_MSG_COLUMN)));
            mEIModel.setNote(cursor.getString(cursor.getColumnIndex(NOTE_COLUMN)));
            mEIModel.setErrorMsg(cursor.getString(cursor.getColumnIndex(ERROR_MSG_COLUMN)));
            mEIModels.add(mEIModel);
        }
        // вызываем callback с заполненной коллекцией
        mEIListeners.onLoadEI(mEIModels);
        cursor.close();
        mDataBase.close();
    }

    /**
     * Returns null when no ei row has this num_msk.
     */
    EIModel getEI(int numMsk) {
        EIModel mEIModel = null;
        SQLiteDatabase mDataBase = getWritableDatabase();
        String readQuery = "SELECT * FROM " + TABLE_EI + " WHERE " +
                NUM_MSK_COLUMN + " = " + numMsk;
        Cursor cursor = mDataBase.rawQuery(readQuery, null);
        if (cursor.moveToNext()) {
            mEIModel = new EIModel();
            mEIModel.setNumMSK(cursor.getInt(cursor.getColumnIndex(NUM_MSK_COLUMN)));
            mEIModel.setSla(cursor.getLong(cursor.getColumnIndex(SLA_COLUMN)));
            mEIModel.setStatus(cursor.getString(cursor.getColumnIndex(STATUS_COLUMN)));
            mEIModel.setCommnet(cursor.getString(cursor.getColumnIndex(COMMENT_COLUMN)));
            mEIModel.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS_COLUMN)));
            mEIModel.setTelephone(cursor.getString(cursor.getColumnIndex(TELEPHONE_COLUMN)));
            mEIModel.setDate(cursor.getLong(cursor.getColumnIndex(DATE_COLUMN)));
            mEIModel.setColor(cursor.getInt(cursor.getColumnIndex(COLOR_COLUMN)));
            mEIModel.setAppType((byte) cursor.getInt(cursor.getColumnIndex(APP_TYPE_COLUMN)));
            mEIModel.setFullMsg(cursor.getString(cursor.getColumnIndex(FULL_MSG_COLUMN)));
            mEIModel.setNote(cursor.getString(cursor.getColumnIndex(NOTE_COLUMN)));
            mEIModel.setErrorMsg(cursor.getString(cursor.getColumnIndex(ERROR_MSG_COLUMN)));
        }
        cursor.close();
        mDataBase.close();
        return mEIModel;
    }

    /**
     * Updates status, date and color only, then always calls onUpdateEI, even when no row matched.
     */
    void updateStatusEI(EIModel mEIModel) {
        int numMsk = mEIModel.getNumMSK();
        String status = mEIModel.getStatus();
        long date = mEIModel.getDate();
        int color = mEIModel.getColor();
        SQLiteDatabase sdb = getWritableDatabase();
        String Update_Record = "UPDATE " + TABLE_EI + " SET " + STATUS_COLUMN +
                " = ?, " + DATE_COLUMN + " = " + date +
                ", " + COLOR_COLUMN + " = " + color + " WHERE " +
                NUM_MSK_COLUMN + " = " + numMsk;
        sdb.execSQL(Update_Record, new Object[]{status});
        sdb.close();
        mEIListeners.onUpdateEI(mEIModel);
    }

    /**
     * Returns the number of ei rows, counted one cursor step at a time; 0 when empty.
     */
    int getEICount() {
        int eiSize = 0;
        SQLiteDatabase mDataBase = getWritableDatabase();
        String readQuery = "SELECT " + NUM_MSK_COLUMN + " FROM " + TABLE_EI;
        Cursor cursor = mDataBase.rawQuery(readQuery, null);
        while (cursor.moveToNext()) {
            eiSize++;
        }

        cursor.close();
        mDataBase.close();
        return eiSize;
    }

    /**
     * Deletes at most one row because num_msk is the primary key; no listener is called.
     */
    void delEI(int numMsk) {
        SQLiteDatabase mDataBase = getWritableDatabase();
        String insertQuery = "DELETE FROM " + TABLE_EI + " WHERE " +
                NUM_MSK_COLUMN + " = " + numMsk;
        mDataBase.execSQL(insertQuery);
        mDataBase.close();
    }

    /**
     * Replaces the comment of one ei row without notifying any listener.
     */
    void updateCommentEI(int num_msk, String comment) {
        SQLiteDatabase mDataBase = getWritableDatabase();
        String Update_Record = "UPDATE " + TABLE_EI + " SET " + COMMENT_COLUMN +
                " = ? " + " WHERE " + NUM_MSK_COLUMN + " = " + num_msk;
        mDataBase.execSQL(Update_Record, new Object[]{comment});
        mDataBase.close();
    }

    /**
     * Same prepend-with-newline rule as updateNoteWRK, applied to the ei table.
     */
    void updateNoteEI(int num_msk, String note) {
        String oldNote = getStringSingleValue(TABLE_EI, NOTE_COLUMN, num_msk);
        String s = note + "\n" + oldNote;
        SQLiteDatabase mDataBase = getWritableDatabase();
        String Update_Record = "UPDATE " + TABLE_EI + " SET " + NOTE_COLUMN +
                " = ? " + " WHERE " + NUM_MSK_COLUMN + " = " + num_msk;
        mDataBase.execSQL(Update_Record, new Object[]{s});
        mDataBase.close();
    }

    /*
            MIModel Methods
     */
    void getAllMI() {
        // Генерируем коллекцию всех объектов БД.
        MIModel mMIModel;
        // Filled from every mi row and passed to onLoadMI; priority is read only for this table.
        ArrayList<MIModel> mMIModels = new ArrayList<MIModel>();
        SQLiteDatabase mDataBase = getWritableDatabase();
        // Newest date first, as in getAllWRK.
        String readQuery = "SELECT * FROM " + TABLE_MI + " ORDER BY " + DATE_COLUMN + " DESC";
        Cursor cursor = mDataBase.rawQuery(readQuery, null);
        while (cursor.moveToNext()) {
            mMIModel = new MIModel();
            mMIModel.setNumMSK(cursor.getInt(cursor.getColumnIndex(NUM_MSK_COLUMN)));
            mMIModel.setNumBTS(cursor.getString(cursor.getColumnIndex(NUM_BTS_COLUMN)));
            mMIModel.setSla(cursor.getLong(cursor.getColumnIndex(SLA_COLUMN)));
            mMIModel.setStatus(cursor.getString(cursor.getColumnIndex(STATUS_COLUMN)));
            mMIModel.setCommnet(cursor.getString(cursor.getColumnIndex(COMMENT_COLUMN)));
            mMIModel.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS_COLUMN)));
            mMIModel.setDate(cursor.getLong(cursor.getColumnIndex(DATE_COLUMN)));
            mMIModel.setColor(cursor.getInt(cursor.getColumnIndex(COLOR_COLUMN)));
            mMIModel.setAppType((byte) cursor.getInt(cursor.getColumnIndex(APP_TYPE_COLUMN)));
            mMIModel.setFullMsg(cursor.getString(cursor.getColumnIndex(FULL_MSG_COLUMN)));
            mMIModel.setPriority(cursor.getInt(cursor.getColumnIndex(PRIORITY_COLUMN)));
            mMIModel.setNote(cursor.getString(cursor.getColumnIndex(NOTE_COLUMN)));
            mMIModel.setErrorMsg(cursor.getString(cursor.getColumnIndex(ERROR_MSG_COLUMN)));
            mMIModel.setNeName(cursor.getString(cursor.getColumnIndex(NE_NAME_COLUMN)));
            mMIModels.add(mMIModel);
        }
        // вызываем callback с заполненной коллекцией
        mMIListeners.onLoadMI(mMIModels);
        cursor.close();
        mDataBase.close();
    }

    /**
     * Returns null when no mi row matches; moveToFirst on a fresh cursor behaves like the
     * moveToNext used by the other getters.
     */
    MIModel getMI(int numMsk) {
        MIModel mMIModel = null;
        SQLiteDatabase mDataBase = getWritableDatabase();
        String readQuery = "SELECT * FROM " + TABLE_MI + " WHERE " +
                NUM_MSK_COLUMN + " = " + numMsk;
        Cursor cursor = mDataBase.rawQuery(readQuery, null);
        if (cursor.moveToFirst()) {
            mMIModel = new MIModel();
            mMIModel.setNumMSK(cursor.getInt(cursor.getColumnIndex(NUM_MSK_COLUMN)));
            mMIModel.setNumBTS(cursor.getString(cursor.getColumnIndex(NUM_BTS_COLUMN)));
            mMIModel.setSla(cursor.getLong(cursor.getColumnIndex(SLA_COLUMN)));
            mMIModel.setStatus(cursor.getString(cursor.getColumnIndex(STATUS_COLUMN)));
            mMIModel.setCommnet(cursor.getString(cursor.getColumnIndex(COMMENT_COLUMN)));
            mMIModel.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS_COLUMN)));
            mMIModel.setDate(cursor.getLong(cursor.getColumnIndex(DATE_COLUMN)));
            mMIModel.setColor(cursor.getInt(cursor.getColumnIndex(COLOR_COLUMN)));
            mMIModel.setAppType((byte) cursor.getInt(cursor.getColumnIndex(APP_TYPE_COLUMN)));
            mMIModel.setFullMsg(cursor.getString(cursor.getColumnIndex(FULL_MSG_COLUMN)));
            mMIModel.setPriority(cursor.getInt(cursor.getColumnIndex(PRIORITY_COLUMN)));
            mMIModel.setNote(cursor.getString(cursor.getColumnIndex(NOTE_COLUMN)));
            mMIModel.setErrorMsg(cursor.getString(cursor.getColumnIndex(ERROR_MSG_COLUMN)));
            mMIModel.setNeName(cursor.getString(cursor.getColumnIndex(NE_NAME_COLUMN)));
        }
        cursor.close();
        mDataBase.close();
        return mMIModel;
    }

    /**
     * Writes or replaces the whole mi row; the update flag only chooses between onUpdateMI and
     * onAddMIModel.
     */
    void saveNewMI(MIModel mMIModel, boolean update) {
        int numMsk = mMIModel.getNumMSK();
        String numBts = mMIModel.getNumBTS();
        long sla = mMIModel.getSla();
        String status = mMIModel.getStatus();
        String comment = mMIModel.getCommnet();
        String address = mMIModel.getAddress();
        long date = mMIModel.getDate();
        int color = mMIModel.getColor();
        byte appType = mMIModel.getAppType();
        // getFullMsg must return a non-null string, or replace throws NullPointerException.
        String fullMsg = mMIModel.getFullMsg().replace("'", "");
        int priority = mMIModel.getPriority();
        String note = mMIModel.getNote();
        String errorMsg = mMIModel.getErrorMsg();
        String neName = mMIModel.getNeName();
        SQLiteDatabase sdb = getWritableDatabase();
        // Placeholders and spliced numbers alternate here: num_msk, sla, date, color, appType and
        // priority are numbers, and the eight ? map in order to numBts, status, comment, address,
        // fullMsg, note, errorMsg and neName.
        String script = "INSERT OR REPLACE INTO " + TABLE_MI + " (" +
                NUM_MSK_COLUMN + ", " + NUM_BTS_COLUMN + ", " + SLA_COLUMN + ", " +
                STATUS_COLUMN + ", " + COMMENT_COLUMN + ", " + ADDRESS_COLUMN + ", " +
                DATE_COLUMN + ", " + COLOR_COLUMN + ", " + APP_TYPE_COLUMN + ", " +
                FULL_MSG_COLUMN + ", " + PRIORITY_COLUMN + ", " + NOTE_COLUMN + ", " +
                ERROR_MSG_COLUMN + ", " + NE_NAME_COLUMN + ") VALUES (" +
                numMsk + ", ?, " + sla + ", ?, ?, ?, " +
                date + ", " + color + ", " + appType + ", ?, " +
                priority + ", ?, ?, ?)";
        sdb.execSQL(script, new Object[]{numBts, status, comment, address,
                fullMsg, note, errorMsg, neName});
        sdb.close();
        if (update)
            mMIListeners.onUpdateMI(mMIModel);
        else
            mMIListeners.onAddMIModel(mMIModel);
    }

    /**
     * Changes status, date and color of one mi row and then calls onUpdateMI whether or not a row
     * matched.
     */
    void updateStatusMI(MIModel mMIModel) {
        int numMsk = mMIModel.getNumMSK();
        String status = mMIModel.getStatus();
        long date = mMIModel.getDate();
        int color = mMIModel.getColor();
        SQLiteDatabase sdb = getWritableDatabase();
        String Update_Record = "UPDATE " + TABLE_MI + " SET " + STATUS_COLUMN +
                " = ?, " + DATE_COLUMN + " = " + date +
                ", " + COLOR_COLUMN + " = " + color + " WHERE " +
                NUM_MSK_COLUMN + " = " + numMsk;
        sdb.execSQL(Update_Record, new Object[]{status});
        sdb.close();
        mMIListeners.onUpdateMI(mMIModel);
    }

    /**
     * Counts mi rows by cursor iteration; 0 for an empty table.
     */
    int getMICount() {
        int miSize = 0;
        SQLiteDatabase mDataBase = getWritableDatabase();
        String readQuery = "SELECT " + NUM_MSK_COLUMN + " FROM " + TABLE_MI;
        Cursor cursor = mDataBase.rawQuery(readQuery, null);
        while (cursor.moveToNext()) {
            miSize++;
        }
        cursor.close();
        mDataBase.close();
        return miSize;
    }

    /**
     * Deletes one mi row by num_msk; its alarm row, keyed by num_bts, is left in place.
     */
    void delMI(int numMsk) {
        SQLiteDatabase mDataBase = getWritableDatabase();
        String insertQuery = "DELETE FROM " + TABLE_MI + " WHERE " +
                NUM_MSK_COLUMN + " = " + numMsk;
        mDataBase.execSQL(insertQuery);
        mDataBase.close();
    }

    /**
     * Replaces the comment of one mi row; no callback.
     */
    void updateCommentMI(int num_msk, String comment) {
        SQLiteDatabase mDataBase = getWritableDatabase();
        String Update_Record = "UPDATE " + TABLE_MI + " SET " + COMMENT_COLUMN +
                " = ? " + " WHERE " + NUM_MSK_COLUMN + " = " + num_msk;
        mDataBase.execSQL(Update_Record, new Object[]{comment});
        mDataBase.close();
    }

    /**
     * Prepends the new note with a newline, like updateNoteWRK, for the mi table.
     */
    void updateNoteMI(int num_msk, String note) {
        String oldNote = getStringSingleValue(TABLE_MI, NOTE_COLUMN, num_msk);
        String s = note + "\n" + oldNote;
        SQLiteDatabase mDataBase = getWritableDatabase();
        String Update_Record = "UPDATE " + TABLE_MI + " SET " + NOTE_COLUMN +
                " = ? " + " WHERE " + NUM_MSK_COLUMN + " = " + num_msk;
        mDataBase.execSQL(Update_Record, new Object[]{s});
        mDataBase.close();
    }

    /*
                BTSAlarm Methods
     */
    BtsAlarms getBtsAlarms(String num_bts) {
        // Stays null when no alarm row exists for this num_bts, and the caller receives null.
        BtsAlarms mBtsAlarms = null;
        // Only this method opens the database with getReadableDatabase; the rest use
        // getWritableDatabase.
        SQLiteDatabase mDataBase = getReadableDatabase();
        String readQuery = "SELECT * FROM " + TABLE_ALARM + " WHERE " +
                NUM_BTS_COLUMN + " = ?";
        // num_bts is a text key and is bound as a parameter, unlike the numeric num_msk lookups
        // that are spliced into the SQL.
        Cursor cursor = mDataBase.rawQuery(readQuery, new String[]{num_bts});
        // num_bts is the primary key, so the loop body runs at most once.
        while (cursor.moveToNext()) {
            int mains = cursor.getInt(cursor.getColumnIndex(ALARM_MAINS_COLUMN));
            int bat_voltage = cursor.getInt(cursor.getColumnIndex(ALARM_BAT_VOLTAGE_COLUMN));
            int bat_temp = cursor.getInt(cursor.getColumnIndex(ALARM_BAT_TEMP_COLUMN));
            int bat_fuse = cursor.getInt(cursor.getColumnIndex(ALARM_BAT_FUSE_COLUMN));
            int rectifier = cursor.getInt(cursor.getColumnIndex(ALARM_RECTIFIER_COLUMN));
            int bat_discharge = cursor.getInt(cursor.getColumnIndex(ALARM_BAT_DISCHARGE_COLUMN));
            int cond1 = cursor.getInt(cursor.getColumnIndex(ALARM_COND1_COLUMN));
            int cond2 = cursor.getInt(cursor.getColumnIndex(ALARM_COND2_COLUMN));
            int open_door = cursor.getInt(cursor.getColumnIndex(ALARM_DOOR_OPEN_COLUMN));
            int smoke_fire = cursor.getInt(cursor.getColumnIndex(ALARM_SMOKE_FIRE_COLUMN));
            int water = cursor.getInt(cursor.getColumnIndex(ALARM_WATER_COLUMN));
            int bts_off = cursor.getInt(cursor.getColumnIndex(ALARM_BTS_OFF_COLUMN));
            int vswr = cursor.getInt(cursor.getColumnIndex(ALARM_VSWR_COLUMN));
            String comment = cursor.getString(cursor.getColumnIndex(ALARM_COMMENT_COLUMN));
            String alarm_msg = cursor.getString(cursor.getColumnIndex(ALARM_MSG_COLUMN));
            // Argument order puts comment before vswr, matching the column order of the alarm
            // table rather than the order of the reads above.
            mBtsAlarms = new BtsAlarms(num_bts, mains, bat_voltage, bat_temp, bat_fuse, rectifier,
                    bat_discharge, cond1, cond2, open_door, smoke_fire, water, bts_off, comment, vswr, alarm_msg);
        }
        cursor.close();
        mDataBase.close();
        return mBtsAlarms;
    }

    /**
     * Inserts or replaces the whole alarm row for the model's num_bts, then notifies the listener
     * chosen by app_type.
     */
    void UpdateAlms(BtsAlarms mBtsAlarms, int app_type) {
        String num_bts = mBtsAlarms.getNumBts();
        int mains = mBtsAlarms.getMains();
        int bat_voltage = mBtsAlarms.getBatVoltage();
        int bat_temp = mBtsAlarms.getBatTemp();
        int bat_fuse = mBtsAlarms.getBatFuse();
        int rectifier = mBtsAlarms.getRectifier();
        int bat_discharge = mBtsAlarms.getBatDischarge();
        int cond1 = mBtsAlarms.getCond1();
        int cond2 = mBtsAlarms.getCond2();
        int open_door = mBtsAlarms.getOpenDoor();
        int smoke_fire = mBtsAlarms.getSmokeFire();
        int water = mBtsAlarms.getWater();
        int bts_off = mBtsAlarms.getBtsOff();
        String comment = mBtsAlarms.getComment();
        int vswr = mBtsAlarms.getVswr();
        // Single quotes are stripped from the alarm message; getAlarmMsg must not return null.
        String alarm_msg = mBtsAlarms.getAlarmMsg().replace("'", "");
        SQLiteDatabase sdb = getWritableDatabase();
        // The alarm flags are spliced as integers; the three placeholders map to num_bts, comment
        // and alarm_msg.
        String New_Record = "INSERT OR REPLACE INTO " + TABLE_ALARM + " (" +
                NUM_BTS_COLUMN + ", " + ALARM_MAINS_COLUMN + ", " + ALARM_BAT_VOLTAGE_COLUMN + ", " +
                ALARM_BAT_TEMP_COLUMN + ", " + ALARM_BAT_FUSE_COLUMN + ", " + ALARM_RECTIFIER_COLUMN + ", " +
                ALARM_BAT_DISCHARGE_COLUMN + ", " + ALARM_COND1_COLUMN + ", " +
                ALARM_COND2_COLUMN + ", " + ALARM_DOOR_OPEN_COLUMN + ", " + ALARM_SMOKE_FIRE_COLUMN + ", " +
                ALARM_WATER_COLUMN + ", " + ALARM_BTS_OFF_COLUMN + ", " +
                ALARM_COMMENT_COLUMN + ", " + ALARM_VSWR_COLUMN + ", " + ALARM_MSG_COLUMN +
                ") VALUES (?, " +
                mains + ", " + bat_voltage + ", " + bat_temp + ", " + bat_fuse + ", " + rectifier + ", " +
                bat_discharge + ", " + cond1 + ", " + cond2 + ", " + open_door + ", " +
                smoke_fire + ", " + water + ", " + bts_off + ", ?, " + vswr + ", ?)";
        // A second call with the same num_bts replaces the earlier row, so only the latest alarm
        // set is kept per num_bts.
        sdb.execSQL(New_Record, new Object[]{num_bts, comment, alarm_msg});
        // Filters.APP_WORK notifies the wrk listener and Filters.APP_MI the mi listener; any other
        // app_type stores the row with no callback, and the matching listener must be registered
        // beforehand.
        switch (app_type) {
            case Filters.APP_WORK:
                mWRKListeners.onUpdateWRKAlm(num_bts);
                break;
            case Filters.APP_MI:
                mMIListeners.onUpdateMIAlm(num_bts);
                break;
        }
    }

    /**
     * Removes the alarm row for one num_bts, bound as a parameter; no listener is called.
     */
    void delBtsAlarm(String numBts) {
        SQLiteDatabase mDataBase = getWritableDatabase();
        String insertQuery = "DELETE FROM " + TABLE_ALARM + " WHERE " +
                NUM_BTS_COLUMN + " = ?";
        mDataBase.execSQL(insertQuery, new Object[]{numBts});
        mDataBase.close();
    }

    /*
                    Common Methods
     */
    private String getStringSingleValue(String table, String select, int numMsk) {
        // Stays "" when no row matches, so callers get an empty string rather than null for a
        // missing row.
        String return_value = "";
        SQLiteDatabase mDataBase = getWritableDatabase();
        // select is used both as a column name in the SQL text and for getColumnIndex, so it must
        // be a bare column name and not an expression or alias.
        String readQuery = "SELECT " + select + " FROM " + table + " WHERE " +
                NUM_MSK_COLUMN + " = " + numMsk;
        Cursor cursor = mDataBase.rawQuery(readQuery, null);
        if (cursor.moveToFirst()) {
            // Only the first row is read; with num_msk as the primary key there is never a second.
            return_value = cursor.getString(cursor.getColumnIndex(select));
        }
        cursor.close();
        mDataBase.close();
        return return_value;
    }

    /**
     * Clears the note to an empty string; table is spliced into the SQL, so it must be one of the
     * tables with note and num_msk columns: wrk, ei or mi.
     */
    void deleteNote(int num_msk, String table) {
        SQLiteDatabase mDataBase = getWritableDatabase();
        // The '' literal stores an empty string, not NULL, so a later updateNote call gives
        // "new\n".
        String Update_Record = "UPDATE " + table + " SET " + NOTE_COLUMN +
                " = " + "''" + " " + " WHERE " + NUM_MSK_COLUMN + " = " + num_msk;
        mDataBase.execSQL(Update_Record);
        mDataBase.close();
    }

    /**
     * Sets error_msg on one row of the given table; errorMsg must be non-null because of the
     * replace call.
     */
    void saveErrorMsg(int num_msk, String table, String errorMsg) {
        SQLiteDatabase mDataBase = getWritableDatabase();
        String Update_Record = "UPDATE " + table + " SET " + ERROR_MSG_COLUMN +
                " = ? " +
                " WHERE " + NUM_MSK_COLUMN + " = " + num_msk;
        // Quotes are stripped from the value before binding it, the same as the full messages in
        // the save methods.
        mDataBase.execSQL(Update_Record, new Object[]{errorMsg.replace("'", "")});
        mDataBase.close();
    }

    /**
     * del_type selects a bulk delete: 1 empties all four tables, 2 deletes finished rows, 3
     * deletes unfinished rows, 4 deletes rows with the assigned status in mi and ei only. Any
     * other value deletes nothing but still closes the database.
     */
    void deleteApp(Context context, int del_type) {
        SQLiteDatabase mDataBase = getWritableDatabase();
        // delQuery is declared under case 1, but a switch body is one scope in Java, so later
        // cases reuse it by assigning before use.
        switch (del_type) {
            case 1://Удаляем все
                String delQuery = "DELETE FROM " + TABLE_EI;
                mDataBase.execSQL(delQuery);
                delQuery = "DELETE FROM " + TABLE_MI;
                mDataBase.execSQL(delQuery);
                delQuery = "DELETE FROM " + TABLE_WRK;
                mDataBase.execSQL(delQuery);
                delQuery = "DELETE FROM " + TABLE_ALARM;
                mDataBase.execSQL(delQuery);
                // Besides clearing the tables, this calls MainActivity.adapter.removeAllFragment()
                // through a static field, so that field must be set when del_type is 1.
                MainActivity.adapter.removeAllFragment();
                break;
            case 2: //Удаляем завершенные
                // Удаляем Микрообновления с статусом "Решен"
                delQuery = "DELETE FROM " + TABLE_MI + " WHERE " + STATUS_COLUMN +
                        " = " + "'" + "Решен" + "'";
                // Alarm rows are not removed in cases 2 to 4, only in case 1.
                mDataBase.execSQL(delQuery);
                // The second argument is 1 where the SQL uses = on the status and 2 where it uses
                // <>, keeping the fragment's removal in step with the rows deleted.
                MainActivity.mMIFragment.removeItems("Решен", 1);
                // Удаляем Доставки с статусом "Решен"
                delQuery = "DELETE FROM " + TABLE_EI + " WHERE " + STATUS_COLUMN +
                        " = " + "'" + "Решен" + "'";
                mDataBase.execSQL(delQuery);
                MainActivity.mEIFragment.removeItems("Решен", 1);
                // Удаляем Работы с статусом "Выполнена"
                delQuery = "DELETE FROM " + TABLE_WRK + " WHERE " + STATUS_COLUMN +
                        " = " + "'" + "Выполнена" + "'";
                mDataBase.execSQL(delQuery);
                MainActivity.mWRKFragment.removeItems("Выполнена", 1);
                break;
            case 3: // Удаляем незавершенные
                // Удаляем Микрообновления с статусом <> "Решен"
                delQuery = "DELETE FROM " + TABLE_MI + " WHERE " + STATUS_COLUMN +
                        " <> " + "'" + "Решен" + "'";
                // A row whose status is NULL is not deleted here, because NULL <> 'Решен' is NULL
                // in SQL and the WHERE treats it as false.
                mDataBase.execSQL(delQuery);
                MainActivity.mMIFragment.removeItems("Решен", 2);
                // Удаляем Доставки с статусом <> "Решен"
                delQuery = "DELETE FROM " + TABLE_EI + " WHERE " + STATUS_COLUMN +
                        " <> " + "'" + "Решен" + "'";
                mDataBase.execSQL(delQuery);
                MainActivity.mEIFragment.removeItems("Решен", 2);
                // Удаляем Работы с статусом <> "Выполнена"
                delQuery = "DELETE FROM " + TABLE_WRK + " WHERE " + STATUS_COLUMN +
                        " <> " + "'" + "Выполнена" + "'";
                mDataBase.execSQL(delQuery);
                MainActivity.mWRKFragment.removeItems("Выполнена", 2);
                break;
            // The wrk table is left untouched by this case; only mi and ei rows with this status
            // are deleted.
            case 4: // Удаляем назначенные
                // Удаляем Микрообновления с статусом "Назначен на группу"
                delQuery = "DELETE FROM " + TABLE_MI + " WHERE " + STATUS_COLUMN +
                        " = " + "'" + "Назначен на группу" + "'";
                mDataBase.execSQL(delQuery);
                MainActivity.mMIFragment.removeItems("Назначен на группу", 1);
                // Удаляем Доставки с статусом "Назначен на группу"
                delQuery = "DELETE FROM " + TABLE_EI + " WHERE " + STATUS_COLUMN +
                        " = " + "'" + "Назначен на группу" + "'";
                mDataBase.execSQL(delQuery);
                MainActivity.mEIFragment.removeItems("Назначен на группу", 1);
                break;
        }
        // One handle serves every case and is closed after the switch, including when del_type
        // matches no case.
        mDataBase.close();
    }

    /**
     * Finds rows in tableName whose sla ends within the configured window, marks each with the
     * error color and shows a notification for it. tableName must have sla, color, status and
     * num_msk columns, so it works on ei and mi but not wrk.
     */
    void getSlaNotify(Context context, String tableName) {
        Date date = new Date();
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        // time_end holds minutes as a string, "5" when unset; a non-numeric value makes
        // Long.valueOf throw NumberFormatException.
        String time_notify = mSettings.getString("time_end", "5");
        // Window end in epoch milliseconds. Example: "5" gives 5 * 60 * 1000 = 300000, so with now
        // = 1000000 the end is 1300000.
        long setting_time = (Long.valueOf(time_notify) * 60 * 1000) + date.getTime();
        // Rows already holding this color are skipped by the query, so each row triggers one
        // notification until something writes a different color back, such as an updateStatus or
        // saveNew call with the model's color.
        int errSlaColor = context.getResources().getColor(R.color.error_time_sla);
        SQLiteDatabase mDataBase = getWritableDatabase();
        // Selects rows with now <= sla <= window end, a positive sla, a color other than the error
        // color and a status other than "Решен". With the numbers above, sla 1200000 matches and
        // 1400000 does not.
        String readQuery = "SELECT " + SLA_COLUMN + ", " + COLOR_COLUMN + ", " + NUM_MSK_COLUMN +
                " FROM " + tableName +
                " WHERE " + SLA_COLUMN + " <= " + setting_time +
                " AND " + SLA_COLUMN + " >= " + date.getTime() +
                " AND " + SLA_COLUMN + " > 0 " +
                " AND " + COLOR_COLUMN + " <> " + errSlaColor +
                " AND " + STATUS_COLUMN + " <> '" + "Решен" + "'";
        Cursor cursor = mDataBase.rawQuery(readQuery, null);
        while (cursor.moveToNext()) {
            int num_ei = cursor.getInt(cursor.getColumnIndex(NUM_MSK_COLUMN));
            // Marks the row with the error color before notifying, so the next check leaves it
            // out.
            setOrangeColor(num_ei, context, tableName);
            String[] notifyMsg = {"Осталось меньше " + time_notify + "-ти минут до окончания SLA!"};
            NotificationHelper mNotificationHelper =
                    new NotificationHelper("ЗАЯВКА № " + num_ei, notifyMsg,
                            context, "critical_sound");
            // One notification per matching row, each titled with its num_msk.
            mNotificationHelper.ShowNotify();
        }
        cursor.close();
        mDataBase.close();
    }

    /**
     * Sets color to the error_time_sla resource value for one row; getSlaNotify relies on this
     * value to avoid repeating notifications.
     */
    private void setOrangeColor(int num_ei, Context context, String tableName) {
        SQLiteDatabase sdb = getWritableDatabase();
        // The color int and num_ei are spliced into the SQL text; tableName must be a table with
        // color and num_msk columns.
        String Update_Record = "UPDATE " + tableName + " SET " + COLOR_COLUMN +
                "= " + context.getResources().getColor(R.color.error_time_sla) +
                "  WHERE " + NUM_MSK_COLUMN + "=" + num_ei;
        sdb.execSQL(Update_Record);
        sdb.close();
    }
}
