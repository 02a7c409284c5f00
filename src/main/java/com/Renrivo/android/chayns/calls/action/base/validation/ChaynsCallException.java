package com.Renrivo.android.chayns.calls.action.base.validation;

/** A page's call that cannot run, with the error code reported to the page's error listener. */
public class ChaynsCallException extends RuntimeException {
    private final int errorCode;

    public ChaynsCallException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
