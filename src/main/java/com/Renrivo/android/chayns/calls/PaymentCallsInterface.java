package com.Renrivo.android.chayns.calls;

import com.Renrivo.android.chayns.calls.action.base.ChaynsAction;
import com.Renrivo.android.chayns.calls.data.All;
import com.Renrivo.android.chayns.calls.data.ICallsWebview;

/**
 * The payment calls interface of a site's web view ("PaymentCalls"). The app serves no payment call yet: a page can
 * register its error listener here, and every other action is reported to it as unknown.
 */
public class PaymentCallsInterface extends GeneralCallsInterface {
    public static final String JS_INTERFACE_NAME = "PaymentCalls";

    public PaymentCallsInterface(All callInterface, ICallsWebview webView) {
        super(callInterface, webView, JS_INTERFACE_NAME);
    }

    @Override
    protected boolean serves(ChaynsAction action) {
        return action == ChaynsAction.REGISTER_ERROR_LISTENER;
    }
}
