package com.Renrivo.android.slitte.events;

import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall;

/** Posted when a login ended, with its state. */
public class OnLoggedInEvent {
    private final TobitLoginCall.STATES loginState;

    public OnLoggedInEvent(TobitLoginCall.STATES loginState) {
        this.loginState = loginState;
    }

    public TobitLoginCall.STATES getLoginState() {
        return loginState;
    }
}
