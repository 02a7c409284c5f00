/*
 * Tells the call interface to close the current view. It reads no parameters and sends no answer
 * to the page.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

public class CloseCurrentViewCall extends BaseChaynsCall {
    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().closeCurrentView();
    }
}
