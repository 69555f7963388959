/*
 * Records one send as four strings. In the tests the recipients field is a Gson JSON list of
 * contacts.
 */
package com.talrerio.bd;

public class SmsLog {
    private String recipients;
    private String message;
    private String status;
    /**
     * In the tests this is epoch milliseconds as decimal text, which the log list formats for
     * display.
     */
    private String timestramp;

    public SmsLog(String recipients, String message, String status, String timestramp) {
        this.recipients = recipients;
        this.message = message;
        this.status = status;
        this.timestramp = timestramp;
    }

    public String getRecipients() {
        return recipients;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getTimestramp() {
        return timestramp;
    }
}
