package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Call 158: a value the page's tapp kept in the app's cache (cacheType as in {@link SetAppCacheCall}). */
public class GetAppCacheCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private String key;
    private int cacheType;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().getAppCache(key, cacheType, value -> injectJavascript(bci, callback, value));
    }
}
