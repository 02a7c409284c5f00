/*
 * Sets the bottom bar's tapps with the selected id and an icon style resolved from an int.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

public class SetBottomTappsCall extends BaseChaynsCall {
    @JSONRequired
    private ArrayList<Tapp> tapps;
    /**
     * selectedId and iconStyle are 0 when absent, which resolves to REGULAR.
     */
    private int selectedId;
    private int iconStyle;

    @Override
    public void call(BaseCallsInterface bci) {
        // Unknown values fall back to REGULAR; for example, 2 becomes LIGHT and 7 stays REGULAR.
        // The loop visits every constant, so if two shared a value the last one would win.
        IconStyle style = IconStyle.REGULAR;
        for (IconStyle s : IconStyle.values()) {
            if (s.getValue() == iconStyle) style = s;
        }
        bci.getCallInterface().setBottomTapps(tapps, selectedId, style);
    }

    public enum IconStyle {
        REGULAR(0), SOLID(1), LIGHT(2);

        private final int value;

        IconStyle(int value) { this.value = value; }

        public int getValue() { return value; }
    }
}
