/*
 * Forwards a shortcut request to the call interface obtained from the BaseCallsInterface, choosing
 * between two interface methods based on which optional fields are set.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.All;

public class CreateShortCutCall extends BaseChaynsCall {
    @JSONRequired
    private String name;
    private String url;
    private String siteId;
    private Integer tappId;
    private String targetUri;
    private String base64Image;

    @Override
    public void call(BaseCallsInterface bci) {
        All callInterface = bci.getCallInterface();
        // The name/url form is used only when siteId, tappId, targetUri and base64Image are all
        // null. If any one of them is set, createShortcut is called and url is not passed on.
        if (siteId == null && tappId == null && targetUri == null && base64Image == null) {
            callInterface.createTappShortcut(name, url);
        } else {
            callInterface.createShortcut(siteId, tappId, targetUri, name, base64Image);
        }
    }
}
