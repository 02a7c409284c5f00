package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Opens a mail (folder, mail id, type) of a site in the smart client tapp. */
public class SelectSmartClientCall extends BaseChaynsCall {
    @JSONRequired
    private String siteId;
    private String folderId;
    private String mailId;
    private String type;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().selectSmartClient(siteId, folderId, mailId, type);
    }
}
