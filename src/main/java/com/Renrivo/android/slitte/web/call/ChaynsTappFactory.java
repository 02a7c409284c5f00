package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.action.general.SetActionCallbackCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.TappFactory;
import com.Renrivo.android.slitte.web.ChaynsCallsImpl;
import com.Renrivo.android.slitte.web.IChaynsWebView;

import java.util.Map;

/** What a page asks of the tapp's web view itself: its action callbacks (e.g. mail actions) go to the web view. */
public class ChaynsTappFactory implements TappFactory {
    private final IChaynsWebView webView;

    public ChaynsTappFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void setActionCallback(Callback<Map<String, Object>> callback, SetActionCallbackCall.ActionTypes actionType) {
        if (webView instanceof ChaynsCallsImpl) {
            ((ChaynsCallsImpl) webView).getChaynsWebView().setActionCallback(callback, actionType);
        }
    }
}
