package com.Renrivo.android.slitte.data.model;

import java.util.ArrayList;

/** The list of cached web resources (kept as JSON in PREF_WEBVIEW_RESOURCES). */
public class WebviewResources {
    private ArrayList<WebviewResource> resources;

    public ArrayList<WebviewResource> getResources() {
        return resources;
    }
}
