/*
 * Extracts fields from the text of incoming messages by scanning for literal markers and slicing
 * the characters around them. The fields include delimited ranges, a trailing "##" code, element
 * names, numbers, SLA deadlines, a phone number and a combined comment. Most methods repeat one
 * character-by-character matcher: it grows word while characters match the marker and resets on a
 * mismatch. searchText, getNumMsk and getTelephone also rewind, so a failed partial match is
 * retried one character later. createComment, getPriority and getNumBtsAlm build on getRangeText
 * and searchText, and setColor maps a status string to a color resource.
 */
package com.bridelio.avr;

import android.content.Context;
import android.content.res.Resources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Holds no fields, so every method depends only on its arguments and one instance can serve any
 * number of calls.
 */
class TextWorker {
    /*
    * Метод разбора строк
    * */
    String getRangeText(String input_text, String SEARCH_START, String SEARCH_END) {

        // Returns the text between the first start marker this scan finds and the next SEARCH_END
        // after it, with apostrophes removed. The result is "" if the start marker is never found,
        // and a fixed failure message if the end marker does not appear before the text ends. word
        // holds the matched part of the marker being tried, and n is the index of the next marker
        // character to compare.
        String word = "";

        int n = 0;
        String return_text = "";

        for (int i = 0; i < input_text.length(); i++) {

            if (input_text.charAt(i) == (SEARCH_START.charAt(n))) {

                word = word + input_text.substring(i, i + 1);

                if (word.equals(SEARCH_START)) {

                    word = "";
                    n = 0;

                    for (int ii = i + 1; ii < input_text.length(); ii++) {

                        // This check runs before matching. On the last character, unless that
                        // character completes SEARCH_END, the end marker can no longer fit, so the
                        // failure message is returned.
                        if (ii == input_text.length() - 1 && !(word + input_text.charAt(ii)).equals(SEARCH_END)) {
                            return_text = "Не удалось распознать строку";
                            break;
                        }

                        if (input_text.charAt(ii) == (SEARCH_END.charAt(n))) {

                            word = word + input_text.substring(ii, ii + 1);

                            if (word.equals(SEARCH_END)) {
                                // ii is moved back to the end marker's first character so the
                                // slice leaves it out. Example: in "x[abc]y" with markers "[" and
                                // "]", the start ends at i = 1 and the end completes at ii = 5, so
                                // substring(2, 5) gives "abc".
                                ii = ii - word.length() + 1;
                                return_text = input_text.substring(i + 1, ii).replaceAll("'", ""); // Перданный текст
                                break;
                            } else n++;

                        } else {
                            word = "";
                            n = 0;
                        }
                    }//for ii
                    // Only the first start marker found is used, whether or not an end was found
                    // after it.
                    break;
                } else n++;
            } else {
                n = 0;
                word = "";
            }
        }//for i

        return return_text;
    }

    /*
   * Метод получения кода из конца смс (начинается с "##")
   * */
    String getCode(String sms_text) {
        // Returns "0" unless the text is longer than 10 characters and a "##" begins within its
        // last 11 characters. In that case the code runs from that "##" to the end, the "##"
        // included. b is the exclusive end of a two-character window, tried from the very end
        // backwards through length - 9, so the "##" closest to the end wins. Example: for a
        // 20-character text ending "##123", b = 17 finds "##" at 15 and the result is "##123".
        String code = "0";

        if (sms_text.length() > 10) {
            for (int b = sms_text.length(); b > sms_text.length() - 10; b--) {
                if (sms_text.substring(b - 2, b).equals("##")) {
                    code = sms_text.substring(b - 2, sms_text.length());
                    break;
                }
            }
        }

        return code;
    }

    /*
* Метод поиска текста в тексте
* */
    boolean searchText(String input_text, String search_text) {

        // A plain substring test that stops at the first full match. search_text must not be
        // empty, because its first character is read.
        boolean result = false;

        int n = 0;
        String word = "";

        for (int i = 0; input_text.length() > i; i++) {

            if (input_text.charAt(i) == (search_text.charAt(n))) {

                word = word + input_text.substring(i, i + 1);

                if (word.equals(search_text)) {
                    result = true;
                    break;
                }

                n++;
            } else {
                word = "";
                // Rewinds to just after where the partial match began, so overlapping starts are
                // not skipped. Searching "aab" in "aaab" fails at i = 2 with n = 2; i becomes 0,
                // then 1 after the loop step, and the match is found at 1..3.
                i -= n;
                n = 0;
            }
        }

        return result;
    }

