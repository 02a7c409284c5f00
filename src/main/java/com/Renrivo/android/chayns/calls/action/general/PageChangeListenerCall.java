/*
 * Turns the page change listener on or off through the call interface, passing three optional
 * integer lists along, and forwards each PageChangeListenerResponse to the callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

public class PageChangeListenerCall extends BaseChaynsCall {
    private String callback;
    @JSONRequired
    private Boolean enabled;
    /**
     * The three lists are optional and handed over as they are, null included.
     */
    private ArrayList<Integer> mapMarkers;
    private ArrayList<Integer> calendarBadges;
    private ArrayList<Integer> tabBarBadges;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().pageChangeListener(enabled, mapMarkers, calendarBadges, tabBarBadges,
                response -> injectJavascript(bci, callback, response));
    }

    /**
     * Reports the current page and the previous one as ints, both set only in the constructor.
     */
    public static class PageChangeListenerResponse {
        private int page;
        private int previousPage;

        public PageChangeListenerResponse(int page, int previousPage) {
            this.page = page;
            this.previousPage = previousPage;
        }
    }
}
