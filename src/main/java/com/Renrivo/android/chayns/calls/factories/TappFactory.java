package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.SetActionCallbackCall;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.Map;

/** Calls a tapp's web view serves itself. */
public interface TappFactory {
    /** Keeps the page's callback for an action type (e.g. mail actions of the mail client). */
    void setActionCallback(Callback<Map<String, Object>> callback, SetActionCallbackCall.ActionTypes actionType);
}
