/*
 * An Exception that carries a ProgressErrorType, which ends up in the progress of a failed
 * command. The cause-only constructor copies the cause's message, or uses null when there is no
 * cause.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception;

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType;

public class DeviceException extends Exception {
    private final ProgressErrorType exceptionType;

    public DeviceException(ProgressErrorType exceptionType, String message) {
        super(message);
        this.exceptionType = exceptionType;
    }

    public DeviceException(ProgressErrorType exceptionType, String message, Throwable cause) {
        super(message, cause);
        this.exceptionType = exceptionType;
    }

    public DeviceException(ProgressErrorType exceptionType, Throwable cause) {
        super(cause != null ? cause.getMessage() : null, cause);
        this.exceptionType = exceptionType;
    }

    public ProgressErrorType getExceptionType() {
        return exceptionType;
    }
}
