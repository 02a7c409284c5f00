/*
 * Collects app, device and signed-in user state from app-wide singletons and turns it into one
 * payload, in two parallel forms. The static getGlobalInformation builds an org.json tree by
 * calling the nested AppInfo, Device and AppUser builders. Each of those builders catches its own
 * exceptions, so the result can be partial but the call does not throw. The constructor instead
 * fills the inherited appInfo, device and appUser fields with inner-class objects whose
 * constructors read the same sources, plus extras such as domain, colour mode and sub-tapps. Every
 * value is read at call time, so both forms are snapshots and must be rebuilt to pick up later
 * changes.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Build;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.Preferences;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends a base class with the same simple name, so every reference to the parent and its nested
 * types has to be written fully qualified, as the inner classes below do.
 */
public class GlobalInformation extends com.Renrivo.android.chayns.calls.data.GlobalInformation {

    /**
     * Builds the object form eagerly, and each inner constructor reads current state. The inner
     * classes are non-static and need this enclosing instance. A null selectedTapp only means that
     * TappSelected is not assigned.
     */
    public GlobalInformation(Tab selectedTapp) {
        appInfo = new NewAppInfo(selectedTapp);
        device = new NewDeviceInfo();
        appUser = new NewAppUser();
    }

    /**
     * Static builder for the "AppInfo" JSON object. Its nested classes each produce one
     * sub-object, share no state and can be called in any order.
     */
    private static class AppInfo {

