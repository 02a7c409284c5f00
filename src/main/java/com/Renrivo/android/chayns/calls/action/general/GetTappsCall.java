/*
 * Requests the list of tapps from the host through getTappList and injects the whole list under
 * the callback name once the lambda receives it. Each Tapp carries a numeric id, a display name,
 * an internal name, a url and an exclusive-view flag.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

public class GetTappsCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface bci) {
        // The lambda's parameter is typed explicitly as ArrayList<Tapp>, which ties getTappList's
        // callback to the nested Tapp type below.
        bci.getCallInterface().getTappList((ArrayList<Tapp> tapps) -> injectJavascript(bci, callback, tapps));
    }

    public static class Tapp {
        private int id;
        private String showName;
        private String internalName;
        private String url;
        private boolean isExclusiveView;

        public Tapp(int id, String showName, String internalName, String url, boolean isExclusiveView) {
            this.id = id;
            this.showName = showName;
            this.internalName = internalName;
            this.url = url;
            this.isExclusiveView = isExclusiveView;
        }
    }
}
