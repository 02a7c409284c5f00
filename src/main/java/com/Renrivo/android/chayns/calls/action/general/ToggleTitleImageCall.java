/*
 * Shows or hides the title image as the page's required flag says. The call interface is told
 * once, and nothing is answered to the page.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class ToggleTitleImageCall extends BaseChaynsCall {
    @JSONRequired
    private boolean show;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().toggleTitleImage(show);
    }
}
