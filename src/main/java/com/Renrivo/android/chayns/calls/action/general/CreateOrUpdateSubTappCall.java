/*
 * Hands the page's required Tapp description to createOrUpdateSubTapp, which creates or updates a
 * sub-tapp. The page gets no callback afterwards.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Tapp;

public class CreateOrUpdateSubTappCall extends BaseChaynsCall {
    @JSONRequired
    private Tapp tapp;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().createOrUpdateSubTapp(tapp);
    }
}
