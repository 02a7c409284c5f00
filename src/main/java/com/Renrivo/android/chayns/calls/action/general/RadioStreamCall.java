/*
 * Applies whichever of url, backgroundPlaying and play the request holds, in that order, so a new
 * url and background mode are set before the stream is started.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONOptionalRequired;

/** Sets the radio stream's url and background playing, and starts or stops it (play). */
public class RadioStreamCall extends BaseChaynsCall {
    @JSONOptionalRequired
    private String url;
    @JSONOptionalRequired
    private Boolean backgroundPlaying;
    @JSONOptionalRequired
    private Boolean play;

    @Override
    public void call(BaseCallsInterface bci) {
        if (url != null) {
            bci.getCallInterface().setRadioStreamUrl(url);
        }
        if (backgroundPlaying != null) {
            bci.getCallInterface().setRadioStreamBackgroundPlaying(backgroundPlaying);
        }
        // Boolean.TRUE.equals avoids unboxing a null play. With play absent, the stream is neither
        // started nor stopped.
        if (Boolean.TRUE.equals(play)) {
            bci.getCallInterface().startRadioStream();
        } else if (Boolean.FALSE.equals(play)) {
            bci.getCallInterface().stopRadioStream();
        }
    }
}
