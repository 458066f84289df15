/*
 * Turns incoming SMS texts about work orders into WRKModel records and notifies the user about
 * each one. The build methods parse a fresh message with TextWorker, fill this object, pass it to
 * MainActivity.mWRKFragment.saveNewWRK and show a notification. The update methods look a stored
 * record up by its MSK number through DataBaseHelper.getWRK, change its status, colour and date or
 * its comment, and write it back through a WRKFragment. Static state in MainActivity (appInRun,
 * adapter, mWRKFragment) is read on every build, and every public path ends with
 * NotificationHelper.ShowNotify.
 */
package com.bridelio.avr;

import android.content.Context;

/**
 * One record per MSK number: that number is the key that every DataBaseHelper.getWRK and
 * updateCommentWRK call in this class uses.
 */
class WRKModel {
    private int NumMSK;
    private String NumBTS;
    private String Status;
    private String Comment;
    private String Address;
    private long Date;
    private int Color;
    private byte AppType;
    private String FullMsg;
    /**
     * buildWRK uses LABEL_MSK and LABEL_END_MSG to cut the comment out of the message, and puts
     * LABEL_MSK back in front of the cut text.
     */
    private final String LABEL_BTS_ = "BTS_";
    private final String LABEL_BTS = "BTS";
    private final String LABEL_MSK = "MSK";
    private final String LABEL_PO = " по ";
    private final String LABEL_END_MSG = "##";
    /**
     * Note and ErrorMsg start as empty strings, while NeName has no default and stays null until
     * setNeName is called or a build method assigns it.
     */
    private String Note = "";
    private String ErrorMsg = "";
    private String NeName;

    WRKModel() {

    }

    /**
     * Copies every field except NeName, which this constructor leaves null.
     */
    WRKModel(int numMSK, String numBTS, String status, String comment, String address, long date, int color, byte appType, String fullMsg, String note, String errorMsg) {
        NumMSK = numMSK;
        NumBTS = numBTS;
        Status = status;
        Comment = comment;
        Address = address;
        Date = date;
        Color = color;
        AppType = appType;
        FullMsg = fullMsg;
        Note = note;
        ErrorMsg = errorMsg;
    }

      /*
    Сеттеры
     */

    void setNumMSK(int numMSK) {
        this.NumMSK = numMSK;
    }

    void setNumBTS(String numBTS) {
        this.NumBTS = numBTS;
    }

    void setStatus(String status) {
        this.Status = status;
    }

    void setComment(String comment) {
        this.Comment = comment;
    }

    void setAddress(String address) {
        this.Address = address;
    }

    void setDate(long date) {
        this.Date = date;
    }

    void setColor(int color) {
        this.Color = color;
    }

    void setAppType(byte appType) {
        this.AppType = appType;
    }

    void setFullMsg(String fullMsg) {
        this.FullMsg = fullMsg;
    }

    void setNote(String note) {
        this.Note = note;
    }

    void setErrorMsg(String errorMsg) {
        this.ErrorMsg = errorMsg;
    }

    void setNeName(String neName) {
        this.NeName = neName;
    }


      /*
    Геттеры
     */

    int getNumMSK() {
        return NumMSK;
    }

    String getNumBTS() {
        return NumBTS;
    }

    String getStatus() {
        return Status;
    }

    String getComment() {
        return Comment;
    }

