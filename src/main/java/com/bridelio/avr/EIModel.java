/*
 * Holds one EI record and turns incoming message text into records. buildGroupEI, buildEI and
 * buildEI0528 parse fields with TextWorker, look up any stored record by NumMSK, fill this object,
 * save it through the shared MainActivity.mEIFragment and show a notification. updateStatusEI and
 * updateCommentEi change a stored record instead of this object. The lookup made before each write
 * decides whether the save inserts or updates. Status strings such as "Решен" and "Назначен на
 * группу" steer both the flow here and EIFragment's ordering.
 */
package com.bridelio.avr;

import android.content.Context;

class EIModel {

    /**
     * Record number parsed from message text; it is the key for every database lookup here and the
     * match key in EIFragment.onUpdateEI.
     */
    private int NumMSK ;
    private long Sla;
    private String Status;
    private String Commnet;
    private String Address;
    private String Telephone;
    private long Date;
    private int Color;
    private byte AppType;
    private String FullMsg;
    /**
     * Only Note and ErrorMsg have defaults, so after the no-argument constructor the other strings
     * stay null until initModel or the setters run.
     */
    private String Note = "";
    private String ErrorMsg = "";

    EIModel() {
    }

    /**
     * Takes every field in declaration order; no value is checked or defaulted.
     */
    EIModel(int numMSK, long sla, String status, String commnet, String address, String telephone, long date, int color, byte appType, String fullMsg, String note, String errorMsg) {
        NumMSK = numMSK;
        Sla = sla;
        Status = status;
        Commnet = commnet;
        Address = address;
        Telephone = telephone;
        Date = date;
        Color = color;
        AppType = appType;
        FullMsg = fullMsg;
        Note = note;
        ErrorMsg = errorMsg;
    }

    /**
     * Gives every field a non-null default, so a model made for an unknown number can have its
     * status compared and be saved; AppType becomes Filters.APP_EI.
     */
    private void initModel() {
        NumMSK = 0;
        Sla = 0L;
        Status = "";
        Commnet = "";
        Address = "";
        Telephone = "";
        Date = 0L;
        Color = 0;
        AppType = Filters.APP_EI;
        FullMsg = "";
        Note = "";
        ErrorMsg = "";
    }

    void setNumMSK(int numMSK) {
        NumMSK = numMSK;
    }

    void setSla(long sla) {
        Sla = sla;
    }

    void setStatus(String status) {
        Status = status;
    }

    void setCommnet(String commnet) {
        Commnet = commnet;
    }

    void setAddress(String address) {
        Address = address;
    }

    void setTelephone(String telephone) {
        Telephone = telephone;
    }

    void setDate(long date) {
        Date = date;
    }

    void setColor(int color) {
        Color = color;
    }

    void setAppType(byte appType) {
        AppType = appType;
    }

    void setFullMsg(String fullMsg) {
        FullMsg = fullMsg;
    }

    void setNote(String note) {
        Note = note;
    }

    void setErrorMsg(String errorMsg) {
        ErrorMsg = errorMsg;
    }

    int getNumMSK() {
        return NumMSK;
    }

    long getSla() {
        return Sla;
    }

    String getStatus() {
        return Status;
    }

    String getCommnet() {
        return Commnet;
    }

    String getAddress() {
        return Address;
    }

    String getTelephone() {
        return Telephone;
    }

    long getDate() {
        return Date;
    }

    int getColor() {
        return Color;
    }

    byte getAppType() {
        return AppType;
    }

    String getFullMsg() {
        return FullMsg;
    }

    String getNote() {
        return Note;
    }

    String getErrorMsg() {
        return ErrorMsg;
    }

    /**
     * Построение групповых ЕИ
     *
     * @param fullMsg Полная входящая СМС
     * @param context Контекст приложения
     */
    void buildGroupEI(String fullMsg, Context context) {
        // Only a number with no stored record produces a new group record; a repeated message for
        // a known number does nothing, not even a notification.
        TextWorker mTextWorker = new TextWorker();
        NumMSK = mTextWorker.getNumMsk(fullMsg);

        DataBaseHelper mDateBase = new DataBaseHelper(context);
        EIModel mEIModel = mDateBase.getEI(NumMSK);
        mDateBase.close();

        if (mEIModel == null) {
            Sla = mTextWorker.getSla(fullMsg);
            Status = "Назначен на группу";
            Telephone = mTextWorker.getTelephone(fullMsg);
            String comment_operator = mTextWorker.getRangeText(fullMsg, "Неисправность:", "SLA:");
            String contact_person = mTextWorker.getRangeText(fullMsg, "Контактное лицо:", "Контактный телефон:");
            // Comment text is the contact person, a phone line, then the fault text found between
            // "Неисправность:" and "SLA:".
            Commnet = contact_person + "\n" + "Телефон: " + Telephone + "\n" + comment_operator;
            Color = context.getResources().getColor(R.color.naznachen);
            Date = System.currentTimeMillis();
            // Single quotes are removed from the stored message text; the address below is still
            // read from the unaltered text.
            FullMsg = fullMsg.replace("'", "");
            Address = mTextWorker.getRangeText(fullMsg, "Адрес:", "Услуга:");
            AppType = Filters.APP_EI;

            // The tab is added only while the app is running, but the save below runs either way.
            if (MainActivity.appInRun)
                MainActivity.adapter.addFragment(MainActivity.mEIFragment, "ЕДИНИЧНЫЕ ИНЦИДЕНТЫ");

            MainActivity.mEIFragment.saveNewEI(this, context, false);

            String[] notifyMsg = {"Адрес: " + Address, "Комментарий: " + comment_operator};
            NotificationHelper mNotificationHelper = new NotificationHelper("В вашу группу назначен Единичный инциднет № " +
                    NumMSK, notifyMsg, context, "default_sound");
            mNotificationHelper.ShowNotify();
        }
    }

