/*
 * Asks the call interface to refresh the one tapp named by the required id. The page gets no
 * answer.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Call 159: reloads a tapp's data from the server. */
public class UpdateTappCall extends BaseChaynsCall {
    @JSONRequired
    private int tappId;

    @Override
    public void call(BaseCallsInterface bci) {
        // No callback is taken, so the page cannot learn when the refresh has finished.
        bci.getCallInterface().updateTapp(tappId);
    }
}