    /*
* Метод поиска текста в тексте
* */
    boolean searchTextArr(String input_text, String[] search_text) {
        // Returns true as soon as any element occurs in input_text, trying elements in array order
        // and skipping the rest after the first hit. An empty array yields false.
        boolean result = false;


        for (String aSearch_text : search_text) {
            result = searchText(input_text, aSearch_text);
            if (result) break;
        }

        return result;
    }

    /*
    * Метод установки цвета в зависимости от статуса
    * */
    Integer setColor(String status, Context context) {
        // Zero means "no status matched". Each group below sets a color only for its exact status
        // strings, and because no string appears in two groups, at most one group applies. Any
        // other status, including one that differs only in case or spacing, ends with the v_rabote
        // color, the same color as "В работе".
        int mColor = 0;
        Resources mResouces = context.getResources();

        /*
        * Назначен
        * */
        if (status.equals("Назначен") || status.equals("Назначена") || status.equals("Назначен на группу") || status.equals("Зарегистрирован")
                || status.equals("Принят в работу")) {
            mColor = mResouces.getColor(R.color.naznachen);
        }

        /*
        * Отозван
        * */
        if (status.equals("Вместо Вас назначен новый исполнитель") || status.equals("ЕИ отозван") || status.equals("Возвращен")) {
            mColor = mResouces.getColor(R.color.otozvan);
        }

        /*
        * В работе
        * */
        if (status.equals("В работе") || status.equals("Начало АВР")) {
            mColor = mResouces.getColor(R.color.v_rabote);
        }

        /*
        * Выполнен
        * */
        if (status.equals("Решен") || status.equals("Выполнена") || status.equals("Исследование ситуации") || status.equals("Закрыта")) {
            mColor = mResouces.getColor(R.color.vipolnen);
        }

        /*
        * Ошибка
        * */
        if (status.equals("Ошибка")) {
            mColor = mResouces.getColor(R.color.error);
        }

        /*
        * Если не найден цвет
        * */
        if (mColor == 0) {
            mColor = mResouces.getColor(R.color.v_rabote);
        }

        return mColor;
    }

    /*
    * Метод получения номера BTS (цифры между "BTS_" и вторым "_")
    * */
    String getNumBts(String input_text) {
        // Finds "BTS_", then counts underscores after it. At the second one it takes the slice
        // from the marker's own underscore up to that point and keeps only the digits. Example:
        // "BTS_1234_NAME_X" slices "_1234_NAME" and gives "1234", while "BTS_12_A5_X" gives "125",
        // because digits in the second segment are kept too. Returns "" if the marker or the
        // second underscore is missing.
        String search_start = "BTS_";
        String delimiter = "_";

        int n = 0;
        int index = 0;
        String return_value = "";
        String word = "";

        for (int i = 0; input_text.length() > i; i++) {

            if (input_text.charAt(i) == (search_start.charAt(n))) {

                word = word + input_text.substring(i, i + 1);

                if (word.equals(search_start)) {

                    word = "";
                    n = 0;

                    for (int ii = i + 1; ii < input_text.length(); ii++) {

                        if (input_text.substring(ii, ii + 1).equals(delimiter)) {
                            index = index + 1;

                            if (index == 2) {
                                return_value = input_text.substring(i, ii).replaceAll("[^0-9]", "");
                                break;
                            }

                            n++;

                        } else {
                            word = "";
                            n = 0;
                        }
                    }
                }
                n++;
            } else {
                n = 0;
                word = "";
            }
        }

        return return_value;
    }

    String getNE(String input_text) {
        String search_start;

        // The marker is chosen by priority, not by position: if "BTS_" occurs anywhere it is used,
        // even when "ETH_" comes earlier. Text with none of the four markers gives "".
        if (searchText(input_text, "BTS_")) {
            search_start = "BTS_";
        } else if (searchText(input_text, "ETH_")) {
            search_start = "ETH_";
        } else if (searchText(input_text, "OP_")) {
            search_start = "OP_";
        } else if (searchText(input_text, "MSC-S")) {
            search_start = "MSC-S";
        } else {
            return "";
        }

        int n = 0;
        String return_value = "";
        String word = "";
        String search_end = ",";
        String search_end2 =" ";

        for (int i = 0; i < input_text.length(); i++) {

            if (input_text.charAt(i) == (search_start.charAt(n))) {

                word = word + input_text.substring(i, i + 1);

                if (word.equals(search_start)) {
                    n = 0;

                    // Starting at the marker's last character, looks up to 25 characters further
                    // for a comma or space. The element name runs from the marker's first
                    // character up to that terminator: in "alarm BTS_77_North, down" the result is
                    // "BTS_77_North". If no terminator is close enough, scanning continues for a
                    // later occurrence and "" may be returned.
                    for (int ii = i; ii < input_text.length() && ii - i <= 25; ii++) {

                        if (input_text.charAt(ii) == (search_end.charAt(0)) || input_text.charAt(ii) == (search_end2.charAt(0))) {
                            return_value = input_text.substring(i + 1 - search_start.length(), ii);
                            return return_value;
                        }
                    }
                }
                n++;
            } else {
                n = 0;
                word = "";
            }
        }

        return return_value;
    }

