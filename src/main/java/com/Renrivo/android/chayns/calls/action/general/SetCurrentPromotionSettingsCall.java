/*
 * Passes the background colour, an animation chosen by index, the list of promotions and
 * forceDownload to the call interface, and sends the PromotionRetValue it reports to the callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

public class SetCurrentPromotionSettingsCall extends BaseChaynsCall {
    private String callback;
    private String backgroundColor;
    private int animation;
    @JSONRequired
    private ArrayList<PromotionItem> promotions;
    private boolean forceDownload;

    @Override
    public void call(BaseCallsInterface bci) {
        // animation is an index into PromotionAnimation, and any value outside 0..2 becomes NONE;
        // for example, 1 gives FADE and 5 gives NONE.
        PromotionAnimation anim = animation >= 0 && animation < PromotionAnimation.values().length
                ? PromotionAnimation.values()[animation] : PromotionAnimation.NONE;
        bci.getCallInterface().setCurrentPromotionSettings(backgroundColor, anim, promotions, forceDownload,
                value -> injectJavascript(bci, callback, value));
    }

    /**
     * The constant order defines the index mapping used in call.
     */
    public enum PromotionAnimation {
        NONE, FADE, SLIDE
    }

    /**
     * One promotion with an id, a url, a video flag and a long duration; this class gives it no
     * constructor or accessors.
     */
    public static class PromotionItem {
        private String id;
        private String url;
        private boolean isVideo;
        private long duration;
    }

    /**
     * Carries one int status, set only in the constructor.
     */
    public static class PromotionRetValue {
        private int status;

        public PromotionRetValue(int status) {
            this.status = status;
        }
    }
}
