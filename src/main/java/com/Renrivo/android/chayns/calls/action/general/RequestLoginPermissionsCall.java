package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

import java.util.ArrayList;

/** Call 167: asks the logged-in person (personId) for further login permissions; the page is told if they were granted. */
public class RequestLoginPermissionsCall extends BaseChaynsCall {
    private String callback;
    private String personId;
    private ArrayList<String> permissions;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().requestPermissions(personId, permissions, granted -> injectJavascript(bci, callback, granted));
    }
}
