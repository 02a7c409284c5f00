/*
 * Holds the booking check answer that Gson fills from the JSON fields success and message, and
 * renders it as a log line that leaves out a null message.
 */
package com.renrivo.labs.deviceControlLibrary.Authentication;

import com.google.gson.annotations.SerializedName;

/** The answer of the booking validation endpoint. */
public class CheckUserBookingResult {
    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getLogString() {
        return "success: " + success + (message != null ? ", message: " + message : "");
    }
}
