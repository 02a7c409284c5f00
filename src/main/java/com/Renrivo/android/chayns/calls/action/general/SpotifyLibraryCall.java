package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONOptionalRequired;

import java.util.ArrayList;

/** Adds and removes library items; the callback gets the library. */
public class SpotifyLibraryCall extends BaseChaynsCall {
    @JSONOptionalRequired
    private ArrayList<String> add;
    @JSONOptionalRequired
    private ArrayList<String> remove;
    @JSONOptionalRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        if (add != null) {
            bci.getCallInterface().addItemsToLibrary(add);
        }
        if (remove != null) {
            bci.getCallInterface().removeItemsFromLibrary(remove);
        }
        if (callback != null) {
            bci.getCallInterface().getLibrary(library -> injectJavascript(bci, callback, library));
        }
    }
}
