package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

public class ShowPictureCall extends BaseChaynsCall {
    private int startIndex;
    private ArrayList<String> urls;
    private ArrayList<PictureItem> items;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().showImageViewer(startIndex, urls, items);
    }

    public static class PictureItem {
        private String url;
        private String dataUrl;
        private String title;
        private String description;
        private boolean preventCache;

        public String getUrl() { return url; }

        public void setUrl(String url) { this.url = url; }

        public String getDataUrl() { return dataUrl; }

        public String getTitle() { return title; }

        public String getDescription() { return description; }

        public boolean isPreventCache() { return preventCache; }
    }
}
