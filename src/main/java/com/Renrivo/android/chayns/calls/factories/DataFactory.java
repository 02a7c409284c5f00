/*
 * Declares the data services the calls layer relies on: push history, global information, caching,
 * sharing, files, badges, settings, app cache, tapp and account refreshes, and picture capture. A
 * few methods return values directly; the rest return void and answer through a Callback or not at
 * all. The GlobalInformation returned here is the Gson-mapped model in the data package.
 */
package com.Renrivo.android.chayns.calls.factories;

import android.content.Intent;

import com.Renrivo.android.chayns.calls.action.general.AddToCacheCall;
import com.Renrivo.android.chayns.calls.action.general.FileUploadCall;
import com.Renrivo.android.chayns.calls.action.general.GetTappsCall;
import com.Renrivo.android.chayns.calls.action.general.PageChangeListenerCall;
import com.Renrivo.android.chayns.calls.action.general.RefreshDataCall;
import com.Renrivo.android.chayns.calls.action.general.TakeHiddenPictureCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.GlobalInformation;
import com.Renrivo.android.chayns.calls.data.PushTokenInformation;
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface DataFactory {

    /**
     * Returns its values directly instead of through a callback, as do getGlobalInformation,
     * getSharingApps and getPushInformation.
     */
    ArrayList<JsonPushEventModel> getLastPushNotifications();

    GlobalInformation getGlobalInformation();

    void addToCache(List<AddToCacheCall.CacheJobItem> data);

    /**
     * searchOnRegex is a boxed Boolean and can be null. The callback receives an Integer.
     */
    void removeFromCache(List<String> requests, Boolean searchOnRegex, Callback<Integer> callback);

    void getCachedFiles(List<String> fileNames, Callback<List<String>> callback);

    /**
     * The callback maps each request string to its own header map.
     */
    void getCachedFilesWithHeaders(List<String> requests, Callback<Map<String,Map<String, String>>> callback);

    /**
     * Registers a single callback for cache job progress rather than taking one per addToCache
     * call.
     */
    void setCacheProgressCallback(Callback<List<AddToCacheCall.CacheJobProgress>> callback);

    void shareContent(Intent intent, boolean useOldIntentFilters);

    void getShareImagePath(String url, Callback<String> callback);

    ArrayList<String> getSharingApps();

    void openPDF(String url, String fileName);

    void downloadFile(String url, String mimeType, String name, boolean openAfterDownload);

    void uploadFile(String url, String mimeType, Callback<FileUploadCall.Response> callback);

    PushTokenInformation getPushInformation();

    void clearBadge();

    void setBadge(int badgeCount);

    void setSetting(String key, String value);

    /**
     * The value is an untyped Object, stored under a key and an int cacheType for the given list
     * of chayns IDs. getAppCache reads it back through a callback of Object.
     */
    void setAppCache(String key, Object value, int cacheType, ArrayList<Integer> chaynsIDs);

    void getAppCache(String key, int cacheType, Callback<Object> callback);

    void updateTapp(int tappID);

    void updateAccountData();

    void setIsChaynsTapp();

    void getTappList(Callback<ArrayList<GetTappsCall.Tapp>> callback);

    /**
     * The int is treated as a bitmask of data types, while the callback receives a single
     * RefreshDataCall.DATA_TYPE value.
     */
    void refreshData(int dataTypeBitmask, Callback<RefreshDataCall.DATA_TYPE> callback);

    void takeHiddenPicture(TakeHiddenPictureCall.FACING_TYPE cameraFacing, Callback<String> callback);

    void registerShareAttachments(Callback<String> callback);

    void pageChangeListener(boolean enable,
                            ArrayList<Integer> mapMarkers, ArrayList<Integer> calendarBadges, ArrayList<Integer> tabBarBadges,
                            Callback<PageChangeListenerCall.PageChangeListenerResponse> callback);

    void updateChaynsIdArea(int locationID);

    void updateServerData(int dataType);

    /**
     * Start and end times are plain ints, so their unit must match what the implementation
     * expects.
     */
    void saveEvent(String title, String location, String description, int startTime, int endTime);

    void setLastUsedDavidServer(String davidServer, Callback<String> callback);

    /**
     * Shares its options type with takePictureAndUpload, but delivers an Object instead of a
     * String.
     */
    void takePictureWithResponse(UploadImageCall.Options options, Callback<Object> callback);

    void takePictureAndUpload(UploadImageCall.Options options, Callback<String> callback);
}
