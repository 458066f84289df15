/*
 * Holds one incident record and turns incoming SMS text into stored incidents, status changes,
 * comment updates and notifications. The build methods parse the text with TextWorker and usually
 * check DataBaseHelper.getMI for the parsed number first. They fill this object's own fields,
 * re-register the MI fragment on MainActivity.adapter when MainActivity.appInRun is set, save
 * through MainActivity.mMIFragment.saveNewMI and show a NotificationHelper notification. The
 * status and comment updaters instead load the stored record and change it. All of them rely on
 * the static MainActivity fields being set before an SMS is handled.
 */
package com.bridelio.avr;

import android.content.Context;

class MIModel {
    private int NumMSK;//Номер инцидента
    private String NumBTS;//Номер БС
    private long Sla;//Остаток sla
    private String Status;//Статус
    private String Comment;//Коментарий
    private String Address;//Адрес
    private long Date;//Дата изменения
    /**
     * Holds a resolved color value, taken either from the naznachen resource or from
     * TextWorker.setColor for the current status.
     */
    private int Color;
    private byte AppType;//тип
    private String FullMsg;//полное сообщение
    private int Priority;//приоритет
    /**
     * Note and ErrorMsg start as "" even for the no-argument constructor, while every other String
     * field stays null until set or until initModel runs.
     */
    private String Note = "";//заметка
    private String ErrorMsg = "";
    private String NeName;//сетевой ЭЛЕМЕНТ

    MIModel() {
    }

    /**
     * NeName is not a parameter here, so an object built this way holds null in NeName until
     * setNeName is called.
     */
    MIModel(int numMSK, String numBTS, long sla, String status, String commnet, String address, long date, int color,
            byte appType, String fullMsg, int priority, String note, String errorMsg) {
        this.NumMSK = numMSK;
        this.NumBTS = numBTS;
        this.Sla = sla;
        this.Status = status;
        this.Comment = commnet;
        this.Address = address;
        this.Date = date;
        this.Color = color;
        this.AppType = appType;
        this.FullMsg = fullMsg;
        this.Priority = priority;
        this.Note = note;
        this.ErrorMsg = errorMsg;
    }

    /**
     * Sets every field to an empty or zero value so that calls such as getStatus().equals in
     * updateStatusMI can't hit a null String on a record that doesn't exist in the database yet.
     */
    private void initModel() {
        NumMSK = 0;
        NumBTS = "";
        Sla = 0;
        Status = "";
        Comment = "";
        Address = "";
        Date = 0;
        Color = 0;
        AppType = Filters.APP_MI;
        FullMsg = "";
        Priority = 0;
        Note = "";
        ErrorMsg = "";
        NeName = "";
    }

    void setNumMSK(int numMSK) {
        this.NumMSK = numMSK;
    }

    void setNumBTS(String numbts) {
        this.NumBTS = numbts;
    }

    void setSla(long sla) {
        this.Sla = sla;
    }

    void setStatus(String status) {
        this.Status = status;
    }

    /**
     * Spelled setCommnet and getCommnet, but these read and write the Comment field.
     */
    void setCommnet(String commnet) {
        this.Comment = commnet;
    }

    void setAddress(String adress) {
        this.Address = adress;
    }

    void setDate(long date) {
        this.Date = date;
    }

    void setColor(int color) {
        this.Color = color;
    }

    void setAppType(byte apptype) {
        this.AppType = apptype;
    }

    void setFullMsg(String fullMsg) {
        this.FullMsg = fullMsg;
    }

