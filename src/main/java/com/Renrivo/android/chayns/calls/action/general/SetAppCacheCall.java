package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

/** Call 157: keeps a value in the app's cache for the page's tapp (cacheType 0 public, 1 protected for chaynsIds, 2 private). */
public class SetAppCacheCall extends BaseChaynsCall {
    @JSONRequired
    private String key;
    private Object value;
    private int cacheType;
    private ArrayList<Integer> chaynsIds;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().setAppCache(key, value, cacheType, chaynsIds);
    }
}
