/*
 * Asks the host whether a permission is granted, choosing the permission from the number the page
 * sends. The answer comes through a lambda and is injected under the callback name. It carries two
 * flags: whether Android grants the permission and whether the app's own setting is on.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class IsPermissionGrantedCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private Integer permission;

    @Override
    public void call(BaseCallsInterface bci) {
        // The number is used as an index into PERMISSIONS.values(): 0 gives LOCATION and 1 gives
        // BLUETOOTH. Any other number, such as 2 or -1, gives null, and isPermissionGranted then
        // receives that null.
        PERMISSIONS p = permission >= 0 && permission < PERMISSIONS.values().length ? PERMISSIONS.values()[permission] : null;
        bci.getCallInterface().isPermissionGranted(p, response -> injectJavascript(bci, callback, response));
    }

    /**
     * The lookup goes by position, not by getValue, so a new constant must keep its value equal to
     * its position.
     */
    public enum PERMISSIONS {
        LOCATION(0), BLUETOOTH(1);

        private final int value;

        PERMISSIONS(int value) { this.value = value; }

        public int getValue() { return value; }
    }

    public static class IsPermissionGrantedCallResponse {
        private boolean isAndroidPermissionGranted;
        private boolean isChaynsPermissionSet;

        public IsPermissionGrantedCallResponse(boolean isAndroidPermissionGranted, boolean isChaynsPermissionSet) {
            this.isAndroidPermissionGranted = isAndroidPermissionGranted;
            this.isChaynsPermissionSet = isChaynsPermissionSet;
        }
    }
}
