package com.Renrivo.android.chayns.calls.action.general;

import android.net.Uri;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

public class ShowARModelCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private String modelUrl;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().showARModel(Uri.parse(modelUrl),
                code -> injectJavascript(bci, callback, new Result(code, null)),
                media -> injectJavascript(bci, callback, new Result(0, media)));
    }

    public static class Result {
        private int code;
        private ArrayList<MediaResult> media;

        public Result(int code, ArrayList<MediaResult> media) {
            this.code = code;
            this.media = media;
        }
    }

    public static class MediaResult {
        private String url;
        private boolean isVideo;
        private float duration;

        public MediaResult(String url, boolean isVideo, float duration) {
            this.url = url;
            this.isVideo = isVideo;
            this.duration = duration;
        }
    }
}