    /**
     * Построение единечных ЕИ
     *
     * @param fullMsg Полная входящая СМС
     * @param context Контекст приложения
     */
    void buildEI(String fullMsg, Context context) {
        TextWorker mTextWorker = new TextWorker();
        NumMSK = mTextWorker.getNumMsk(fullMsg);
        DataBaseHelper mDateBase = new DataBaseHelper(context);
        // Unlike buildGroupEI, the fields are always overwritten and saved here; the lookup only
        // picks the update flag for saveNewEI.
        EIModel mEIModel = mDateBase.getEI(NumMSK);

        mDateBase.close();

        Sla = mTextWorker.getSla(fullMsg);
        Status = "Назначен";
        Telephone = mTextWorker.getTelephone(fullMsg);
        Commnet = mTextWorker.createComment(fullMsg, Telephone);
        // Address here ends at "Категория:", while the group path ends it at "Услуга:".
        Address = mTextWorker.getRangeText(fullMsg, "Адрес:", "Категория:");
        Date = System.currentTimeMillis();
        Color = mTextWorker.setColor(Status, context);
        AppType = Filters.APP_EI;
        FullMsg = fullMsg;

        if (MainActivity.appInRun)
            MainActivity.adapter.addFragment(MainActivity.mEIFragment, "ЕДИНИЧНЫЕ ИНЦИДЕНТЫ");

        if (mEIModel == null) {
            MainActivity.mEIFragment.saveNewEI(this, context, false);
        } else {
            MainActivity.mEIFragment.saveNewEI(this, context, true);
        }

        String comment_operator = mTextWorker.getRangeText(fullMsg, "Неисправность:", "SLA:");
        String[] notifyMsg = {"Адрес: " + Address, "Комментарий: " + comment_operator};
        NotificationHelper mNotificationHelper = new NotificationHelper("На Вас назначен Единичный инциднет № " +
                NumMSK, notifyMsg, context, "default_sound");
        mNotificationHelper.ShowNotify();
    }

    /**
     * Построение единечных ЕИ для 0528
     *
     * @param fullMsg Полная входящая СМС
     * @param context Контекст приложения
     */
    void buildEI0528(String fullMsg, Context context) {
        TextWorker mTextWorker = new TextWorker();
        NumMSK = mTextWorker.getNumMsk(fullMsg);
        DataBaseHelper mDateBase = new DataBaseHelper(context);
        EIModel mEIModel = mDateBase.getEI(NumMSK);
        mDateBase.close();

        String[] notifyMsg;
        // A stored record is overwritten only while it still has the group status; for any other
        // stored status nothing is saved and the notification carries one empty line.
        if (mEIModel == null || mEIModel.getStatus().equals("Назначен на группу")) {
            // No SLA is parsed from this message form, so it is stored as 0.
            Sla = 0L;
            Address = mTextWorker.getRangeText(fullMsg, "Клиент: ", "\n");
            Status = "Принят в работу";
            Telephone = mTextWorker.getTelephone(fullMsg);
            Commnet = mTextWorker.getRangeText(fullMsg, "Контактное лицо: ", "\n") + "\n";
            Commnet += "Телефон: " + Telephone;
            Date = System.currentTimeMillis();
            Color = mTextWorker.setColor(Status, context);
            AppType = Filters.APP_EI;
            FullMsg = fullMsg;

            if (MainActivity.appInRun)
                MainActivity.adapter.addFragment(MainActivity.mEIFragment, "ЕДИНИЧНЫЕ ИНЦИДЕНТЫ");

            if (mEIModel == null) {
                MainActivity.mEIFragment.saveNewEI(this, context, false);
            } else {
                MainActivity.mEIFragment.saveNewEI(this, context, true);
            }

            notifyMsg = new String[]{"Клиент: " + Address};
        } else {
            notifyMsg = new String[]{""};
        }

        NotificationHelper mNotificationHelper = new NotificationHelper("Принят в работу Единичный инциднет № " +
                NumMSK, notifyMsg, context, "default_sound");
        mNotificationHelper.ShowNotify();
    }

