package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class ShowInternalURL extends BaseChaynsCall {
    private String callback;
    @JSONRequired
    private String url;
    private String title;
    private boolean exclusiveView;
    private int type;
    private int animation;
    private boolean openInApp;
    private boolean chayns;
    private boolean sendAuth;

    @Override
    public void call(BaseCallsInterface bci) {
        TYPE t = type >= 0 && type < TYPE.values().length ? TYPE.values()[type] : TYPE.WEB;
        ANIMATION a = animation >= 0 && animation < ANIMATION.values().length ? ANIMATION.values()[animation] : ANIMATION.NONE;
        bci.getCallInterface().openInternalURL(url, title, exclusiveView, t, a, result -> injectJavascript(bci, callback, result),
                openInApp, chayns, sendAuth);
    }

    public enum TYPE {
        WEB, CHAYNS
    }

    public enum ANIMATION {
        NONE, BOTTOM
    }
}
