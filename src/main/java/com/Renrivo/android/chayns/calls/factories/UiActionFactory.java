/*
 * Declares the UI actions a caller can trigger: selecting albums, tapps and bottom tapps, showing
 * images, videos and internal or external urls, and closing views. It also covers sub-tapps and
 * shortcuts, vibration, screenshots, screencasts and refreshing. Most of these return void and
 * take no callback; only openInternalURL, screenshot and screencast report back through one.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.chayns.calls.action.general.ScreencastCall;
import com.Renrivo.android.chayns.calls.action.general.ScreenshotCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInternalURL;
import com.Renrivo.android.chayns.calls.action.general.ShowPictureCall;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

public interface UiActionFactory {
    void selectAlbumById(long id);

    void selectAlbumByName(String name);

    void selectTappById(int id, String params);

    void selectTappByName(String name, String params);

    void selectTappByShowName(String showName, String params);

    void selectTappByPositition(int position, String params);

    void selectTapp(Tapp tapp, String params);

    void showImageViewer(int startIndex, ArrayList<String> urls, ArrayList<ShowPictureCall.PictureItem> items);

    /**
     * One of the two closeCurrentView overloads; this one takes close data and an animate flag,
     * while the other takes no arguments.
     */
    void closeCurrentView(CloseInternalURLCall.CloseInternalURLCallData params, boolean animate);

    void removeSubTapp(int tappID);

    void closeCurrentView();

    void createOrUpdateSubTapp(com.Renrivo.android.chayns.calls.data.Tapp subTapp);

    void createTappShortcut(String name, String imageUrl);

    void createShortcut(String siteId, Integer tappId, String targetUri, String name, String base64Image);

    /**
     * The two external-url overloads differ widely: this one takes a url and two flags. The other
     * builds its target from a site id, colours, a tapp id url and more, and takes a nullable
     * Boolean for login.
     */
    void openExternalUrl(String url, boolean inAppBrowser, boolean checkForChaynsSite);

    void openExternalUrl(String siteID, String color, int colorMode, String tappIdUrl, String title, boolean noPushCheck,
                         Boolean login, String param, String customDomain);

    void openInternalURL(String url, String title, boolean exclusiveView, ShowInternalURL.TYPE type, ShowInternalURL.ANIMATION animation,
                         Callback<String> callback, boolean openInApp, boolean chayns, boolean sendAuth);

    void showVideo(String url);

    void vibrate(long[] pattern);

    void showMyChaynsNotificationsDialog(String siteId, String locationId);

    void enableAdminSwitch(boolean enable);

    void changeBottomMenuItemIcon(int tappId, String icon);

    void openPhoneSettings();

    void screenshot(boolean saveInGallery, Callback<ScreenshotCall.Result> callback);

    void screencast(Callback<ScreencastCall.Result> callback, boolean recording, boolean saveInGallery, boolean microphoneEnabled,
                    String uploadUrl, String formParameterName);

    void selectSmartClient(String siteId, String folderId, String mailId, String type);

    void selectSmartClientEntry(String entry);

    void selectBottomTapp(int id, int position, boolean screenOnly);

    void refreshView(int type, boolean clearCache);
}
