/*
 * Abstracts the WebView operations the calls code needs: loading URLs, posting Runnables, adding
 * or removing JavaScript interfaces, and evaluating script with a result callback.
 */
package com.Renrivo.android.chayns.calls.data;

import android.webkit.ValueCallback;

public interface ICallsWebview {
    void loadUrl(String url);

    boolean post(Runnable r);

    void addJavascriptInterface(Object object, String name);

    void removeJavascriptInterface(String interfaceName);

    void evaluateJavascript(
            String script, ValueCallback<String> resultCallback
    );
}
