/*
 * Clamps the wait-cursor options to non-negative ranges and forwards them, together with the text
 * fields, to the call interface's showWaitCursor.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class ShowWaitcursorCall extends BaseChaynsCall {
    @JSONRequired
    private boolean enabled;
    private String text;
    private Integer progress;
    private String progressText;
    private long disappearTimeout = 200;
    private Long timeout;

    @Override
    public void call(BaseCallsInterface bci) {
        // progress is clamped to the range 0 to 100, so 150 becomes 100 and -5 becomes 0. A null
        // progress stays null and is passed on.
        if (progress != null) {
            if (progress > 100) {
                progress = 100;
            } else if (progress < 0) {
                progress = 0;
            }
        }

        // A negative value becomes 0. When the JSON omits it, the field keeps its default of 200.
        if (disappearTimeout < 0) {
            disappearTimeout = 0;
        }

        // Only a negative timeout is changed, to 0; a null timeout is forwarded as null.
        if (timeout != null) {
            if (timeout < 0) {
                timeout = 0L;
            }
        }

        bci.getCallInterface().showWaitCursor(enabled,
                timeout,
                text,
                progress,
                progressText,
                disappearTimeout);

    }
}
