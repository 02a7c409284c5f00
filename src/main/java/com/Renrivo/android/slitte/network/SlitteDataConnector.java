/*
 * Keeps the app's settings, tabs, push data and branding files in step with a location-scoped REST
 * API, and uploads files and pictures. The constructor reads the login tokens, device id and
 * location id once and derives the X-Api-Key from them. It then builds OkHttp clients whose
 * interceptors add a fixed header set to every request; updateAccessToken must run after a login
 * change, because the tokens are copied into fields. The fetch methods block on execute(), so
 * callers must stay off the Android main thread. They parse JSON with Gson, accept it only through
 * checkResponse, then hand the data to SettingsManager, TabManager, MyChaynsPushManager or
 * Preferences and post EventBus events. Static timestamps under per-endpoint locks drop repeated
 * calls that arrive within four seconds.
 */
package com.Renrivo.android.slitte.network;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.Renrivo.android.api.base.Utils;
import com.Renrivo.android.api.base.response.BaseResponse;
import com.Renrivo.android.chayns.api.models.Image;
import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;
import com.Renrivo.android.chayns.api.models.PushSetting;
import com.Renrivo.android.chayns.api.models.Suffix;
import com.Renrivo.android.chayns.api.models.User;
import com.Renrivo.android.chayns.api.models.request.DeviceTokenRequest;
import com.Renrivo.android.chayns.api.models.response.DeviceSettingsResponse;
import com.Renrivo.android.chayns.api.models.response.LocationSettingsResponse;
import com.Renrivo.android.chayns.api.models.response.MyChaynsPushResponse;
import com.Renrivo.android.chayns.api.models.response.TappSuffixesResponse;
import com.Renrivo.android.chayns.api.models.response.TappsResponse;
import com.Renrivo.android.chayns.api.models.response.UserResponse;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.extensions.OkHttpResponseExtensionsKt;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.amazon.AmazonMessageJobBase;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.FileUploadResponse;
import com.Renrivo.android.slitte.events.OnActionbarLogoChanged;
import com.Renrivo.android.slitte.events.OnAppBackgroundUpdate;
import com.Renrivo.android.slitte.events.OnBackgroundImageUpdate;
import com.Renrivo.android.slitte.events.OnChoosePictureEvent;
import com.Renrivo.android.slitte.events.OnFileUploadResultEvent;
import com.Renrivo.android.slitte.manager.IntercomAppCommunicationManagerKt;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.network.events.OnUserImageChanged;
import com.Renrivo.android.slitte.qrgenerator.QRGeneratorHelper;
import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService;
import com.Renrivo.android.slitte.service.HuaweiMessageService;
import com.Renrivo.android.slitte.service.ResourceService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

/**
 * The throttle state below is static, so it is shared by every instance. A connector created right
 * after another still sees the last accepted call times and can be throttled by it.
 */
public class SlitteDataConnector extends NetworkConnectorInterface {
    private static final String TAG = SlitteDataConnector.class.getCanonicalName();
    /**
     * Prefix for Authorization values; the trailing space separates scheme and token, so
     * AUTH_HEADER + token yields "Bearer <token>".
     */
    private static final String AUTH_HEADER = "Bearer ";
    private static final String SYS_NAME = "Android";
    final String Language = "DE";
    /**
     * Token seen by the last getTappSuffixes run that passed its throttle. If currentToken differs
     * from it, the next run skips the four-second throttle.
     */
    private String oldCurrentToken = "";
    /**
     * Minimum gap in milliseconds between two accepted calls of the matching method. A call 3999
     * ms after the last accepted one returns early; a call at 4000 ms or later proceeds.
     */
    private final static long TAPPS_TIMEOUT = 4000L;
    private final static long TAPP_SUFFIXES_TIMEOUT = 4000L;
    private final static long MYCHAYNS_PUSH_TIMEOUT = 4000L;
    private final static long DEVICE_SETTINGS_TIMEOUT = 4000L;
    private final static long DEVICE_TOKEN_TIMEOUT = 4000L;
    /**
     * Each monitor guards the read-compare-write of one timestamp below, so two threads cannot
     * both read an old value and both go ahead.
     */
    private static final Object tappsLock = new Object();
    private static final Object tappSuffixesLock = new Object();
    private static final Object myChaynsPushLock = new Object();
    private static final Object deviceSettingsLock = new Object();
    private static final Object deviceTokenLock = new Object();
    /**
     * Epoch milliseconds of the last accepted call per endpoint. They start at 0, so the first
     * call in a process always passes. Volatile makes the writes visible across threads, while the
     * locks make check-and-set atomic.
     */
    private static volatile long lastTappsTimestamp;
    private static volatile long lastTappSuffixesTimestamp;
    private static volatile long lastMyChaynsPushTimestamp;
    private static volatile long lastDeviceSettingsTimestamp;
    private static volatile long lastDeviceTokenTimestamp;

    /**
     * Media type for every JSON request body this class posts.
     */
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Sent as X-Api-Key on the API clients; the constructor computes it with Utils.md5 over
     * "udid-locationId", so it is fixed per device and location.
     */
    String apiToken;
    private String language = "DE";
    /**
     * ANDROID_ID, read once in the constructor; it appears in every User-Agent and is the first
     * half of the apiToken input.
     */
    private final String udid;

    /**
     * Web token from LoginManager. It is the bearer for the push-settings, device-token and
     * push-content calls and for file uploads, while currentToken serves the other reads.
     */
    private String tobitAccessToken;
    private String currentToken;
    private int appVersion = 6790;
    String installerSource;
    private int bitmapScaleTries = 0;
    private Gson gson = new Gson();
    /**
     * apiClient serves the posts and the push list; guardedApiClient serves the other reads. Their
     * interceptors read this object's fields each time a request runs, not when the client is
     * built.
     */
    private OkHttpClient apiClient;
    private OkHttpClient guardedApiClient;

    /**
     * Token and device fields are set before the clients are built. The location id starts at 378
     * and stays there when resources are missing or the lookup throws. The same resource id is
     * also read by getUrl and the URL builders, so apiToken and the request paths normally agree.
     */
    public SlitteDataConnector() {
        this.tobitAccessToken = LoginManager.Companion.getInstance().getWebToken();
        this.currentToken = LoginManager.Companion.getInstance().getCurrentToken();

        this.language = SlitteApp.Companion.getAppContext().getString(R.string.STR_LANGUAGE_NAME);

        this.udid = Settings.Secure.getString(SlitteApp.Companion.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The clients are built before apiToken is assigned. This is harmless because the
        // interceptor reads apiToken only when a request runs.
        this.apiClient = getOkhttpClient();
        this.guardedApiClient = getGuardedOkhttpClient();

        String locationId = "378";

        try {

            if (SlitteApp.Companion.getAppContext() != null
                    && SlitteApp.Companion.getAppContext().getResources() != null) {
                locationId = String.valueOf(SlitteApp.Companion.getAppContext().getResources().getInteger(R.integer.locationid));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "ApiToken locationId failed");
        }
        // Example: with udid "abc" and location id 378, the hashed input is "abc-378".
        this.apiToken = Utils.md5(udid + "-" + locationId);
        installerSource = SlitteApp.Companion.getInstallerSource();
        if (appVersion < 1) {
            try {
                appVersion = SlitteApp.Companion.getAppContext().getPackageManager().getPackageInfo(SlitteApp.Companion.getAppContext().getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the inherited base URL with the location id appended. For id 378, savePushSettings
     * then appends "/User/PushSettings/" to base + "378". With no context or resources, the base
     * comes back without any id. If reading the integer throws, the base is rebuilt with "378", so
     * a half-built string is never returned.
     */
    public String getUrl() {
        String url = getApiBaseUrl(SlitteApp.Companion.getAppContext());
        try {
            if (SlitteApp.Companion.getAppContext() != null
                    && SlitteApp.Companion.getAppContext().getResources() != null) {
                url += String.valueOf(SlitteApp.Companion.getAppContext().getResources().getInteger(R.integer.locationid));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getUrl");
            url = getApiBaseUrl(SlitteApp.Companion.getAppContext()) + "378";
        }

        return url;
    }

    /**
     * Builds a client with one interceptor that rewrites each request with User-Agent, JSON
     * Content-Type, X-Api-Key and Accept-Language, keeping the method and body. header() replaces
     * existing values, so a request cannot override these four. The User-Agent looks like
     * "<name>/6790 (Android <release>) <udid> <installer>"; the installer part is dropped when
     * installerSource is null.
     */
    public OkHttpClient getOkhttpClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(final Chain chain) throws IOException {
                Request request = chain.request();
                // The app name starts with a space, so the User-Agent value itself begins with
                // one.
                String chaynsAppName = SlitteApp.Companion.isChaynsApp() ? " mychayns" : " chayns";

                return chain.proceed(request.newBuilder()
                        .header("User-Agent", chaynsAppName + "/"
                                + appVersion + " " + "(" + SYS_NAME + " " + Build.VERSION.RELEASE + ") " + udid
                                + (installerSource != null ? " " + installerSource : ""))
                        .header("Content-Type", "application/json")
                        .header("X-Api-Key",apiToken)
                        .header("Accept-Language", Language)
                        .method(request.method(), request.body())
                        .build());
            }
        });

        return builder.build();
    }

    /**
     * Same header set as getOkhttpClient; in the shown code, its User-Agent has no space between
     * the version and the opening parenthesis. It serves the device settings, location settings,
     * user, tapp and suffix reads.
     */
    public OkHttpClient getGuardedOkhttpClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(final Chain chain) throws IOException {
                Request request = chain.request();
                String chaynsAppName = SlitteApp.Companion.isChaynsApp() ? " mychayns" : " chayns";

                return chain.proceed(request.newBuilder()
                        .header("User-Agent", chaynsAppName + "/"
                                + appVersion + "(" + SYS_NAME + " " + Build.VERSION.RELEASE + ") " + udid
                                + (installerSource != null ? " " + installerSource : ""))
                        .header("Content-Type", "application/json")
                        .header("X-Api-Key",apiToken)
                        .header("Accept-Language", Language)
                        .method(request.method(), request.body())
                        .build());
            }
        });

        return builder.build();
    }

