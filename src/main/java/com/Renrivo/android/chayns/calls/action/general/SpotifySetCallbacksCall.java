package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class SpotifySetCallbacksCall extends BaseChaynsCall {
    private String stateCallback;
    private String errorCallback;

    @Override
    public void call(BaseCallsInterface bci) {
        if (stateCallback != null) {
            bci.getCallInterface().setSpotifyStateCallback(state -> injectJavascript(bci, stateCallback, state));
        }
        if (errorCallback != null) {
            bci.getCallInterface().setSpotifyErrorCallback(error -> injectJavascript(bci, errorCallback, error));
        }
    }

    public static class StateInfo {
        private String track;
        private boolean isPlaying;
        private long position;

        public StateInfo(String track, boolean isPlaying, long position) {
            this.track = track;
            this.isPlaying = isPlaying;
            this.position = position;
        }
    }

    public static class ErrorInfo {
        private int code;
        private String message;

        public ErrorInfo(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
