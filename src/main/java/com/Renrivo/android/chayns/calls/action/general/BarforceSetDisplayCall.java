/*
 * Puts styled text on a customer display region in one of two ways. With an index, the text is
 * stored into that display storage slot; without one, it is applied directly. Either path reports
 * its result to the page's callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import android.graphics.Rect;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class BarforceSetDisplayCall extends BaseChaynsCall {
    private String callback;
    private Integer index;
    private String text;
    private String color;
    private boolean bold;
    private String textAlignment;
    private boolean rtl;
    @JSONRequired
    private Rect display;
    private Integer dpWidth;
    private int lineHeight;

    @Override
    public void call(BaseCallsInterface bci) {
        // index decides the path. For example, index 2 goes to setDisplayStorage, while a missing
        // index goes to applyDisplay, which takes lineHeight but not rtl.
        if (index != null) {
            // dpWidth is boxed so that null can mean unset. Here null becomes 0, while
            // applyDisplay receives the Integer unchanged, possibly null.
            bci.getCallInterface().setDisplayStorage(index, text, color, bold, textAlignment, rtl, display, dpWidth != null ? dpWidth : 0,
                    result -> injectJavascript(bci, callback, result));
        } else {
            bci.getCallInterface().applyDisplay(dpWidth, color, bold, textAlignment, display, text, lineHeight,
                    result -> injectJavascript(bci, callback, result));
        }
    }

    public static class Result {
        private boolean success;
        private String error;

        public Result(boolean success, String error) {
            this.success = success;
            this.error = error;
        }
    }
}
