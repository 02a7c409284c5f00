/*
 * Routes JSON calls from the web view to native code. It holds the call interface that does the
 * work, the web view that receives script, and the current Gson instance, which both parses calls
 * and serializes results. Subclasses implement call. executeCall parses the string into a concrete
 * call type and runs it against this object. Unknown calls and failures go to the optional error
 * listener, and whether that listener is set also decides how Gson parses.
 */
package com.Renrivo.android.chayns.calls;

import com.Renrivo.android.chayns.calls.action.base.ActionBaseCall;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.RegisterErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.base.RootChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.CallAnnotationDeserializer;
import com.Renrivo.android.chayns.calls.action.base.validation.ChaynsCallException;
import com.Renrivo.android.chayns.calls.data.All;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.ICallsWebview;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public abstract class BaseCallsInterface {
	private All			callInterface;
	private ICallsWebview	webView;
	private Gson            gson;

	private Callback<RegisterErrorListenerCall.RegisterErrorListenerCallResponse> errorListener;

	public BaseCallsInterface(All _callInterface, ICallsWebview _webView) {
		this.callInterface = _callInterface;
		this.webView = _webView;

		gson = new Gson();
	}

	public abstract void call(String _jsonString);

	public All getCallInterface() {
		return callInterface;
	}

	public ICallsWebview getWebView() {
		return webView;
	}

	public String getJSONString(Object _object) {
		return gson.toJson(_object);
	}

	public Callback<RegisterErrorListenerCall.RegisterErrorListenerCallResponse> getErrorListener() {
		return errorListener;
	}

	public void setErrorListener(Callback<RegisterErrorListenerCall.RegisterErrorListenerCallResponse> _errorListener) {
		errorListener = _errorListener;
		if (errorListener != null) {
			// With a listener, RootChaynsCall is parsed through CallAnnotationDeserializer;
			// without one, plain Gson is used. getJSONString shares whichever instance is current.
			gson = new GsonBuilder().registerTypeAdapter(RootChaynsCall.class, new CallAnnotationDeserializer<>()).create();
		} else {
			gson = new Gson();
		}
	}

	protected ActionBaseCall getBaseCall(String _jsonString) {
		return gson.fromJson(_jsonString, ActionBaseCall.class);
	}

	protected <T extends BaseChaynsCall> void executeCall(ActionBaseCall baseCall, String _jsonString, Type _type) {
		try {
			// The catch below also receives a ClassCastException when the parsed object is not a
			// RootChaynsCall, and anything thrown by call.call.
			BaseChaynsCall call = (BaseChaynsCall) ((RootChaynsCall) gson.fromJson(_jsonString, _type)).getValue();
			if (call != null) {
				call.call(this);
			} else if (getErrorListener() != null) {
				// A null value means the JSON named no known call. The action ordinal is reported,
				// or -1 when baseCall is null. For an action at ordinal 5, both the response and
				// its formatted message carry 5.
				getErrorListener().callback(new RegisterErrorListenerCall.RegisterErrorListenerCallResponse(
						_jsonString,
						baseCall != null ? baseCall.getAction().ordinal() : -1,
						RegisterErrorListenerCall.ErrorCodes.UNKOWN_CALL,
						String.format(RegisterErrorListenerCall.MESSAGE_UNKOWN_CALL, baseCall != null ? baseCall.getAction().ordinal() : -1)
				));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (getErrorListener() != null) {
				// A ChaynsCallException supplies its own code and message, and any other exception
				// becomes UNKNOWN_ERROR. With no listener, only the printed stack trace remains.
				if (e instanceof ChaynsCallException) {
					getErrorListener().callback(new RegisterErrorListenerCall.RegisterErrorListenerCallResponse(
							_jsonString,
							baseCall != null ? baseCall.getAction().ordinal() : -1,
							((ChaynsCallException)e).getErrorCode(),
							((ChaynsCallException)e).getMessage()
					));
				} else {
					getErrorListener().callback(new RegisterErrorListenerCall.RegisterErrorListenerCallResponse(
							_jsonString,
							baseCall != null ? baseCall.getAction().ordinal() : -1,
							RegisterErrorListenerCall.ErrorCodes.UNKNOWN_ERROR,
							e.getMessage()
					));
				}
			}
		}
	}

	protected void injectJavascript(final String _value) {
		// Without a web view the script is dropped; otherwise loadUrl runs through the web view's
		// post.
		if (webView != null) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					getWebView().loadUrl(_value);
				}
			});
		}
	}
}
