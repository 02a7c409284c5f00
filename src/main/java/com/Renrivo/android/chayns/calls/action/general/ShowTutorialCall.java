package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONOptionalRequired;

/** The QR scanner's tutorial settings: how often (ms) the sliding scanner bounces, whether it shows the "no sites" view. */
public class ShowTutorialCall extends BaseChaynsCall {
    @JSONOptionalRequired
    private Long scannerBounceInterval;
    @JSONOptionalRequired
    private Boolean showNoSitesView;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().showTutorial(scannerBounceInterval, showNoSitesView);
    }
}
