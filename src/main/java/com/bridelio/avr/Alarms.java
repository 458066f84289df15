/*
 * Turns the text of an alarm SMS for one station into a BtsAlarms object, pushes it to the work
 * and MI fragments held as static fields on MainActivity, and can show a notification summarising
 * it. getAlarms picks one of three outcomes. If the no-alarms marker is found, every flag is
 * cleared. If a station-off filter matches, the station is marked off. Otherwise searchAlarms sets
 * each alarm flag from its own filter and collects one notification line per match into
 * notifyMsgs. The station number comes from the constructor or else from the first SMS parsed, and
 * then stays fixed for the instance.
 */
package com.bridelio.avr;

import android.content.Context;

import java.util.ArrayList;

class Alarms {

    private TextWorker mTextWorker = new TextWorker();
    /**
     * Only appended to within this class, so it holds the lines from every searchAlarms call made
     * on this instance, and getAlarms shows them all.
     */
    private ArrayList<String> notifyMsgs = new ArrayList<>();
    /**
     * Stays null with the no-argument constructor until getAlarms reads it from an SMS; every
     * later call on the same instance reuses that first number.
     */
    private String NumBTS;

    Alarms() {

    }

    Alarms(String numBts) {
        NumBTS = numBts;
    }

    BtsAlarms getAlarms(String sms_body, Context context, boolean notify) {

        if (NumBTS == null) {
            NumBTS = mTextWorker.getNumBtsAlm(sms_body);
        }
        // Either fragment reference may be null, and each update below is skipped in that case.
        WRKFragment mWRKFragment = MainActivity.mWRKFragment;
        MIFragment mMIFragment = MainActivity.mMIFragment;
        BtsAlarms mBtsAlarm = new BtsAlarms(NumBTS);
        // With notify the raw SMS text is stored as the alarm message; without it the literal
        // string "null" is stored, not a null reference.
        if (notify) {
            mBtsAlarm.setAlarmMsg(sms_body);
        } else {
            mBtsAlarm.setAlarmMsg("null");
        }


        // Checked first, so a message holding the no-alarms marker clears everything even if it
        // also matches a later filter.
        if (mTextWorker.searchText(sms_body, "Отсутствуют.")) {
            // ClearAlarms also overwrites the alarm message with "null", so the SMS text stored
            // above is not kept in this branch.
            mBtsAlarm.ClearAlarms();
            if (mWRKFragment != null) {
                mWRKFragment.updateWRKAlarm(mBtsAlarm, context);
            }
            if (mMIFragment != null) {
                mMIFragment.updateMIAlarm(mBtsAlarm, context);
            }
            if (notify) {

                String[] notifyMsg = new String[1];
                // ClearAlarms has just set this comment, so with notify the check passes and the
                // notification uses the default sound.
                if (mBtsAlarm.getComment().equals("АВАРИИ ОТСУТСТВУЮТ")) {
                    notifyMsg[0] = "АВАРИИ ОТСУТСТВУЮТ";
                    new NotificationHelper(("БС №" + NumBTS + " запрос аварий выполнен."), notifyMsg, context, "default_sound").ShowNotify();
                }
            }
        } else if (mTextWorker.searchTextArr(sms_body, Filters.FILTER_ALARMS_BTS_OFF)) {

            // Marks the station off and zeroes the other flags but, unlike ClearAlarms, keeps the
            // alarm message set above.
            mBtsAlarm.OML();
            if (mWRKFragment != null) {
                mWRKFragment.updateWRKAlarm(mBtsAlarm, context);
            }
            if (mMIFragment != null) {
                mMIFragment.updateMIAlarm(mBtsAlarm, context);
            }
            if (notify) {

                String[] notifyMsg = new String[1];
                if (mBtsAlarm.getComment().equals("ОТКЛЮЧЕНИЕ ДАННОЙ BTS")) {
                    notifyMsg[0] = "ОТКЛЮЧЕНИЕ ДАННОЙ BTS";
                    // Of the three outcomes, only this one uses the critical sound.
                    new NotificationHelper(("БС №" + NumBTS + " запрос аварий выполнен."), notifyMsg, context, "critical_sound").ShowNotify();
                }
            }
        } else {
            mBtsAlarm = searchAlarms(sms_body, mBtsAlarm);

            if (mWRKFragment != null) {
                mWRKFragment.updateWRKAlarm(mBtsAlarm, context);
            }
            if (mMIFragment != null) {
                mMIFragment.updateMIAlarm(mBtsAlarm, context);
            }
            if (notify) {
                String[] msgs = notifyMsgs.toArray(new String[notifyMsgs.size()]);
                new NotificationHelper("БС №" + NumBTS + " - запрос аварий выполнен.", msgs, context, "default_sound").ShowNotify();
            }
        }

        return mBtsAlarm;

    }