        /**
         * One outer try covers the whole put chain. If a call fails midway, the keys already added
         * stay and the later ones are missing. The object is returned in either case and is never
         * null.
         */
        private static JSONObject getAppInfo(Tab appTopTabToSet) {
            JSONObject appInfo = new JSONObject();
            try {
                // With org.json, putting a null value removes the key, which is why a null page ID
                // is replaced by an empty string so the key is still sent. The licence flag is
                // sent as the int 1 or 0, and Version is the version code turned into a string.
                appInfo.put("ColorScheme", SlitteApp.Companion.getColorSchemeID(SlitteApp.Companion.getDefaultColorSchemeColor()))
                        .put("FacebookAppID", SlitteApp.Companion.getAppContext().getResources().getString(R.string.facebook_app_id))
                        .put("FacebookPageID", SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getFacebookID() != null ? SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getFacebookID() : "")
                        .put("SiteID", SlitteApp.Companion.getAppContext().getResources().getString(R.string.site_id1) + "-" + SlitteApp.Companion.getAppContext().getResources().getString(R.string.site_id2))
                        .put("Title", SlitteApp.Companion.getAppContext().getResources().getText(R.string.location_name))
                        .put("Version", String.valueOf(StaticMethods.getVersionCode(SlitteApp.Companion.getAppContext())))
                        .put("SchemeColors", ColorScheme.getColorScheme())
                        .put("Tapps", TappInfo.getTappInfo())
                        .put("PlaybackInfo", PlaybackInfo.getPlaybackInfo())
                        .put("ChaynsProLicence", SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).isChaynsProLicence() ? 1 : 0)
                        .put("LocationID", SlitteApp.Companion.getAppContext().getResources().getInteger(R.integer.locationid))
                        .put("Store", SlitteApp.Companion.getStorePackageName());
                // The selected tapp is optional. With null, no "TappSelected" key is written at
                // all.
                if (appTopTabToSet != null)
                    try {
                        // Has its own try, so a failure while building TappSelected loses only
                        // this key and keeps everything put above it.
                        appInfo.put("TappSelected", new JSONObject().put("InternalName", appTopTabToSet.getName())
                                .put("ShowName", appTopTabToSet.getText())
                                .put("SortID", appTopTabToSet.getSortId())
                                .put("TappID", appTopTabToSet.getTappID()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return appInfo;
        }

        /**
         * Produces the "SchemeColors" sub-object from ColorManager's current colours.
         */
        private static class ColorScheme {
            private static JSONObject getColorScheme() {
                JSONObject mainColor = new JSONObject();
                try {
                    // Each colour is masked with 0xFFFFFF to drop the alpha byte, then formatted
                    // as six upper-case hex digits. For example, 0xFF3366CC becomes "#3366CC" and
                    // 0x80000000 becomes "#000000". Menu reads the same 0.1 shade as C10.
                    mainColor.put("Background", String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getTappBackground())))
                            .put("C100", String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(1.0f))))
                            .put("C80", String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(0.8f))))
                            .put("C30", String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(0.3f))))
                            .put("C20", String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(0.2f))))
                            .put("C10", String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(0.1f))))
                            .put("Item", String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getEntryBackground())))
                            .put("Menu", String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(0.1f))))
                            .put("Text", String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getBodyText())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return mainColor;
            }
        }

        private static class TappInfo {
            /**
             * Returns null, not an empty array, when TabManager has no tapps, and putting null
             * then leaves "Tapps" out of AppInfo. If tapps exist but none is displayed, an empty
             * array is returned instead.
             */
            private static JSONArray getTappInfo() {
                JSONArray tapps = null;
                ArrayList<Tab> availableTapps = TabManager.getINSTANCE().getTapps();
                if (availableTapps != null
                        && availableTapps.size() > 0) {
                    tapps = new JSONArray();
                    for (Tab tapp : availableTapps) {
                        // Tapps that are not displayed are skipped, the same filter that
                        // NewAppInfo applies.
                        if (!tapp.isDisplayed())
                            continue;
                        try {
                            JSONObject tappEntry = new JSONObject()
                                    .put("InternalName", tapp.getName())
                                    .put("ShowName", tapp.getText())
                                    .put("SortID", tapp.getSortId())
                                    .put("TappID", tapp.getTappID());

                            // Unlike NewTab, every UAC id is copied here, including 0 and -1. The
                            // "UACGroupIDs" key is only added when the list is non-empty.
                            if (tapp.getUACIDs() != null
                                    && tapp.getUACIDs().size() > 0) {
                                JSONArray uacIds = new JSONArray();
                                for (Integer id : tapp.getUACIDs()) {
                                    uacIds.put(id);
                                }
                                tappEntry.put("UACGroupIDs", uacIds);
                            }

                            tapps.put(tappEntry);
                        } catch (JSONException e) {
                            // A failing entry is left out and the loop goes on with the next tapp,
                            // so the array may hold fewer entries than there are displayed tapps.
                            e.printStackTrace();
                        }
                    }
                }


                return tapps;
            }
        }

        private static class PlaybackInfo {
            /**
             * Produces the "PlaybackInfo" sub-object, using the same rules as NewPlaybackInfo.
             */
            private static JSONObject getPlaybackInfo() {
                JSONObject playbackInfo = new JSONObject();
                try {
                    // Both flags are sent as the ints 1 or 0, not as booleans. The control
                    // defaults to hidden when the preference was never stored.
                    playbackInfo.put("IsAppControlVisible", Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false) ? 1 : 0)
                            .put("PlayBackStatus", SlitteApp.Companion.isPlayStream() ? 1 : 0);

                    String streamUrl = Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null);
                    // A stored preference URL wins, and the settings URL is used only when no
                    // preference is stored. With preference null and settings "s", the result is
                    // "s". With preference "p", the result is "p" whatever settings holds. With
                    // both null, the value is null, which leaves StreamURL out.
                    playbackInfo.put("StreamURL", streamUrl == null && SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getStreamURL() != null ? SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getStreamURL() : streamUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return playbackInfo;
            }
        }

    }

    private static class Device {
        /**
         * Builds the "Device" object. As with the other builders, a failure keeps the keys put so
         * far.
         */
        private static JSONObject getDevice() {
            JSONObject device = new JSONObject();
            try {
                // The language id comes from a string resource, not from the current Locale,
                // unlike Language in NewAppUser.
                device.put("SystemName", "Android")
                        .put("SystemVersion", Build.VERSION.RELEASE)
                        .put("UID", DeviceIdentifier.getDeviceIdentifier(SlitteApp.Companion.getAppContext()))
                        .put("LanguageID", SlitteApp.Companion.getAppContext().getString(R.string.language_id))
                        .put("Model", Build.MODEL)
                        .put("Metrics", DeviceMetrics.getDeviceMetrics());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return device;
        }

        private static class DeviceMetrics {
            /**
             * Every metric is given dimension resource ids, not sizes. A literal 0 means "no
             * value" and is turned into 0 by Margin instead of being converted.
             */
            private static JSONObject getDeviceMetrics() {
                JSONObject deviceMetrics = new JSONObject();
                try {
                    // ContentTileMargin uses the same resource for left and right and has no top.
                    // TappIntroMargin is the only metric with a top value, and Font entries only
                    // set bottom.
                    deviceMetrics.put("BodyText", Font.getFont(R.dimen.bodytext, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_default))
                            .put("ContentTileMargin", Margin.getMargin(R.dimen.content_tile_margin_bottom, R.dimen.ticker_card_padding_left_right, 0, R.dimen.ticker_card_padding_left_right))
                            .put("FontFace", "sans-serif-light")
                            .put("H1", Font.getFont(R.dimen.headline_h1, R.dimen.headline_h1_margin_bottom, 0, 0, 0, R.dimen.text_line_height_h1))
                            .put("H2", Font.getFont(R.dimen.headline_h2, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_h2))
                            .put("Subtitle", Font.getFont(R.dimen.title_subline, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_title_subline))
                            .put("TappIntroMargin", Margin.getMargin(R.dimen.tapp_header_margin_bottom, R.dimen.default_margin, R.dimen.tapp_header_margin_top, R.dimen.default_margin))
                            .put("Title", Font.getFont(R.dimen.title, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_title));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return deviceMetrics;
            }

            private static class Margin {
                /**
                 * The arguments are dimension resource ids. Bottom and top are passed to dpToPx
                 * with false, and left and right with true. An id of 0 short-circuits to 0, so
                 * getMargin(a, b, 0, b) yields Top 0 without any conversion.
                 */
                private static JSONObject getMargin(int bottom, int left, int top, int right) {
                    JSONObject detailFontMargin = new JSONObject();
                    try {
                        detailFontMargin.put("Bottom", bottom == 0 ? 0 : StaticMethods.dpToPx(bottom, false))
                                .put("Left", left == 0 ? 0 : StaticMethods.dpToPx(left, true))
                                .put("Right", right == 0 ? 0 : StaticMethods.dpToPx(right, true))
                                .put("Top", top == 0 ? 0 : StaticMethods.dpToPx(top, false));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return detailFontMargin;
                }
            }

            private static class Font {
                /**
                 * Size goes through spToPx, while line height and margins go through dpToPx.
                 * lineHeight is converted without the zero check that Margin applies.
                 */
                private static JSONObject getFont(int size, int bottom, int left, int top, int right, int lineHeight) {
                    JSONObject bodyText = new JSONObject();
                    try {
                        bodyText.put("LineHeight", StaticMethods.dpToPx(lineHeight, true))
                                .put("Margin", Margin.getMargin(bottom, left, top, right))
                                .put("Size", StaticMethods.spToPx(size));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return bodyText;
                }
            }
        }
    }

    private static class AppUser {

        /**
         * Reads each value from the LoginManager instance at call time. A null getter result
         * removes that key under org.json rules. FacebookUserName and FullName both come from
         * getCurrentName, so they always carry the same value.
         */
        private static JSONObject getAppUser() {
            JSONObject appUser = new JSONObject();
            try {
                appUser.put("FacebookID", LoginManager.Companion.getInstance().getFBID())
                        .put("FacebookAccessToken", LoginManager.Companion.getInstance().getFBAccessToken())
                        .put("FacebookUserName", LoginManager.Companion.getInstance().getCurrentName())
                        .put("PersonID", LoginManager.Companion.getInstance().getCurrentPersonId())
                        .put("UACGroups", UACGroupData.getUACGroups())
                        .put("TobitUserID", LoginManager.Companion.getInstance().getCurrentTobitUserId())
                        .put("TobitAccessToken", LoginManager.Companion.getInstance().getCurrentToken())
                        .put("FirstName", LoginManager.Companion.getInstance().getCurrentFirstName())
                        .put("LastName", LoginManager.Companion.getInstance().getCurrentLastName())
                        .put("FullName", LoginManager.Companion.getInstance().getCurrentName());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return appUser;
        }

        private static class UACGroupData {
            /**
             * Like getTappInfo, returns null rather than an empty array when the app holds no
             * groups, so "UACGroups" is then left out of AppUser. Active is sent as 1 or 0.
             */
            private static JSONArray getUACGroups() {
                JSONArray groups = null;
                if (SlitteApp.Companion.getUACGroups() != null
                        && SlitteApp.Companion.getUACGroups().size() > 0) {
                    groups = new JSONArray();
                    for (UACGroup group : SlitteApp.Companion.getUACGroups()) {
                        try {
                            groups.put(new JSONObject()
                                    .put("GroupID", group.getGroupID())
                                    .put("Name", group.getGroupName())
                                    .put("Active", group.isActive() ? 1 : 0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
                return groups;
            }
        }
    }


    /**
     * Object counterpart of AppInfo. It adds fields the JSON form lacks, such as LocationPersonID,
     * AppFlavor, Language, subTapps, domain, color and colorMode.
     */
    private class NewAppInfo extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewAppInfo {
        public NewAppInfo(Tab selectedTapp) {
            super();
            // ColorScheme is the id derived from the default scheme colour. The color field
            // further down is that same colour written as hex.
            ColorScheme = SlitteApp.Companion.getColorSchemeID(SlitteApp.Companion.getDefaultColorSchemeColor());
            FacebookAppID = SlitteApp.Companion.getAppContext().getResources().getString(R.string.facebook_app_id);
            // The settings lookup is repeated so that a null ID becomes an empty string, which
            // keeps receivers from seeing null.
            FacebookPageID = SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getFacebookID() != null ? SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getFacebookID() : "";
            SiteID = SlitteApp.Companion.getAppContext().getResources().getString(R.string.site_id1) + "-" + SlitteApp.Companion.getAppContext().getResources().getString(R.string.site_id2);
            // getText returns a CharSequence, so it is turned into a String to fit the field.
            Title = SlitteApp.Companion.getAppContext().getResources().getText(R.string.location_name).toString();
            Version = String.valueOf(StaticMethods.getVersionCode(SlitteApp.Companion.getAppContext()));
            SchemeColors = new NewSchemeColor();
            // Starts as an empty list, so unlike the JSON form Tapps is never null, even when no
            // tapp is available.
            Tapps = new ArrayList<>();
            LocationID = SlitteApp.Companion.getAppContext().getResources().getInteger(R.integer.locationid);
            LocationPersonID = SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getLocationPersonID();
            AppFlavor = SlitteApp.Companion.getAppContext().getResources().getString(R.string.app_flavor);
            Language = SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getLocationLanguage();
            // The ad and AR flags are fixed to false here rather than read from any setting.
            isAdEnabled = false;
            isArEnabled = false;

            ArrayList<Integer> uacgroupids = null;
            if (SlitteApp.Companion.getUACGroups() != null
                    && SlitteApp.Companion.getUACGroups().size() > 0) {
                uacgroupids = new ArrayList<>();
                for (UACGroup group : SlitteApp.Companion.getUACGroups()) {
                    if (group != null) {
                        uacgroupids.add(group.getGroupID());
                    }
                }
            }

            ArrayList<Tab> availableTapps = TabManager.getINSTANCE().getTapps();
            if (availableTapps != null
                    && availableTapps.size() > 0) {
                for (Tab tapp : availableTapps) {
                    // Only displayed tapps are added, each converted by NewTab, which also drops
                    // the UAC ids 0 and -1.
                    if (tapp.isDisplayed()) {
                        Tapps.add(new NewTab(tapp));
                    }
                }
            }
            PlaybackInfo = new NewPlaybackInfo();
            ChaynsProLicence = SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).isChaynsProLicence() ? 1 : 0;

            // With no selected tapp, TappSelected is not assigned and keeps whatever value the
            // base class holds.
            if (selectedTapp != null) {
                TappSelected = new NewTab(selectedTapp);
            }

            ArrayList<SubTapp> availableSubTapps = SubTappManager.getINSTANCE().getSubTapps();
            if (availableSubTapps != null
                    && availableSubTapps.size() > 0) {
                // subTapps is only created when SubTappManager has entries. Each sub-tapp is
                // converted by the SubTapp overload of NewTab, with no isDisplayed filter.
                subTapps = new ArrayList<>();
                for (SubTapp subTapp : availableSubTapps) {
                    subTapps.add(new NewTab(subTapp));
                }
            }

            domain = SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getDomain();
            // The same masking as in the scheme colours drops alpha. For example, a default colour
            // of 0xFF112233 gives "#112233".
            color = String.format("#%06X", (0xFFFFFF & SlitteApp.Companion.getDefaultColorSchemeColor()));
            ColorManager.MODE curMode = SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getThemeMode();

            // a stored dark mode test preference overrides the configured theme mode
            if (Preferences.exists(SlitteApp.Companion.getAppContext(), "PREF_DARK_MODE_TEST")) {
                curMode = Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREF_DARK_MODE_TEST", false) ? ColorManager.MODE.DARK : ColorManager.MODE.LIGHT;
            }

            storePackageName = SlitteApp.Companion.getStorePackageName();
            // Sends the enum's ordinal, so the number depends on the declaration order in
            // ColorManager.MODE. Reordering that enum changes what receivers get.
            colorMode = curMode.ordinal();
        }

        /**
         * Fills the same nine colours, with the same ColorManager calls and the same formatting,
         * as ColorScheme.getColorScheme.
         */
        private class NewSchemeColor extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewAppInfo.NewSchemeColor {
            public NewSchemeColor() {
                Background = String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getTappBackground()));
                C100 = String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(1.0f)));
                C80 = String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(0.8f)));
                C30 = String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(0.3f)));
                C20 = String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(0.2f)));
                C10 = String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(0.1f)));
                Item = String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getEntryBackground()));
                Menu = String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getColor(0.1f)));
                Text = String.format("#%06X", (0xFFFFFF & ColorManager.getINSTANCE().getBodyText()));
            }

        }

        private class NewPlaybackInfo extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewAppInfo.NewPlaybackInfo {
            public NewPlaybackInfo() {
                super();
                // Flags are stored as the ints 1 or 0, matching the JSON builder.
                IsAppControlVisible = Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false) ? 1 : 0;
                PlayBackStatus = SlitteApp.Companion.isPlayStream() ? 1 : 0;

                String streamUrl = Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null);
                // The stored preference takes priority, and the settings URL is only a fallback
                // when no preference exists. Both null gives a null StreamURL.
                StreamURL = streamUrl == null && SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getStreamURL() != null ? SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getStreamURL() : streamUrl;
            }
        }

        private class NewTab extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewAppInfo.NewTab {
            /**
             * Copies the basic fields from a Tab. The SubTapp constructor below repeats the same
             * mapping, so new fields need to be added to both.
             */
            public NewTab(Tab tapp) {

                InternalName = tapp.getName();
                ShowName = tapp.getText();
                SortID = tapp.getSortId();
                TappID = tapp.getTappID();

                ArrayList<Integer> uacgroupids = tapp.getUACIDs();
                if (uacgroupids != null
                        && uacgroupids.size() > 0) {
                    for (int gid : uacgroupids) {
                        // Ids 0 and -1 are dropped, and the list is only created when the first id
                        // is kept. For example, [0, 5, -1, 7] gives [5, 7], while [0, -1] never
                        // touches UACGroupIDs.
                        if (gid != 0 && gid != -1) {
                            if (UACGroupIDs == null) {
                                UACGroupIDs = new ArrayList<>();
                            }
                            UACGroupIDs.add(gid);
                        }
                    }
                }

                // Kiosk mode is only ever set to true here, when app mode settings are enabled and
                // point at this tapp's id. Otherwise the inherited value stays.
                if (SlitteApp.Companion.getAppModeSettings().getTappId() == tapp.getTappID() && SlitteApp.Companion.getAppModeSettings().isEnabled()) {
                    isKioskMode = true;
                }
                // getLayoutOptions() is dereferenced without a check, so every tapp passed in must
                // carry layout options.
                isExclusiveView = tapp.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE;
                isSubTapp = tapp.isSubTapp();
                customUrl = tapp.getCustomUrl();
                isHiddenFromMenu = tapp.isHideFromMenu();
            }

            /**
             * Same mapping as the Tab constructor, applied to a sub-tapp, including the 0 and -1
             * filter and the kiosk check.
             */
            public NewTab(SubTapp tapp) {

                InternalName = tapp.getName();
                ShowName = tapp.getText();
                SortID = tapp.getSortId();
                TappID = tapp.getTappID();

                ArrayList<Integer> uacgroupids = tapp.getUACIDs();
                if (uacgroupids != null
                        && uacgroupids.size() > 0) {
                    for (int gid : uacgroupids) {
                        if (gid != 0 && gid != -1) {
                            if (UACGroupIDs == null) {
                                UACGroupIDs = new ArrayList<>();
                            }
                            UACGroupIDs.add(gid);
                        }
                    }
                }

                // Kiosk mode is matched by tapp id, so a sub-tapp that shares the configured id is
                // flagged as well.
                if (SlitteApp.Companion.getAppModeSettings().getTappId() == tapp.getTappID() && SlitteApp.Companion.getAppModeSettings().isEnabled()) {
                    isKioskMode = true;
                }
                isExclusiveView = tapp.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE;
                isSubTapp = tapp.isSubTapp();
                customUrl = tapp.getCustomUrl();
                isHiddenFromMenu = tapp.isHideFromMenu();
            }
        }
    }

    private class NewDeviceInfo extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewDeviceInfo {
        /**
         * Object counterpart of Device.getDevice, reading the same sources. Metrics is built from
         * the same resource ids and placeholders.
         */
        public NewDeviceInfo() {
            SystemName = "Android";
            SystemVersion = Build.VERSION.RELEASE;
            UID = DeviceIdentifier.getDeviceIdentifier(SlitteApp.Companion.getAppContext());
            LanguageID = SlitteApp.Companion.getAppContext().getString(R.string.language_id);
            Model = Build.MODEL;
            Metrics = new NewDeviceMetrics();
        }

        private class NewDeviceMetrics extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewDeviceInfo.NewDeviceMetrics {
            /**
             * Uses the same resource ids and zero placeholders as DeviceMetrics.getDeviceMetrics,
             * so any change to one should be made to the other too.
             */
            public NewDeviceMetrics() {
                BodyText = new NewFont(R.dimen.bodytext, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_default);
                ContentTileMargin = new NewMargin(R.dimen.content_tile_margin_bottom, R.dimen.ticker_card_padding_left_right, 0, R.dimen.ticker_card_padding_left_right);
                FontFace = "sans-serif-light";
                H1 = new NewFont(R.dimen.headline_h1, R.dimen.headline_h1_margin_bottom, 0, 0, 0, R.dimen.text_line_height_h1);
                H2 = new NewFont(R.dimen.headline_h2, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_h2);
                Subtitle = new NewFont(R.dimen.title_subline, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_title_subline);
                TappIntroMargin = new NewMargin(R.dimen.tapp_header_margin_bottom, R.dimen.default_margin, R.dimen.tapp_header_margin_top, R.dimen.default_margin);
                Title = new NewFont(R.dimen.title, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_title);
            }

            public class NewMargin extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewDeviceInfo.NewDeviceMetrics.NewMargin {
                public NewMargin(int bottom, int left, int top, int right) {
                    // A zero id short-circuits to 0, so no dimension lookup is made for a missing
                    // side.
                    Bottom = bottom == 0 ? 0 : StaticMethods.dpToPx(bottom, false);
                    Left = left == 0 ? 0 : StaticMethods.dpToPx(left, true);
                    Right = right == 0 ? 0 : StaticMethods.dpToPx(right, true);
                    Top = top == 0 ? 0 : StaticMethods.dpToPx(top, false);
                }
            }

            private class NewFont extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewDeviceInfo.NewDeviceMetrics.NewFont {
                public NewFont(int size, int bottom, int left, int top, int right, int lineHeight) {
                    // The line height is converted unconditionally, and the margin is delegated to
                    // NewMargin with its own zero checks.
                    LineHeight = StaticMethods.dpToPx(lineHeight, true);
                    Margin = new NewMargin(bottom, left, top, right);
                    Size = StaticMethods.spToPx(size);
                }
            }

        }
    }

    private class NewAppUser extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewAppUser {
        /**
         * Object counterpart of AppUser.getAppUser. It adds Language and AdminMode, which the JSON
         * form lacks.
         */
        public NewAppUser() {
            FacebookID = LoginManager.Companion.getInstance().getFBID();
            FacebookAccessToken = LoginManager.Companion.getInstance().getFBAccessToken();
            FacebookUserName = LoginManager.Companion.getInstance().getCurrentName();
            PersonID = LoginManager.Companion.getInstance().getCurrentPersonId();

            // UACGroups is only created when the app holds groups, and null entries are skipped.
            // With no groups, the field keeps its inherited value.
            if (SlitteApp.Companion.getUACGroups() != null
                    && SlitteApp.Companion.getUACGroups().size() > 0) {
                UACGroups = new ArrayList<>();
                for (UACGroup group : SlitteApp.Companion.getUACGroups()) {
                    if (group != null) {
                        UACGroups.add(new NewUACGroup(group));
                    }
                }
            }

            TobitUserID = LoginManager.Companion.getInstance().getCurrentTobitUserId();
            TobitAccessToken = LoginManager.Companion.getInstance().getCurrentToken();
            FirstName = LoginManager.Companion.getInstance().getCurrentFirstName();
            LastName = LoginManager.Companion.getInstance().getCurrentLastName();
            FullName = LoginManager.Companion.getInstance().getCurrentName();
            // Language comes from the default Locale, for example "de" or "en", not from the
            // language_id resource used for the device.
            Language = Locale.getDefault().getLanguage();

            if (SlitteActivity.getInstance() != null) {
                // AdminMode is only true when an activity instance exists and reports the Admin
                // user mode. It is false when there is no instance.
                AdminMode = SlitteActivity.getInstance().getUserMode() == Globals.eUserModes.Admin;
            } else
                AdminMode = false;
        }

        private class NewUACGroup extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewAppUser.NewUACGroup {
            /**
             * Active is turned into 1 or 0 to match the JSON form.
             */
            public NewUACGroup(UACGroup group) {
                GroupID = group.getGroupID();
                Name = group.getGroupName();
                Active = group.isActive() ? 1 : 0;
            }
        }
    }


    /**
     * Entry point for the JSON form. Each section is put in its own try, so a failure putting one
     * key does not stop the other two. The result is never null but may lack keys.
     */
    public static JSONObject getGlobalInformation(Tab appTopTabToSet) {
        JSONObject globalInformation = new JSONObject();

        try {
            // getAppInfo already catches its own errors, so this catch only covers the put of the
            // finished object.
            globalInformation.put("AppInfo", AppInfo.getAppInfo(appTopTabToSet));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            globalInformation.put("Device", Device.getDevice());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            globalInformation.put("AppUser", AppUser.getAppUser());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return globalInformation;
    }
}
