// Stand-in for com.amazon.identity.auth.device.AuthError of the Login with Amazon SDK: Amazon sign-in is
// not part of this build; the error a failed call would report.
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }
}
