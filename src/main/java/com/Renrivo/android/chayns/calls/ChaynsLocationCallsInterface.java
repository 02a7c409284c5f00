package com.Renrivo.android.chayns.calls;

import com.Renrivo.android.chayns.calls.data.All;
import com.Renrivo.android.chayns.calls.data.ICallsWebview;

/** The calls interface of a site's web view; it registers itself on the web view as "ChaynsLocationCalls". */
public class ChaynsLocationCallsInterface extends GeneralCallsInterface {
    public static final String JS_INTERFACE_NAME = "ChaynsLocationCalls";

    public ChaynsLocationCallsInterface(All callInterface, ICallsWebview webView) {
        super(callInterface, webView, JS_INTERFACE_NAME);
    }
}
