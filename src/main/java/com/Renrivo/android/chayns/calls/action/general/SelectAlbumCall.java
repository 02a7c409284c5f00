/*
 * Picks an album by id when one is given and otherwise by name.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONOptionalRequired;

/** Selects an album by its id or name. */
public class SelectAlbumCall extends BaseChaynsCall {
    @JSONOptionalRequired
    private Long id;
    @JSONOptionalRequired
    private String name;

    @Override
    public void call(BaseCallsInterface bci) {
        // id wins when both are present. With neither present, selectAlbumByName receives null.
        if (id != null) {
            bci.getCallInterface().selectAlbumById(id);
        } else {
            bci.getCallInterface().selectAlbumByName(name);
        }
    }
}
