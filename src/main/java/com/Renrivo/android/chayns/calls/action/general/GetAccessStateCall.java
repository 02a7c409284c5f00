package com.Renrivo.android.chayns.calls.action.general;

/** The state of a permission the app reports to a page. */
public class GetAccessStateCall {
    public enum PermissionStatus {
        GRANTED(0), NOT_GRANTED(1), SHOULD_NOT_REQUEST(2), CAN_NOT_REQUEST(3);

        private final int value;

        PermissionStatus(int value) { this.value = value; }

        public int getValue() { return value; }
    }
}
