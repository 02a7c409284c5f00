package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Call 166: the login page hands its sign-in to the app: with an accessToken the app opens its session with that
 * token, without one the login finished for the site (id) and the token in use stays. Served on the login screen.
 */
public class OpenTobitSessionCall extends BaseChaynsCall {
    private String id;
    private String accessToken;
    private String locationId;

    @Override
    public void call(BaseCallsInterface bci) {
        if (accessToken != null) {
            bci.getCallInterface().openTobitSession(id, accessToken, locationId);
        } else {
            bci.getCallInterface().openTobitSession(id);
        }
    }
}
