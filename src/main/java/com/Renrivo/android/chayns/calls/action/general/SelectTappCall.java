/*
 * Selects one tapp by the first selector present, checked in a fixed order, and passes params
 * along with it.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONOptionalRequired;
import com.Renrivo.android.chayns.api.models.Tapp;

/** Selects a tapp: the given tapp, or the one with the id, internal name, show name or bottom bar position; params go to its page. */
public class SelectTappCall extends BaseChaynsCall {
    @JSONOptionalRequired
    private Tapp tapp;
    @JSONOptionalRequired
    private Integer id;
    @JSONOptionalRequired
    private String name;
    @JSONOptionalRequired
    private String showName;
    @JSONOptionalRequired
    private Integer position;
    private String params;

    @Override
    public void call(BaseCallsInterface bci) {
        // The order of precedence is tapp, id, name, showName, then position; for example, a
        // request with both name and position selects by name. If none is set, nothing is selected
        // and params is dropped.
        if (tapp != null) {
            bci.getCallInterface().selectTapp(tapp, params);
        } else if (id != null) {
            bci.getCallInterface().selectTappById(id, params);
        } else if (name != null) {
            bci.getCallInterface().selectTappByName(name, params);
        } else if (showName != null) {
            bci.getCallInterface().selectTappByShowName(showName, params);
        } else if (position != null) {
            bci.getCallInterface().selectTappByPositition(position, params);
        }
    }
}
