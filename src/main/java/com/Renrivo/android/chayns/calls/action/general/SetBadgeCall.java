package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/** Call 155: sets the unread counter on the app's icon; a count of 0 (or none) clears it. */
public class SetBadgeCall extends BaseChaynsCall {
    private int count;

    @Override
    public void call(BaseCallsInterface bci) {
        if (count > 0) {
            bci.getCallInterface().setBadge(count);
        } else {
            bci.getCallInterface().clearBadge();
        }
    }
}
