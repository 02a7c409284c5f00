/*
 * Forwards a page's request for orientation updates to the call interface and sends each
 * OrientationInfo it reports to the page's callback. The lambda captures callback, so every report
 * of this registration goes to the same callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class OrientationListenerCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * Defaults to 1000 when the request gives no interval; it is passed on as is, with no range
     * check here.
     */
    private int interval = 1000;
    private boolean ongoing;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().orientationListener(interval, ongoing, info -> injectJavascript(bci, callback, info));
    }

    /**
     * One orientation reading as three floats, set once in the constructor and with no accessors.
     */
    public static class OrientationInfo {
        private float azimuth;
        private float pitch;
        private float roll;

        public OrientationInfo(float azimuth, float pitch, float roll) {
            this.azimuth = azimuth;
            this.pitch = pitch;
            this.roll = roll;
        }
    }
}
