/*
 * Shows or updates the floating action button, or hides it when the required enabled flag is
 * false. When hiding, every other field is ignored. Otherwise text, styling, progress, position,
 * animation timeout and badge go to the call interface. Each press injects the page's callback
 * with a null value.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class UpdateFloatingActionButtonCall extends BaseChaynsCall {
    private String callback;
    @JSONRequired
    private boolean enabled;
    private String text;
    private int textSize;
    private String icon;
    private String color;
    private String colorText;
    private Progress progress;
    private int position;
    private int animationTimeout;
    private String badge;

    @Override
    public void call(BaseCallsInterface bci) {
        if (!enabled) {
            bci.getCallInterface().hideFABButton();
            return;
        }
        // An index outside 0 to 2 falls back to RIGHT. For example, position 1 gives CENTER, while
        // 7 or -1 gives RIGHT.
        FAB_POSITION fabPosition = position >= 0 && position < FAB_POSITION.values().length ? FAB_POSITION.values()[position] : FAB_POSITION.RIGHT;
        bci.getCallInterface().showFABButton(text, textSize, icon, color, colorText, progress, fabPosition, animationTimeout,
                value -> injectJavascript(bci, callback, null), badge);
    }

    /**
     * The ordinal of each value is the position number a page sends, so the order here must not
     * change.
     */
    public enum FAB_POSITION {
        RIGHT, CENTER, LEFT
    }

    public static class Progress {
        private boolean enabled;
        private Integer value;
        private String color;
    }
}
