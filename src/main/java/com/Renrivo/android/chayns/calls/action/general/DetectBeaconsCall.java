/*
 * Starts or cancels a beacon search through detectBeacons. It can be filled field by field or
 * built with the four-argument constructor, whose values the getters read back. cancel decides
 * whether ids and timeout are sent at all.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class DetectBeaconsCall extends BaseChaynsCall {
    private String[] beaconIds;
    private int timeout;
    private boolean abortOnFirstFound;
    private String dataUrl;
    private String protocol;
    private boolean cancel;
    private String notificationTitle;
    private String notificationText;

    public DetectBeaconsCall() {
    }

    /** A search as the factory gets it from the page's call: a time of 0 cancels the search. */
    public DetectBeaconsCall(String[] beaconIds, int timeout, String notificationTitle, String notificationText) {
        this.beaconIds = beaconIds;
        this.timeout = timeout;
        // cancel is derived only once, here. On this path abortOnFirstFound, dataUrl and protocol
        // keep their defaults of false and null.
        this.cancel = timeout == 0;
        this.notificationTitle = notificationTitle;
        this.notificationText = notificationText;
    }

    @Override
    public void call(BaseCallsInterface bci) {
        // When cancel is set, ids are sent as null and timeout as 0 whatever is stored. For
        // example, cancel true with timeout 30 still sends 0.
        bci.getCallInterface().detectBeacons(cancel ? null : beaconIds, cancel ? 0 : timeout, abortOnFirstFound, dataUrl, protocol,
                notificationTitle, notificationText);
    }

    public String[] getBeaconIds() { return beaconIds; }

    public int getTimeout() { return timeout; }

    public boolean isCancel() { return cancel; }

    public String getNotificationTitle() { return notificationTitle; }

    public String getNotificationText() { return notificationText; }
}
