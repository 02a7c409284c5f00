/*
 * Answers the page's callback with beacons from one of two sources, chosen by whether daysAgo is
 * set.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** The beacons the app has seen; with daysAgo, the sightings of those last days. */
public class GetBeaconsCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private Integer daysAgo;

    @Override
    public void call(BaseCallsInterface bci) {
        // With daysAgo set, for example to 3, getBeaconHistory answers asynchronously, and a value
        // of 0 also counts as set. Without daysAgo, getBeacons answers synchronously within this
        // call.
        if (daysAgo != null) {
            bci.getCallInterface().getBeaconHistory(daysAgo, beacons -> injectJavascript(bci, callback, beacons));
        } else {
            injectJavascript(bci, callback, bci.getCallInterface().getBeacons());
        }
    }
}
