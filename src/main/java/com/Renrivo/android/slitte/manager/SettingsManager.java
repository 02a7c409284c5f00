/*
 * Holds the site's location settings and the user's push settings in memory, restores both from
 * JSON preferences when first created and writes them back on every change. The location getters
 * read the cached settings and fall back to null or a fixed default while none have arrived. Push
 * settings carry a saved flag: a local change clears it, a server update sets it, and
 * sendPushSettings only sends while it is cleared, so server updates do not overwrite changes that
 * were not sent yet. Sending runs in the background through SlitteDataConnector.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Context;

import com.Renrivo.android.chayns.api.models.Design;
import com.Renrivo.android.chayns.api.models.Imprint;
import com.Renrivo.android.chayns.api.models.LocationSettings;
import com.Renrivo.android.chayns.api.models.PushCategory;
import com.Renrivo.android.chayns.api.models.PushSetting;
import com.Renrivo.android.chayns.api.models.PushType;
import com.Renrivo.android.chayns.api.models.response.DeviceSettingsResponse;
import com.Renrivo.android.chayns.api.models.response.LocationSettingsResponse;
import com.Renrivo.android.chayns.calls.data.push.JsonPushCategory;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The site's settings as the server sends them (location settings: design, login dialog, imprint,
 * stream, push types and categories) and the user's push settings, kept in preferences across starts.
 */
public class SettingsManager {
    private static SettingsManager INSTANCE;

    /**
     * The application context, so that the singleton keeps no activity alive.
     */
    private final Context context;
    private final Gson gson = new Gson();
    /**
     * Null until the server's settings arrive or are restored; every getter below checks for that.
     */
    private LocationSettings locationSettings;
    /**
     * Null until push settings arrive or are restored, which lets saveDeviceSettingsResponse take
     * the server's settings on first use.
     */
    private List<PushSetting> pushSettings;

