/*
 * Passes every view option straight to openCommunicationActivity, and only viewId is required.
 * onViewChange and onBackClick go to the host as plain strings for it to use. callback, by
 * contrast, is wrapped here in a lambda that injects the result.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Intercom;

/** Opens a communication (intercom thread) view; its close result goes to the callback. */
public class OpenCommunicationViewCall extends BaseChaynsCall {
    @JSONRequired
    private String viewId;
    private String url;
    private boolean replace;
    private Intercom.IntercomHeader header;
    private boolean shadowVisibleOnScroll;
    private String onViewChange;
    private String onBackClick;
    private Object customContent;
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        // Argument order matters here: the result lambda comes eighth, before customContent, which
        // is passed as a plain Object with no checks.
        bci.getCallInterface().openCommunicationActivity(viewId, url, replace, header, shadowVisibleOnScroll, onViewChange,
                onBackClick, result -> injectJavascript(bci, callback, result), customContent);
    }
}
