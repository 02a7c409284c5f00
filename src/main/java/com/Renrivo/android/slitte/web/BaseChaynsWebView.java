package com.Renrivo.android.slitte.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.Renrivo.android.chayns.calls.action.general.SetActionCallbackCall;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.Map;

/** The app's web views: a WebView that pages' action callbacks (e.g. mail actions) can be handed to. */
public class BaseChaynsWebView extends WebView {
    public BaseChaynsWebView(Context context) {
        super(context);
    }

    public BaseChaynsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseChaynsWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Keeps the page's callback for an action type; a web view without such actions ignores it. */
    public void setActionCallback(Callback<Map<String, Object>> callback, SetActionCallbackCall.ActionTypes actionType) {
    }
}