    /**
     * Only the first call's context is used; later calls return the existing instance.
     */
    public static synchronized SettingsManager getINSTANCE(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new SettingsManager(context.getApplicationContext());
        }
        return INSTANCE;
    }

    private SettingsManager(Context context) {
        this.context = context;
        String json = Preferences.getPreference(context, Globals.PREF_SETTINGS_LOCATION, (String) null);
        if (json != null) {
            locationSettings = gson.fromJson(json, LocationSettings.class);
        }
        json = Preferences.getPreference(context, Globals.PREF_SETTINGS_PUSH, (String) null);
        if (json != null) {
            // The type token keeps PushSetting as the element type, which Gson would otherwise
            // lose.
            pushSettings = gson.fromJson(json, new TypeToken<ArrayList<PushSetting>>() {}.getType());
        }
    }

    //region location settings
    public void saveLocationSettingsResponse(LocationSettingsResponse response) {
        // An empty response keeps the previous settings instead of clearing them.
        if (response == null || response.getData() == null) {
            return;
        }
        locationSettings = response.getData();
        Preferences.setPreference(context, Globals.PREF_SETTINGS_LOCATION, gson.toJson(locationSettings));
    }

    public LocationSettings getLocationSettings() {
        return locationSettings;
    }

    private Design getDesign() {
        return locationSettings == null ? null : locationSettings.getDesign();
    }

    public boolean isForceLogin() {
        // Without settings, login is not forced.
        return locationSettings != null && locationSettings.isForceLogin();
    }

    public String getLoginDialogUrl() {
        return locationSettings == null ? null : locationSettings.getLoginDialogUrl();
    }

    public Imprint getImprint() {
        return locationSettings == null ? null : locationSettings.getImprint();
    }

    public String getStreamURL() {
        return locationSettings == null ? null : locationSettings.getRadioStream();
    }

    public String getFacebookID() {
        return locationSettings == null ? null : locationSettings.getFacebookId();
    }

    public boolean isChaynsProLicence() {
        return locationSettings != null && locationSettings.isChaynsProLicence();
    }

    public boolean isResourceCaching() {
        // Unlike the other flags, this one defaults to true while no settings are known.
        return locationSettings == null || locationSettings.isResourceCaching();
    }

    public String getLocationPersonID() {
        return locationSettings == null ? null : locationSettings.getLocationPersonId();
    }

    public String getLocationLanguage() {
        return locationSettings == null ? null : locationSettings.getLanguage();
    }

    public String getDomain() {
        return locationSettings == null ? null : locationSettings.getDomain();
    }

    public String getThemeColor() {
        Design design = getDesign();
        return design == null ? null : design.getColor();
    }

    /** The design's colour mode: 1 dark, 2 pure, otherwise light. */
    public ColorManager.MODE getThemeMode() {
        Design design = getDesign();
        // No design counts as mode 0, which gives LIGHT.
        int mode = design == null ? 0 : design.getColorMode();
        return mode == 1 ? ColorManager.MODE.DARK : mode == 2 ? ColorManager.MODE.PURE : ColorManager.MODE.LIGHT;
    }

    /** The id of the design's font (-1 without one). */
    public int getFont() {
        Design design = getDesign();
        return design == null || design.getFont() == null ? -1 : design.getFont().getId();
    }

    public List<PushType> getPushTypes() {
        return locationSettings == null ? null : locationSettings.getPushTypes();
    }

    public PushCategory getPushCategory(String categoryId) {
        // Ids are compared exactly, so case matters; null entries are skipped and the first match
        // is returned.
        if (locationSettings == null || locationSettings.getPushCategories() == null || categoryId == null) {
            return null;
        }
        for (PushCategory category : locationSettings.getPushCategories()) {
            if (category != null && categoryId.equals(category.getId())) {
                return category;
            }
        }
        return null;
    }

    /** The category in the form the push event hands to the pages. */
    public JsonPushCategory getJsonPushCategory(String categoryId) {
        PushCategory category = getPushCategory(categoryId);
        // Converts through a JSON round trip, so fields carry over by their JSON names and the
        // result is a separate object.
        return category == null ? null : gson.fromJson(gson.toJson(category), JsonPushCategory.class);
    }
    //endregion

    //region push settings
    /** The device's settings from the server: its push settings are taken unless the user changed some unsent. */
    public void saveDeviceSettingsResponse(DeviceSettingsResponse response) {
        if (response == null || response.getData() == null) {
            return;
        }
        // The whole device data is stored every time; only the push part depends on the saved
        // flag.
        Preferences.setPreference(context, Globals.PREF_SETTINGS_DEVICE, gson.toJson(response.getData()));
        // A null list covers the first start, when there is nothing local to protect.
        if (isPushSaved() || pushSettings == null) {
            saveUserPushSettings(response.getData().getPushSettings());
        }
    }

    /** The user's push settings as the server has them. */
    public void saveUserPushSettings(List<PushSetting> settings) {
        if (settings == null) {
            return;
        }
        // Copies the list, so later changes by the caller do not reach the stored settings.
        pushSettings = new ArrayList<>(settings);
        Preferences.setPreference(context, Globals.PREF_SETTINGS_PUSH, gson.toJson(pushSettings));
        // Marks the local settings as matching the server.
        setPushSaved(true);
    }

    public List<PushSetting> getPushSettings() {
        return pushSettings;
    }

    public PushSetting getPushSetting(int type) {
        if (pushSettings == null) {
            return null;
        }
        for (PushSetting setting : pushSettings) {
            // Settings match by id against the push type; the first match wins.
            if (setting != null && setting.getId() == type) {
                return setting;
            }
        }
        return null;
    }

    /** Stores a changed push setting (replacing the one of its type); it is sent with {@link #sendPushSettings()}. */
    public void savePushSetting(PushSetting setting) {
        if (setting == null) {
            return;
        }
        if (pushSettings == null) {
            pushSettings = new ArrayList<>();
        }
        // Replacing keeps one setting per id, and the new one goes to the end of the list.
        PushSetting old = getPushSetting(setting.getId());
        if (old != null) {
            pushSettings.remove(old);
        }
        pushSettings.add(setting);
        Preferences.setPreference(context, Globals.PREF_SETTINGS_PUSH, gson.toJson(pushSettings));
        // Marks an unsent change, so sendPushSettings sends and saveDeviceSettingsResponse leaves
        // the list alone.
        setPushSaved(false);
    }

    public boolean isPushSaved() {
        // Defaults to true, so a fresh install counts as having nothing to send.
        return Preferences.getPreference(context, Globals.PREF_SETTINGS_PUSH_SAVED, true);
    }

    public void setPushSaved(boolean saved) {
        Preferences.setPreference(context, Globals.PREF_SETTINGS_PUSH_SAVED, saved);
    }

    /** Sends the push settings to the server when there are changes it does not have yet. */
    public void sendPushSettings() {
        // The flag is not set here; it stays false until saveUserPushSettings or
        // setPushSaved(true) runs.
        if (pushSettings == null || isPushSaved()) {
            return;
        }
        TaskExecutor.executeAsynchronous(() -> new SlitteDataConnector().savePushSettings());
    }
    //endregion
}
