package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Offers the push notifications of a site (when they are off). */
public class ShowNotificationsDialogCall extends BaseChaynsCall {
    @JSONRequired
    private String siteId;
    private String locationId;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().showMyChaynsNotificationsDialog(siteId, locationId);
    }
}
