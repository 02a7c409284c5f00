package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.List;

public class AddToCacheCall extends BaseChaynsCall {
    private String callback;
    @JSONRequired
    private List<CacheJobItem> items;

    @Override
    public void call(BaseCallsInterface bci) {
        if (callback != null) {
            bci.getCallInterface().setCacheProgressCallback(progress -> injectJavascript(bci, callback, progress));
        }
        bci.getCallInterface().addToCache(items);
    }

    public static class CacheJobItem {
        @JSONRequired
        private String url;
        private String fileName;
        private java.util.Map<String, String> headers;
    }

    public static class CacheJobProgress {
        private String url;
        private int progress;
        private boolean finished;

        public CacheJobProgress(String url, int progress, boolean finished) {
            this.url = url;
            this.progress = progress;
            this.finished = finished;
        }
    }
}