    int getNumMsk(String input_txt) {
        // Parses as an int the seven characters that start six positions after the "K" of the
        // first "MSK". Returns 0 when "MSK" is absent. If the text is too short after the marker,
        // or not numeric there, substring or Integer.valueOf throws to the caller.
        int numMsk = 0;
        String word = "";
        int n = 0;

        for (int i = 0; input_txt.length() > i; i++) {

            if (input_txt.charAt(i) == ("MSK".charAt(n))) {
                word = word + input_txt.substring(i, i + 1);
                if (word.equals("MSK")) {
                    numMsk = Integer.valueOf(input_txt.substring(i + 6, i + 13));
                    break;
                }
                n++;
            } else {
                word = "";
                i -= n;
                n = 0;
            }
        }
        return numMsk;
    }

    long getSla(String RemedySms) {
        // Returns the SLA deadline in epoch milliseconds, or 0 when "SLA: " is absent or its date
        // cannot be read.
        long SLA = 0; // конечное время SLA

        long timezone = getTimezone();

        try {
            int n = 0;
            String word = "";

            for (int i = 0; RemedySms.length() > i; i++) {

                if (RemedySms.charAt(i) == ("SLA: ".charAt(n))) {
                    word = word + RemedySms.substring(i, i + 1);
                    if (word.equals("SLA: ")) {

                        // i sits on the space after the colon, so the 20 characters are that space
                        // plus the 19-character dd/MM/yyyy HH:mm:ss date. If fewer than 20
                        // characters remain, substring throws and the outer catch turns that into
                        // 0.
                        String dateText = RemedySms.substring(i, i + 20);

                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        Date d = null;
                        try {
                            d = formatter.parse(dateText);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // With assertions off, a failed parse leaves d null, so d.getTime() throws
                        // and the outer catch returns 0. The formatter parses in the default time
                        // zone. Subtracting three hours and adding back that zone's raw offset
                        // gives the instant of the text read as UTC+3 time, provided no daylight
                        // saving applies then. Example: on a UTC+5 device, 10:00:00 parses to
                        // 05:00 UTC, and -3 h +5 h gives 07:00 UTC, which is 10:00 at UTC+3.
                        assert d != null;
                        // Смена часового пояса и текущего оффсета
                        SLA = d.getTime() - 3 * 60 * 60 * 1000 + timezone;

                        break;
                    }
                    n++;
                } else {
                    n = 0;
                    word = "";
                }
            }
        } catch (Exception ignored) {
            // Any exception from the scan, such as text ending right after the marker, returns 0.
            return SLA;
        }
        return SLA;
    }

    /**
     * Same as getSla but with the marker "SLA " and no outer catch. A short text throws instead of
     * returning 0.
     */
    long getSlaEth(String RemedySms) {
        // The marker here has no colon; otherwise the 20-character slice starting at the space
        // after "SLA" and the offset math are the same as in getSla.
        long SLA = 0; // конечное время SLA
        long timezone = getTimezone();

        int n = 0;
        String word = "";

        for (int i = 0; RemedySms.length() > i; i++) {

            if (RemedySms.charAt(i) == ("SLA ".charAt(n))) {
                word = word + RemedySms.substring(i, i + 1);
                if (word.equals("SLA ")) {

                    String dateText = RemedySms.substring(i, i + 20);
                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    Date d = null;

                    try {
                        d = formatter.parse(dateText);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        // Unlike getSla, a parse failure ends the scan at once and 0 is returned
                        // directly.
                        break;
                    }

                    assert d != null;

                    // Смена часового пояса и текущего оффсета
                    SLA = d.getTime() - 3 * 60 * 60 * 1000 + timezone;

                    break;
                }
                n++;
            } else {
                n = 0;
                word = "";
            }

        }

        return SLA;
    }

    // Получение смещения времени
    private long getTimezone() {

        TimeZone timeZone = TimeZone.getDefault();

        // getRawOffset leaves out daylight saving, so the SLA math treats the device zone as if it
        // were on standard time.
        return timeZone.getRawOffset();
    }

    /*
* Метод получения номера телефона оператора
* */
    String getTelephone(String sms_body) {

        // Scanning starts at index 100, so a marker within the first 100 characters is not seen,
        // and a body of 100 characters or fewer returns "". On a match, i sits on the colon: the
        // two characters after it are skipped and "8" is prefixed to the next ten, giving 11
        // characters. A body ending fewer than 13 characters after the colon throws to the caller.
        String telephone = "";
        String SEARCH_TELEPHONE = "Контактный телефон:";

        String word = "";

        int n = 0;

        for (int i = 100; sms_body.length() > i; i++) {

            if (sms_body.charAt(i) == (SEARCH_TELEPHONE.charAt(n))) {
                word = word + sms_body.substring(i, i + 1);

                if (word.equals(SEARCH_TELEPHONE)) {
                    telephone = "8" + sms_body.substring(i + 3, i + 13); // Телефон из тела смс
                    break;
                }
                n++;
            } else {
                word = "";
                i -= n;
                n = 0;
            }

        }

        return telephone;
    }

    /*
* Метод создания комментария
* */
    String createComment(String sms_body, String telephone) {
        // Each getRangeText field is "" when its start marker is missing and the failure message
        // when its end marker is missing; either text goes into the comment unchanged.
        String contract_number = getRangeText(sms_body, "Лицевой счет:", " Маркет");
        String contact_person = getRangeText(sms_body, "Клиент:", " Контактное");
        String comment_operator = getRangeText(sms_body, "Неисправность:", "SLA:");
        String all_comment = getAllComment(sms_body, "Бизнес-Описание");
        // The second marker is tried only when the first yields "", that is, when the first marker
        // was not found.
        if (all_comment.equals(""))
            all_comment = getAllComment(sms_body, "Комментарии по инциденту:");
        return contact_person + "\n" + contract_number + "\n" + "Телефон: " + telephone + "\n\n" + comment_operator + "\n\n" + all_comment;
    }

    /*
* Метод получения полного комментария
* */
    private String getAllComment(String RemedySms, String SEARCH_COMMENT) {
        // Returns everything from the marker's first character to the end of the text, marker
        // included and apostrophes removed, or "" if it is absent. Scanning starts at index 250,
        // so texts of 250 characters or fewer, and markers beginning before that index, give "".
        String comment = "";

        String word = "";

        int n = 0;

        for (int i = 250; RemedySms.length() > i; i++) {

            if (RemedySms.charAt(i) == (SEARCH_COMMENT.charAt(n))) {

                word = word + RemedySms.substring(i, i + 1);

                if (word.equals(SEARCH_COMMENT)) {
                    comment = RemedySms.substring(i - SEARCH_COMMENT.length() + 1, RemedySms.length()).replaceAll("'", "");
                    break;
                }
                n++;
            } else {
                word = "";
                n = 0;
            }

        }
        return comment;
    }

    int getPriority(String sms_text) {
        // Returns 0 when the marker is absent. Otherwise the text between "Приоритет объекта: "
        // and the next space must be an integer, or Integer.valueOf throws NumberFormatException,
        // as it does when no space follows and getRangeText returns its failure message.
        int priority = 0;

        if (searchText(sms_text, "Приоритет объекта:")) {
            priority = Integer.valueOf(getRangeText(sms_text, "Приоритет объекта: ", " "));
        }

        return priority;
    }

    String getNumBtsAlm(String sms_text) {
        // Without a "\r" after the marker, the result is getRangeText's failure message.
        return getRangeText(sms_text, "Аварии по BTS №", "\r");
    }

    /*
* Метод удаления пробелов в начале строки
* */
    String delFirst(String input_text) {
        // Strips only leading spaces, not tabs or other whitespace. Strings of length 0 or 1 are
        // returned unchanged, so " " stays " " while "  " becomes "". Example: "  ab " gives "ab
        // ".
        String word = " ";
        StringBuilder stringBuilder = new StringBuilder(input_text);

        if (input_text.length() > 1) {

            while (stringBuilder.length() > 0 && stringBuilder.substring(0, 1).equals(word)) {
                stringBuilder.deleteCharAt(0);
            }
        }

        return stringBuilder.toString();
    }

}
