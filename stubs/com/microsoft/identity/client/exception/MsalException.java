// Stand-in for com.microsoft.identity.client.exception.MsalException of MSAL (Azure sign-in is not part
// of this build).
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {
    public MsalException(String message) {
        super(message);
    }
}
