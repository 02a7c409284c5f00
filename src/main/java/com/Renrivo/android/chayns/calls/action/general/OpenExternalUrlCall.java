/*
 * Opens the required url through the host's openExternalUrl. inAppBrowser and checkForChaynsSite
 * default to false when unset, and no answer is sent back to the page.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class OpenExternalUrlCall extends BaseChaynsCall {
    @JSONRequired
    private String url;
    private boolean inAppBrowser;
    private boolean checkForChaynsSite;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().openExternalUrl(url, inAppBrowser, checkForChaynsSite);
    }
}
