package com.Renrivo.android.chayns.calls;

import android.webkit.JavascriptInterface;

import com.Renrivo.android.chayns.calls.action.base.ActionBaseCall;
import com.Renrivo.android.chayns.calls.action.base.ChaynsAction;
import com.Renrivo.android.chayns.calls.action.base.RegisterErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.base.RootChaynsCall;
import com.Renrivo.android.chayns.calls.data.All;
import com.Renrivo.android.chayns.calls.data.ICallsWebview;
import com.google.gson.reflect.TypeToken;

/**
 * The JavaScript interface through which a page calls native code: <code>GeneralCalls.call(json)</code> with
 * <code>{action: N, value: {...}}</code>. The call reaches the factory method of its action; a number the app does
 * not serve, or JSON it cannot read, goes to the page's error listener.
 */
public class GeneralCallsInterface extends BaseCallsInterface {
    public static final String JS_INTERFACE_NAME = "GeneralCalls";

    public GeneralCallsInterface(All callInterface, ICallsWebview webView) {
        this(callInterface, webView, JS_INTERFACE_NAME);
    }

    protected GeneralCallsInterface(All callInterface, ICallsWebview webView, String jsInterfaceName) {
        super(callInterface, webView);
        if (webView != null) {
            webView.addJavascriptInterface(this, jsInterfaceName);
        }
    }

    /** Whether this interface serves the action. */
    protected boolean serves(ChaynsAction action) {
        return action.getCallClass() != null;
    }

    @JavascriptInterface
    @Override
    public void call(String _jsonString) {
        ActionBaseCall baseCall;
        try {
            baseCall = getBaseCall(_jsonString);
        } catch (RuntimeException e) {
            reportError(_jsonString, -1, RegisterErrorListenerCall.ErrorCodes.UNKNOWN_ERROR, e.getMessage());
            return;
        }
        ChaynsAction action = baseCall != null ? baseCall.getAction() : null;
        if (action == null || !serves(action)) {
            int number = baseCall != null ? baseCall.getActionNumber() : -1;
            reportError(_jsonString, number, RegisterErrorListenerCall.ErrorCodes.UNKOWN_CALL,
                    String.format(RegisterErrorListenerCall.MESSAGE_UNKOWN_CALL, number));
            return;
        }
        executeCall(baseCall, _jsonString, TypeToken.getParameterized(RootChaynsCall.class, action.getCallClass()).getType());
    }

    private void reportError(String json, int action, int code, String message) {
        if (getErrorListener() != null) {
            getErrorListener().callback(new RegisterErrorListenerCall.RegisterErrorListenerCallResponse(json, action, code, message));
        }
    }
}