    /**
     * Обновление статусов
     *
     * @param input_text    Полный входящий текст
     * @param status        Статус
     * @param context       Контекст приложения
     */
    void updateStatusEI(String input_text, String status, Context context) {
        TextWorker mTextWorker = new TextWorker();
        int numMsk = mTextWorker.getNumMsk(input_text);
        DataBaseHelper mDateBase = new DataBaseHelper(context);
        EIModel mEIModel = mDateBase.getEI(numMsk);
        mDateBase.close();

        // An unknown number gets a blank model with that number, so the status comparison below
        // does not see a null.
        if (mEIModel == null) {
            mEIModel = new EIModel();
            mEIModel.initModel();
            mEIModel.setNumMSK(numMsk);
        }

        // A stored "Решен" record is final: any further status message is ignored and no
        // notification shows.
        if (!mEIModel.getStatus().equals("Решен")) {
            EIFragment mEIFragment = MainActivity.mEIFragment;

            // Запрос отклонён: ЕИ уже решён либо ошибка выполнения
            if (mTextWorker.searchText(input_text, "Ваш запрос не может быть выполнен") ||
                    mTextWorker.searchText(input_text, "Ваш запрос не выполнен")) {
                // A refusal saying the record is already resolved becomes status "Решен"; any
                // other refusal becomes "Ошибка", with the full text kept as the model's error
                // message and saved under type "ei".
                if (mTextWorker.searchText(input_text, "ЕИ уже Решен")) {
                    status = "Решен";
                } else {
                    status = "Ошибка";
                    mEIModel.setErrorMsg(input_text);
                    DataBaseHelper mDataBaseHelper = new DataBaseHelper(context);
                    mDataBaseHelper.saveErrorMsg(numMsk, "ei", input_text);
                }
            } else if (status.equals("null")) {
                // A status equal to the text "null" is replaced by the first single-quoted span of
                // the message, or the double-quoted span if that comes back empty.
                status = mTextWorker.getRangeText(input_text, "'", "'");
                if (status.equals("")) {
                    status = mTextWorker.getRangeText(input_text, "\"", "\"");
                }
            }

            // A number of 0 skips the save, but the notification below still shows.
            if (numMsk != 0) {
                mEIModel.setDate(System.currentTimeMillis());
                mEIModel.setColor(mTextWorker.setColor(status, context));
                mEIModel.setStatus(status);
                mEIModel.setFullMsg(input_text);

                mEIFragment.updateStatusEI(mEIModel, context);
            }

            // Only status "Решен" gets the resolved sound.
            String notifiType = getNotifiSound(status);
            String[] notifyMsg = new String[2];
            notifyMsg[0] = "Статус: " + status;
            NotificationHelper mNotificationHelper = new NotificationHelper("Единичный инцидент № " +
                    numMsk, notifyMsg, context, notifiType);
            mNotificationHelper.ShowNotify();
        }
    }

    /**
     * Добавления комментариев к ЕИ
     *
     * @param input_text    Полный входящий текст
     * @param context       Контекст приложения
     */
    void updateCommentEi(String input_text, Context context) {
        TextWorker mTextWorker = new TextWorker();
        int numMsk = mTextWorker.getNumMsk(input_text);
        // Success is judged by the phrase "Ваш запрос выполнен"; the comment is extended only when
        // a record exists, yet the success notification shows either way.
        if (mTextWorker.searchText(input_text, "Ваш запрос выполнен")) {
            DataBaseHelper mDataBase = new DataBaseHelper(context);
            EIModel mEIModel = mDataBase.getEI(numMsk);
            if (mEIModel != null) {
                // New comment is the stored comment, a newline, then the first single-quoted span
                // of the message.
                String comment = mEIModel.getCommnet() + "\n";
                comment = comment + mTextWorker.getRangeText(input_text, "'", "'");

                // A new EIFragment works here because its updateCommentEi uses only the passed
                // context, not a view or the shared list.
                EIFragment mEIFragment = new EIFragment();
                mEIFragment.updateCommentEi(numMsk, comment, context);
            }

            String[] notifyMsg = {"Добавлен комментарий."};
            NotificationHelper mNotificationHelper = new NotificationHelper("Единичный Инциднет № MSK00000" +
                    numMsk, notifyMsg, context, "default_sound");
            mNotificationHelper.ShowNotify();
        } else {
            String[] notifyMsg = {"Ошибка добавления комментария."};
            NotificationHelper mNotificationHelper = new NotificationHelper("Единичный Инциднет № MSK00000" +
                    numMsk, notifyMsg, context, "default_sound");
            mNotificationHelper.ShowNotify();
        }
    }

    /**
     * Назначение уведомлений
     *
     * @param status    Статус
     * @return Тип звука уведомления
     */
    private String getNotifiSound(String status) {
        String notifiType;
        // Exact match, so every other status, including "Ошибка", gets the default sound.
        if (status.equals("Решен")) {
            notifiType = "resolved_sound";
        } else {
            notifiType = "default_sound";
        }
        return notifiType;
    }

}
