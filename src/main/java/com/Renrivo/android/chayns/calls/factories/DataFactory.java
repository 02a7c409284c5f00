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

    ArrayList<JsonPushEventModel> getLastPushNotifications();

    GlobalInformation getGlobalInformation();

    void addToCache(List<AddToCacheCall.CacheJobItem> data);

    void removeFromCache(List<String> requests, Boolean searchOnRegex, Callback<Integer> callback);

    void getCachedFiles(List<String> fileNames, Callback<List<String>> callback);

    void getCachedFilesWithHeaders(List<String> requests, Callback<Map<String,Map<String, String>>> callback);

    void setCacheProgressCallback(Callback<List<AddToCacheCall.CacheJobProgress>> callback);

    void shareContent(Intent intent, boolean useOldIntentFilters);

    void getShareImagePath(String name, Callback<String> callback);

    ArrayList<String> getSharingApps();

    void openPDF(String link, String auth64);

    void downloadFile(String name, String link, String auth64, boolean directOpen);

    void uploadFile(String sourceId, String uploadType, Callback<FileUploadCall.Response> callback);

    PushTokenInformation getPushInformation();

    void clearBadge();

    void setBadge(int badgeCount);

    void setSetting(String key, String value);

    void setAppCache(String key, Object value, int hour, ArrayList<Integer> tappIDs);

    void getAppCache(String key, int tappID, Callback<Object> callback);

    void updateTapp(int tappID);

    void updateAccountData();

    void setIsChaynsTapp();

    void getTappList(Callback<ArrayList<GetTappsCall.Tapp>> callback);

    void refreshData(int dataTypeBitmask, Callback<RefreshDataCall.DATA_TYPE> callback);

    void takeHiddenPicture(TakeHiddenPictureCall.FACING_TYPE cameraFacing, Callback<String> callback);

    void registerShareAttachments(Callback<String> callback);

    void pageChangeListener(boolean enable,
                            ArrayList<Integer> prev_pages, ArrayList<Integer> current_pages, ArrayList<Integer> next_pages,
                            Callback<PageChangeListenerCall.PageChangeListenerResponse> callback);

    void updateChaynsIdArea(int locationID);

    void updateServerData(int locationID);

    void saveEvent(String event, String data1, String data2, int data3, int isGoogleEvent);

    void setLastUsedDavidServer(String tappSearchString, Callback<String> callback);

    void takePictureWithResponse(UploadImageCall.Options options, Callback<Object> callback);

    void takePictureAndUpload(UploadImageCall.Options options, Callback<String> callback);
}
