/*
 * Closes the current view through the call interface, passing one payload, taken from closeParam
 * or closeParams and wrapped in CloseInternalURLCallData.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

public class CloseInternalURLCall extends BaseChaynsCall {
    /**
     * Stays true when the JSON omits animate, because Gson builds the object through its default
     * constructor, so this initializer runs.
     */
    private boolean animate = true;
    private Object closeParam;
    private Object closeParams;

    @Override
    public void call(BaseCallsInterface bci) {
        // closeParam wins when both are sent. With only closeParams = {"a":1} the data is {"a":1},
        // and with neither the data is null.
        if (closeParam == null && closeParams == null) {
            bci.getCallInterface().closeCurrentView(new CloseInternalURLCallData(null), animate);
        } else if (closeParam != null) {
            bci.getCallInterface().closeCurrentView(new CloseInternalURLCallData(closeParam), animate);
        } else {
            bci.getCallInterface().closeCurrentView(new CloseInternalURLCallData(closeParams), animate);
        }
    }

    public static class CloseInternalURLCallData {
        private Object data;

        public CloseInternalURLCallData(Object data) {
            this.data = data;
        }

        public Object getData() {
            return data;
        }
    }
}