    /**
     * Checks eleven filters independently, so one SMS can set several flags. Each match sets its
     * flag to 1 and adds the filter's first entry as a notification line; each miss sets the flag
     * to 0. BAT_FUSE and BTS_OFF are not touched. For example, an SMS matching only COND1 and
     * WATER yields two lines, cond1 = 1, water = 1 and the other nine flags at 0.
     */
    private BtsAlarms searchAlarms(String sms_body, BtsAlarms mBtsAlarm) {
        boolean no_alarm = true;

        if (mTextWorker.searchTextArr(sms_body, Filters.FILTER_ALARMS_BTS_OPS)) {
            notifyMsgs.add(Filters.FILTER_ALARMS_BTS_OPS[0]);
            mBtsAlarm.setOpenDoor(1);
            no_alarm = false;
        } else {
            mBtsAlarm.setOpenDoor(0);
        }

        if (mTextWorker.searchTextArr(sms_body, Filters.FILTER_ALARMS_BTS_COND1)) {
            notifyMsgs.add(Filters.FILTER_ALARMS_BTS_COND1[0]);
            mBtsAlarm.setCond1(1);
            no_alarm = false;
        } else {
            mBtsAlarm.setCond1(0);
        }

        if (mTextWorker.searchTextArr(sms_body, Filters.FILTER_ALARMS_BTS_COND2)) {
            notifyMsgs.add(Filters.FILTER_ALARMS_BTS_COND2[0]);
            mBtsAlarm.setCond2(1);
            no_alarm = false;
        } else {
            mBtsAlarm.setCond2(0);
        }

        if (mTextWorker.searchTextArr(sms_body, Filters.FILTER_ALARMS_BTS_DISCHARGE)) {
            notifyMsgs.add(Filters.FILTER_ALARMS_BTS_DISCHARGE[0]);
            mBtsAlarm.setBatDischarge(1);
            no_alarm = false;
        } else {
            mBtsAlarm.setBatDischarge(0);
        }

        if (mTextWorker.searchTextArr(sms_body, Filters.FILTER_ALARMS_BTS_MAINS)) {
            notifyMsgs.add(Filters.FILTER_ALARMS_BTS_MAINS[0]);
            mBtsAlarm.setMains(1);
            no_alarm = false;
        } else {
            mBtsAlarm.setMains(0);
        }

        if (mTextWorker.searchTextArr(sms_body, Filters.FILTER_ALARMS_BTS_TEMP)) {
            notifyMsgs.add(Filters.FILTER_ALARMS_BTS_TEMP[0]);
            mBtsAlarm.setBatTemp(1);
            no_alarm = false;
        } else {
            mBtsAlarm.setBatTemp(0);
        }

        if (mTextWorker.searchTextArr(sms_body, Filters.FILTER_ALARMS_BTS_RECTIFIER)) {
            notifyMsgs.add(Filters.FILTER_ALARMS_BTS_RECTIFIER[0]);
            mBtsAlarm.setRectifier(1);
            no_alarm = false;
        } else {
            mBtsAlarm.setRectifier(0);
        }

        if (mTextWorker.searchTextArr(sms_body, Filters.FILTER_ALARMS_BTS_SMOKE)) {
            notifyMsgs.add(Filters.FILTER_ALARMS_BTS_SMOKE[0]);
            mBtsAlarm.setSmokeFire(1);
            no_alarm = false;
        } else {
            mBtsAlarm.setSmokeFire(0);
        }

        if (mTextWorker.searchTextArr(sms_body, Filters.FILTER_ALARMS_BTS_VOLTAGE)) {
            notifyMsgs.add(Filters.FILTER_ALARMS_BTS_VOLTAGE[0]);
            mBtsAlarm.setBatVoltage(1);
            no_alarm = false;
        } else {
            mBtsAlarm.setBatVoltage(0);
        }

        if (mTextWorker.searchTextArr(sms_body, Filters.FILTER_ALARMS_BTS_WATER)) {
            notifyMsgs.add(Filters.FILTER_ALARMS_BTS_WATER[0]);
            mBtsAlarm.setWater(1);
            no_alarm = false;
        } else {
            mBtsAlarm.setWater(0);
        }

        if (mTextWorker.searchTextArr(sms_body, Filters.FILTER_ALARMS_VSWR)) {
            notifyMsgs.add(Filters.FILTER_ALARMS_VSWR[0]);
            mBtsAlarm.setVswr(1);
            no_alarm = false;
        } else {
            mBtsAlarm.setVswr(0);
        }


        // The comment is set only when nothing matched; otherwise it keeps its starting value,
        // which is "" for a BtsAlarms made with just the station number.
        if (no_alarm) {
            notifyMsgs.add("АВАРИЙ НЕ ОБНАРУЖЕНО");
            mBtsAlarm.setComment("АВАРИЙ НЕ ОБНАРУЖЕНО");
        }
        return mBtsAlarm;
    }
}