    void setPriority(int priority) {
        this.Priority = priority;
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

    int getNumMSK() {
        return NumMSK;
    }

    String getNumBTS() {
        return NumBTS;
    }

    long getSla() {
        return Sla;
    }

    String getStatus() {
        return Status;
    }

    String getCommnet() {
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

    int getPriority() {
        return Priority;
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

    //разбор смс
    void buildGroupMIBts(String input_text, Context context) {
        TextWorker mTextWorker = new TextWorker();
        // The incident number is parsed first because it is the key for the database lookup that
        // decides whether anything else happens.
        this.NumMSK = mTextWorker.getNumMsk(input_text);
        //проверка наличия в базе
        DataBaseHelper mDateBase = new DataBaseHelper(context);
        MIModel mMIModel = mDateBase.getMI(NumMSK);
        mDateBase.close();
        // Only an incident number not yet in the database is parsed, saved and announced; a
        // repeated SMS for a stored number is ignored without a notification.
        if (mMIModel == null) {
            this.NumBTS = mTextWorker.getNumBts(input_text);
            this.NeName = mTextWorker.getNE(input_text);
            this.Sla = 0;
            this.Status = "Назначен на группу";
            // The comment is the text between "Приоритет объекта: " and "Остаток времени", so it
            // depends on both markers being in the message.
            this.Comment = mTextWorker.getRangeText(input_text, "Приоритет объекта: ", "Остаток времени");
            // The stored address puts the network element name on its own first line; the
            // notification at 200 shows the address without that prefix.
            this.Address = NeName + "\n" + mTextWorker.getRangeText(input_text, ",\n", "Приоритет объекта");
            this.Date = System.currentTimeMillis();
            // Group assignment always gets the fixed naznachen color, whatever the text says.
            this.Color = context.getResources().getColor(R.color.naznachen);
            this.AppType = Filters.APP_MI;
            // FullMsg keeps the text with every single quote removed.
            this.FullMsg = input_text.replace("'", "");
            this.Priority = mTextWorker.getPriority(input_text);
            // While the app is running, the MI fragment is added to the adapter again under its
            // tab title before saving, so the list that shows the new record is present.
            if (MainActivity.appInRun) {
                //перезапись фрагмента
                MainActivity.adapter.addFragment(MainActivity.mMIFragment, "МАССОВЫЕ ИНЦИДЕНТЫ");
            }
            //сохранение в базу
            MainActivity.mMIFragment.saveNewMI(this, context, false);
            //вызов нотификации
            String[] notifyMsg = new String[3];
            notifyMsg[0] = "Сетевой элемент: " + NeName;
            notifyMsg[1] = "Адрес: " + mTextWorker.getRangeText(input_text, ",\n", "Приоритет объекта");
            notifyMsg[2] = "Комментарий: " + Comment;
            String notifyType = "default_sound";
            // The alarm lookup runs only when a BTS number was found. getBtsOff() returning 1
            // switches the sound to critical_sound; any other value keeps default_sound.
            if (!NumBTS.equals("")) {
                BtsAlarms mBtsAlarms = new Alarms(NumBTS).getAlarms(input_text, context, false);
                if (mBtsAlarms.getBtsOff() == 1) {
                    notifyType = "critical_sound";
                }
            }
            NotificationHelper mNotificationHelper = new NotificationHelper("В вашу группу назначен Инциднет № " + NumMSK, notifyMsg, context, notifyType);
            mNotificationHelper.ShowNotify();
        }
    }

    void buildGroupMIEth(String input_text, Context context) {
        // Slot 0 is filled only when a network element name was parsed, so the array may reach
        // NotificationHelper with a null first entry.
        String[] notifyMsg = new String[2];
        TextWorker mTextWorker = new TextWorker();
        this.NumMSK = mTextWorker.getNumMsk(input_text);

        //проверка наличия в базе
        DataBaseHelper mDateBase = new DataBaseHelper(context);
        MIModel mMIModel = mDateBase.getMI(NumMSK);
        mDateBase.close();
        if (mMIModel == null) {
            // Ethernet group messages carry no BTS number, so NumBTS is "" and no alarm lookup is
            // made.
            this.NumBTS = "";
            this.NeName = mTextWorker.getNE(input_text);
            this.Sla = 0;
            this.Status = "Назначен на группу";
            // Comment keeps the whole raw text, quotes included, while FullMsg below has single
            // quotes stripped.
            this.Comment = input_text;
            // The address is the text between "Статус Назначен" and "Остаток SLA:".
            this.Address = mTextWorker.getRangeText(input_text, "Статус Назначен", "Остаток SLA:");
            this.Date = System.currentTimeMillis();
            this.Color = context.getResources().getColor(R.color.naznachen);
            this.AppType = Filters.APP_MI;
            this.FullMsg = input_text.replace("'", "");
            this.Priority = mTextWorker.getPriority(input_text);
            if (MainActivity.appInRun) {
                //перезапись фрагмента
                MainActivity.adapter.addFragment(MainActivity.mMIFragment, "МАССОВЫЕ ИНЦИДЕНТЫ");
            }
            //сохранение в базу
            MainActivity.mMIFragment.saveNewMI(this, context, false);
            //вызов нотификации
            if (!NeName.equals("")) {
                notifyMsg[0] = "Сетевой элемент: " + NeName;
            }
            notifyMsg[1] = "Адрес: " + Address;
            NotificationHelper mNotificationHelper = new NotificationHelper("В вашу группу назначен Инциднет № " + NumMSK, notifyMsg, context, "default_sound");
            mNotificationHelper.ShowNotify();
        }
    }

    void buildGroupMIEth01207(String input_text, Context context) {
        String[] notifyMsg = new String[2];
        TextWorker mTextWorker = new TextWorker();
        // Unlike the other group builders, this one does no database lookup, so every call saves
        // with the update flag false and notifies even for a number that is already stored.
        this.NumMSK = mTextWorker.getNumMsk(input_text);
        // The title is rebuilt from whatever getRangeText returns between "В " and "назначен
        // инцидент", wrapped back in those words, and the number is appended at 277.
        String textNotif = mTextWorker.getRangeText(input_text, "В ", "назначен инцидент");
        textNotif = "В " + textNotif + "назначен инцидент № ";
        this.NumBTS = "";
        this.NeName = mTextWorker.getNE(input_text);
        this.Sla = 0;
        this.Status = "Назначен на группу";
        this.Comment = input_text;
        // The start marker is built from NeName, so getNE must run first at 258; an empty name
        // leaves the start marker as ",\n".
        this.Address = mTextWorker.getRangeText(input_text, NeName + ",\n", "Приоритет объекта");
        this.Date = System.currentTimeMillis();
        this.Color = context.getResources().getColor(R.color.naznachen);
        this.AppType = Filters.APP_MI;
        this.FullMsg = input_text.replace("'", "");
        this.Priority = mTextWorker.getPriority(input_text);
        if (MainActivity.appInRun) {
            //перезапись фрагмента
            MainActivity.adapter.addFragment(MainActivity.mMIFragment, "МАССОВЫЕ ИНЦИДЕНТЫ");
        }
        //сохранение в базу
        MainActivity.mMIFragment.saveNewMI(this, context, false);
        //вызов нотификации
        notifyMsg[0] = "Сетевой элемент: " + NeName;
        notifyMsg[1] = "Адрес: " + Address;
        NotificationHelper mNotificationHelper = new NotificationHelper(textNotif + NumMSK, notifyMsg, context, "default_sound");
        mNotificationHelper.ShowNotify();
    }

    void buildGroupMIOp(String input_text, Context context, String code) {
        String[] notifyMsg = new String[3];
        TextWorker mTextWorker = new TextWorker();
        this.NumMSK = mTextWorker.getNumMsk(input_text);
        //проверка наличия в базе
        DataBaseHelper mDateBase = new DataBaseHelper(context);
        MIModel mMIModel = mDateBase.getMI(NumMSK);
        mDateBase.close();
        if (mMIModel == null) {
            this.NumBTS = "";
            this.NeName = mTextWorker.getNE(input_text);
            this.Sla = 0;
            this.Status = "Назначен на группу";
            String address;
            // Code "##01664" ends the comment at the first line break; other codes end it at
            // "Остаток времени". Both branches read the address the same way.
            if (code.equals("##01664")) {
                this.Comment = mTextWorker.getRangeText(input_text, "Приоритет объекта: ", "\n");
                address = mTextWorker.getRangeText(input_text, ",\n", "Приоритет объекта:");
            } else {
                this.Comment = mTextWorker.getRangeText(input_text, "Приоритет объекта: ", "Остаток времени");
                address = mTextWorker.getRangeText(input_text, ",\n", "Приоритет объекта:");
            }
            // Only the stored Address is prefixed with the network element name; the notification
            // at 322 uses the plain address.
            if (!NeName.equals("")) {
                this.Address = NeName + "\n" + mTextWorker.getRangeText(input_text, ",\n", "Приоритет объекта:");
            } else {
                this.Address = address;
            }
            this.Date = System.currentTimeMillis();
            this.Color = context.getResources().getColor(R.color.naznachen);
            this.AppType = Filters.APP_MI;
            this.FullMsg = input_text.replace("'", "");
            this.Priority = mTextWorker.getPriority(input_text);
            if (MainActivity.appInRun) {
                //перезапись фрагмента
                MainActivity.adapter.addFragment(MainActivity.mMIFragment, "МАССОВЫЕ ИНЦИДЕНТЫ");
            }
            //сохранение в базу
            MainActivity.mMIFragment.saveNewMI(this, context, false);
            //вызов нотификации
            if (!NeName.equals("")) {
                notifyMsg[0] = "Сетевой элемент: " + NeName;
            }
            notifyMsg[1] = "Адрес: " + address;
            notifyMsg[2] = "Комментарий: " + Comment;
            NotificationHelper mNotificationHelper = new NotificationHelper("В вашу группу назначен Инциднет № " + NumMSK, notifyMsg, context, "default_sound");
            mNotificationHelper.ShowNotify();
        }
    }

    //разбор смс
    void buildMI(String input_text, Context context) {
        TextWorker mTextWorker = new TextWorker();
        this.NumMSK = mTextWorker.getNumMsk(input_text);
        //проверка наличия в базе
        DataBaseHelper mDateBase = new DataBaseHelper(context);
        MIModel mMIModel = mDateBase.getMI(NumMSK);
        // Here the lookup does not stop processing; a found record only switches saveNewMI to its
        // update mode at 356.
        mDateBase.close();
        this.NumBTS = mTextWorker.getNumBts(input_text);
        this.NeName = mTextWorker.getNE(input_text);
        // The SLA remainder is parsed with getSlaEth, while the group builders store 0.
        this.Sla = mTextWorker.getSlaEth(input_text);
        this.Status = "Назначен";
        this.Comment = mTextWorker.getRangeText(input_text, "Кат.", "SLA");
        if (!NeName.equals("")) {
            // The address starts after the first line break, unlike the group builders, which
            // start after ",\n".
            this.Address = NeName + "\n" + mTextWorker.getRangeText(input_text, "\n", "Приоритет объекта:");
        } else {
            this.Address = mTextWorker.getRangeText(input_text, "\n", "Приоритет объекта:");
        }
        this.Date = System.currentTimeMillis();
        // The color is derived from the status "Назначен" through TextWorker.setColor instead of a
        // fixed resource.
        this.Color = mTextWorker.setColor(this.Status, context);
        this.AppType = Filters.APP_MI;
        // FullMsg keeps single quotes here, unlike the group builders.
        this.FullMsg = input_text;
        this.Priority = mTextWorker.getPriority(input_text);
        if (MainActivity.appInRun) {
            //перезапись фрагмента
            MainActivity.adapter.addFragment(MainActivity.mMIFragment, "МАССОВЫЕ ИНЦИДЕНТЫ");
        }
        // Passing true asks saveNewMI to overwrite the stored record with the same number instead
        // of adding a new one.
        if (mMIModel == null) {
            //сохранение в базу
            MainActivity.mMIFragment.saveNewMI(this, context, false);
        } else {
            //сохранение в базу
            MainActivity.mMIFragment.saveNewMI(this, context, true);
        }
        //вызов нотификации
        String[] notifyMsg = new String[3];
        if (!NeName.equals("")) {
            notifyMsg[0] = "Сетевой элемент: " + NeName;
        }
        notifyMsg[1] = "Адрес: " + mTextWorker.getRangeText(input_text, ",\n", "Приоритет объекта");
        notifyMsg[2] = "Комментарий: " + Comment;
        NotificationHelper mNotificationHelper = new NotificationHelper("На Вас назначен Инциднет № " + NumMSK, notifyMsg, context, "default_sound");
        mNotificationHelper.ShowNotify();
        // The alarms are looked up for a found BTS, but their result is not used here.
        if (!NumBTS.equals("")) {
            Alarms mAlarms = new Alarms(NumBTS);
            mAlarms.getAlarms(input_text, context, false);
        }
    }

    //обновление статуса
    void updateStatusMI(String input_text, String input_status, Context context) {
        //формирование данных
        TextWorker mTextWorker = new TextWorker();
        int numMsk = mTextWorker.getNumMsk(input_text);
        String messageStatus;
        //поиск в базе
        DataBaseHelper mDateBase = new DataBaseHelper(context);
        MIModel mMIModel = mDateBase.getMI(numMsk);
        mDateBase.close();
        // For an unknown number, a blank record is created with initModel and given the parsed
        // number. NeName then comes from the text; otherwise it comes from the stored record. It
        // is kept on this object, not on mMIModel.
        if (mMIModel == null) {
            mMIModel = new MIModel();
            mMIModel.initModel();
            mMIModel.setNumMSK(numMsk);
            this.NeName = mTextWorker.getNE(input_text);
        } else {
            this.NeName = mMIModel.getNeName();
        }
        // A record already marked "Решен" is neither updated nor announced; a blank record has
        // status "" and so passes.
        if (!mMIModel.getStatus().equals("Решен")) {
            //обновление окна
            MIFragment mMIFragment = MainActivity.mMIFragment;
            //строка статус
            if (mTextWorker.searchText(input_text, "Ваш запрос не может быть выполнен") || mTextWorker.searchText(input_text, "Ваш запрос не выполнен")) {
                if (mTextWorker.searchText(input_text, "Инцидент уже Решен")) {
                    messageStatus = "Решен";
                } else {
                    messageStatus = "Ошибка";
                    mMIModel.setErrorMsg(input_text);
                    DataBaseHelper mDateBaseHelper = new DataBaseHelper(context);
                    mDateBaseHelper.saveErrorMsg(numMsk, "mi", input_text);
                }
            } else if (input_status.equals("null")) {
                messageStatus = mTextWorker.getRangeText(input_text, "'", "'");
                if (messageStatus.equals("")) {
                    messageStatus = mTextWorker.getRangeText(input_text, "\"", "\"");
                }
                if (messageStatus.equals("")) {
                    messageStatus = mTextWorker.getRangeText(input_text, "Статус ", " ");
                }
            } else {
                messageStatus = input_status;
            }
            // A number of 0 is treated as missing: nothing is saved, but a notification is still
            // shown with the title from 433.
            if (numMsk != 0) {
                mMIModel.setDate(System.currentTimeMillis());
                mMIModel.setColor(mTextWorker.setColor(messageStatus, context));
                mMIModel.setStatus(messageStatus);
                mMIModel.setFullMsg(input_text);
                //сохранения в базу
                mMIFragment.updateStatusMI(mMIModel, context);
            }
            // The sound choice uses the final status, so "Решен" found in a refusal text also
            // plays resolved_sound.
            String notifiType = getNotifiSound(messageStatus);
            //вывод нотфикации
            String[] notifyMsg = buildNotifyMsg(input_text, NeName, messageStatus);
            String title;
            if (numMsk == 0) {
                title = "Номер Инцидента отсутствует";
            } else {
                title = "Инцидент № " + numMsk;
            }
            NotificationHelper mNotificationHelper = new NotificationHelper(title, notifyMsg, context, notifiType);
            mNotificationHelper.ShowNotify();
        }
    }

    //нотификация для активных инцедентов
    void notifyMI(String input_text, Context context, String code) {
        TextWorker mTextWorker = new TextWorker();
        int numMsk = mTextWorker.getNumMsk(input_text);

        // For a code not listed in the switch, the title stays "" and notifyMsg stays null when
        // passed to NotificationHelper at 505.
        String title = "";
        String notifyTipe = "default_sound";
        String[] notifyMsg = null;
        switch (code) {
            // This code forwards the whole SMS as the single notification line.
            case "##1754":
                title = "Уведомление";
                notifyTipe = "default_sound";
                notifyMsg = new String[1];
                notifyMsg[0] = input_text;
                break;
            case "##01439":
                //превышение SLA
                title = "Инцидент № " + numMsk;
                // The three SLA codes (01439, 01440, 01436) use critical_sound; restored service
                // and category change use default_sound.
                notifyTipe = "critical_sound";
                String neName = mTextWorker.getNE(input_text);
                notifyMsg = new String[2];
                notifyMsg[0] = "Сетевой элемент: " + neName;
                notifyMsg[1] = "Превышение крайнего срока SLA!";
                break;
            case "##01440":
                //превышение SLA
                title = "Инцидент № " + numMsk;
                notifyTipe = "critical_sound";
                // neName is declared in the ##01439 case; all cases of a switch share one scope,
                // so later cases assign it without declaring it again.
                neName = mTextWorker.getNE(input_text);
                notifyMsg = new String[2];
                notifyMsg[0] = "Сетевой элемент: " + neName;
                notifyMsg[1] = "Превышение SLA на 2 часа!";
                break;
            case "##01436":
                //SLA = 2 часа
                title = "Инцидент № " + numMsk;
                notifyTipe = "critical_sound";
                neName = mTextWorker.getNE(input_text);
                notifyMsg = new String[2];
                notifyMsg[0] = "Сетевой элемент: " + neName;
                notifyMsg[1] = "Менее 2 часов до крайнего срока SLA!";
                break;
            case "##0537":
                //авария устранена
                title = "Инцидент № " + numMsk;
                notifyTipe = "default_sound";
                neName = mTextWorker.getNE(input_text);
                notifyMsg = new String[2];
                notifyMsg[0] = "Сетевой элемент: " + neName;
                notifyMsg[1] = "Произошло восстановление сервиса.";
                break;
            case "##0567":
                //изменена категория
                title = "Инцидент № " + numMsk;
                notifyTipe = "default_sound";
                neName = mTextWorker.getNE(input_text);
                // Only the category change adds an address, taken from the first line break up to
                // "Приоритет объекта".
                String address = mTextWorker.getRangeText(input_text, "\n", "Приоритет объекта");
                notifyMsg = new String[3];
                notifyMsg[0] = "Сетевой элемент: " + neName;
                notifyMsg[1] = "Адрес: " + address;
                notifyMsg[2] = "ИЗМЕНЕНА КАТЕГОРИЯ ИНЦИДЕНТА";
                break;
        }
        NotificationHelper mNotificationHelper = new NotificationHelper(title, notifyMsg, context, notifyTipe);
        mNotificationHelper.ShowNotify();
    }

    //обновление коментария 00560
    void updateCommentMI00560(String input_text, Context context) {
        TextWorker mTextWorker = new TextWorker();
        // The new comment is the text between "):" and "##".
        String newComment = mTextWorker.getRangeText(input_text, "):", "##");
        int numMsk = mTextWorker.getNumMsk(input_text);
        //поиск в базе
        DataBaseHelper mDataBase = new DataBaseHelper(context);
        MIModel mMIModel = mDataBase.getMI(numMsk);
        // The stored comment changes only when the incident exists, but the notification below is
        // shown either way.
        if (mMIModel != null) {
            String allComment = mMIModel.getCommnet() + "\n";
            // The new text is appended after a line break only if the stored comment doesn't
            // already contain it. Stored "A" with new "B" becomes "A\nB", and a repeated "B"
            // leaves it unchanged.
            if (!mTextWorker.searchText(allComment, newComment)) {
                allComment = allComment + newComment;
                // The update goes through a fresh MIFragment instance, not
                // MainActivity.mMIFragment.
                MIFragment mMIFragment = new MIFragment();
                mMIFragment.updateCommentMI(numMsk, allComment, context);
            }
        }
        String[] notifyMsg = new String[2];
        notifyMsg[0] = "Оставлен комментарий:";
        notifyMsg[1] = newComment;
        NotificationHelper mNotificationHelper = new NotificationHelper("Инцидент № " + numMsk, notifyMsg, context, "default_sound");
        mNotificationHelper.ShowNotify();
    }

    //обновление коментария
    void updateCommentMI(String input_text, Context context) {
        TextWorker mTextWorker = new TextWorker();
        int numMsk = mTextWorker.getNumMsk(input_text);
        String[] notifyMsg;
        // Only a confirmation SMS carries the accepted comment between single quotes; any other
        // reply produces the error notification.
        if (mTextWorker.searchText(input_text, "Ваш запрос выполнен")) {
            String newComment = mTextWorker.getRangeText(input_text, "'", "'");
            //поиск в базе
            DataBaseHelper mDataBase = new DataBaseHelper(context);
            MIModel mMIModel = mDataBase.getMI(numMsk);
            if (mMIModel != null) {
                String comment = mMIModel.getCommnet() + "\n";
                // The same containment check as in updateCommentMI00560 keeps a repeated
                // confirmation from adding the comment twice.
                if (!mTextWorker.searchText(comment, newComment)) {
                    comment = comment + newComment;
                    MIFragment mMIFragment = new MIFragment();
                    mMIFragment.updateCommentMI(numMsk, comment, context);
                }
            }
            notifyMsg = new String[2];
            notifyMsg[0] = "Оставлен комментарий:";
            notifyMsg[1] = newComment;
            // The title prefixes the number with "MSK00000", so number 123 shows as "MSK00000123".
            NotificationHelper mNotificationHelper = new NotificationHelper("Инциднет № MSK00000" + numMsk, notifyMsg, context, "default_sound");
            mNotificationHelper.ShowNotify();
        } else {
            notifyMsg = new String[1];
            notifyMsg[0] = "Ошибка добавления комментария.";
            NotificationHelper mNotificationHelper = new NotificationHelper("Инциднет № MSK00000" + numMsk, notifyMsg, context, "default_sound");
            mNotificationHelper.ShowNotify();
        }
    }

    //подготовка Msg для уведомления
    private String[] buildNotifyMsg(String input_text, String ne_Name, String messageStatus) {
        TextWorker mTextWorker = new TextWorker();
        // Four fixed slots: network element, status, priority, info. Slots 0, 2 and 3 stay null
        // when their source is absent.
        String[] notifyMsg = new String[4];
        if (!ne_Name.equals("")) {
            notifyMsg[0] = "Сетевой элемент: " + ne_Name;
        }
        notifyMsg[1] = "Статус: " + messageStatus;
        if (mTextWorker.searchText(input_text, "Приоритет объекта:")) {
            // The priority value is the text after "Приоритет объекта: " up to the next space.
            notifyMsg[2] = "Приоритет объекта: " + mTextWorker.getRangeText(input_text, "Приоритет объекта: ", " ");
        }
        StringBuilder sb = new StringBuilder(mTextWorker.getRangeText(input_text, "Приоритет объекта", "##"));
        // delete(0, 4) drops the first four characters of the extracted text. StringBuilder.delete
        // clamps the end to the length, so an extract of four characters or fewer becomes ""
        // without an exception and slot 3 stays null.
        String info = sb.delete(0, 4).toString();
        if (!info.equals("")) {
            notifyMsg[3] = "Инфо: " + info;
        }
        return notifyMsg;
    }

    //определение типа мелодии
    private String getNotifiSound(String messageStatus) {
        String notifiType;
        // Only the exact status "Решен" selects resolved_sound; every other status, "Ошибка"
        // included, uses default_sound.
        if (messageStatus.equals("Решен")) {
            notifiType = "resolved_sound";
        } else {
            notifiType = "default_sound";
        }
        return notifiType;
    }
}
