/*
 * Maps an int from the page to a PERMISSIONS constant by ordinal and asks the call interface for
 * that permission, sending the granted answer to the callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class RequestPermissionCall extends BaseChaynsCall {
    private String callback;
    @JSONRequired
    private Integer permission;

    @Override
    public void call(BaseCallsInterface bci) {
        // There are twelve constants, so 5 maps to SENSORS, while 12 or -1 returns without asking
        // and without calling back.
        if (permission < 0 || permission >= PERMISSIONS.values().length) return;
        bci.getCallInterface().requestPermission(PERMISSIONS.values()[permission], granted -> injectJavascript(bci, callback, granted));
    }

    /** In the order of the app's permission groups: value is the index of the group. */
    public enum PERMISSIONS {
        /**
         * The order of the constants is the mapping itself: reordering them or inserting one
         * changes what every index means.
         */
        CALENDAR, CAMERA, CONTACTS, LOCATION, PHONE, SENSORS, SMS, STORAGE, MICROPHONE, PHOTO, ZIMO_BLE, CAMERA_SCANNER;

        public int getValue() { return ordinal(); }
    }
}
