package com.Renrivo.android.slitte.service;

import android.app.IntentService;
import android.content.Intent;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.WebviewResource;
import com.Renrivo.android.slitte.data.model.WebviewResources;
import com.Renrivo.android.slitte.events.OnWebviewResourcesChanged;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.renrivo.javaLogger.Log;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Caches the site's web-view resources for offline pages: loads the resource list of the site,
 * downloads each resource to {app path}/resources/webview/{id} and stores the list, which
 * ResourceManager serves to the web views (pref PREF_WEBVIEW_RESOURCES).
 */
public class ResourceService extends IntentService {
    private static final String TAG = "ResourceService";

    public ResourceService() {
        super(TAG);
    }

    public static class Builder {
        public static Intent build() {
            return new Intent(SlitteApp.Companion.getAppContext(), ResourceService.class);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SingletonServiceManager.INSTANCE.setResourceService(true);
    }

    @Override
    public void onDestroy() {
        SingletonServiceManager.INSTANCE.setResourceService(false);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SlitteDataConnector connector = new SlitteDataConnector();
        Request request = new Request.Builder().url(connector.getUrl() + "/WebviewResources/").build();
        WebviewResources resources;
        try (Response response = connector.getOkhttpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Log.w(TAG, "resource list not loaded: " + response.code());
                return;
            }
            resources = new Gson().fromJson(response.body().string(), WebviewResources.class);
        } catch (Exception e) {
            Log.w(TAG, e, "resource list not loaded");
            return;
        }
        if (resources == null || resources.getResources() == null) {
            return;
        }
        String dir = FileManager.getAppPath(getApplicationContext()) + "/resources/webview/";
        for (WebviewResource resource : resources.getResources()) {
            if (!connector.loadImageFromServer(resource.getUrl(), dir + resource.getId())) {
                Log.w(TAG, "resource not cached: " + resource.getUrl());
            }
        }
        Preferences.setPreference(getApplicationContext(), "PREF_WEBVIEW_RESOURCES", new Gson().toJson(resources));
        EventBus.getInstance().post(new OnWebviewResourcesChanged());
    }
}
