/*
 * Holds the alarm flags, comment and message of one station, read and written through
 * package-private getters and setters. ClearAlarms and OML reset the whole state in one call for
 * the two summary cases, no alarms and station off, which Alarms detects from the SMS text.
 */
package com.bridelio.avr;

/**
 * Alarm state of one station. Each int is a flag: 1 means active, 0 means clear. Fields not passed
 * to a constructor start at 0, the comment at "" and the alarm message at null.
 */
public class BtsAlarms {

    private String NUM_BTS;
    private int MAINS;
    private int BAT_VOLTAGE;
    private int BAT_TEMP;
    /**
     * Alarms never sets this from an SMS; only a constructor, setBatFuse, ClearAlarms or OML
     * change it.
     */
    private int BAT_FUSE;
    private int RECTIFIER;
    private int BAT_DISCHARGE;
    private int COND1;
    private int COND2;
    private int DOOR_OPEN;
    private int SMOKE_FIRE;
    private int WATER;
    private int BTS_OFF;
    /**
     * Starts as "" rather than null, so getComment().equals(...) in Alarms works for an object
     * built with the short constructors.
     */
    private String COMMENT = "";
    private int VSWR;
    /**
     * Alarms stores either the SMS text or the literal string "null" here.
     */
    private String ALARM_MSG;


    /**
     * Arguments follow the field order, with the comment between bts_off and vswr and the alarm
     * message last. With this many ints a swapped argument still compiles, so callers must keep
     * the order in step.
     */
    BtsAlarms(String num_bts, int mains, int bat_voltage, int bat_temp, int bat_fuse, int rectifier, int bat_discharge, int cond1, int cond2, int dooropen, int smokefire, int water, int bts_off, String comment, int vswr, String alram_msg) {
        this.NUM_BTS = num_bts;
        this.MAINS = mains;
        this.BAT_VOLTAGE = bat_voltage;
        this.BAT_TEMP = bat_temp;
        this.BAT_FUSE = bat_fuse;
        this.RECTIFIER = rectifier;
        this.BAT_DISCHARGE = bat_discharge;
        this.COND1 = cond1;
        this.COND2 = cond2;
        this.DOOR_OPEN = dooropen;
        this.SMOKE_FIRE = smokefire;
        this.WATER = water;
        this.BTS_OFF = bts_off;
        this.COMMENT = comment;
        this.VSWR = vswr;
        this.ALARM_MSG = alram_msg;
    }


    BtsAlarms(String numBts) {
        this.NUM_BTS = numBts;
    }

    public BtsAlarms() {

    }


    String getNumBts() {
        return NUM_BTS;
    }

    int getMains() {
        return MAINS;
    }

    int getBatVoltage() {
        return BAT_VOLTAGE;
    }

    int getBatTemp() {
        return BAT_TEMP;
    }

    int getBatFuse() {
        return BAT_FUSE;
    }

    int getRectifier() {
        return RECTIFIER;
    }

    int getBatDischarge() {
        return BAT_DISCHARGE;
    }

    int getCond1() {
        return COND1;
    }

    int getCond2() {
        return COND2;
    }

    int getOpenDoor() {
        return DOOR_OPEN;
    }

    int getSmokeFire() {
        return SMOKE_FIRE;
    }

    int getWater() {
        return WATER;
    }

    int getBtsOff() {
        return BTS_OFF;
    }

    String getComment() {
        return COMMENT;
    }

    int getVswr() {
        return VSWR;
    }

    String getAlarmMsg() {
        return ALARM_MSG;
    }


    void setNumBts(String num_bts) {
        this.NUM_BTS = num_bts;
    }

    void setMains(int mains) {
        this.MAINS = mains;
    }

    void setBatVoltage(int bat_voltage) {
        this.BAT_VOLTAGE = bat_voltage;
    }

    void setBatTemp(int bat_temp) {
        this.BAT_TEMP = bat_temp;
    }

    void setBatFuse(int bat_fuse) {
        this.BAT_FUSE = bat_fuse;
    }

    void setRectifier(int rectifier) {
        this.RECTIFIER = rectifier;
    }

    void setBatDischarge(int bat_discharge) {
        this.BAT_DISCHARGE = bat_discharge;
    }

    void setCond1(int cond1) {
        this.COND1 = cond1;
    }

    void setCond2(int cond2) {
        this.COND2 = cond2;
    }

    void setOpenDoor(int door_open) {
        this.DOOR_OPEN = door_open;
    }

    void setSmokeFire(int smoke_fire) {
        this.SMOKE_FIRE = smoke_fire;
    }

    void setWater(int water) {
        this.WATER = water;
    }

    void setBts_Off(int bts_off) {
        this.BTS_OFF = bts_off;
    }

    void setComment(String comment) {
        this.COMMENT = comment;
    }

    void setVswr(int vswr) {
        this.VSWR = vswr;
    }

    void setAlarmMsg(String alarm_msg) {
        this.ALARM_MSG = alarm_msg;
    }


    /**
     * Zeroes every flag, including BTS_OFF and BAT_FUSE, and sets the alarm message to the string
     * "null", so any message stored before the call is lost.
     */
    void ClearAlarms() {
        MAINS = 0;
        BAT_VOLTAGE = 0;
        BAT_TEMP = 0;
        BAT_FUSE = 0;
        RECTIFIER = 0;
        BAT_DISCHARGE = 0;
        COND1 = 0;
        COND2 = 0;
        DOOR_OPEN = 0;
        SMOKE_FIRE = 0;
        WATER = 0;
        BTS_OFF = 0;
        COMMENT = "АВАРИИ ОТСУТСТВУЮТ";
        VSWR = 0;
        ALARM_MSG = "null";
    }


    /**
     * Zeroes every flag but BTS_OFF, which becomes 1, and sets the station-off comment; the alarm
     * message and station number are left as they are.
     */
    void OML() {

        MAINS = 0;
        BAT_VOLTAGE = 0;
        BAT_TEMP = 0;
        BAT_FUSE = 0;
        RECTIFIER = 0;
        BAT_DISCHARGE = 0;
        COND1 = 0;
        COND2 = 0;
        DOOR_OPEN = 0;
        SMOKE_FIRE = 0;
        WATER = 0;
        BTS_OFF = 1;
        COMMENT = "ОТКЛЮЧЕНИЕ ДАННОЙ BTS";
        VSWR = 0;
    }
}