    String getAddress() {
        return Address;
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

    String getNeName() {
        return NeName;
    }


    /*
    Конвертировать SMS в модель "Работа"
     */
    void buildGrouWRKEth(String fullMsg, Context context) {

        // The MSK number is parsed first because it is the key for the existence lookup just
        // below.
        TextWorker mTextWorket = new TextWorker();
        this.setNumMSK(mTextWorket.getNumMsk(fullMsg));
        DataBaseHelper mDateBase = new DataBaseHelper(context);
        WRKModel mWRKModel = mDateBase.getWRK(this.getNumMSK());
        this.setFullMsg(fullMsg);

        // The database is closed before any saving; the looked-up record only decides whether a
        // new work is created.
        mDateBase.close();


        //Создание новой работы
        if (mWRKModel == null) {
            this.setNumBTS("");
            NeName = mTextWorket.getNE(fullMsg);
            this.setStatus("Назначен на группу");
            // The address is read between a newline and a double space and kept in NotifyAdress
            // before the NE name is prefixed. With NE "X" and address "Y", the stored address is
            // "X\nY" while the notification shows "Адрес: Y".
            this.setAddress(mTextWorket.getRangeText(fullMsg, "\n", "  "));
            String NotifyAdress = getAddress();
            this.setAddress(getNeName() + "\n" + getAddress());
            // The comment is the text between the double space and the "Приоритет" marker.
            this.setComment(mTextWorket.getRangeText(fullMsg, "  ", "Приоритет"));
            this.setDate(System.currentTimeMillis());
            this.setColor(context.getResources().getColor(R.color.naznachen));
            this.setAppType((byte) Filters.APP_WORK);

            // The works tab is added to the adapter only while the activity runs, but saveNewWRK
            // is called in either case.
            if (MainActivity.appInRun) {
                MainActivity.adapter.addFragment(MainActivity.mWRKFragment, "РАБОТЫ");
            }
            MainActivity.mWRKFragment.saveNewWRK(this, context);

            String[] notifyMsg = new String[]{"Сетевой элемент: " + this.getNeName(), "Адрес: " + NotifyAdress, "Комментарий: " + this.getComment()};
            NotificationHelper mNotificationHelper = new NotificationHelper("В группу назначена Работа № " + this.getNumMSK(), notifyMsg, context, "default_sound");
            mNotificationHelper.ShowNotify();
        }

    }

    /*
    Конвертировать SMS в модель "Работа", сохранить в базу даных
     */
    void buildWRK(String fullMsg, Context context) {

        TextWorker mTextWorket = new TextWorker();
        this.setNumMSK(mTextWorket.getNumMsk(fullMsg));
        this.setFullMsg(fullMsg);
        // Unlike buildGrouWRKEth, this method does no existence check, so each call saves the
        // parsed work.
        this.setNumBTS(mTextWorket.getNumBts(fullMsg));
        this.setNeName(mTextWorket.getNE(fullMsg));
        this.setStatus("Назначена");
        this.setComment(LABEL_MSK + mTextWorket.getRangeText(fullMsg, LABEL_MSK, LABEL_END_MSG));
        // The address is the text between the "Исполнитель по " marker and the MSK label.
        this.setAddress(mTextWorket.getRangeText(fullMsg, "Исполнитель по ", LABEL_MSK));
        String NotifyAdress = getAddress();
        this.setDate(System.currentTimeMillis());
        this.setColor(context.getResources().getColor(R.color.naznachen));
        this.setAppType((byte) Filters.APP_WORK);

        if (MainActivity.appInRun) {
            MainActivity.adapter.addFragment(MainActivity.mWRKFragment, "РАБОТЫ");

        }
        MainActivity.mWRKFragment.saveNewWRK(this, context);

        String[] notifyMsg = new String[2];
        // With an NE name, the two notification lines are the NE name and the address. Without
        // one, they are the address and the comment minus its "MSK00000<number>" prefix. For
        // NumMSK 1234 and comment "MSK000001234 Replace unit", the second line reads "Комментарий:
        // Replace unit".
        if (!this.getNeName().equals("")) {
            notifyMsg[0] = "Сетевой элемент: " + this.getNeName();
            notifyMsg[1] = "Адрес: " + NotifyAdress;
        } else {
            notifyMsg[0] = "Адрес: " + NotifyAdress;
            notifyMsg[1] = "Комментарий: " + this.getComment().replace(LABEL_MSK + "00000" + this.getNumMSK(), "");
        }
        NotificationHelper mNotificationHelper = new NotificationHelper("На Вас назначена Работа № " + this.getNumMSK(), notifyMsg, context, "default_sound");
        mNotificationHelper.ShowNotify();
    }


    /*
    Изменить статус работы в базе данных по id, Оповестить пользователя
     */

    void updateStatusWRK(String input_text, String status, Context context) {
        // The caller's status is used unless the reply contains the failure phrase. In that case
        // the status becomes "Ошибка", and the whole reply is stored in ErrorMsg and also saved
        // through saveErrorMsg under the type "wrk".
        TextWorker mTextWorker = new TextWorker();
        int numMsk = mTextWorker.getNumMsk(input_text);
        DataBaseHelper mDateBase = new DataBaseHelper(context);
        WRKModel mWRKModel = mDateBase.getWRK(numMsk);
        mDateBase.close();

        String typeNotifi;
        String[] notifyMsg;
        String title;

        // When no work with this number is stored, nothing is updated and the one-line
        // notification shows just the status string.
        if (mWRKModel != null) {

            if (mTextWorker.searchText(input_text, "Ваш запрос не может быть выполнен")) {
                status = "Ошибка";
                long date = System.currentTimeMillis();
                int color = mTextWorker.setColor(status, context);
                mWRKModel.setErrorMsg(input_text);
                mWRKModel.setStatus(status);
                mWRKModel.setColor(color);
                mWRKModel.setDate(date);
                MainActivity.mWRKFragment.updateStatusWRK(mWRKModel, context);
                title = "Запрос не выполнен. Статус изменён на: " + status;
                DataBaseHelper mDataBase = new DataBaseHelper(context);
                mDataBase.saveErrorMsg(numMsk, "wrk", input_text);
            } else {
                long date = System.currentTimeMillis();
                int color = mTextWorker.setColor(status, context);
                mWRKModel.setStatus(status);
                mWRKModel.setColor(color);
                mWRKModel.setDate(date);
                MainActivity.mWRKFragment.updateStatusWRK(mWRKModel, context);
                title = "Статус изменён на: " + status;
            }

            // The sound is chosen after the status may have been replaced by "Ошибка", so a failed
            // request always gets the default sound.
            typeNotifi = getNotifiSound(status);
            notifyMsg = new String[2];
            // The first notification line is filled only when the stored record has a non-empty NE
            // name; the second always carries the title.
            if (!mWRKModel.getNeName().equals("")) {
                notifyMsg[0] = "Сетевой элемент: " + mWRKModel.getNeName();
            }
            notifyMsg[1] = title;
        } else {
            typeNotifi = getNotifiSound(status);
            notifyMsg = new String[1];
            notifyMsg[0] = status;
        }

        NotificationHelper mNotificationHelper = new NotificationHelper("Работа № " + numMsk, notifyMsg, context, typeNotifi);
        mNotificationHelper.ShowNotify();
    }

    /**
     * Takes the new status from the message itself instead of from the caller. A notification is
     * shown even when no work is stored, and in that case it has no NE line.
     */
    void updateStatusWRK(String input_text, Context context) {
        TextWorker mTextWorker = new TextWorker();
        int numMsk = mTextWorker.getNumMsk(input_text);
        DataBaseHelper mDateBase = new DataBaseHelper(context);
        WRKModel mWRKModel = mDateBase.getWRK(numMsk);
        mDateBase.close();
        String neName = "";

        // The status is the text between double quotes. For a reply containing "Выполнена" in
        // quotes, getNotifiSound picks resolved_sound.
        String status = mTextWorker.getRangeText(input_text, "\"", "\"");
        long date = System.currentTimeMillis();
        int color = mTextWorker.setColor(status, context);
        if (mWRKModel != null) {
            neName = mWRKModel.getNeName();
            mWRKModel.setStatus(status);
            mWRKModel.setColor(color);
            mWRKModel.setDate(date);
            MainActivity.mWRKFragment.updateStatusWRK(mWRKModel, context);
        }

        String typeNotifi = getNotifiSound(status);
        String[] notifyMsg = new String[2];
        if (!neName.equals("")) {
            notifyMsg[0] = "Сетевой элемент: " + neName;
        }
        notifyMsg[1] = "Статус изменён на: " + status;
        NotificationHelper mNotificationHelper = new NotificationHelper("Работа № " + numMsk, notifyMsg, context, typeNotifi);
        mNotificationHelper.ShowNotify();
    }


    /*
    Добавить комментарий для работы по id, Оповестить пользователя
     */

    void updateCommentWRK(String input_text, Context context) {
        String[] notifyMsg;

        TextWorker mTextWorker = new TextWorker();
        int numMsk = mTextWorker.getNumMsk(input_text);
        // The new comment is the text between single quotes; it is used only when the reply
        // contains the success phrase.
        String newComment = mTextWorker.getRangeText(input_text, "'", "'");


        if (mTextWorker.searchText(input_text, "Ваш запрос выполнен")) {

            DataBaseHelper mDataBase = new DataBaseHelper(context);
            WRKModel mWRKModel = mDataBase.getWRK(numMsk);

            if (mWRKModel != null) {

                String oldComment = mWRKModel.getComment() + "\n";

                // The new comment is appended after a newline only if the stored comment does not
                // already contain it. Old "A" plus new "B" gives "A\nB"; a repeated "B" leaves it
                // unchanged.
                if (!mTextWorker.searchText(oldComment, newComment)) {

                    String comment = oldComment + newComment;

                    // The write goes through a newly created WRKFragment, not
                    // MainActivity.mWRKFragment.
                    WRKFragment mWRKFragment = new WRKFragment();
                    mWRKFragment.updateCommentWRK(numMsk, comment, context);

                }
                // The same notification is shown whether or not the work is stored.
                notifyMsg = new String[]{"Добавлен комментарий:", newComment};

            } else {
                notifyMsg = new String[]{"Добавлен комментарий:", newComment};

            }
        } else {
            // A reply without the success phrase only produces the error notification; the
            // database is not touched.
            notifyMsg = new String[]{"Ошибка добавления комментария."};

        }

        // This title puts "MSK00000" before the number, unlike the other notification titles here.
        NotificationHelper mNotificationHelper = new NotificationHelper("Работа № MSK00000" + numMsk, notifyMsg, context, "default_sound");
        mNotificationHelper.ShowNotify();
    }

    /*
    Добавить комментарий для работы по id, Оповестить пользователя
     */
    void updateCommentWRK002021(String input_text, Context context) {

        TextWorker mTextWorker = new TextWorker();
        // The comment is the text between "):" and "##". No success phrase is checked, so a stored
        // work always gets it, using the same duplicate rule as updateCommentWRK.
        String newComment = mTextWorker.getRangeText(input_text, "):", "##");
        int numMsk = mTextWorker.getNumMsk(input_text);

        DataBaseHelper mDataBase = new DataBaseHelper(context);
        WRKModel mWRKModel = mDataBase.getWRK(numMsk);

        if (mWRKModel != null) {
            String allComment = mWRKModel.getComment() + "\n";

            if (!mTextWorker.searchText(allComment, newComment)) {

                allComment = allComment + newComment;

                WRKFragment mWRKFragment = new WRKFragment();
                mWRKFragment.updateCommentWRK(numMsk, allComment, context);

            }
        }

        String[] notifyMsg = {"Оставлен комментарий:", newComment};
        NotificationHelper mNotificationHelper = new NotificationHelper("Работа № " + numMsk, notifyMsg, context, "default_sound");
        mNotificationHelper.ShowNotify();
    }

    /**
     * Shows a notification only. The caller's title is joined directly to the MSK number, so title
     * "Работа № " and number 1234 give "Работа № 1234".
     */
    void notifyWRK(String input_text, String title, String msg, Context context) {
        TextWorker mTextWorker = new TextWorker();
        int numMsk = mTextWorker.getNumMsk(input_text);
        String typeNotifi = "default_sound";
        String[] notifyMsg = {msg};
        NotificationHelper mNotificationHelper = new NotificationHelper(title + numMsk, notifyMsg, context, typeNotifi);
        mNotificationHelper.ShowNotify();
    }

    /**
     * Returns resolved_sound only for an exact, case-sensitive match of "Выполнена"; any other
     * status gets default_sound.
     */
    private String getNotifiSound(String status) {
        String notifiType;

        if (status.equals("Выполнена")) {
            notifiType = "resolved_sound";
        } else {
            notifiType = "default_sound";
        }
        return notifiType;
    }
}
