/*
 * Base for calls parsed from web view JSON. Subclasses implement call against the request handler
 * and send results back to a named JavaScript function, echoing addJSONParam alongside the value.
 */
package com.Renrivo.android.chayns.calls.action.base;

import android.os.Handler;
import android.os.Looper;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;

public abstract class BaseChaynsCall {
	public Object addJSONParam;

	public abstract void call(BaseCallsInterface _requestHandler);

	protected void injectJavascript(final BaseCallsInterface _requestHandler, final String _value) {
		_requestHandler.getWebView().post(new Runnable() {
			@Override
			public void run() {
				_requestHandler.getWebView().loadUrl(_value);
			}
		});
	}

	/**
	 * Does nothing when _callback is null. The script checks that the function exists before
	 * calling it. With callback window.cb, addJSONParam null and retVal 3, it runs
	 * window.cb({"retVal":3}), since Gson leaves out null fields by default.
	 */
	protected void injectJavascript(final BaseCallsInterface _requestHandler, final String _callback, Object retVal) {
		if (_callback != null) {
			final ChaynsCallReturn jsonObject = new ChaynsCallReturn(addJSONParam, retVal);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
				    if (_requestHandler.getWebView() != null)
					    _requestHandler.getWebView().evaluateJavascript("if (" + _callback + " != undefined) { " + _callback + "("
						    + _requestHandler.getJSONString(jsonObject) + "); } else { console.log('Missing _callback'); }", null);
				}
			});
		}
	}

	public static class ChaynsCallReturn {
		private Object addJSONParam;
		private Object retVal;

		public ChaynsCallReturn(Object addJSONParam, Object retVal) {
			this.addJSONParam = addJSONParam;
			this.retVal = retVal;
		}
	}
}
