/*
 * Keeps web view resource entries parsed from JSON stored in preferences and looks them up by URL.
 * The singleton loads on creation and reloads whenever OnWebviewResourcesChanged arrives on the
 * event bus. clearINSTANCE unregisters it, and the next getINSTANCE builds a fresh one that loads
 * again.
 */
package com.Renrivo.android.slitte.manager;

import androidx.annotation.Nullable;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.WebviewResource;
import com.Renrivo.android.slitte.data.model.WebviewResources;
import com.Renrivo.android.slitte.events.OnWebviewResourcesChanged;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

public class ResourceManager {

    private WebviewResources m_wvResources;
    private static ResourceManager INSTANCE = null;

    private ResourceManager() {
        // Loading runs before registration, so the very first lookup already sees the stored data.
        loadWebviewResources();
        EventBus.getInstance().register(this);
    }

    public static ResourceManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new ResourceManager();
        }
        return INSTANCE;
    }

    /**
     * Although it is an instance method, it clears the shared singleton. Callers still holding the
     * old object keep its data but no longer receive updates.
     */
    public void clearINSTANCE() {
        if (INSTANCE != null) {
            EventBus.getInstance().unregister(INSTANCE);
        }
        INSTANCE = null;
    }

    @Subscribe
    public void onWebviewRessourcesChanged(OnWebviewResourcesChanged event) {
        loadWebviewResources();
    }

    public @Nullable WebviewResource getResource(String url) {

        // Returns null for a null URL, for no loaded data or for an empty list.
        if (url == null || m_wvResources == null || m_wvResources.getResources() == null || m_wvResources.getResources().size() <= 0) {
            return null;
        }

        // Matching ignores case, and the first matching entry wins when URLs repeat.
        for (WebviewResource wvr: m_wvResources.getResources()) {
            if (url.equalsIgnoreCase(wvr.getUrl())) {
                return wvr;
            }
        }

        return null;
    }

    private void loadWebviewResources() {
        // A missing preference sets the field to null, discarding anything loaded before.
        String wvResources = Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREF_WEBVIEW_RESOURCES", null);
        if (wvResources != null) {
            Gson gson = new Gson();
            m_wvResources = gson.fromJson(wvResources, WebviewResources.class);
        } else {
            m_wvResources = null;
        }
    }


    /**
     * build() only forces the singleton into existence, so loading and event registration happen
     * early.
     */
    public static class Builder {
        public static void build() {
            ResourceManager.getINSTANCE();
        }
    }
}
