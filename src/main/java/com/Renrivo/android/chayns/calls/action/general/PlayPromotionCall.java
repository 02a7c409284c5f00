/*
 * Plays the promotion with the given id through the call interface, passing the prepare, loop and
 * isVideo flags on, and sends the PlayPromotionRetValue it reports to the callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class PlayPromotionCall extends BaseChaynsCall {
    private String callback;
    @JSONRequired
    private String id;
    /**
     * These flags are primitive, so each is false when absent.
     */
    private boolean prepare;
    private boolean loop;
    private boolean isVideo;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().playPromotion(id, prepare, loop, isVideo, value -> injectJavascript(bci, callback, value));
    }

    /**
     * Carries one int status, set only in the constructor.
     */
    public static class PlayPromotionRetValue {
        private int status;

        public PlayPromotionRetValue(int status) {
            this.status = status;
        }
    }
}
