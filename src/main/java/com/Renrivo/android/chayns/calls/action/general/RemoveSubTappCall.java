/*
 * Removes the sub tapp whose id the request gives.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class RemoveSubTappCall extends BaseChaynsCall {
    /**
     * tappID is a primitive int, so an absent value reads as 0 and is passed on as that id.
     */
    @JSONRequired
    private int tappID;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().removeSubTapp(tappID);
    }
}
