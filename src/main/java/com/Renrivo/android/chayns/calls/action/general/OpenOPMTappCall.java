package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

import java.util.ArrayList;

/** Call 172: opens the OPM tapp. */
public class OpenOPMTappCall extends BaseChaynsCall {
    /**
     * tappIds is neither required nor checked, so openOPMTapp may receive null or an empty list;
     * the ids are kept as strings.
     */
    private ArrayList<String> tappIds;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().openOPMTapp(tappIds);
    }
}
