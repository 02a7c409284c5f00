package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

/** Lets the screen blink in a colour after a pattern of on/off durations (ms), count times; the end goes to the callback. */
public class ScreenBlinkerCall extends BaseChaynsCall {
    private boolean enabled = true;
    @JSONRequired
    private ArrayList<Integer> pattern;
    private int count = 1;
    @JSONRequired
    private String color;
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().startScreenBlinker(enabled, pattern, count, color, done -> injectJavascript(bci, callback, done));
    }
}
