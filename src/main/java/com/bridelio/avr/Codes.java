package com.bridelio.avr;

/**
 * An SMS code that SmsProcessing does not know, with the text that carried it. Stored through
 * FirebaseDatabase, which needs the no-argument constructor and reads the getters.
 */
public class Codes {
    private String code;
    private String sms;

    public Codes() {
    }

    Codes(String code, String sms) {
        this.code = code;
        this.sms = sms;
    }

    public String getCode() {
        return code;
    }

    public String getSms() {
        return sms;
    }
}