    /**
     * Posts the stored push settings as a JSON array. When logged in, they go to
     * /User/PushSettings/ with the web token; otherwise they go to /DeviceSettings/PushSettings/
     * under the API key alone. Only a 200 or 201 sets pushSaved to true. Any other code is logged
     * with the request id, and any exception is logged as a warning; both leave the flag as it
     * was.
     */
    public void savePushSettings() {
        try {
            // With no stored settings the method returns before building a request.
            if (SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getPushSettings() == null) {
                return;
            }

            Response response = null;
            if (LoginManager.Companion.getInstance().isLoggedIn()) {
                List<PushSetting> pushSettings = SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getPushSettings();

                String json = gson.toJson(pushSettings);
                RequestBody body = RequestBody.create(JSON, json);
                Request.Builder requestBuilder = new Request.Builder()
                        .url(getUrl() + "/User/PushSettings/")
                        .post(body);

                if (LoginManager.Companion.getInstance().isLoggedIn()) {
                    requestBuilder.header("Authorization", AUTH_HEADER + tobitAccessToken);
                }

                Request request = requestBuilder.build();
                response = apiClient.newCall(request).execute();
                if (response.code() != 200 && response.code() != 201) {
                    Log.e(TAG, "SlitteDataConnector - savePushSettings response code not valid", new LogData()
                            .add("code", response.code())
                            .add("request_id",OkHttpResponseExtensionsKt.getRequestId(response)));
                    return;
                }
            } else {
                List<PushSetting> pushSettings = SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getPushSettings();

                String json = gson.toJson(pushSettings);
                RequestBody body = RequestBody.create(JSON, json);
                Request.Builder requestBuilder = new Request.Builder()
                        .url(getUrl() + "/DeviceSettings/PushSettings/")
                        .post(body);

                if (LoginManager.Companion.getInstance().isLoggedIn()) {
                    requestBuilder.header("Authorization", AUTH_HEADER + tobitAccessToken);
                }

                Request request = requestBuilder.build();
                response = apiClient.newCall(request).execute();
                if (response.code() != 200 && response.code() != 201) {
                    Log.e(TAG, "SlitteDataConnector - savePushSettings response code not valid", new LogData()
                            .add("code", response.code())
                            .add("request_id",OkHttpResponseExtensionsKt.getRequestId(response)));
                    return;
                }
            }

            // Reached only after one of the branches above got a 200 or 201.
            SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).setPushSaved(true);
        } catch (Exception e) {
            Log.w(TAG, e, "SlitteDataConnector - savePushSettings was not successful");
        }
    }

    /**
     * Posts the push contents from MyChaynsPushManager to /mychayns/push/ with the web token. It
     * returns silently when there are no contents or the user is logged out. It also returns when
     * the two site id strings, joined, differ case-insensitively from the fixed id. A 200 or 201
     * sets the same pushSaved flag that savePushSettings uses.
     */
    public void saveMyChaynsPush() {
        if (MyChaynsPushManager.getINSTANCE().getMyChaynsPushContents() == null) {
            return;
        }

        if (!LoginManager.Companion.getInstance().isLoggedIn()) {
            return;
        }

        if (!(SlitteApp.Companion.getAppContext().getString(R.string.site_id1) + SlitteApp.Companion.getAppContext().getString(R.string.site_id2)).equalsIgnoreCase("6002108989")) {
            return;
        }

        try {
            MyChaynsPushContents[] pushContents = MyChaynsPushManager.getINSTANCE().getMyChaynsPushContents();

            String json = gson.toJson(pushContents);
            RequestBody body = RequestBody.create(JSON, json);
            Request.Builder requestBuilder = new Request.Builder()
                    .url(getUrl() + "/mychayns/push/")
                    .post(body);

            if (LoginManager.Companion.getInstance().isLoggedIn()) {
                requestBuilder.header("Authorization", AUTH_HEADER + tobitAccessToken);
            }

            Request request = requestBuilder.build();
            Response response = apiClient.newCall(request).execute();
            if (response.code() != 200 && response.code() != 201) {
                Log.e(TAG, "SlitteDataConnector - saveMyChaynsPush response code not valid", new LogData()
                        .add("code", response.code())
                        .add("request_id",OkHttpResponseExtensionsKt.getRequestId(response)));
                return;
            }

            SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).setPushSaved(true);

        } catch (Exception e) {
            Log.w(TAG, e, "SlitteDataConnector - saveMyChaynsPush was not successful");
        }
    }



    /**
     * Registers the device with /DeviceSettings/ and returns true only for 200, 201 or 204. A push
     * token is read only when isGooglePlayServicesAvailable is true; on other devices it stays
     * null and the request is still sent. A call within four seconds of the last accepted one
     * returns false with no request. The stamp is set before sending, so a failed call also blocks
     * the next four seconds.
     */
    public boolean saveDeviceToken() {
        String deviceToken = null;

        if (SlitteApp.Companion.isGooglePlayServicesAvailable()) {
            deviceToken = ChaynsFirebaseMessagingService.getTokenString(SlitteApp.Companion.getAppContext());
        } else if (HuaweiMessageService.isHuaweiServicesAvailable() && LoginManager.Companion.getInstance().isLoggedIn()) {
            // nothing to do here
        } else {
            try {
                if (AmazonMessageJobBase.isAmazonDevice() && LoginManager.Companion.getInstance().isLoggedIn()) {
                    // nothing to do here
                } else {
                    Log.e(TAG, "Missing GooglePlayServices and HuaweiMessageService or AmazonDeviceMessaging");
                }
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            }
        }

        synchronized (deviceTokenLock) {
            final Calendar calendar = Calendar.getInstance();
            final long now = calendar.getTimeInMillis();
            final long timeElapsedSinceLastCall = now - lastDeviceTokenTimestamp;
            if (timeElapsedSinceLastCall < DEVICE_TOKEN_TIMEOUT) {
                Log.v(TAG, "saveDeviceToken called twice in 5 seconds");
                return false;
            }

            lastDeviceTokenTimestamp = now;
        }
        Response response = null;
        try {

            DeviceTokenRequest deviceTokenRequest;

            // For the isChaynsApp variant, the same-person result is saved in preferences and sent
            // inverted as the third request field. It is false when no activity exists. The other
            // variant uses the two-argument request.
            if(SlitteApp.Companion.isChaynsApp()){
                boolean isSamePerson = SlitteActivity.Companion.getInstance() != null && IntercomAppCommunicationManagerKt.isSamePerson(SlitteActivity.Companion.getInstance());
                Preferences.setPreference(SlitteActivity.Companion.getInstance(), "PREF_INTERSOM_IS_SAME_USER", isSamePerson);
                deviceTokenRequest = new DeviceTokenRequest(deviceToken, null, !isSamePerson);
            } else {
                deviceTokenRequest = new DeviceTokenRequest(deviceToken, null);
            }

            String json = gson.toJson(deviceTokenRequest);
            RequestBody body = RequestBody.create(JSON, json);
            Request.Builder requestBuilder = new Request.Builder()
                    .url(getUrl() + "/DeviceSettings/")
                    .post(body);

            // Authorization is added only for a logged-in user; an anonymous device registers with
            // the X-Api-Key alone.
            if (LoginManager.Companion.getInstance().isLoggedIn()) {
                requestBuilder.header("Authorization", AUTH_HEADER + tobitAccessToken);
            }

            Request request = requestBuilder.build();
            response = apiClient.newCall(request).execute();

        } catch (Exception e) {
            Log.w(TAG, e, "SlitteDataConnector - saveDeviceToken was not successful");
        }

        boolean success = false;
        // response stays null when building or executing the request threw, which yields false.
        // Codes of 400 and above are logged with the request id; other codes outside 200, 201 and
        // 204 are neither logged nor counted as success.
        if (response != null) {
            Log.v(TAG, "SaveDeviceTokenResponse: ", new LogData().add("response", response.code()));
            if (response.code() >= 400) {
                Log.e(TAG, "SlitteDataConnector - saveDeviceToken response code not valid", new LogData()
                        .add("code", response.code())
                        .add("request_id",OkHttpResponseExtensionsKt.getRequestId(response)));
            }
            success = response.code() == 200 || response.code() == 201 || response.code() == 204;
        }

        return success;
    }

    public synchronized void getBeacons(long timestamp) {
        Log.v(TAG, "getBeacons", new LogData().add("timestamp", timestamp));
    }

    /**
     * Reads /DeviceSettings/ with currentToken and hands a valid response to SettingsManager. The
     * throttle stamp is set before the location check, so a skipped call for location 378 still
     * starts a four-second block. Invalid data is logged with the status code; exceptions are
     * logged as warnings and never reach the caller.
     */
    public void getDeviceSettings() {
        synchronized (deviceSettingsLock) {
            final Calendar calendar = Calendar.getInstance();
            final long now = calendar.getTimeInMillis();
            final long timeElapsedSinceLastCall = now - lastDeviceSettingsTimestamp;
            if (timeElapsedSinceLastCall < DEVICE_SETTINGS_TIMEOUT) {
                Log.v(TAG, "getDeviceSettings called twice in 5 seconds!");
                return;
            }

            lastDeviceSettingsTimestamp = now;
        }

        // Location id 378 is excluded here; it is the same value the constructor and getUrl use as
        // their fallback.
        if (SlitteApp.Companion.getAppContext().getResources().getInteger(R.integer.locationid) == 378) {
            return;
        }

        try {

            Request.Builder requestBuilder = new Request.Builder()
                    .url(getUrl() + "/DeviceSettings/");

            if (LoginManager.Companion.getInstance().isLoggedIn()) {
                requestBuilder.header("Authorization", AUTH_HEADER + currentToken);
            }

            Request request = requestBuilder.build();
            Response response = guardedApiClient.newCall(request).execute();


            if (response.isSuccessful() && response.body() != null) {

                ResponseBody responseBody = response.body();

                if (responseBody == null) {
                    return;
                }

                // string() reads the whole body and closes it, so it can be consumed only once per
                // response.
                String json = responseBody.string();

                DeviceSettingsResponse deviceSettingsResponse = gson.fromJson(json, DeviceSettingsResponse.class);
                if (checkResponse(deviceSettingsResponse)) {
                    SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).saveDeviceSettingsResponse(deviceSettingsResponse);
                } else {
                    Log.e(TAG, "SlitteDataConnector - getDeviceSettings response code not valid", new LogData()
                            .add("code", response.code())
                            .add("request_id",OkHttpResponseExtensionsKt.getRequestId(response)));
                }

            }
        } catch (Exception e) {
            Log.w(TAG, e, "SlitteDataConnector - getDeviceSettings was not successful");
        }
    }

    /**
     * Reads /LocationSettings/, stores the parsed response, then syncs each branding asset in
     * turn: logo, splash branding, splash image, title image, second layer, app background and
     * title video. Each asset is compared with a timestamp kept in Preferences. A changed asset is
     * downloaded later on its own timer; a missing one has its file and key removed. Returns false
     * when the request, body or parse fails, and true otherwise, before any download has finished.
     */
    public boolean getLocationSettings() {
        Response response = null;

        Request request = new Request.Builder()
                .url(getUrl() + "/LocationSettings/")
                .build();

        try {
            response = guardedApiClient.newCall(request).execute();
            if (response.isSuccessful() && response.body() != null) {

            } else {
                Log.e(TAG, "SlitteDataConnector - getLocationSettings response code not valid", new LogData()
                        .add("code", response.code())
                        .add("request_id",OkHttpResponseExtensionsKt.getRequestId(response)));
                return false;

            }
        } catch (Exception e) {
            Log.w(TAG, e, "SlitteDataConnector - getLocationSettings was not successful");
        }

        // response is still null when execute threw, since the catch above only logs.
        if(response == null){
            return false;
        }

        ResponseBody responseBody = response.body();

        if (responseBody == null) {
            return false;
        }

        LocationSettingsResponse locationResponse = null;

        String json = null;
        try {
            json = responseBody.string();
            locationResponse = gson.fromJson(json, LocationSettingsResponse.class);
        } catch (Exception e) {
            Log.w(TAG, e, "SlitteDataConnector - getLocationSettings was not successful");
        }

        // A parse failure leaves locationResponse null, which checkResponse rejects before
        // anything is saved.
        if (!checkResponse(locationResponse)) {
            return false;
        }
        SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).saveLocationSettingsResponse(locationResponse);

        if (locationResponse.getData() == null) {
            return true;
        }

        // Logo: the new logo is stored and OnActionbarLogoChanged is posted when no logo was
        // stored or the new timestamp is larger. Example: stored 100, new 120 updates; new 100 or
        // 90 changes nothing. When the response has no logo, the stored JSON is cleared and the
        // event is posted on every call.
        if (locationResponse.getData().getLogoImage() != null) {
            String actionbarLogoImageString = Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREF_ACTIONBAR_LOGO_IMAGE_DATA", null);

            Image actionbarLogoImageOld = null;
            if (actionbarLogoImageString != null) {
                actionbarLogoImageOld = gson.fromJson(actionbarLogoImageString, Image.class);
            }

            Image actionbarLogoImageNew = locationResponse.getData().getLogoImage();

            if (((actionbarLogoImageNew != null) && (actionbarLogoImageOld == null)) || ((actionbarLogoImageNew != null) && (actionbarLogoImageNew.getTimestamp() > actionbarLogoImageOld.getTimestamp()))) {
                Preferences.setPreference(SlitteApp.Companion.getAppContext(), "PREF_ACTIONBAR_LOGO_IMAGE_DATA", gson.toJson(actionbarLogoImageNew));
                EventBus.getInstance().post(new OnActionbarLogoChanged());
            }
        } else {
            Preferences.setPreference(SlitteApp.Companion.getAppContext(), "PREF_ACTIONBAR_LOGO_IMAGE_DATA", null);
            EventBus.getInstance().post(new OnActionbarLogoChanged());
        }

        // Splash branding: a non-zero timestamp with a URL, different from the stored one (default
        // 0), schedules a download after 3 s. The timestamp is saved only when loadImageFromServer
        // returns true, so a failed download is tried again on the next call. A zero timestamp, an
        // empty URL or a missing image removes both the key and the file.
        if (locationResponse.getData().getSplashBrandingImage() != null) {
            int oldSplashBrandingTimeStamp = Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREFERENCES_SPLASHSCREEN_PICTURE_BRANDING_TIMESTAMP", 0);

            int newSplashBrandingTimeStamp = locationResponse.getData().getSplashBrandingImage().getTimestamp();
            final String strSplashBrandingUrl = locationResponse.getData().getSplashBrandingImage().getUrl();

            if (newSplashBrandingTimeStamp != 0 && !TextUtils.isEmpty(strSplashBrandingUrl)) {
                if (newSplashBrandingTimeStamp != oldSplashBrandingTimeStamp && !TextUtils.isEmpty(strSplashBrandingUrl)) {
                    // Each download gets a new Timer, which runs its task on that timer's own
                    // background thread, off the caller.
                    Timer splashTimer = new Timer("SplashImage-Timer");

                    splashTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (loadImageFromServer(strSplashBrandingUrl, FileManager.getImagePath(SlitteApp.Companion.getAppContext(), FileManager.eImageTypes.SplashscreenBranding, "splashscreen_branding_image.png"))) {
                                Preferences.setPreference(SlitteApp.Companion.getAppContext(), "PREFERENCES_SPLASHSCREEN_PICTURE_BRANDING_TIMESTAMP", newSplashBrandingTimeStamp);
                            }
                        }
                    }, 3000);
                }
            } else {
                // Bild löschen
                Preferences.removePreference(SlitteApp.Companion.getAppContext(), "PREFERENCES_SPLASHSCREEN_PICTURE_BRANDING_TIMESTAMP");
                FileManager.deleteFile(FileManager.getImagePath(SlitteApp.Companion.getAppContext(), FileManager.eImageTypes.SplashscreenBranding, "splashscreen_branding_image.png"));
            }
        } else {
            Preferences.removePreference(SlitteApp.Companion.getAppContext(), "PREFERENCES_SPLASHSCREEN_PICTURE_BRANDING_TIMESTAMP");
            FileManager.deleteFile(FileManager.getImagePath(SlitteApp.Companion.getAppContext(), FileManager.eImageTypes.SplashscreenBranding, "splashscreen_branding_image.png"));
        }

        // Splash image: same rules as the branding image, with its own preference key and file
        // name.
        if (locationResponse.getData().getSplashImage() != null) {
            int oldSplashTimeStamp = Preferences.getPreference(SlitteApp.Companion.getAppContext(), "splashscreen_picture_timestamp", 0);

            int newSplashTimeStamp = locationResponse.getData().getSplashImage().getTimestamp();
            final String strSplashUrl = locationResponse.getData().getSplashImage().getUrl();

            if (newSplashTimeStamp != 0 && !TextUtils.isEmpty(strSplashUrl)) {
                if (newSplashTimeStamp != oldSplashTimeStamp && !TextUtils.isEmpty(strSplashUrl)) {
                    Timer splashTimer = new Timer("SplashImage-Timer");

                    splashTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (loadImageFromServer(strSplashUrl, FileManager.getImagePath(SlitteApp.Companion.getAppContext(), FileManager.eImageTypes.SplashscreenImage, "splashscreen_image.png"))) {
                                Preferences.setPreference(SlitteApp.Companion.getAppContext(), "splashscreen_picture_timestamp", newSplashTimeStamp);
                            }
                        }
                    }, 3000);
                }
            } else {
                // Bild löschen
                Preferences.removePreference(SlitteApp.Companion.getAppContext(), "splashscreen_picture_timestamp");
                FileManager.deleteFile(FileManager.getImagePath(SlitteApp.Companion.getAppContext(), FileManager.eImageTypes.SplashscreenImage, "splashscreen_image.png"));
            }
        } else {
            Preferences.removePreference(SlitteApp.Companion.getAppContext(), "splashscreen_picture_timestamp");
            FileManager.deleteFile(FileManager.getImagePath(SlitteApp.Companion.getAppContext(), FileManager.eImageTypes.SplashscreenImage, "splashscreen_image.png"));
        }

        // Title image: like the splash images, but it waits 4 s and posts OnBackgroundImageUpdate
        // after the attempt, whether or not it succeeded. A RuntimeException from that post is
        // logged. When the image is absent, cleanup and the event happen only if a timestamp was
        // stored, so repeated calls without a title image do nothing. The zero-or-empty branch
        // deletes without posting.
        if (locationResponse.getData().getTitleImage() != null) {
            int oldTickerBackgroundImageTimeStamp = Preferences.getPreference(SlitteApp.Companion.getAppContext(), "background_picture_timestamp", 0);

            int newTickerBackgroundImageTimeStamp = locationResponse.getData().getTitleImage().getTimestamp();
            final String strTickerBackgroundImageUrl = locationResponse.getData().getTitleImage().getUrl();

            if (newTickerBackgroundImageTimeStamp != 0 && !TextUtils.isEmpty(strTickerBackgroundImageUrl)) {
                if (newTickerBackgroundImageTimeStamp != oldTickerBackgroundImageTimeStamp && !TextUtils.isEmpty(strTickerBackgroundImageUrl)) {
                    Timer splashTimer = new Timer("TickerBackgroundImage-Timer");

                    splashTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (loadImageFromServer(strTickerBackgroundImageUrl, FileManager.getImagePath(SlitteApp.Companion.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_image.png"))) {
                                Preferences.setPreference(SlitteApp.Companion.getAppContext(), "background_picture_timestamp", newTickerBackgroundImageTimeStamp);
                            }

                            try {
                                EventBus.getInstance().post(new OnBackgroundImageUpdate());
                            } catch (RuntimeException e) {
                                Log.v("OnBackgroundImageUpdate", "Could not update Background Image");
                            }
                        }
                    }, 4000);
                }
            } else {
                // Bild löschen
                Preferences.removePreference(SlitteApp.Companion.getAppContext(), "background_picture_timestamp");
                FileManager.deleteFile(FileManager.getImagePath(SlitteApp.Companion.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_image.png"));
            }
        } else if (Preferences.exists(SlitteApp.Companion.getAppContext(), "background_picture_timestamp")) {
            Preferences.removePreference(SlitteApp.Companion.getAppContext(), "background_picture_timestamp");
            FileManager.deleteFile(FileManager.getImagePath(SlitteApp.Companion.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_image.png"));
            EventBus.getInstance().post(new OnBackgroundImageUpdate());
        }

        // Second layer: downloaded after 4 s when its timestamp differs from the stored one
        // (default 0) and the URL is set; the event follows the attempt either way. A zero
        // timestamp is not a removal signal here. Removal happens only when the image is missing
        // and a timestamp was stored.
        if(locationResponse.getData().getSecondLayerImage() != null){
            final int oldImageTimeStamp = Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREFERENCES_SECOND_LAYER_PICTURE_TIMESTAMP", 0);

            final int newImageTimeStamp = locationResponse.getData().getSecondLayerImage().getTimestamp();
            final String strSecondLayerImageUrl = locationResponse.getData().getSecondLayerImage().getUrl();

            if(oldImageTimeStamp != newImageTimeStamp && !TextUtils.isEmpty(locationResponse.getData().getSecondLayerImage().getUrl())){
                Timer secondimageTimer = new Timer("SecondLayerImage-Timer");
                secondimageTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (loadImageFromServer(strSecondLayerImageUrl, FileManager.getImagePath(SlitteApp.Companion.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_second_layer.png"))) {
                            Preferences.setPreference(SlitteApp.Companion.getAppContext(), "PREFERENCES_SECOND_LAYER_PICTURE_TIMESTAMP", newImageTimeStamp);
                        }

                        EventBus.getInstance().post(new OnBackgroundImageUpdate());
                    }
                }, 4000);
            }
        } else if(Preferences.exists(SlitteApp.Companion.getAppContext(), "PREFERENCES_SECOND_LAYER_PICTURE_TIMESTAMP")){
            FileManager.deleteFile(FileManager.getImagePath(SlitteApp.Companion.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_second_layer.png"));
            Preferences.removePreference(SlitteApp.Companion.getAppContext(), "PREFERENCES_SECOND_LAYER_PICTURE_TIMESTAMP");
            EventBus.getInstance().post(new OnBackgroundImageUpdate());
        }

        // App background: if the cached file exists and the stored timestamp (default -1) equals
        // the new one, OnAppBackgroundUpdate(true) is posted at once. Otherwise a non-empty URL is
        // downloaded after 3 s, and the timestamp and event follow only on success. The -1 default
        // keeps a first run from matching a zero timestamp.
        if (locationResponse.getData().getDesign().getBackgroundImage() != null) {
            final int oldAppBackgroundImageTimeStamp = Preferences.getPreference(SlitteApp.Companion.getAppContext(), "app_background_timestamp", -1);

            if (new File(FileManager.getImagePath(SlitteApp.Companion.getAppContext(), FileManager.eImageTypes.BackgroundImage, "app_background.png")).exists() && oldAppBackgroundImageTimeStamp == locationResponse.getData().getDesign().getBackgroundImage().getTimestamp()) {
                EventBus.getInstance().post(new OnAppBackgroundUpdate(true));
            } else {
                if (!TextUtils.isEmpty(locationResponse.getData().getDesign().getBackgroundImage().getUrl())) {
                    final String strAppBackgroundImageUrl = locationResponse.getData().getDesign().getBackgroundImage().getUrl();
                    final int newAppBackgroundImageTimeStamp = locationResponse.getData().getDesign().getBackgroundImage().getTimestamp();

                    Timer appbackgroundimageTimer = new Timer("AppBackgroundImage-Timer");
                    appbackgroundimageTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (loadImageFromServer(strAppBackgroundImageUrl, FileManager.getImagePath(SlitteApp.Companion.getAppContext(), FileManager.eImageTypes.BackgroundImage, "app_background.png"))) {
                                Preferences.setPreference(SlitteApp.Companion.getAppContext(), "app_background_timestamp", newAppBackgroundImageTimeStamp);
                                EventBus.getInstance().post(new OnAppBackgroundUpdate(true));
                            }
                        }
                    }, 3000);
                }
            }
        } else if (Preferences.exists(SlitteApp.Companion.getAppContext(), "app_background_timestamp")) {
            // Removal posts OnAppBackgroundUpdate(false), telling listeners to drop the background
            // rather than reload it.
            FileManager.deleteFile(FileManager.getImagePath(SlitteApp.Companion.getAppContext(), FileManager.eImageTypes.BackgroundImage, "app_background.png"));
            Preferences.removePreference(SlitteApp.Companion.getAppContext(), "app_background_timestamp");
            EventBus.getInstance().post(new OnAppBackgroundUpdate(false));
        }

        // Title video: the stream is saved to a temp file and renamed onto the final name only
        // after saveFile succeeds, so a broken download never replaces a working video. The
        // timestamp is stored and the event posted only after a successful rename. Exceptions are
        // printed, and the elapsed time is logged in every case from the finally block.
        if(locationResponse.getData().getTitleVideo() != null){
            final int oldVideoTimeStamp = Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREFERENCES_TITLE_VIDEO_TIMESTAMP", 0);

            if(oldVideoTimeStamp != locationResponse.getData().getTitleVideo().getTimestamp() && !TextUtils.isEmpty(locationResponse.getData().getTitleVideo().getUrl())){
                final String strUrl = locationResponse.getData().getTitleVideo().getUrl();
                final int iTimeStamp = locationResponse.getData().getTitleVideo().getTimestamp();

                Timer videoTimer = new Timer("TitleVideo-Timer");
                videoTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        long start = System.currentTimeMillis();
                        InputStream input = null;
                        try {
                            URL url = new URL(strUrl);
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            // expect HTTP 200 OK, so we don't mistakenly save error report
                            // instead of the file
                            connection.connect();
                            // Any status other than 200 skips saving entirely; the stored
                            // timestamp is unchanged, so the next location sync tries again.
                            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                input = connection.getInputStream();
                                BufferedInputStream dataInputStream = new BufferedInputStream(input, 5 * 1024);

                                if(FileManager.saveFile(FileManager.getImagePath(SlitteApp.Companion.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_title_video_temp.mp4"), dataInputStream)) {

                                    if (FileManager.renameFile(FileManager.getImagePath(SlitteApp.Companion.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_title_video_temp.mp4"), FileManager.getImagePath(SlitteApp.Companion.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_title_video.mp4"))) {
                                        Preferences.setPreference(SlitteApp.Companion.getAppContext(), "PREFERENCES_TITLE_VIDEO_TIMESTAMP", iTimeStamp);
                                        EventBus.getInstance().post(new OnBackgroundImageUpdate(true));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (input != null)
                                    input.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            long end = System.currentTimeMillis();
                            long time = end - start;

                            Log.v("VideoDownload", "Time: " + time + " ms");
                        }

                    }
                }, 4000);
            }
        } else if(Preferences.exists(SlitteApp.Companion.getAppContext(), "PREFERENCES_TITLE_VIDEO_TIMESTAMP")){
            FileManager.deleteFile(FileManager.getImagePath(SlitteApp.Companion.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_title_video.mp4"));
            Preferences.removePreference(SlitteApp.Companion.getAppContext(), "PREFERENCES_TITLE_VIDEO_TIMESTAMP");
            EventBus.getInstance().post(new OnBackgroundImageUpdate(true));
        }

        try {
            // ResourceService is started after the asset checks; a failure to start it is printed
            // and ignored.
            SlitteApp.Companion.getAppContext().startService(ResourceService.Builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Drops the cached ColorManager instance after the new location settings have been saved.
        ColorManager.clearInstance();

        return true;
    }

    /**
     * Must be called after login or logout. Both tokens are copied into fields rather than read
     * per request, so until this runs the previous tokens keep being sent.
     */
    public void updateAccessToken() {
        this.tobitAccessToken = LoginManager.Companion.getInstance().getWebToken();
        this.currentToken = LoginManager.Companion.getInstance().getCurrentToken();

        this.apiClient = getOkhttpClient();
        this.guardedApiClient = getGuardedOkhttpClient();
    }

    /**
     * For a logged-in user, reads /User/ with currentToken and syncs derived state: saved user
     * JSON, user push settings, session UAC groups, smart client status, cached profile picture
     * and the pseudo QR name. Any failed step returns silently after logging.
     */
    public void getUser() {
        Response response = null;

        if (LoginManager.Companion.getInstance().isLoggedIn()) {
            Request.Builder requestBuilder = new Request.Builder()
                    .url(getUrl() + "/User/");

            if (LoginManager.Companion.getInstance().isLoggedIn()) {
                requestBuilder.header("Authorization", AUTH_HEADER + currentToken);
            }

            Request request = requestBuilder.build();
            try {
                response = guardedApiClient.newCall(request).execute();

                if (response.isSuccessful() && response.body() != null) {

                } else {
                    Log.e(TAG, "SlitteDataConnector - getUser response code not valid", new LogData()
                            .add("code", response.code())
                            .add("request_id",OkHttpResponseExtensionsKt.getRequestId(response)));
                    return;
                }
            } catch (Exception e) {
                Log.w(TAG, e, "SlitteDataConnector - getUser was not successful");
            }

            if (response == null) {
                return;
            }

            ResponseBody responseBody = response.body();

            if (responseBody == null) {
                return;
            }
            UserResponse userResponse = null;

            String json = null;
            try {
                json = responseBody.string();
                userResponse = this.gson.fromJson(json, UserResponse.class);
            } catch (Exception e) {
                Log.w(TAG, e, "SlitteDataConnector - getUser was not successful");
            }

            if (!checkResponse(userResponse)) {
                return;
            }

            if(userResponse.getData() != null) {
                // The previous user is read before being overwritten, so a removed image can be
                // detected below. With nothing stored, Gson parses the empty default to null.
                User oldUserObject = this.gson.fromJson(Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREF_SAVED_USER", ""), User.class);

                Preferences.setPreference(SlitteApp.Companion.getAppContext(), "PREF_SAVED_USER", this.gson.toJson(userResponse.getData()));

                SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).saveUserPushSettings(userResponse.getData().getPushSettings());
                // Every group in the response replaces the session list, each with a true flag.
                // isNew is set when any new id is missing from the old groups, and only then is
                // OnTabsChangedEvent posted. Example: old {1,2} and new {2,3} posts, because 3 is
                // new. Old {1,2,3} and new {2} posts nothing, even though 1 and 3 disappeared.
                if (userResponse.getData().getUacGroups() != null && userResponse.getData().getUacGroups().size() > 0) {

                    boolean isNew = false;
                    ArrayList<UACGroup> gslist = new ArrayList<>();
                    // The old groups must be read before setUACGroups replaces them, or every
                    // group would appear known.
                    ArrayList<UACGroup> oldGroups = LoginManager.Companion.getInstance().getTobitSession().getUACGroups();
                    for (int i = 0; i < userResponse.getData().getUacGroups().size(); i++) {

                        boolean groupFound = false;
                        if (oldGroups != null) {
                            for (int j = 0; j < oldGroups.size(); j++) {
                                if (oldGroups.get(j).getGroupID() == userResponse.getData().getUacGroups().get(i).getId()) {
                                    groupFound = true;
                                    break;
                                }
                            }
                        }

                        if (!groupFound) {
                            isNew = true;
                        }

                        gslist.add(new UACGroup(userResponse.getData().getUacGroups().get(i).getId(), userResponse.getData().getUacGroups().get(i).getName(), true));
                    }
                    LoginManager.Companion.getInstance().getTobitSession().setUACGroups(gslist);

                    if (isNew) {
                        EventBus.getInstance().post(new OnTabsChangedEvent(false, false));
                    }
                } else {
                    // An empty or missing group list clears the session groups, posting the event
                    // only if groups had been set.
                    if (LoginManager.Companion.getInstance().getTobitSession().getUACGroups() != null) {
                        LoginManager.Companion.getInstance().getTobitSession().setUACGroups(null);
                        EventBus.getInstance().post(new OnTabsChangedEvent(false, false));
                    }
                }

                //let's save smartclient status
                LoginManager.Companion.getInstance().checkSmartClientStatus(true);

                // The current person's picture at size 100 is loaded by Glide as a bitmap. The
                // callback saves it to the user image file and records the save time. Load errors
                // inside Glide don't reach the catch, which covers only the call setup.
                String profileUrl = "https://images.example/u/" + LoginManager.Companion.getInstance().getCurrentPersonId() + "?size=100";

                try {
                    Glide.with(SlitteApp.Companion.getAppContext())
                            .asBitmap()
                            .load(profileUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .fallback(R.drawable.unknown_user)
                            .into(new CustomTarget<Bitmap>() {

                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    FileManager.saveImage(FileManager.getImagePath(SlitteApp.Companion.getAppContext(), FileManager.eImageTypes.chaynsUserImage, "userimage.jpg"), resource);
                                    Preferences.setPreference(SlitteApp.Companion.getAppContext(), "PREF_CHAYNS_USER_IMAGE_LAST_MODIFED", System.currentTimeMillis());
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e, "GetUser. Failed to load profile image");
                }

                // saving the user name for pseudo QR-Code generation
                if (SlitteApp.Companion.isChaynsApp()) {
                    String firstName = LoginManager.Companion.getInstance().getFirstName();
                    // Runs only for the isChaynsApp variant; a missing first name becomes an empty
                    // string.
                    QRGeneratorHelper.Companion.savePseudoQRWithUserName(firstName != null ? firstName : "");
                }

                // When a user who had an image now has none, OnUserImageChanged is posted and then
                // the cached file is deleted. Other profile changes don't touch the file here.
                if(oldUserObject != null) {

                    boolean bUserImageDeleted = oldUserObject.getImage() != null && userResponse.getData().getImage() == null;

                    if(bUserImageDeleted){
                        EventBus.getInstance().post(new OnUserImageChanged());

                        FileManager.deleteFile(FileManager.getImagePath(SlitteApp.Companion.getAppContext(), FileManager.eImageTypes.chaynsUserImage, "userimage.jpg"));
                    }
                }
            }
        }
    }

    /**
     * Reads one tapp by id, sending TabManager's stored timestamp as a query parameter. A valid
     * result with data is merged via saveSingleResponse, and OnTabsChangedEvent is posted. Does
     * nothing when isChaynsApp is false.
     */
    public void getTapp(int tappId){
        if (!SlitteApp.Companion.isChaynsApp()) {
            return;
        }

        int timestamp = TabManager.getINSTANCE().getTimestamp();
        // HttpUrl.get throws IllegalArgumentException for a malformed base, and this happens
        // outside the try, so it reaches the caller. Example result: base/378/Tapp/42?timestamp=0.
        HttpUrl url = HttpUrl.get(getApiBaseUrl(SlitteApp.Companion.getAppContext())).newBuilder()
                .addPathSegment(String.valueOf(SlitteApp.Companion.getAppContext().getResources().getInteger(R.integer.locationid)))
                .addPathSegment("Tapp")
                .addPathSegment(String.valueOf(tappId))
                .addQueryParameter("timestamp", String.valueOf(timestamp))
                .build();

        Request.Builder requestBuilder = new Request.Builder()
                .url(url);

        if (LoginManager.Companion.getInstance().isLoggedIn()) {
            requestBuilder.header("Authorization", AUTH_HEADER + currentToken);
        }

        Request request = requestBuilder.build();
        try {
            Response response = guardedApiClient.newCall(request).execute();

            if (response.isSuccessful() && response.body() != null) {

            } else {
                Log.e(TAG, "SlitteDataConnector - getTapp response code not valid", new LogData()
                        .add("code", response.code())
                        .add("request_id",OkHttpResponseExtensionsKt.getRequestId(response)));
                return;
            }

            ResponseBody responseBody = response.body();

            if (responseBody == null) {
                return;
            }

            String json = responseBody.string();

            TappsResponse tappsResponse = gson.fromJson(json, TappsResponse.class);

            if (checkResponse(tappsResponse) && tappsResponse.getData() != null) {
                TabManager.getINSTANCE().saveSingleResponse(tappsResponse);
                final OnTabsChangedEvent onTabsChangedEvent = new OnTabsChangedEvent(false, false);

                EventBus.getInstance().post(onTabsChangedEvent);
            }
        } catch (Exception e) {
            Log.w(TAG, e, "SlitteDataConnector - getTapp was not successful");
        }
    }

    /**
     * Reads the full tapp list with no Authorization header and passes it to handleTapps. The
     * stamp is set before the request, so a failing call still blocks retries for four seconds.
     */
    public void getTapps() {
        if (!SlitteApp.Companion.isChaynsApp()) {
            return;
        }

        synchronized (tappsLock) {
            final Calendar calendar = Calendar.getInstance();
            final long now = calendar.getTimeInMillis();
            final long timeElapsedSinceLastCall = now - lastTappsTimestamp;
            if (timeElapsedSinceLastCall < TAPPS_TIMEOUT) {
                Log.v(TAG, "getTapps called twice in 5 seconds!");
                return;
            }

            lastTappsTimestamp = now;
        }
        Request request;
        try {
            Request.Builder requestBuilder = new Request.Builder()
                    .url(getUrl() + "/Tapp/");

            request = requestBuilder.build();

            Response response = guardedApiClient.newCall(request).execute();

            if (response.isSuccessful() && response.body() != null) {

            } else {
                Log.e(TAG, "SlitteDataConnector - getTapps response code not valid", new LogData()
                        .add("code", response.code())
                        .add("request_id",OkHttpResponseExtensionsKt.getRequestId(response)));
                return;
            }

            ResponseBody responseBody = response.body();

            if (responseBody == null) {
                return;
            }

            String json = responseBody.string();

            TappsResponse tapps = gson.fromJson(json, TappsResponse.class);

            handleTapps(tapps);
        } catch (Exception e) {
            Log.w(TAG, e, "SlitteDataConnector - getTapps was not successful");
        }
    }

    /**
     * Reads all suffixes and passes them to handleTappsSuffix. Unlike the other throttled calls,
     * the throttle is checked after the download has finished. On product devices the response is
     * downloaded and then discarded.
     */
    public void getTappSuffixes() {
        if (!SlitteApp.Companion.isChaynsApp()) {
            return;
        }

        Request request;

        int timestamp = TabManager.getINSTANCE().getTimestamp();

        HttpUrl url = HttpUrl.get(getApiBaseUrl(SlitteApp.Companion.getAppContext())).newBuilder()
                .addPathSegment(String.valueOf(SlitteApp.Companion.getAppContext().getResources().getInteger(R.integer.locationid)))
                .addPathSegment("TappSuffix")
                .addQueryParameter("timestamp", String.valueOf(timestamp))
                .build();

        Request.Builder requestBuilder = new Request.Builder()
                .url(url);

        if (LoginManager.Companion.getInstance().isLoggedIn()) {
            requestBuilder.header("Authorization", AUTH_HEADER + currentToken);
        }

        request = requestBuilder.build();

        try {
            Response response = guardedApiClient.newCall(request).execute();


            if (response.isSuccessful() && response.body() != null) {

            } else {
                Log.e(TAG, "SlitteDataConnector - getTappSuffixes response code not valid", new LogData()
                        .add("code", response.code())
                        .add("request_id",OkHttpResponseExtensionsKt.getRequestId(response)));
                return;
            }

            ResponseBody responseBody = response.body();

            if (responseBody == null) {
                return;
            }

            String json = responseBody.string();

            TappSuffixesResponse tappSuffixes = gson.fromJson(json, TappSuffixesResponse.class);

            if (SlitteApp.Companion.isProductDevice()) {
                return;
            }

            synchronized (tappSuffixesLock) {
                final Calendar calendar = Calendar.getInstance();
                final long now = calendar.getTimeInMillis();
                final long timeElapsedSinceLastCall = now - lastTappSuffixesTimestamp;
                // The throttle is skipped when the token changed. Example: two runs 2 s apart with
                // the same token drop the second; if updateAccessToken changed currentToken in
                // between, the second is applied.
                if (timeElapsedSinceLastCall < TAPP_SUFFIXES_TIMEOUT && currentToken.equals(oldCurrentToken)) {
                    Log.v(TAG, "getTappSuffixes called twice in 5 seconds!");
                    return;
                }

                lastTappSuffixesTimestamp = now;
            }

            oldCurrentToken = currentToken;
            handleTappsSuffix(tappSuffixes);
        } catch (Exception e) {
            Log.w(TAG, e, "SlitteDataConnector - getTappSuffixes was not successful");
        }
    }

    /**
     * Copies the non-null entries into a new list and always calls setSuffixes. An invalid or
     * empty response therefore clears the suffixes instead of keeping the old ones.
     */
    private void handleTappsSuffix(TappSuffixesResponse tappSuffixes) {
        ArrayList<Suffix> tapSuffixResult = new ArrayList<Suffix>();

        if (checkResponse(tappSuffixes) && tappSuffixes.getData() != null && tappSuffixes.getData().size() > 0) {
            for (int i = 0; i < tappSuffixes.getData().size(); ++i) {
                if (tappSuffixes.getData().get(i) != null) {
                    tapSuffixResult.add(tappSuffixes.getData().get(i));
                }
            }
        }

        TabManager.getINSTANCE().setSuffixes(tapSuffixResult);
    }

    /**
     * Returns the parsed response for one suffix id. It returns null on product devices, on a
     * non-success code, a missing body or any exception. Unlike getTappSuffixes, the result is
     * neither validated nor stored.
     */
    public TappSuffixesResponse getTappSuffix(int id){
        if (SlitteApp.Companion.isProductDevice()) {
            return null;
        }

        Request.Builder requestBuilder = new Request.Builder()
                .url(getUrl() + "/TappSuffix/" + id);

        if(LoginManager.Companion.getInstance().isLoggedIn()) {
            requestBuilder.header("Authorization", AUTH_HEADER + currentToken);
        }

        Request request = requestBuilder.build();
        try {
            Response response = guardedApiClient.newCall(request).execute();


            if (response.isSuccessful() && response.body() != null) {

            } else {
                Log.e(TAG, "SlitteDataConnector - getTappSuffix response code not valid", new LogData()
                        .add("code", response.code())
                        .add("request_id",OkHttpResponseExtensionsKt.getRequestId(response)));
                return null;
            }

            ResponseBody responseBody = response.body();

            if (responseBody == null) {
                return null;
            }

            String json = responseBody.string();

            return gson.fromJson(json, TappSuffixesResponse.class);

        } catch (Exception e) {
            Log.w(TAG, e, "SlitteDataConnector - getTappSuffix was not successful");
        }

        return null;
    }

    /**
     * A response is accepted only when it is valid and holds more than two tapps. It is then
     * saved, listeners are notified, and TabManager's timestamp is updated. Example: a list of two
     * is ignored entirely, keeping the old tabs and the old timestamp that getTapp and
     * getTappSuffixes send next.
     */
    private void handleTapps(TappsResponse tapps) {
        if (checkResponse(tapps) && tapps.getData() != null && tapps.getData().size() > 2) {
            TabManager.getINSTANCE().saveResponse(tapps, false);
            final OnTabsChangedEvent onTabsChangedEvent = new OnTabsChangedEvent(false, false);

            EventBus.getInstance().post(onTabsChangedEvent);
        }

        // tapps can be null after Gson, hence the -1 fallback; the value is stored only when the
        // check below passes.
        int timestamp = tapps != null ? tapps.getTimestamp() : -1;

        if (checkResponse(tapps) && tapps.getData() != null && tapps.getData().size() > 2) {
            TabManager.getINSTANCE().setTimestamp(timestamp);
        }

    }

    /**
     * Reads the push contents with a fixed timestamp of 0 and stores a valid response in
     * MyChaynsPushManager. Every early return and the catch call continueOnResponseError instead:
     * logged out, variant off, throttled, bad status, no body or invalid data. An exception from
     * HttpUrl.get or the resource lookup is thrown before the try.
     */
    public void getMyChaynsPush() {
        if (!LoginManager.Companion.getInstance().isLoggedIn()) {
            MyChaynsPushManager.getINSTANCE().continueOnResponseError();
            return;
        }

        if (!SlitteApp.Companion.isChaynsApp()) {
            MyChaynsPushManager.getINSTANCE().continueOnResponseError();
            return;
        }

        int timestamp = 0;

        final int locationid = SlitteApp.Companion.getAppContext().getResources().getInteger(R.integer.locationid);

        HttpUrl url = HttpUrl.get(getApiBaseUrl(SlitteApp.Companion.getAppContext())).newBuilder()
                .addPathSegment(String.valueOf(locationid))
                .addPathSegment("mychayns")
                .addPathSegment("push")
                .addQueryParameter("timestamp", String.valueOf(timestamp))
                .build();

        try {

            // The throttle sits inside the try, after the URL is built. This call uses apiClient
            // with the web token, not the guarded client.
            synchronized (myChaynsPushLock) {
                final Calendar calendar = Calendar.getInstance();
                final long now = calendar.getTimeInMillis();
                final long timeElapsedSinceLastCall = now - lastMyChaynsPushTimestamp;
                if (timeElapsedSinceLastCall < MYCHAYNS_PUSH_TIMEOUT) {
                    Log.v(TAG, "getMyChaynsPush called twice in 5 seconds!");
                    MyChaynsPushManager.getINSTANCE().continueOnResponseError();
                    return;
                }

                lastMyChaynsPushTimestamp = now;
            }

            Request.Builder requestBuilder = new Request.Builder()
                    .url(url);

            if (LoginManager.Companion.getInstance().isLoggedIn()) {
                requestBuilder.header("Authorization", AUTH_HEADER + tobitAccessToken);
            }

            Request request = requestBuilder.build();
            Response response = apiClient.newCall(request).execute();

            if (response.isSuccessful() && response.body() != null) {

            } else {
                Log.e(TAG, "SlitteDataConnector - getMyChaynsPush response code not valid", new LogData()
                        .add("code", response.code())
                        .add("request_id",OkHttpResponseExtensionsKt.getRequestId(response)));
                MyChaynsPushManager.getINSTANCE().continueOnResponseError();
                return;
            }

            ResponseBody responseBody = response.body();

            if (responseBody == null) {
                MyChaynsPushManager.getINSTANCE().continueOnResponseError();
                return;
            }

            String json = responseBody.string();

            MyChaynsPushResponse myChaynsPushResponse = gson.fromJson(json, MyChaynsPushResponse.class);

            if (checkResponse(myChaynsPushResponse)) {
                MyChaynsPushManager.getINSTANCE().saveMyChaynsPushResponse(myChaynsPushResponse);
            } else {
                MyChaynsPushManager.getINSTANCE().continueOnResponseError();
            }

        } catch (Exception e) {
            Log.w(TAG, e, "SlitteDataConnector - getMyChaynsPush was not successful");
            MyChaynsPushManager.getINSTANCE().continueOnResponseError();
        }
    }

    /**
     * Accepts only a non-null response whose success flag is set and whose data is non-null. A
     * success flag with null data still counts as a failure for every caller.
     */
    private <T extends BaseResponse> boolean checkResponse(final T response) {
        return response != null && response.isSuccess() && response.getData() != null;
    }

    /**
     * Uploads one file through uploadFile. It posts an empty OnFileUploadResultEvent for bad
     * input, a null response or any code other than 200/201, and a wrapped response on success. An
     * exception from uploadFile, including the rethrown SSLPeerUnverifiedException, is caught here
     * without posting an event.
     */
    public void sendFile(String filePath, String url) {
        if (filePath == null || filePath.length() <= 0 || url == null || url.length() <= 0) {
            EventBus.getInstance().post(new OnFileUploadResultEvent());
            return;
        }
        // A new client is built for each upload. It sets no Content-Type, so the multipart body
        // supplies its own with the boundary.
        OkHttpClient client = getApiFileClient();

        try {
            Response response = uploadFile(client, url, filePath);

            if (response == null || (response.code() != 200 && response.code() != 201)) {
                EventBus.getInstance().post(new OnFileUploadResultEvent());
            } else {
                EventBus.getInstance().post(new OnFileUploadResultEvent( new FileUploadResponse(response)));
            }
        } catch (Exception e) {
            Log.e(TAG, "");
        }

    }

    /**
     * Its interceptor adds User-Agent, the web token as bearer, and Accept-Language. It sends no
     * X-Api-Key, and the User-Agent has no installer source part.
     */
    public OkHttpClient getApiFileClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(final Chain chain) throws IOException {
                Request request = chain.request();
                String chaynsAppName = SlitteApp.Companion.isChaynsApp() ? " mychayns" : " chayns";

                return chain.proceed(request.newBuilder()
                        .header("User-Agent", chaynsAppName + "/"
                                + appVersion + " " + "(" + SYS_NAME + " " + Build.VERSION.RELEASE + ") " + udid)
                        .header("Authorization", AUTH_HEADER + tobitAccessToken)
                        .header("Accept-Language", Language)
                        .method(request.method(), request.body())
                        .build());
            }
        });

        return builder.build();
    }

    /**
     * Posts the file as multipart field "files" to the URL, with a "/" appended when it is
     * missing. Returns null when the name has no extension or on any exception except
     * SSLPeerUnverifiedException, which is rethrown to the caller. A returned response is owned by
     * the caller.
     */
    private Response uploadFile(OkHttpClient client, String urlString, String filePath) throws Exception {
        try {
            if (!urlString.endsWith("/")) {
                urlString += "/";
            }

            // i > 0 excludes a leading dot, so ".env" yields no extension and no upload. Example:
            // "/x/photo.jpg" gives "jpg", and "a.b/file" gives "b/file".
            int i = filePath.lastIndexOf('.');
            String extension = "";
            if (i > 0) {
                extension = filePath.substring(i + 1);
            }

            if (extension.equals("")) {
                return null;
            }

            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            File file = new File(filePath);
            RequestBody fileRequestBody = RequestBody.create(
                    MediaType.parse(mimeType), file);

            MultipartBody multiPartBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("files", toHumanReadableAscii(file.getName()), fileRequestBody)
                    .build();

            Request request = new Request.Builder()
                    .url(urlString)
                    .post(multiPartBody)
                    .build();

            return client.newCall(request).execute();
        } catch (SSLPeerUnverifiedException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // replaces every character outside printable ASCII with '_' so the file name is valid in the multipart header
    private static String toHumanReadableAscii(String s) {
        // Walks by code point, so a surrogate pair counts once. The first code point outside
        // 32–126 triggers a copy of the prefix, and every remaining code point is then checked.
        // Example: "Bild ä.jpg" becomes "Bild _.jpg", and one emoji becomes a single "_". A string
        // that is already clean is returned unchanged.
        for (int i = 0, length = s.length(), c; i < length; i += Character.charCount(c)) {
            c = s.codePointAt(i);
            if (c <= 31 || c >= 127) {
                // Oh noes, a character in this string can't be encoded in the specified charset.
                Buffer buffer = new Buffer();
                buffer.writeUtf8(s, 0, i);
                for (int j = i; j < length; j += Character.charCount(c)) {
                    c = s.codePointAt(j);
                    buffer.writeUtf8CodePoint(c > 31 && c < 127 ? c : '_');
                }
                return buffer.readUtf8();
            }
        }
        return s;
    }

    /**
     * Shrinks a picture that exceeds the limits, copies its EXIF tags, and uploads it with the
     * location id over HttpURLConnection. On success it posts OnChoosePictureEvent with the
     * server's text. Every other outcome ends with the event carrying null. The file at path is
     * deleted in the finally block; when no scaling happened, that is the original file.
     */
    public void sendTakenPicture(final String notLogPath, UploadImageCall.Options options) {
        String path = notLogPath;
        Log.v(TAG, "sendTakenPicture", new LogData().add("path", notLogPath));

        if(path != null) {
            try {
                BitmapFactory.Options temp = new BitmapFactory.Options();

                // A bounds-only decode fills outWidth and outHeight without allocating pixels;
                // these drive the size check and calculateInSampleSize.
                temp.inJustDecodeBounds = true;

                try {
                    // Caught as Throwable, so an OutOfMemoryError or a decode error posts the null
                    // event instead of crashing.
                    BitmapFactory.decodeFile(path, temp);
                } catch (Throwable e) {
                    e.printStackTrace();

                    if (e instanceof OutOfMemoryError) {
                        // Add LevelInfo
                    }

                    EventBus.getInstance().post(new OnChoosePictureEvent(null));
                    return;
                }

                // The original EXIF is read before any re-encode, because a JPEG written by
                // Bitmap.compress carries no EXIF of its own.
                ExifInterface exifInterface = new ExifInterface(path);

                // The default limit is 1024 by 1024. A positive option value overrides each side
                // separately; zero or a negative value keeps the default.
                double maxWidth = 1024;
                double maxHeight = 1024;

                if(options != null){
                    if(options.getMaxWidth() > 0){
                        maxWidth = options.getMaxWidth();
                    }

                    if(options.getMaxHeight() > 0){
                        maxHeight = options.getMaxHeight();
                    }
                }
                int imageHeight = temp.outHeight;
                int imageWidth = temp.outWidth;

                // Scaling starts when either side exceeds its limit. Example: 4000x3000 with 1024
                // limits gives ratio 3.906 and a target of 1024x768. calculateInSampleSize returns
                // 2, so the cache JPEG is 2000x1500, which is still above the limit.
                if ((imageWidth > maxWidth) || (imageHeight > maxHeight)) {

                    // Reset before each scaled decode, so earlier pictures don't use up this
                    // picture's retry budget.
                    bitmapScaleTries = 0;

                    Bitmap b = tryToDecode(path, temp, imageWidth, maxWidth, imageHeight, maxHeight);

                    if(b == null){
                        EventBus.getInstance().post(new OnChoosePictureEvent(null));
                        return;
                    }

                    // The scaled copy goes to a fixed cache file, and path now points there, so
                    // the upload and the deletion both use the copy.
                    path = FileManager.getImagePath(SlitteApp.Companion.getAppContext(), FileManager.eImageTypes.CameraPicture, "cache.jpg");

                    FileOutputStream fOut = new FileOutputStream(path);

                    BufferedOutputStream bos = new BufferedOutputStream(fOut);

                    // Quality 100 keeps the JPEG loss low. The stream is flushed and closed and
                    // the bitmap recycled before the upload, which frees its memory.
                    b.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                    bos.flush();
                    bos.close();
                    b.recycle();
                }

                // newExif is opened on whichever file will be uploaded. Without scaling that is
                // the original, whose own tags are written back into it.
                ExifInterface newExif = new ExifInterface(path);

                try {
                    prepareExifData(exifInterface, newExif);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                HttpURLConnection httpUrlConnection = null;
                URL url;
                InputStream inputStream = null;
                BufferedReader reader = null;

                // A debug preference switches the upload to the test endpoint.
                String urlString = Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false) ? "http://upload.example/qa/webshadow/Misc/" : "https://upload.example/webshadow/Misc/";

                try {
                    url = new URL(urlString + "uploadimage");
                    httpUrlConnection = (HttpURLConnection) url.openConnection();
                    httpUrlConnection.setRequestMethod("POST");

                    httpUrlConnection.setDoInput(true);
                    httpUrlConnection.setDoOutput(true);

                    httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");

                    File file = new File(path);

                    FileBody fileBody = new FileBody(file);
                    MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
                    multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                    multipartEntityBuilder.addPart("file", fileBody);
                    multipartEntityBuilder.addTextBody("locationid", SlitteApp.Companion.getAppContext().getResources().getInteger(R.integer.locationid) + "");
                    HttpEntity entity = multipartEntityBuilder.build();

                    // Length and multipart type, including the boundary, come from the built
                    // entity so the server can split the parts.
                    httpUrlConnection.addRequestProperty("Content-length", entity.getContentLength() + "");
                    httpUrlConnection.addRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());

                    OutputStream os = httpUrlConnection.getOutputStream();

                    entity.writeTo(httpUrlConnection.getOutputStream());
                    os.close();

                    httpUrlConnection.connect();

                    if (httpUrlConnection.getResponseCode() == 200) {
                        inputStream = httpUrlConnection.getInputStream();

                        String encoding = httpUrlConnection.getHeaderField("Content-Encoding");
                        // A gzip Content-Encoding is unwrapped by hand before the text is read.
                        if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                            inputStream = new GZIPInputStream(inputStream);
                        }

                        reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = "";
                        StringBuilder responseBuilder = new StringBuilder();

                        // Lines are joined without separators, so a multi-line reply reaches
                        // listeners as one line.
                        while ((line = reader.readLine()) != null) {
                            responseBuilder.append(line);
                        }

                        String response = responseBuilder.toString();

                        // An empty 200 body counts as failure and falls through to the null event.
                        if (response.length() > 0) {
                            try {
                                OnChoosePictureEvent event = new OnChoosePictureEvent(response);
                                EventBus.getInstance().post(event);
                                return;
                            } catch (Throwable e) {
                                String stacktrace = ExceptionUtils.getStackTrace(e);
                                Log.e(TAG, "sendTakenPicture", new LogData().add("stacktrace", stacktrace));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (reader != null) {
                        reader.close();
                    }

                    // This also runs on success, because the return inside the try still passes
                    // through finally.
                    FileManager.deleteFile(path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached by every path that did not return earlier, reporting failure to listeners.
        EventBus.getInstance().post(new OnChoosePictureEvent(null));
    }

    /**
     * Decodes with a power-of-two sample size chosen for the current limits; on any Throwable it
     * retries with both limits halved. With the default limit, bitmapScaleTries allows five
     * attempts at 1024, 512, 256, 128 and 64; the sixth call returns null. A decodeFile that
     * returns null without throwing is not retried.
     */
    private Bitmap tryToDecode(String path, BitmapFactory.Options temp, int imageWidth, double maxWidth, int imageHeight, double maxHeight) {

        if(bitmapScaleTries > 4){
            return null;
        }

        // Each side's ratio to its limit; the larger ratio decides, so both sides fit the box with
        // the aspect ratio kept.
        double widthRatio = imageWidth / maxWidth;
        double heightRatio = imageHeight / maxHeight;

        double scaleRatio = Math.max(widthRatio, heightRatio);

        BitmapFactory.Options option = new BitmapFactory.Options();
        // temp still holds the bounds from the first decode, which calculateInSampleSize reads as
        // the raw size.
        option.inSampleSize = calculateInSampleSize(temp,(int) ((double)imageWidth / scaleRatio),(int) ((double)imageHeight / scaleRatio));

        option.inJustDecodeBounds = false;

        Bitmap b = null;

        try {
            b = BitmapFactory.decodeFile(path, option);
        } catch (Throwable e) {
            e.printStackTrace();

            if (e instanceof OutOfMemoryError) {
                // Add LevelInfo
            }

            bitmapScaleTries++;

            return tryToDecode(path, temp, imageWidth, maxWidth / 2f , imageHeight, maxHeight / 2f);
        }

        return b;
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request, so
     * neither decoded side falls below it. Example: 4000x3000 asked for 500x375 halves to
     * 2000x1500. At 1, 2000>500 and 1500>375 give 2; at 2, 1000>500 and 750>375 give 4; at 4,
     * 500>500 fails. The result is 4, decoding 1000x750.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Copies a fixed set of EXIF tags from the original into the target, skipping tags the
     * original lacks, then saves. Several tags are guarded by SDK level checks. An IOException
     * from saveAttributes is printed and ignored, which leaves the uploaded file without the
     * copied tags.
     */
    private void prepareExifData(ExifInterface oldAttributes, ExifInterface newAttributes) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if(oldAttributes.getAttribute(ExifInterface.TAG_F_NUMBER) != null) {
                newAttributes.setAttribute(ExifInterface.TAG_F_NUMBER, oldAttributes.getAttribute(ExifInterface.TAG_F_NUMBER));
            }
            if(oldAttributes.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) != null) {
                newAttributes.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, oldAttributes.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
            }
            if(oldAttributes.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS) != null) {
                newAttributes.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, oldAttributes.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
            }
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if(oldAttributes.getAttribute(ExifInterface.TAG_GPS_ALTITUDE) != null) {
                newAttributes.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, oldAttributes.getAttribute(ExifInterface.TAG_GPS_ALTITUDE));
            }
            if(oldAttributes.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF) != null) {
                newAttributes.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, oldAttributes.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));
            }
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            if(oldAttributes.getAttribute(ExifInterface.TAG_FOCAL_LENGTH) != null) {
                newAttributes.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, oldAttributes.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
            }
            if(oldAttributes.getAttribute(ExifInterface.TAG_GPS_DATESTAMP) != null) {
                newAttributes.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, oldAttributes.getAttribute(ExifInterface.TAG_GPS_DATESTAMP));
            }
            if(oldAttributes.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD) != null) {
                newAttributes.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, oldAttributes.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD));
            }
            if(oldAttributes.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP) != null) {
                newAttributes.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP,  oldAttributes.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP) + "");
            }
        }
        if(oldAttributes.getAttribute(ExifInterface.TAG_DATETIME) != null) {
            newAttributes.setAttribute(ExifInterface.TAG_DATETIME, oldAttributes.getAttribute(ExifInterface.TAG_DATETIME));
        }
        if(oldAttributes.getAttribute(ExifInterface.TAG_FLASH) != null) {
            newAttributes.setAttribute(ExifInterface.TAG_FLASH, oldAttributes.getAttribute(ExifInterface.TAG_FLASH));
        }
        if(oldAttributes.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null) {
            newAttributes.setAttribute(ExifInterface.TAG_GPS_LATITUDE, oldAttributes.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        }
        if(oldAttributes.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) != null) {
            newAttributes.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, oldAttributes.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        }
        if(oldAttributes.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null) {
            newAttributes.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, oldAttributes.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
        }
        if(oldAttributes.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) != null) {
            newAttributes.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, oldAttributes.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        }
        if(oldAttributes.getAttribute(ExifInterface.TAG_MAKE) != null) {
            newAttributes.setAttribute(ExifInterface.TAG_MAKE, oldAttributes.getAttribute(ExifInterface.TAG_MAKE));
        }
        if(oldAttributes.getAttribute(ExifInterface.TAG_MODEL) != null) {
            newAttributes.setAttribute(ExifInterface.TAG_MODEL, oldAttributes.getAttribute(ExifInterface.TAG_MODEL));
        }
        // Orientation must be copied, because the decoded and re-encoded pixels are not rotated,
        // so viewers depend on this tag to show the picture upright.
        if(oldAttributes.getAttribute(ExifInterface.TAG_ORIENTATION) != null) {
            newAttributes.setAttribute(ExifInterface.TAG_ORIENTATION, oldAttributes.getAttribute(ExifInterface.TAG_ORIENTATION));
        }
        if(oldAttributes.getAttribute(ExifInterface.TAG_WHITE_BALANCE) != null) {
            newAttributes.setAttribute(ExifInterface.TAG_WHITE_BALANCE, oldAttributes.getAttribute(ExifInterface.TAG_WHITE_BALANCE));
        }

        try {
            newAttributes.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
