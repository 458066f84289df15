/*
 * Holds one SMS as its sender address and message text; SmsAdapter reads both for display and
 * passes the text on when a card is tapped.
 */
package com.bridelio.avr;

public class SmsModel {
    private String mComtact;
    private String mBody;

    SmsModel(String contact, String body) {
        this.mComtact = contact;
        this.mBody = body;
    }

    void setContact(String contact) {
        mComtact = contact;
    }

    void setBody(String body) {
        mBody = body;

    }

    String getContact() {
        return mComtact;
    }

    String getBody() {
        return mBody;
    }
}
