/*
 * Asks the call interface to refresh the data named by dataType and reports the int value of the
 * DATA_TYPE it hands back to the callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class RefreshDataCall extends BaseChaynsCall {
    private String callback;
    /**
     * dataType is not checked against DATA_TYPE here, so a mask such as 3 (LOCATION_DATA 1 plus
     * USER_DATA 2) reaches refreshData unchanged.
     */
    @JSONRequired
    private Integer dataType;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().refreshData(dataType, type -> injectJavascript(bci, callback, type.getValue()));
    }

    /** Bits of the page's data type mask. */
    public enum DATA_TYPE {
        LOCATION_DATA(1), USER_DATA(2);

        private final int value;

        DATA_TYPE(int value) { this.value = value; }

        public int getValue() { return value; }
    }
}
