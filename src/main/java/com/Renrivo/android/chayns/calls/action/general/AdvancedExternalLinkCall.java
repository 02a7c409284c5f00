/*
 * Opens an external link through the call interface, forwarding every parsed field unchanged, and
 * does nothing when siteId is absent.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class AdvancedExternalLinkCall extends BaseChaynsCall {
    @JSONRequired
    private String siteId;
    private String color;
    private int colorMode;
    private String tappIdUrl;
    private String title;
    private boolean noPushCheck;
    /**
     * Boxed so an omitted login stays null and can be told apart from false, while colorMode and
     * noPushCheck fall back to 0 and false.
     */
    private Boolean login = null;
    private String param;
    private String customDomain;

    @Override
    public void call(BaseCallsInterface bci) {
        if (siteId != null) {
            bci.getCallInterface().openExternalUrl(siteId, color, colorMode, tappIdUrl, title, noPushCheck, login, param, customDomain);
        }
    }
}
