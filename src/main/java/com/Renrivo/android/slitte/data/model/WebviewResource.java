package com.Renrivo.android.slitte.data.model;

/** A web resource the app keeps on the device (file "resources/webview/&lt;id&gt;") and serves to web views for its url. */
public class WebviewResource {
    private String id;
    private String url;
    private String mimeType;
    private String encoding;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }
}
